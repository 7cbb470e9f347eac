/*
 * Keeps the last logged-in id in the app's private SharedPreferences and builds the smart login
 * screen from it. LoginLayoutController stores the id through SetLastLoginID after a login or
 * join, and this screen reads it when it is shown and when Continue is tapped. Continue opens
 * login with the id filled in and _isStart set, so back returns here. Other Account clears
 * _isStart and opens the login start screen.
 */
package com.valdalin.nest.ui.entry;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renmelor.RuleTheSky.R;
import com.valdalin.nest.core.JTypes;
import com.valdalin.nest.ui.LayoutController;
import com.valdalin.nest.ui.OverwrappedImageButton;
import com.valdalin.nest.utility.NestDebug;

/**
 * Shown instead of the login start screen when this device holds the id of its last login:
 * continue with that id, or use another account.
 */
public class SmartLoginLayoutController extends LayoutController {

	/**
	 * Preferences file and key shared by both static methods; changing either makes the id stored
	 * under the old names unreachable.
	 */
	private static final String PREFS_NAME = "NestEntry";
	private static final String PREF_LAST_ID = "lastLoginID";

	public ViewGroup _parentLayout;
	public LoginLayoutController _loginLayoutController;
	public LoginStartLayoutController _loginStartLayoutController;

	private TextView _idTextView;
	private Bitmap _greenButtonBitmap;

	public SmartLoginLayoutController(Activity activity) {
		super(activity);

		_greenButtonBitmap = BitmapFactory.decodeResource(activity.getResources(), R.raw.bg_function);
	}

	/**
	 * The id of the last login on this device, or null when there was none.
	 */
	public static String GetLastLoginID(Activity activity) {
		SharedPreferences pref = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// The null default is what a device with no stored id returns.
		return pref.getString(PREF_LAST_ID, null);
	}

	public static void SetLastLoginID(Activity activity, String userID) {
		SharedPreferences pref = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// commit writes the value to storage synchronously on the calling thread.
		pref.edit().putString(PREF_LAST_ID, userID).commit();
	}

	@Override
	public void Create() {
		NestDebug.Log("SmartLoginLayoutController => Create");

		_layout = (ViewGroup) _parentLayout.findViewById(R.id.nest_entry_smart_login);
		_idTextView = (TextView) _parentLayout.findViewById(R.id.nest_entry_smart_login_id);

		OverwrappedImageButton continueButt = (OverwrappedImageButton) _parentLayout.findViewById(R.id.nest_entry_smart_login_button_continue);
		continueButt.SetContent(_greenButtonBitmap, "Continue");
		continueButt.SetTextColor(Color.WHITE);
		continueButt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Show(false);
				_loginLayoutController._isStart = true;
				// The id is read from preferences at tap time, not from _idTextView.
				_loginLayoutController.SetIdText(GetLastLoginID(_activity));
				_loginLayoutController.Show(true);
			}
		});

		OverwrappedImageButton otherButt = (OverwrappedImageButton) _parentLayout.findViewById(R.id.nest_entry_smart_login_button_other);
		otherButt.SetContent(_greenButtonBitmap, "Other Account");
		otherButt.SetTextColor(Color.WHITE);
		otherButt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Show(false);
				_loginLayoutController._isStart = false;
				_loginStartLayoutController.Show(true);
			}
		});

		Show(false);
	}

	@Override
	protected void OnShow(boolean show) {
		// Reads the stored id each time this is called with true, so an id saved after Create
		// still appears.
		if (show)
			_idTextView.setText(GetLastLoginID(_activity));
	}

	@Override
	public void Clear() {
	}

	@Override
	public void InitData() {
		NestDebug.Log("EntryLayoutController => InitData");
	}

	@Override
	public void Update(JTypes.EventType eventType, String[] paramContainer, long requestID) {
	}
}
