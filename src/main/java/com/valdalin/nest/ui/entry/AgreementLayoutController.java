/*
 * Drives the final sign-up screen, where the user enters a first and last name, an optional
 * introduction and an avatar, then agrees to join. SetStrings must supply the account and birth
 * data, and _parentLayout must be set before Create. Create finds the views, adds a hidden loading
 * spinner and wires the buttons. Pressing agree validates the names, locks the form and opens a
 * notice whose OK sends everything through JRequestProcedure.Join and shows the spinner. Update
 * then reacts: a join or login hides this screen and the login screen, while a wrong-response
 * event for this request unlocks the form again.
 */
package com.valdalin.nest.ui.entry;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.InputFilter;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.renmelor.RuleTheSky.R;
import com.valdalin.nest.core.JCustomFunction;
import com.valdalin.nest.core.JData;
import com.valdalin.nest.core.JRequestProcedure;
import com.valdalin.nest.core.JTypes;
import com.valdalin.nest.ui.LayoutController;
import com.valdalin.nest.ui.OverwrappedImageButton;
import com.valdalin.nest.utility.NestDebug;

import java.io.ByteArrayOutputStream;

public class AgreementLayoutController extends LayoutController
{
	/**
	 * Request codes passed to startActivityForResult, so the activity can tell a camera result
	 * (1337) from a gallery pick (1338).
	 */
	private final static int	_CAMERA_PIC_REQUEST = 1337;
	private final static int	_GALLERY_PIC_REQUEST = 1338; 
    /**
     * Set once the names pass validation and a join begins; while it is true, further agree taps
     * do nothing. It is cleared by the NO button of isAdultAlert or by a wrong-response event for
     * the current request.
     */
    private boolean             _agreeFlag = false;
    /**
     * Id returned by JRequestProcedure.Join; Update compares incoming request ids against it so
     * that events for other requests leave the form locked.
     */
    private long 				_requestID;
    
    protected ProgressBar _loadingIndicator; 
    
    /**
     * Must be assigned before Create, which looks up every view through it.
     */
    public ViewGroup            _parentLayout;
    /**
     * Sibling screens: back returns to the gender/year screen, and a successful join or login also
     * hides the login screen.
     */
    public LoginLayoutController _loginLayoutController; 
    public SetGenderYearLayoutController _setGenderYearLayoutController;
    
	OverwrappedImageButton agreeButt;
	OverwrappedImageButton backButt;
	OverwrappedImageButton privacyButt;
	OverwrappedImageButton termsButt;
	OverwrappedImageButton avatarButt;
	
	private EditText _firstNameText ;
	private EditText _lastNameText ;
	private EditText _introduceText;
	
	/**
	 * Decoded in the constructor and recycled in Destroy, so the buttons cannot be drawn after
	 * Destroy.
	 */
	private Bitmap _greenButtonBitmap ;
	private Bitmap _yellowButtonBitmap ;
	private Bitmap _backButtonBitmap ;
	private Bitmap _avatarButtonBitmap; 
	
	/**
	 * Values from the earlier sign-up steps, stored by SetStrings and passed unchanged to Join;
	 * they stay null if SetStrings is never called.
	 */
	private String _id;
	private String _pwd ;
	private String _email ;
	private String _year ;
	private String _month ;
	private String _day ;
	private String _gender ;
	
	public AgreementLayoutController(Activity activity)
	{
        super(activity);
        _greenButtonBitmap = BitmapFactory.decodeResource(activity.getResources(), R.raw.bg_function);
        _yellowButtonBitmap = BitmapFactory.decodeResource(activity.getResources(), R.raw.bg_iagree);
        _backButtonBitmap = BitmapFactory.decodeResource(activity.getResources(), R.raw.btn_back_normal);
        _avatarButtonBitmap = BitmapFactory.decodeResource(activity.getResources(), R.raw.avatar_default);
	}
	
	public void SetStrings(String id, String pwd, String email, String year, String month, String day, String gender){
		_id = id;
		_pwd = pwd;
		_email = email;
		_year = year;
		_month = month;
		_day = day;
		_gender = gender;
	}
	@Override
	public void finalize() throws Throwable 
	{
		NestDebug.Log("AgreementLayoutController finalize!!!");
	}

