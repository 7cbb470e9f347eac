/*
 * Shows a consent screen for collecting the phone's contacts. It fills its text views with
 * localized strings, shows the privacy policy page when the detail text or button is tapped,
 * changes the confirm button's look as the checkbox changes, and on confirm sends the phone number
 * and device ID through AddrbookCollection. The reply comes back through Update as
 * ET_OnReceivedCollected. On that reply the shared ContactsService is marked as certified and this
 * screen is replaced by the contacts list controller. Create must run first, because the view
 * lookups read the layout that SetLayoutInfo installs.
 */
package com.valdalin.nest.ui.main;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;

import com.valdalin.nest.core.JCustomFunction;
import com.valdalin.nest.core.JRequestProcedure;
import com.valdalin.nest.core.JTypes;
import com.valdalin.nest.service.ContactsService;
import com.valdalin.nest.ui.LayoutStackCallback;
import com.valdalin.nest.ui.LayoutStackController;

public class AddFriendsAgreeLayoutController extends MainLayoutController
{
	////////////////////////////////////////////////
	/// 생성자
	////////////////////////////////////////////////
	
	public AddFriendsAgreeLayoutController(Activity activity, LayoutStackController container) 
	{
		// The navigation layout and title IDs passed here are also passed to the web page pushed
		// from this screen, and the contacts list passes the same IDs, so all of them share one
		// navigation bar setup.
		super(activity, container, JCustomFunction.JGetString("ui_addfriends_agree_nav_title"), JCustomFunction.GetResourceID("nest_main_layout_addfriendsnav", "id"), JCustomFunction.GetResourceID("nest_main_addfriends_tv_navtitle", "id"));
	}
		
	////////////////////////////////////////////////
	/// 멤버 변수
	////////////////////////////////////////////////
	
	private TextView topContentsText;
	private TextView bottomTitleText;
	private TextView bottomContentsText;
	private TextView bottomDetailText;
	private TextView bottomAgreeText;
	private TextView agreeBtnText;
	private CheckBox checkBox;
	private ImageButton bottomDetailBtn;
	private ImageButton confirmBtn;
	
	/**
	 * Not set in Create; it is fetched from ContactsService.getInstance() only when confirm is
	 * pressed or the collection reply arrives.
	 */
	private ContactsService contactsService;
	
	////////////////////////////////////////////////
	/// 멤버 함수
	////////////////////////////////////////////////
	
	@Override
	public void Create()
	{
		super.Create();  //기본 네이게이션 설정
		// Must come before setAgreeForm, which looks up every view through _layout.
		SetLayoutInfo(JCustomFunction.GetResourceID("nest_addfriends_contatcs_agree", "layout")); //layout 연결
		setAgreeForm(); //contents 폼 작성
		
		AddBackButton();
	}
	
	@Override
	public void Destroy()
	{
		super.Destroy(); 
		
		RemoveBackButton();
		
		confirmBtn = null;
	}	
	
	@Override
	public void InitData() 
	{

	}
	
	@Override
	public void Clear() 
	{
		
	}
	
	@Override
	public void Update(JTypes.EventType event, String[] paramContainer, long reqID)
	{
		// Only ET_OnReceivedCollected has an effect; every other event falls to the empty default.
		switch (event)
		{
			// 동의 확인까지 끝난 경우
			case ET_OnReceivedCollected:
				contactsService = ContactsService.getInstance();
				// The certified flag is stored on the shared singleton, so it stays set after this
				// controller is destroyed.
				contactsService.setCertedStatus(true);
				
				// The list controller gets this screen's activity, stack and parent layout. Its
				// Create runs before the push, so its views and contact loading are already set up
				// when it goes on the stack.
				AddFriendsContactsListLayoutController layout = new AddFriendsContactsListLayoutController(_activity, _layoutStackController);
				layout._parentLayout = _parentLayout;
				layout.Create();
				_layoutStackController.PushLayoutController(layout, new LayoutStackCallback()
						{
							@Override
							public void pushBefore() 
							{
								// pushBefore runs finish on the stack controller before the new
								// screen is pushed.
								_layoutStackController.finish();
							}

							@Override
							public void pushAfter() 
							{
								// pushAfter destroys this agreement screen once the list is on the
								// stack, which removes its back button and clears confirmBtn.
								AddFriendsAgreeLayoutController.this.Destroy();
							}
						});
				break;
				
			default: 
				break;
		}
	}

