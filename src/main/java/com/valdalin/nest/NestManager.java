package com.valdalin.nest;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.valdalin.nest.core.JCustomFunction;
import com.valdalin.nest.core.JCustomFunction.LocationAgreementValue;
import com.valdalin.nest.core.JData;
import com.valdalin.nest.core.JTypes;
import com.valdalin.nest.location.AndroidLocationTracer;
import com.valdalin.nest.ui.AndroidUIController.UIType;
import com.valdalin.nest.ui.EventObserver;
import com.valdalin.nest.ui.EventSubject;
import com.valdalin.nest.ui.LayoutController;
import com.valdalin.nest.ui.entry.AgreementLayoutController;
import com.valdalin.nest.ui.entry.ForgetLayoutController;
import com.valdalin.nest.ui.entry.GreetingLayoutController;
import com.valdalin.nest.ui.entry.LoginLayoutController;
import com.valdalin.nest.ui.entry.LoginStartLayoutController;
import com.valdalin.nest.ui.entry.NewIdLayoutController;
import com.valdalin.nest.ui.entry.SetGenderYearLayoutController;
import com.valdalin.nest.ui.entry.SignUpLayoutController;
import com.valdalin.nest.ui.entry.SmartLoginLayoutController;
import com.valdalin.nest.utility.NestDebug;

public class NestManager {
	private static NestManager _instance;

	private Activity _activity;
	private AndroidLocationTracer _locationTracer;
	private EventObserver _entryObserver;

	public static synchronized NestManager SharedInstance()
	{
		if(_instance == null)
		{
			_instance = new NestManager();
		}
		return _instance;
	}

	/**
	 * Called by the game activity before the engine's library loads.
	 */
	public void Initialize(Activity activity)
	{
		_activity = activity;
		_locationTracer = null;
		JCustomFunction._superActivity = activity;
		JCustomFunction._currentActivity = activity;

		// The current game: its code is the package name, its name the application's label.
		JData.SetCurrentGame(activity.getPackageName(), activity.getApplicationInfo().loadLabel(activity.getPackageManager()).toString());

		NestDebug.Log("NestManager Initialize: " + activity.getPackageName());

		// The login screens (ui.entry) are built over the activity here.
		CreateEntryLayoutControllers(activity);
	}

	/**
	 * One entry layout holds the views of every entry screen. It goes over the activity once the
	 * caller is done, because the game sets its own content view after this call. The screens get
	 * the events through one observer; SmartLogin is shown when this device logged in before,
	 * LoginStart otherwise.
	 */
	private void CreateEntryLayoutControllers(final Activity activity)
	{
		final ViewGroup entryLayout = (ViewGroup)activity.getLayoutInflater().inflate(R.layout.nest_entry, null);

		GreetingLayoutController greeting = new GreetingLayoutController(activity);
		LoginStartLayoutController loginStart = new LoginStartLayoutController(activity);
		LoginLayoutController login = new LoginLayoutController(activity);
		SmartLoginLayoutController smartLogin = new SmartLoginLayoutController(activity);
		NewIdLayoutController newId = new NewIdLayoutController(activity);
		SignUpLayoutController signUp = new SignUpLayoutController(activity);
		SetGenderYearLayoutController setGenderYear = new SetGenderYearLayoutController(activity);
		AgreementLayoutController agreement = new AgreementLayoutController(activity);
		ForgetLayoutController forget = new ForgetLayoutController(activity);

		greeting._parentLayout = entryLayout;
		loginStart._parentLayout = entryLayout;
		login._parentLayout = entryLayout;
		smartLogin._parentLayout = entryLayout;
		newId._parentLayout = entryLayout;
		signUp._parentLayout = entryLayout;
		setGenderYear._parentLayout = entryLayout;
		agreement._parentLayout = entryLayout;
		forget._parentLayout = entryLayout;

		loginStart._loginLayoutController = login;
		loginStart._signUpLayoutController = signUp;
		login._loginStartLayoutController = loginStart;
		login._smartLoginLayoutController = smartLogin;
		login._signUpLayoutController = signUp;
		login._forgetLayoutController = forget;
		login._greetingLayoutController = greeting;
		smartLogin._loginLayoutController = login;
		smartLogin._loginStartLayoutController = loginStart;
		newId._signUpLayoutController = signUp;
		signUp._loginStartLayoutController = loginStart;
		signUp._smartLoginLayoutController = smartLogin;
		signUp._loginLayoutController = login;
		signUp._setGenderYearLayoutController = setGenderYear;
		signUp._newIdLayoutController = newId;
		setGenderYear._signUpLayoutController = signUp;
		setGenderYear._agreementLayoutController = agreement;
		agreement._loginLayoutController = login;
		agreement._setGenderYearLayoutController = setGenderYear;
		forget._loginLayoutController = login;
		forget._smartLoginLayoutController = smartLogin;

		final LayoutController[] controllers = { greeting, loginStart, login, smartLogin, newId, signUp, setGenderYear, agreement, forget };
		for(LayoutController controller : controllers)
		{
			controller.Create();
		}

		if(_entryObserver != null)
		{
			EventSubject.SharedInstance().removeObserver(UIType.UT_Entry, _entryObserver);
		}
		_entryObserver = new EventObserver() {
			public void Update(JTypes.EventType eventType, String[] paramContainer, long requestID) {
				for(LayoutController controller : controllers)
				{
					controller.Update(eventType, paramContainer, requestID);
				}
			}
		};
		EventSubject.SharedInstance().registerObserver(UIType.UT_Entry, _entryObserver);

		if(SmartLoginLayoutController.GetLastLoginID(activity) != null)
		{
			smartLogin.Show(true);
		}
		else
		{
			loginStart.Show(true);
		}

		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				activity.addContentView(entryLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			}
		});
	}

	/**
	 * Called on the GL thread, again after each re-creation of the surface: the tracer is made and
	 * started on the UI thread, only when the user has agreed to the use of the location.
	 */
	public void CheckLocationAgreement()
	{
		final Activity activity = _activity;
		activity.runOnUiThread(new Runnable() {
			public void run() {
				if(JCustomFunction.CheckLocationAgreement() != LocationAgreementValue.Yes)
				{
					return;
				}
				if(_locationTracer == null)
				{
					_locationTracer = new AndroidLocationTracer(activity);
				}
				_locationTracer.Start();
			}
		});
	}
}