	@Override
	public void Create()
	{
		NestDebug.Log("LoginLayoutController=> Create");
        // The screen's own root is the parent of the spinner, so it must be found before
        // AddLoadingIndicator runs.
        _layout = (ViewGroup) _parentLayout.findViewById(R.id.nest_entry_sign_up_agreement);

		AddLoadingIndicator();
		
		_firstNameText = (EditText) _parentLayout.findViewById(R.id.nest_entry_sign_up_agreement_real_name_first);
		_lastNameText = (EditText) _parentLayout.findViewById(R.id.nest_entry_sign_up_agreement_real_name_second);
		_introduceText = (EditText) _parentLayout.findViewById(R.id.nest_entry_sign_up_agreement_introduce);
		// Caps the introduction at the length JData reports; the filter drops any characters typed
		// past that limit.
		InputFilter[] filterArray = new InputFilter[1];
	    filterArray[0] = new InputFilter.LengthFilter(JData.GetMaxGreetingLength());
		_introduceText.setFilters( filterArray );
		
		agreeButt = (OverwrappedImageButton) _parentLayout.findViewById(R.id.nest_entry_sign_up_agreement_agree_button);
		agreeButt.SetContent(_yellowButtonBitmap, "I Agree!");
		agreeButt.SetBackgroundTopMargin(5);
		agreeButt.SetTextColor(Color.WHITE);		
		agreeButt.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
            	// Guards against double taps while a join is under way. A name counts as empty
            	// only at zero characters, so a single space passes.
            	if(!_agreeFlag){
	            	if(_firstNameText.getText().toString().length() < 1){
	            		Alert(JCustomFunction.JGetString("fn_empty"), "OK");
	            	}else if(_lastNameText.getText().toString().length() < 1){
	            		Alert(JCustomFunction.JGetString("ln_empty"), "OK");
	            	}else {
	            		// Locking the form before the dialog opens keeps the fields fixed between
	            		// validation and the moment OK reads them for Join.
	            		_agreeFlag = true;
	            		SetClickAble(false);
		                checkEmail();
	            		HideSoftKeyboard();
	            	}
            	}
            }
        });
		
		backButt = (OverwrappedImageButton) _parentLayout.findViewById(R.id.nest_entry_sign_up_agreement_backbutton);
		backButt.SetContent(_backButtonBitmap, "back");
		backButt.SetBackgroundTopMargin(5);
		backButt.SetTextColor(Color.WHITE);
		backButt.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
            	// Back only swaps visibility with the previous screen; the entered text is kept
            	// because Clear is not called here.
            	AgreementLayoutController.this.Show(false);
            	_setGenderYearLayoutController.Show(true);
            }
        });
		
		privacyButt = (OverwrappedImageButton) _parentLayout.findViewById(R.id.nest_entry_sign_up_agreement_policy_button);
		privacyButt.SetContent(_greenButtonBitmap, "Privacy Policy");
		privacyButt.SetBackgroundTopMargin(5);
		privacyButt.SetTextColor(Color.WHITE);
		privacyButt.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
            	// Both policy buttons open the same WebActivity, and the int extra "type" selects
            	// the page: 0 here, 1 for terms.
            	Intent intent = new Intent(JCustomFunction._superActivity, WebActivity.class);
        		intent.putExtra("type", 0);
        		_activity.startActivity(intent);
            }
        });
		
		termsButt = (OverwrappedImageButton) _parentLayout.findViewById(R.id.nest_entry_sign_up_agreement_terms_condition_button);
		termsButt.SetContent(_greenButtonBitmap, "Terms & Conditions");
		termsButt.SetBackgroundTopMargin(5);
		termsButt.SetTextColor(Color.WHITE);
		termsButt.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
            	Intent intent = new Intent(JCustomFunction._superActivity, WebActivity.class);
        		intent.putExtra("type", 1);
        		_activity.startActivity(intent);
            }
        });

        avatarButt = (OverwrappedImageButton) _parentLayout.findViewById(R.id.nest_entry_sign_up_agreement_picture);
        // An empty label means only the avatar image is shown.
        avatarButt.SetContent(_avatarButtonBitmap, "");
        avatarButt.SetBackgroundTopMargin(5);
        avatarButt.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
            	SetPictureGetMethod();
            }
        });
        
		// The screen starts hidden until Show(true) is called.
		Show(false);    	
	}
	
	/**
	 * Empties the three text fields only; the avatar, the stored strings and _agreeFlag are left
	 * as they are.
	 */
	@Override
	public void Clear()
	{
		_firstNameText.setText("");
		_lastNameText.setText("");
		_introduceText.setText("");
	}

	@Override
	protected void OnShow(boolean isShow)
	{				
	}

	/**
	 * Disabling alone would let a field keep focus and the keyboard, so focusability is turned off
	 * as well. The avatar button is not included in this lock.
	 */
	public void SetClickAble(boolean clickable){		
		agreeButt.SetClickAble(clickable);		
		backButt.SetClickAble(clickable);
		privacyButt.SetClickAble(clickable);
		termsButt.SetClickAble(clickable);
		_firstNameText.setEnabled(clickable);
		_lastNameText.setEnabled(clickable);
		_introduceText.setEnabled(clickable);			
		
		_firstNameText.setFocusable(clickable);
		_lastNameText.setFocusable(clickable);
		_introduceText.setFocusable(clickable);
		_firstNameText.setFocusableInTouchMode(clickable);
		_lastNameText.setFocusableInTouchMode(clickable);
		_introduceText.setFocusableInTouchMode(clickable);
		
	}
	/**
	 * The gallery or camera intent is started for a result on the activity, so the picture arrives
	 * outside this class. Cancel only closes the dialog.
	 */
	public void SetPictureGetMethod(){
    	AlertDialog.Builder alert = new AlertDialog.Builder(_activity);
        alert.setTitle("Nest");
        alert.setMessage("Select Photo Source");
        alert.setCancelable(false);
       	alert.setPositiveButton("Choose", new DialogInterface.OnClickListener()
       		{
         		 public void onClick(DialogInterface dialog, int which)
         		 {
         			 Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
        			 photoPickerIntent.setType("image/*");
        			 _activity.startActivityForResult(photoPickerIntent, _GALLERY_PIC_REQUEST); 
         		 }
       	});

       	alert.setNeutralButton("Use the Camera", new DialogInterface.OnClickListener()
      		{
        		 public void onClick(DialogInterface dialog,int which)
        		 {
        			 Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE); 
        			 _activity.startActivityForResult(cameraIntent, _CAMERA_PIC_REQUEST);
        			 
        		}
      	});
       	
       	alert.setNegativeButton("Cancel",new DialogInterface.OnClickListener()
       	{
        		 public void onClick(DialogInterface dialog, int which)
         		 {
	        		 dialog.dismiss();
         		 }
       	});
       	
       	alert.show();
    }
	
	/**
	 * The labels are swapped against the button roles: the positive button reads NO and clears
	 * _agreeFlag, while the negative one reads YES and continues to checkEmail.
	 */
	public void isAdultAlert(){
		AlertDialog.Builder alert = new AlertDialog.Builder(_activity);
		alert.setTitle("Nest");
		alert.setMessage(JCustomFunction.JGetString("msg_beforesmartcreation"));
		alert.setCancelable(false);
		alert.setPositiveButton("NO", new DialogInterface.OnClickListener()
    		{
      		 public void onClick(DialogInterface dialog, int which)
      		 {
      			_agreeFlag = false;
      			dialog.dismiss();
      		 }
    	});
		alert.setNegativeButton("YES",new DialogInterface.OnClickListener()
	 	{
	  		 public void onClick(DialogInterface dialog,int which)
	   		 {
	       		 checkEmail();
	   		}
	 	});
		alert.show();
	}
	/**
	 * The notice cannot be cancelled, and its only button starts the join, so the request goes out
	 * only after the user acknowledges it.
	 */
	public void checkEmail(){
		AlertDialog.Builder alert = new AlertDialog.Builder(_activity);
        alert.setTitle("Nest");
        alert.setMessage(JCustomFunction.JGetString("veriemail_sent"));
        alert.setCancelable(false);

        alert.setPositiveButton("OK",new DialogInterface.OnClickListener()
        	{
          			 public void onClick(DialogInterface dialog, int which)
          			 {
          				 // The user image, if any, is sent along as PNG data
          				 Bitmap thumbnail = JCustomFunction.getUserImage();
        			     // Without an image, byteData stays null and Join receives a null array
        			     // with length 0.
        			     byte[] byteData = null;
  				         if(thumbnail == null ){
  				        	 NestDebug.Log("thumbnail is=>Null"); 
                          }else{
                  			ByteArrayOutputStream byteArray = new ByteArrayOutputStream();
                  			// PNG is lossless, so the quality value 100 has no effect on the
                  			// output.
                  			thumbnail.compress(Bitmap.CompressFormat.PNG, 100 , byteArray);
                  			byteData = byteArray.toByteArray();  
                          }
  				        _requestID = JRequestProcedure.Join(
  				        		_id, 
  				        		_pwd, 
  				        		_year, 
  				        		_month, 
  				        		_day, 
  				        		_gender,
  				        		_firstNameText.getText().toString(), 
  				        		_lastNameText.getText().toString(), 
  				        		_email, 
  				        		_introduceText.getText().toString(), 
  				        		thumbnail == null ? null : byteData,
								thumbnail == null ? 0 : byteData.length);
  				        // The spinner stays visible until Update sees a join, a login or a
  				        // matching wrong-response event.
  				        StartLoading();

          		 }
        	});
        alert.show();
	}
	
	@Override
	public void InitData()
	{
        NestDebug.Log("EntryLayoutController=>InitData");
	}

	@Override
	public void Update(JTypes.EventType eventType, String[] paramContainer, long requestID)
	{
	    NestDebug.Log("EntryLayoutController update =>"+eventType.toString());
	    // Events are matched by the name string of the enum constant.
	    if(eventType.toString().equals("CET_OnUserImage")){
	    	// The button is given the image from getUserImage, and the field is then reassigned on
	    	// the UI thread to GetAvatarImage's result, which is the bitmap Destroy later
	    	// recycles.
	    	_avatarButtonBitmap = JCustomFunction.getUserImage();
	    	avatarButt.SetContent(_avatarButtonBitmap, "");
	    	_activity.runOnUiThread ( new Runnable() {
		    	  public void run() {
		    		  _avatarButtonBitmap = JCustomFunction.GetAvatarImage();
		    	  }
		    });
	    }
	    // Success closes both this screen and the login screen, while _agreeFlag stays true and
	    // the form stays locked.
	    if(eventType.toString().equals("ET_OnLogin") ||
	    		eventType.toString().equals("ET_OnJoin") )
		{
	    	EndLoading();
	    	 Show(false);
	    	 _loginLayoutController.Show(false);
	    	 HideSoftKeyboard();
		}else if(eventType.toString().equals("ET_OnWrongResponseCode")){
			// Only the request started here unlocks the form; for example, a wrong-response event
			// for request 7 is ignored while _requestID is 8.
			if(_requestID == requestID){
	    		_agreeFlag = false;
				SetClickAble(true);
				EndLoading();
	    	}
		}
	}

	@Override
	public void Destroy()
	{
		// Releases the sibling and parent references and the click listeners, then frees the
		// bitmap memory. The recycled bitmaps cannot be drawn afterwards, so these views must not
		// be shown again.
		super.Destroy();
		
		_setGenderYearLayoutController = null;
		_loginLayoutController = null;
		_parentLayout = null;
		agreeButt.setOnClickListener(null);
		backButt.setOnClickListener(null);
		privacyButt.setOnClickListener(null);
		termsButt.setOnClickListener(null);
		avatarButt.setOnClickListener(null);
		// _avatarButtonBitmap is whatever Update last assigned, not necessarily the default
		// decoded in the constructor.
		_greenButtonBitmap.recycle();   
		_yellowButtonBitmap.recycle();   
		_backButtonBitmap.recycle();   
		_avatarButtonBitmap.recycle();   
	} 	
	 private void HideSoftKeyboard(){
			// Asks with each field's window token in turn, so the keyboard closes whichever field
			// opened it.
			InputMethodManager imm = (InputMethodManager) _activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(_firstNameText.getWindowToken(), 0);
			imm.hideSoftInputFromWindow(_lastNameText.getWindowToken(), 0);
			imm.hideSoftInputFromWindow(_introduceText.getWindowToken(), 0);
		}
	
	/**
	 * A generic one-button message, used here for the empty-name errors.
	 */
	public void Alert(String msg, String button)
	{
    	AlertDialog.Builder alert = new AlertDialog.Builder(_activity);
        alert.setMessage(msg);
        alert.setPositiveButton(button ,new DialogInterface.OnClickListener()
        	{
          		 public void onClick(DialogInterface dialog, int which)
          		 {
          			 dialog.dismiss();
          		}
        	});
        alert.show();
	}

	public void StartLoading()
	{
		// The null check covers calls made before Create has added the indicator.
		if (_loadingIndicator != null)
			_loadingIndicator.setVisibility(View.VISIBLE);
	}
	
	protected void EndLoading()
	{
		if (_loadingIndicator != null)
			_loadingIndicator.setVisibility(View.GONE);
	}

	protected void AddLoadingIndicator()
	{
		// A square spinner sized by GetPixel(50) is created hidden and added last, so it draws
		// above the form. Its centring rules take effect only if _layout is a RelativeLayout.
		_loadingIndicator = new ProgressBar(_layout.getContext());
		int px = JCustomFunction.GetPixel(50);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(px, px);
		lp.addRule(RelativeLayout.CENTER_VERTICAL);
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		
		_loadingIndicator.setLayoutParams(lp);
		_loadingIndicator.setVisibility(View.GONE);

		_layout.addView(_loadingIndicator);
	}
}