	private void setAgreeForm()
	{
		//언어 부분 데이터 설정
		topContentsText = (TextView) _layout.findViewById(JCustomFunction.GetResourceID("contacts_agree_content_title", "id"));
		topContentsText.setText(JCustomFunction.JGetString("ui_addfriends_agree_top_contents"));
		
		bottomTitleText = (TextView) _layout.findViewById(JCustomFunction.GetResourceID("contacts_agree_content_bottom_title", "id"));
		bottomTitleText.setText(JCustomFunction.JGetString("ui_addfriends_agree_bottom_title"));
		
		bottomContentsText = (TextView) _layout.findViewById(JCustomFunction.GetResourceID("contacts_agree_content", "id"));
		bottomContentsText.setText(JCustomFunction.JGetString("ui_addfriends_agree_bottom_contents"));
		
		bottomDetailText = (TextView) _layout.findViewById(JCustomFunction.GetResourceID("contacts_agree_content_bottom_detail_text", "id"));
		bottomDetailText.setText(JCustomFunction.JGetString("ui_addfriends_agree_bottom_detail_text"));
		
		bottomDetailBtn = (ImageButton) _layout.findViewById(JCustomFunction.GetResourceID("contacts_agree_content_bottom_detail_btn", "id"));		
		
		bottomAgreeText = (TextView) _layout.findViewById(JCustomFunction.GetResourceID("contacts_agree_checkbox_text", "id"));
		bottomAgreeText.setText(JCustomFunction.JGetString("ui_addfriends_agree_bottom_agree_text"));
		
		agreeBtnText = (TextView) _layout.findViewById(JCustomFunction.GetResourceID("contacts_agree_btn_area_text", "id"));
		agreeBtnText.setText(JCustomFunction.JGetString("ui_addfriends_agree_btn_text"));
		
		checkBox = (CheckBox)_layout.findViewById(JCustomFunction.GetResourceID("contacts_agree_checkbox", "id"));
		confirmBtn = (ImageButton) _layout.findViewById(JCustomFunction.GetResourceID("contacts_agree_btn", "id"));

		// One handler serves both the detail text and the detail image button, so tapping either
		// one opens the same page.
		View.OnClickListener detailHandler = new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				// The page is the privacy policy path, resolved to a full address by JGetTermsUrl,
				// with the navigation IDs reused from this screen.
				WebLayoutController webLayoutController = new WebLayoutController(_activity, _layoutStackController, JCustomFunction.JGetString("ui_addfriends_agree_detail_title"), JCustomFunction.GetResourceID("nest_main_layout_addfriendsnav", "id"), JCustomFunction.GetResourceID("nest_main_addfriends_tv_navtitle", "id"),
								JCustomFunction.JGetTermsUrl("/terms/privacypolicy.html"));
				webLayoutController._parentLayout = _parentLayout;
				webLayoutController.Create();
						
				// It is pushed without a callback, unlike the list screen in Update, so this
				// controller is not destroyed when the page opens.
				_layoutStackController.PushLayoutController(webLayoutController);					
			}			
		};
		
		bottomDetailText.setOnClickListener(detailHandler);
		bottomDetailBtn.setOnClickListener(detailHandler);
		
		// The listener only changes appearance: the text color and the on/off confirm drawable.
		// The confirm click reads isChecked again itself.
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
				{
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
					{
						if(isChecked)
						{
							agreeBtnText.setTextColor(Color.parseColor("#5a3f20"));
							// The drawable is decoded from the application's resources on every
							// toggle, and its ID is looked up by name.
							confirmBtn.setImageBitmap(BitmapFactory.decodeResource(_activity.getApplicationContext().getResources(), JCustomFunction.GetResourceID("contacts_agree_confirm_btn_on","drawable")));
						}
						else
						{
							agreeBtnText.setTextColor(Color.parseColor("#ffffff"));
							confirmBtn.setImageBitmap(BitmapFactory.decodeResource(_activity.getApplicationContext().getResources(), JCustomFunction.GetResourceID("contacts_agree_confirm_btn_off","drawable")));
						}						
					}
				});
		
		confirmBtn.setOnClickListener(new View.OnClickListener() 
		{
					@Override
					public void onClick(View v)
					{
						// When checked, setDeviceInfo runs first with the application context, and
						// then the service's phone number and device ID are sent. The result
						// arrives later through Update.
						if (checkBox.isChecked())
						{
							contactsService = ContactsService.getInstance();
							contactsService.setDeviceInfo(_activity.getApplicationContext());
							JRequestProcedure.AddrbookCollection(contactsService.getPhoneNumber(), contactsService.getDeviceId());
						}
						else
						{
							// When unchecked, only an alert is shown and no request is sent.
							JCustomFunction.ShowMessageBox(JTypes.NEST_NAME, JCustomFunction.JGetString("ui_addfriends_agree_alert_text"), JTypes.OK_STRING, null, null);
						}
				    }
		});
		
	}
}
