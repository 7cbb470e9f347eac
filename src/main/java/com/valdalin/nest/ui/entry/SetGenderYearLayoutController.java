/*
 * Runs the sign-up step that collects a birth date and a gender and hands them on to the agreement
 * step. The constructor decodes the button images, and Create then wires the Next, Back and gender
 * toggle buttons from views found under _parentLayout. For that reason, _parentLayout has to be
 * set before Create runs, and both sibling controllers have to be set before any button is
 * pressed. Next validates the date fields, applies the age check in isAdult, and then forwards the
 * id, password and email from SetStrings together with the date and a gender code. Destroy
 * detaches the listeners and recycles the images.
 */
package com.valdalin.nest.ui.entry;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.renmelor.RuleTheSky.R;
import com.valdalin.nest.core.JCustomFunction;
import com.valdalin.nest.core.JTypes;
import com.valdalin.nest.ui.LayoutController;
import com.valdalin.nest.ui.OverwrappedImageButton;
import com.valdalin.nest.utility.NestDebug;

import java.util.Calendar;

public class SetGenderYearLayoutController extends LayoutController {
	
	public ViewGroup _parentLayout;
    public SignUpLayoutController _signUpLayoutController;
    public AgreementLayoutController _agreementLayoutController;
	
	private EditText _yearEditText;
    private EditText _monthEditText;
    private EditText _dayEditText;
    
    private TextView _errorText;
    
    /**
     * False matches the girl image that Create shows first, so the picture and the value start out
     * in agreement.
     */
    private boolean _isBoy = false;
    
    private Bitmap _boyButtonBitmap;
    private Bitmap _girlButtonBitmap;
    private Bitmap _yellowButtonBitmap;
    private Bitmap _backButtonBitmap;
    
    /**
     * Holds the gender code that is sent onward: "0" for boy and "1" otherwise.
     */
    private String _gender;
    private String _id;
    private String _pwd;
    private String _email;
    
    OverwrappedImageButton toggleButt;
    
	/**
	 * The four bitmaps are decoded once here and reused for every SetContent call. They belong to
	 * this controller and are freed in Destroy.
	 */
	public SetGenderYearLayoutController(Activity activity) {
		super(activity);
		
		_boyButtonBitmap = BitmapFactory.decodeResource(activity.getResources(), R.raw.boy_toggle);
		_girlButtonBitmap = BitmapFactory.decodeResource(activity.getResources(), R.raw.girl_toggle);
		_yellowButtonBitmap = BitmapFactory.decodeResource(activity.getResources(), R.raw.invite_btn);
		_backButtonBitmap = BitmapFactory.decodeResource(activity.getResources(), R.raw.btn_back_normal);
	}
	
	/**
	 * These values are only stored here and are passed unchanged to the agreement step when Next
	 * succeeds, so this has to be called before Next is pressed.
	 */
	public void SetStrings(String id, String pwd, String email){
		_id = id;
		_pwd = pwd;
		_email = email;
	}
	
	@Override
    public void finalize() throws Throwable {
		NestDebug.Log("SetGenderYearLayoutController finalize!!!");
    }

	@Override
	public void Create() {
		NestDebug.Log("LoginLayoutController => Create");
		
		_layout = (ViewGroup)_parentLayout.findViewById(R.id.nest_entry_sign_up_gender_year);
		
		_yearEditText = (EditText)_parentLayout.findViewById(R.id.nest_entry_sign_up_gender_year_birthdate_birth_year);
		_monthEditText = (EditText)_parentLayout.findViewById(R.id.nest_entry_sign_up_gender_year_birthdate_birth_month);
		_dayEditText = (EditText)_parentLayout.findViewById(R.id.nest_entry_sign_up_gender_year_birthdate_birth_day);
		
		_errorText = (TextView)_parentLayout.findViewById(R.id.nest_entry_year_ban);
		
		//NEXT
		final OverwrappedImageButton nextButt = (OverwrappedImageButton)_parentLayout.findViewById(R.id.nest_entry_sign_up_gender_year_next_button);
		nextButt.SetContent(_yellowButtonBitmap, "Next");
		nextButt.SetTextColor(Color.WHITE);
		nextButt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// The checks run in a fixed order: all three fields filled, then month in 1..12,
				// then day in 1..31, then the February limit, then the age check. The first check
				// that fails decides which message the user sees.
				if(_monthEditText.getText().toString().length() >= 1 &&
					_yearEditText.getText().toString().length() >= 1 &&
					_dayEditText.getText().toString().length() >= 1){
					
					if(Integer.parseInt(_monthEditText.getText().toString())<=12 &&
						Integer.parseInt(_monthEditText.getText().toString())>0 ){
						if(Integer.parseInt(_dayEditText.getText().toString())<=31 &&
							Integer.parseInt(_dayEditText.getText().toString())>0 ){
							
							// Only February gets a day limit below 31 here. For example, month 2
							// with day 30 shows the incorrect-birth alert, while month 2 with day
							// 29 passes on to the age check.
							if(Integer.parseInt(_dayEditText.getText().toString())>29 &&
								Integer.parseInt(_monthEditText.getText().toString())==2){
								Alert(JCustomFunction.JGetString("birth_incorrect"), "OK");
							}else{
							
								if(!isAdult(Integer.parseInt(_yearEditText.getText().toString()), 
											Integer.parseInt(_monthEditText.getText().toString()),
												Integer.parseInt(_dayEditText.getText().toString()))){
									// A failed age check is shown as inline error text instead of
									// a dialog, and the user stays on this screen.
									NestDebug.Log("textView => visible");
									_errorText.setText(JCustomFunction.JGetString("msg_under14yearserr"));
									_errorText.setVisibility(View.VISIBLE);
								}else{
									// The error text is hidden again so that a message left over
									// from an earlier failed attempt does not stay visible.
									_errorText.setVisibility(View.INVISIBLE);
									
									if(_isBoy)
										_gender = "0";
									else
										_gender = "1";
									
									// This screen is hidden before the agreement controller
									// receives the data and is shown, so only one of the two is
									// visible at a time.
									Show(false);
									_agreementLayoutController.SetStrings
											(_id,
											 _pwd, 
											 _email, 
											 _yearEditText.getText().toString(), 
											 _monthEditText.getText().toString(), 
											 _dayEditText.getText().toString(), 
											 _gender);
									_agreementLayoutController.Show(true);
								}
							}
						}else{
							Alert(JCustomFunction.JGetString("birth_incorrect"), "OK");
						}
					}else{
						Alert(JCustomFunction.JGetString("birth_incorrect"), "OK");
					}
				}else{
					Alert(JCustomFunction.JGetString("birth_empty"), "OK");
				}
			}
		});
		
		//Back
		OverwrappedImageButton backButt = (OverwrappedImageButton)_parentLayout.findViewById(R.id.nest_entry_sign_up_gender_year_back_button);
		backButt.SetContent(_backButtonBitmap, "back");
		backButt.SetTextColor(Color.WHITE);
		backButt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Show(false);
				_signUpLayoutController.Show(true);
			}
		});
		
		//Toggle
		toggleButt = (OverwrappedImageButton)_parentLayout.findViewById(R.id.nest_entry_sign_up_gender_year_toggle_button);
		// The first image is set to the girl image so that it matches _isBoy being false.
		toggleButt.SetContent(_girlButtonBitmap, "");
		toggleButt.SetBackgroundTopMargin(5);
		toggleButt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Each press flips _isBoy and swaps the image, which keeps the two in step.
				if(_isBoy){
					_isBoy = false;
					toggleButt.SetContent(_girlButtonBitmap, "");
				}else{
					_isBoy = true;
					toggleButt.SetContent(_boyButtonBitmap, "");
				}
			}
		});

		// The screen starts hidden after it is built; a neighbouring controller's Show(true)
		// reveals it.
		Show(false);
	}
	
	/**
	 * Passes when the user has turned 14 according to the current calendar date. If the current
	 * year minus the birth year is 15 or more, it passes. If the difference is exactly 14, the
	 * birth month has to be earlier than the current month. If the month is also the same, the day
	 * has to be on or before today, so a fourteenth birthday that falls today passes.
	 * Calendar.MONTH counts from 0, which is why 1 is added before the comparison with the 1-based
	 * month.
	 */
	protected boolean isAdult(int year, int month, int day)
	{
		Calendar c = Calendar.getInstance();
		if(c.get(Calendar.YEAR)-year> 14)
			return true;
		else if(c.get(Calendar.YEAR)-year == 14){
			if((c.get(Calendar.MONTH)+1-month) > 0)
				return true;
			else if((c.get(Calendar.MONTH)+1-month) == 0)
			{
				if(c.get(Calendar.DAY_OF_MONTH)-day >= 0)
					return true;
				else
					return false;
			}
			else
				return false;
		}else{
			return false;
		}
	}
	
	@Override
	public void Clear() {
		_yearEditText.setText("");
		_monthEditText.setText("");
		_dayEditText.setText("");
	}
	
	@Override
	protected void OnShow(boolean show) {
	}
	
	@Override
	public void InitData() {
		NestDebug.Log("EntryLayoutController => InitData");
	}

	@Override
    public void Update(JTypes.EventType eventType, String[] paramContainer, long requestID) {
		NestDebug.Log("EntryLayoutController update => " + eventType.toString());
    }
	
	@Override
	public void Destroy()
	{
		super.Destroy();
		
		_signUpLayoutController = null;
		_agreementLayoutController = null;
		
		toggleButt.setOnClickListener(null);
		
        // Only the toggle is kept in a field, so the back and next buttons are looked up again
        // here. That lookup has to happen before _parentLayout is set to null further down.
        OverwrappedImageButton backButt = (OverwrappedImageButton)_parentLayout.findViewById(R.id.nest_entry_sign_up_gender_year_back_button);
        backButt.setOnClickListener(null);

		OverwrappedImageButton nextButt = (OverwrappedImageButton)_parentLayout.findViewById(R.id.nest_entry_sign_up_gender_year_next_button);
		nextButt.setOnClickListener(null);

		_parentLayout = null;
		
		// The images are recycled only after the listeners are removed, since a recycled bitmap
		// can no longer be drawn.
		_boyButtonBitmap.recycle();
		_girlButtonBitmap.recycle();
		_yellowButtonBitmap.recycle();
		_backButtonBitmap.recycle();
	}
	
	private void HideSoftKeyboard(){
		InputMethodManager imm = (InputMethodManager)_activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(_yearEditText.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(_monthEditText.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(_dayEditText.getWindowToken(), 0);
	}
	
	/**
	 * Shows a modal message whose single button just dismisses the dialog, leaving the user on
	 * this screen.
	 */
	public void Alert(String msg, String button) {
		AlertDialog.Builder alert = new AlertDialog.Builder(_activity);
    	alert.setMessage(msg);
		
    	alert.setPositiveButton(button, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
    		  	dialog.dismiss();
			}
		});	
		alert.show();
	}
	
}
