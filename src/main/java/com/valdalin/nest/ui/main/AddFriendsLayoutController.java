/*
 * Builds the Add Friends screen, which has two tabs in the navigation bar: a sectioned list of
 * ways to find friends and a web page for inviting them. Create inflates the layout, fills the
 * find list and the invite web view, adds the tab bar, and then pushes this controller onto the
 * layout stack. A tap on a list row opens another controller for that section and pushes it onto
 * the same stack. Update refreshes the opposite-gender row after gender or user-info events.
 * InviteWebClient decides whether a link in the invite page loads inside the page, opens in an
 * outside viewer, or goes to another app.
 */
package com.valdalin.nest.ui.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valdalin.nest.core.JCustomFunction;
import com.valdalin.nest.core.JCustomFunction.LocationAgreementValue;
import com.valdalin.nest.core.JData;
import com.valdalin.nest.core.JTypes;
import com.valdalin.nest.core.JTypes.EventType;
import com.valdalin.nest.data.UserInfoDetail;
import com.valdalin.nest.data.UserInfoPrivacy;
import com.valdalin.nest.location.AndroidLocationTracer;
import com.valdalin.nest.service.ContactsService;
import com.valdalin.nest.ui.LayoutStackController;
import com.valdalin.nest.ui.PhonePopup;
import com.valdalin.nest.ui.SeparatedListAdapter;
import com.valdalin.nest.ui.adapter.addfriends.AddFriendsViewAdapter;
import com.valdalin.nest.ui.main.FriendListLayoutController.FriendListType;
import com.valdalin.nest.ui.main.SocialFriendsLayoutController.SocialType;
import com.valdalin.nest.ui.main.type.FindFriendsType;
import com.valdalin.nest.utility.NestDebug;

import java.util.List;
import java.util.Locale;

public class AddFriendsLayoutController  extends MainLayoutController implements PhonePopup.Event
{
	/**
	 * Names the two tabs; the tab click listeners pass Find or Invite to selectedTabMenu.
	 */
	enum AddFriendType
	{
		Find,
		Invite,
		None
	}
	
	private AndroidLocationTracer	_locationTracer;
	private WebView					_inviteView;
	private ListView				_findListView;
	private SeparatedListAdapter	_findSeparatedListAdapter;
	/**
	 * Holds only the adapter from the most recent AddSectionToFindAdapter call, because each call
	 * replaces it.
	 */
	private AddFriendsViewAdapter	_viewAdapter;
	/**
	 * Kept apart from the other row adapters so SetGenderRecomCell can swap its icon when the
	 * user's gender changes.
	 */
	private AddFriendsViewAdapter	_oppositeGenderViewAdapter;
	
	private RelativeLayout			_tabLayout;
	private ImageButton				_findButton;
	private TextView				_findText;
	private ImageButton				_inviteButton;
	private TextView				_inviteText;

	/**
	 * Its certification state decides whether a tap on the contacts row opens the contacts list or
	 * the agreement screen.
	 */
	private ContactsService			contactsService 			= ContactsService.getInstance();
	private long 					_requestID 					= 0;
	
	public AddFriendsLayoutController(Activity activity, LayoutStackController layoutStackController)
	{
		super(activity, layoutStackController, JCustomFunction.JGetString("ui_newstitle"), JCustomFunction.GetResourceID("nest_main_layout_addfriendsnav", "id"), JCustomFunction.GetResourceID("nest_main_addfriends_tv_navtitle", "id"));
	}
		
	@Override
	public void Clear()
	{
	}

	@Override
	public void Create()
	{
		super.Create();

		// The layout must be set before setFindView and setInviteView, since both look up their
		// views in _layout.
		SetLayoutInfo(JCustomFunction.GetResourceID("nest_main_addfriends", "layout"));

		AddLoadingIndicator();
		
		setFindView();
		setInviteView();

		SetFilterButtonData();

		// The controller is pushed only after every view and listener is in place.
		_layoutStackController.PushLayoutController(this, false);
	}
	
	@Override
	public void Destroy()
	{
		super.Destroy();

		// Empties the adapter's sections before the reference is dropped. Any later call to
		// SetClickAble or Update would find these fields null.
		_findSeparatedListAdapter.clear();
		_findSeparatedListAdapter = null;
		_viewAdapter = null;
		_oppositeGenderViewAdapter = null;
		_findListView = null;
		_inviteView = null;
		_locationTracer = null;
	}

	@Override
	public void InitData()
	{
	}

	@Override public void Update(EventType event, String[] paramsContainer, long requestID)
	{
		// Events that arrive before loading finishes are ignored, so the adapters do not have to
		// exist yet.
		if(!_isLoaded)
		{
			return;
		}

		if(event == EventType.ET_OnChangedGender)
		{
			// This branch runs on the caller's thread and does not post to the UI thread, unlike
			// the user-info branch below.
			SetGenderRecomCell();
			_findSeparatedListAdapter.notifyDataSetChanged();
		}
		else if(event == EventType.ET_OnReceiveUserInfo && (paramsContainer[0].compareTo(JData.GetUserID()) == 0))
		{
			// Handled only when the user info belongs to the signed-in user. The work is posted to
			// the UI thread because it changes an adapter that is bound to a ListView.
			_activity.runOnUiThread(new Runnable() {
				@Override public void run()
				{
					SetGenderRecomCell();
					_findSeparatedListAdapter.notifyDataSetChanged();
				}
			});
		}
	}
	
	@Override
	public LayoutType GetLayoutType()
	{
		return LayoutType.AddFriends;
	}
	
	// Event Delegate
	@Override public void OnOK()
	{
		// Both dialog outcomes turn taps back on for the list and the web view.
		SetClickAble(true);
	}

	@Override public void OnCancel()
	{
		SetClickAble(true);
	}

	@Override
	public void SetClickAble(boolean isClick)
	{
		_findListView.setClickable(isClick);
		_inviteView.setClickable(isClick);
	}

	@Override protected void OnShow(boolean isShow)
	{
		super.OnShow(isShow);
		// The tab bar lives in the shared navigation layout, so it is hidden whenever this screen
		// is hidden.
		_tabLayout.setVisibility(isShow ? View.VISIBLE : View.GONE);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void setInviteView()
	{
		_inviteView = (WebView)_layout.findViewById(JCustomFunction.GetResourceID("nest_main_addfriends_invite_area", "id"));

		// Loads the invite page for the current user's ID. The settings and clients below are
		// applied to the same WebView after this call.
		_inviteView.loadUrl(JCustomFunction.JGetWebInviteUrl(JData.GetUserID()));

		_inviteView.clearCache(true);
		_inviteView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		
		WebSettings webSetting = _inviteView.getSettings();
		// The invite page needs JavaScript and may open windows on its own. Links inside it are
		// routed by InviteWebClient.
		webSetting.setJavaScriptEnabled(true);
		webSetting.setSupportZoom(false);
		webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
		
		_inviteView.setWebViewClient(new InviteWebClient());
		_inviteView.setWebChromeClient(new WebChromeClient(){
			// Both JS dialog handlers hand off to the default WebChromeClient behaviour without
			// changes.
			@Override
			public boolean onJsAlert(WebView view, String url, String message, android.webkit.JsResult result)
			{
				return super.onJsAlert(view, url, message, result);
			}
			
			@Override
			public boolean onJsConfirm(WebView view, String url, String message, android.webkit.JsResult result)
			{
				return super.onJsConfirm(view, url, message, result);
			}
		});
	}
	
	private void AddSectionToFindAdapter(Bitmap icon, String title, String content)
	{
		// Each row gets its own adapter with black text, registered under the section title.
		_viewAdapter = new AddFriendsViewAdapter(_activity);
		_viewAdapter.SetColor(Color.rgb(0, 0, 0));
		_viewAdapter.SetContent(icon, content);
		
		_findSeparatedListAdapter.addSection(title, _viewAdapter);
	}
	
	private void setFindView()
	{
		_findSeparatedListAdapter = new SeparatedListAdapter(_layout.getContext(), JCustomFunction.GetResourceID("nest_seperatedlist_header", "layout"));

		// Sections are added in FindFriendsType declaration order, one per value (FMate: no Contacts), because the
		// click handler maps a tapped section back to its type by ordinal (one less after Contacts for FMate).
		// Reordering the enum changes which screen each row opens.
		for (FindFriendsType type : FindFriendsType.values())
		{
			if(type == FindFriendsType.Contacts && JData.IsFMate()) { continue; }
			if(type == FindFriendsType.OppositeGender)
			{
				// A gender of "1" shows the man icon. Any other value, including the unset "-1",
				// shows the girl icon.
				String gender = GetUserInfoDetail(JData.GetUserID()).gender.compareTo("1") == 0 ? "nest_icon_friends_man" : "nest_icon_friends_girl";
				_oppositeGenderViewAdapter = new AddFriendsViewAdapter(_activity);
				_oppositeGenderViewAdapter.SetContent(BitmapFactory.decodeResource(_activity.getResources(), JCustomFunction.GetResourceID(gender, "drawable")), JCustomFunction.JGetString("ui_addfriends_recom_otheropposite_content"));
				_oppositeGenderViewAdapter.SetColor(Color.rgb(0, 0, 0));
				
				// The section title here is a fixed string, unlike the other rows, which take
				// their title from the type.
				_findSeparatedListAdapter.addSection(" -opposite", _oppositeGenderViewAdapter);
			}
			else
			{
				AddSectionToFindAdapter(BitmapFactory.decodeResource(_activity.getResources(), JCustomFunction.GetResourceID(type.getIconResource(), "drawable")), type.getSectionTitle(), type.getContents());
			}
		}

		_findListView = (ListView)_layout.findViewById(JCustomFunction.GetResourceID("nest_main_addfriends_find_area", "id"));
		// The row adapters supply all spacing, so the list draws no dividers.
		_findListView.setDivider(null);
		_findListView.setAdapter(_findSeparatedListAdapter);
		_findListView.setOnItemClickListener(new OnItemClickListener(){
			@Override public void onItemClick(AdapterView<?> adapter, View view, int position, long id)
			{
				// Taps are dropped while the controller is frozen, which stops a second screen
				// from being pushed on top.
				if(IsFreezing()) { return; }
				
				int section = _findSeparatedListAdapter.getSectionIndex(position);

				// These first three comparisons use the raw ordinal, so they hold for FMate only
				// if these types come before Contacts in the enum.
				if(section == FindFriendsType.EquivalentLevel.ordinal())
				{
					FriendListLayoutController.FriendListType type = FriendListLayoutController.FriendListType.EquivalentLevelList;
					// Each list controller reuses this screen's navigation layout and title IDs
					// and shares its parent layout, so it draws in the same frame.
					FriendListLayoutController friendListLayoutController = new FriendListLayoutController(_activity, _layoutStackController, JData.GetUserID(), JCustomFunction.GetResourceID("nest_main_layout_addfriendsnav", "id"), JCustomFunction.GetResourceID("nest_main_addfriends_tv_navtitle", "id"),
																											type, GetTitle(type));
					friendListLayoutController._parentLayout = _parentLayout;
					friendListLayoutController.Create();

					_layoutStackController.PushLayoutController(friendListLayoutController, false);
				}
				else if(section == FindFriendsType.HighLevel.ordinal())
				{
					FriendListLayoutController.FriendListType type = FriendListLayoutController.FriendListType.HighLevelList;
					FriendListLayoutController friendListLayoutController = new FriendListLayoutController(_activity, _layoutStackController, JData.GetUserID(), JCustomFunction.GetResourceID("nest_main_layout_addfriendsnav", "id"), JCustomFunction.GetResourceID("nest_main_addfriends_tv_navtitle", "id"),
																											type, GetTitle(type));
					friendListLayoutController._parentLayout = _parentLayout;
					friendListLayoutController.Create();

					_layoutStackController.PushLayoutController(friendListLayoutController, false);
				}
				else if(section == FindFriendsType.OppositeGender.ordinal())
				{
					// A gender of "-1" means it is not set. Instead of opening the list, the user
					// is asked to fill it in, and the dialog listener opens the edit-info screen.
					if(GetUserInfoDetail(JData.GetUserID()).gender.compareTo("-1") == 0)
					{
						JCustomFunction.ShowMessageBox(JTypes.NEST_NAME, JCustomFunction.JGetString("msg_gender_content"), JCustomFunction.JGetString("msg_butt_input"), JCustomFunction.JGetString("msg_butt_later"), new DialogInterface.OnClickListener(){
							public void onClick(DialogInterface dialog, int which)
							{
								if(IsFreezing()) { return; }
								
								EditInfoLayoutController editInfoLayoutController = new EditInfoLayoutController(_activity, _layoutStackController, _navLayoutID, _navTitleID);
								editInfoLayoutController._parentLayout = _parentLayout;
								editInfoLayoutController.Create();

								_layoutStackController.PushLayoutController(editInfoLayoutController, false);
							}
						});
					}
					else
					{
						FriendListLayoutController.FriendListType type = FriendListLayoutController.FriendListType.OppositeGenderList;
						FriendListLayoutController friendListLayoutController = new FriendListLayoutController(_activity, _layoutStackController, JData.GetUserID(), JCustomFunction.GetResourceID("nest_main_layout_addfriendsnav", "id"), JCustomFunction.GetResourceID("nest_main_addfriends_tv_navtitle", "id"),
																												type, GetTitle(type));
						friendListLayoutController._parentLayout = _parentLayout;
						friendListLayoutController.Create();

						_layoutStackController.PushLayoutController(friendListLayoutController, false);
					}
				}
				// The contacts section is hidden for FMate, so the sections after it move up by one.
				else if(section == (JData.IsFMate() ? -1 : FindFriendsType.Contacts.ordinal()))
				{
					// This branch is also blocked while the loading indicator is active.
					if(IsFreezing() || _loading) { return; }
					
					MainLayoutController layout;
					
					if(contactsService.isCerted())
					{
						layout = new AddFriendsContactsListLayoutController(_activity, _layoutStackController);
					}
					else
					{
						layout = new AddFriendsAgreeLayoutController(_activity, _layoutStackController);
					}
					
					layout._parentLayout = _parentLayout;
					layout.Create();
					
					_layoutStackController.PushLayoutController(layout, false);
				}
				else if(section == (JData.IsFMate() ? FindFriendsType.Near.ordinal() - 1 : FindFriendsType.Near.ordinal()))
				{
					// Location search that is switched off for the account only shows a notice.
					// Otherwise both checks must pass; the && means the GPS dialog is not shown
					// while the agreement dialog is pending.
					if(!JData.GetActivateInfo().isActivatedLocation)
					{
						JCustomFunction.ShowMessageBox(JTypes.NEST_NAME, JCustomFunction.JGetString("msg_searchfriendsaround_function_off"), JTypes.OK_STRING, null, null);
					}
					else if(CheckLocationAgreement() && CheckGPS())
					{
						FriendListLayoutController.FriendListType type = FriendListLayoutController.FriendListType.NearFriendList;
						FriendListLayoutController friendListLayoutController = new FriendListLayoutController(_activity, _layoutStackController, JData.GetUserID(), JCustomFunction.GetResourceID("nest_main_layout_addfriendsnav", "id"), JCustomFunction.GetResourceID("nest_main_addfriends_tv_navtitle", "id"),
																												type, GetTitle(type));
						friendListLayoutController._parentLayout = _parentLayout;
						friendListLayoutController.Create();

						_layoutStackController.PushLayoutController(friendListLayoutController, false);
					}
				}
				else if(section == (JData.IsFMate() ? FindFriendsType.NestID.ordinal() - 1 : FindFriendsType.NestID.ordinal()))
				{
					NestFriendLayoutController friendLayoutController = new NestFriendLayoutController(_activity, _layoutStackController);
					friendLayoutController._parentLayout = _parentLayout;
					friendLayoutController.Create();

					_layoutStackController.PushLayoutController(friendLayoutController, false);
				}
				else if(section == (JData.IsFMate() ? FindFriendsType.Facebook.ordinal() - 1 : FindFriendsType.Facebook.ordinal()))
				{
					if(IsFreezing()) { return; }

					SocialFriendsLayoutController fbFriendLayoutController = new SocialFriendsLayoutController(_activity, _layoutStackController, SocialType.Facebook);
					fbFriendLayoutController._parentLayout = _parentLayout;
					fbFriendLayoutController.Create();

					_layoutStackController.PushLayoutController(fbFriendLayoutController, false);
				}
			}
		});
	}
	
	private void SetGenderRecomCell()
	{
		// Uses the same gender-to-icon rule as setFindView. UpdateData refreshes the row, and
		// callers then notify the outer adapter.
		String gender = GetUserInfoDetail(JData.GetUserID()).gender.compareTo("1") == 0 ? "nest_icon_friends_man" : "nest_icon_friends_girl";
		_oppositeGenderViewAdapter.SetContent(BitmapFactory.decodeResource(_activity.getResources(), JCustomFunction.GetResourceID(gender, "drawable")), JCustomFunction.JGetString("ui_addfriends_recom_otheropposite_content"));
		_oppositeGenderViewAdapter.UpdateData();
	}
	
	private void SetFilterButtonData()
	{
		LayoutInflater vi = (LayoutInflater)_activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent and then added to _navLayout, centred both ways, so the tabs
		// sit in the navigation bar itself.
		_tabLayout = (RelativeLayout)vi.inflate(JCustomFunction.GetResourceID("nest_addfriends_tab_layout", "layout"), null);

		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		lp.addRule(RelativeLayout.CENTER_VERTICAL);
		_tabLayout.setLayoutParams(lp);

		_navLayout.addView(_tabLayout);

		_findButton = (ImageButton)_tabLayout.findViewById(JCustomFunction.GetResourceID("nest_addfriends_tab_menu_bt_left", "id"));
		_findText = (TextView)_tabLayout.findViewById(JCustomFunction.GetResourceID("nest_addfriends_tab_menu_text_left", "id"));
		_findText.setText(JCustomFunction.JGetString("ui_addfriends_seg_find"));

		_inviteButton = (ImageButton)_tabLayout.findViewById(JCustomFunction.GetResourceID("nest_addfriends_tab_menu_bt_right", "id"));
		_inviteText = (TextView)_tabLayout.findViewById(JCustomFunction.GetResourceID("nest_addfriends_tab_menu_text_right", "id"));
		_inviteText.setText(JCustomFunction.JGetString("ui_addfriends_seg_invite"));

		_findButton.setOnClickListener(new View.OnClickListener(){
			@Override public void onClick(View v)
			{
				// The listeners set the selected state on both buttons before selectedTabMenu
				// runs, because visibility is read from those states.
				v.setSelected(true);

				_inviteButton.setSelected(false);
				selectedTabMenu(AddFriendType.Find);
			}
		});

		_inviteButton.setOnClickListener(new View.OnClickListener(){
			@Override public void onClick(View v)
			{
				v.setSelected(true);

				_findButton.setSelected(false);
				selectedTabMenu(AddFriendType.Invite);
			}
		});

		// The find tab starts selected, which matches the list being shown and the web view not
		// yet toggled.
		_findButton.setSelected(true);
	}

	private void selectedTabMenu(AddFriendType type)
	{
		// Visibility follows the buttons' selected states, not the type argument. The hidden view
		// stays INVISIBLE, so it keeps its place in the layout.
		_findListView.setVisibility(_findButton.isSelected() ? View.VISIBLE : View.INVISIBLE);
		_inviteView.setVisibility(_inviteButton.isSelected() ? View.VISIBLE : View.INVISIBLE);
	}
	
	private String GetTitle(FriendListType type)
	{
		// Types without a branch get an empty title.
		String title = "";
		if(type == FriendListType.UserFriendList)					{ title = JCustomFunction.JGetString("ui_friendlisttitle"); }
		else if(type == FriendListType.EquivalentLevelList)			{ title = JCustomFunction.JGetString("ui_addfriends_recom_equivalent"); }
		else if(type == FriendListType.HighLevelList)				{ title = JCustomFunction.JGetString("ui_addfriends_recom_high"); }
		else if(type == FriendListType.OppositeGenderList)
		{
			// The user's own gender picks the word placed in the format string: "1" selects the
			// boy string, any other value the girl string.
			String gender = GetUserInfoDetail(JData.GetUserID()).gender.compareTo("1") == 0 ? JCustomFunction.JGetString("ui_addfriends_recom_gender_boy") : JCustomFunction.JGetString("ui_addfriends_recom_gender_girl");
			title = String.format(JCustomFunction.JGetString("ui_addfriends_recom_otheropposite"), gender);
		}
		else if(type == FriendListType.NearFriendList)				{ title = JCustomFunction.JGetString("ui_addfriends_find_near"); }

		return title;
	}
	
	private boolean CheckGPS()
	{
		boolean status = true;
		// Only the GPS provider is checked. Network location being enabled does not count.
		boolean isLocationEnabled = ((LocationManager)_activity.getSystemService(Context.LOCATION_SERVICE)).isProviderEnabled(LocationManager.GPS_PROVIDER);
		if(!isLocationEnabled)
		{
			JCustomFunction.ShowMessageBox(JTypes.NEST_NAME, JCustomFunction.JGetString("msg_gpsonoff_content"), JCustomFunction.JGetString("msg_activate_button"), JCustomFunction.JGetString("msg_butt_later"), new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int which)
				{
					// The dialog listener opens the system location settings. This method has
					// already returned false, so the user has to tap the row again afterwards.
					_activity.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 0);
				}
			});
			
			status = false;
		}
		
		return status;
	}
	
	private boolean CheckLocationAgreement()
	{
		boolean status = true;
		LocationAgreementValue checkAgreed = JCustomFunction.CheckLocationAgreement();
		// Any value other than Yes counts as not agreed and shows the agreement dialog.
		if(checkAgreed != LocationAgreementValue.Yes)
		{
			JCustomFunction.ShowMessageBox(JTypes.NEST_NAME, JCustomFunction.JGetString("msg_locationagreement_content"), JCustomFunction.JGetString("msg_activate_button"), JCustomFunction.JGetString("msg_butt_later"), new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int which)
				{
					// Agreeing records the choice and starts a location tracer. The tracer is kept
					// in a field so it stays referenced, and Destroy drops it.
					JCustomFunction.SetLocationAgreement(true);
					_locationTracer = new AndroidLocationTracer(JCustomFunction._currentActivity);
					_locationTracer.Start();
				}
			});
			
			status = false;
		}
		
		return status;
	}

	/**
	 * Implemented in native code through JNI. Callers read gender straight from the result without
	 * a null check.
	 */
	private native UserInfoDetail GetUserInfoDetail(String userID);

	private native UserInfoPrivacy GetUserInfoPrivacy(String userID);

	/**
	 * Handles navigation inside the invite page by sorting each URL with getLinkType.
	 */
	public class InviteWebClient extends WebViewClient
	{
		private final String	SERVICE_DOMAIN	= "m.socialhub.example";
		private final String	MARKET_LINK		= "market://details";

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon)
		{
			// Any page start whose URL sorts as an outside web link is stopped in the WebView and
			// handed to an ACTION_VIEW intent.
			LinkType type = getLinkType(url);
			if(type == LinkType.OUTER_WEB_LINK)
			{
				view.stopLoading();
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				_activity.startActivity(intent);
			}
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			// Returns true for every case except an app URL that nothing can handle; that false
			// return lets the WebView try the URL itself.
			boolean result = true;

			LinkType type = getLinkType(url);
			if(type == LinkType.OUTER_WEB_LINK)
			{
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				_activity.startActivity(intent);
			}
			else if(type == LinkType.APP)
			{
				if(!isAvailableIntent(url))
				{
					NestDebug.Log("IS NOT AVAILABLE INTENT:" + url);
					result = false;
				}
				else
				{
					try
					{
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						_activity.startActivity(intent);
					}
					catch(Exception e)
					{
						// startActivity can still fail after the check, for example when no
						// matching activity exists. That failure is only logged.
						NestDebug.Log("Not exists Intent:" + url);
					}
				}
			}
			else
			{
				// Links on the service domain are loaded into this same WebView, and true tells it
				// not to load them again.
				view.loadUrl(url);
			}

			return result;
		}

		private LinkType getLinkType(String url)
		{
			return isWebLink(url) ? (isServiceDomain(url) ? LinkType.INNER_WEB_LINK : LinkType.OUTER_WEB_LINK) : LinkType.APP;
		}

		private boolean isWebLink(String url)
		{
			// A plain prefix test, so both http and https pass, along with any other scheme that
			// starts with those letters.
			return url.startsWith("http");
		}

		public boolean isServiceDomain(String url)
		{
			Uri uri = Uri.parse(url);
			String scheme = uri.getScheme();
			String host = uri.getHost();
			if(scheme == null || host == null)
			{
				return false;
			}
			if(!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme))
			{
				return false;
			}
			host = host.toLowerCase(Locale.US);
			// The host is lowercased with a fixed locale, so the match does not depend on the
			// device language. It must equal the domain or end with a dot followed by it; a host
			// with letters directly in front of the domain does not match.
			return host.equals(SERVICE_DOMAIN) || host.endsWith("." + SERVICE_DOMAIN);
		}

		private boolean isAvailableIntent(String intentURL)
		{
			boolean result = true;

			// Market links skip the resolution check and always count as available. Other URLs are
			// probed with ACTION_VIEW, the action they are opened with, and a null or empty result
			// means no handler.
			if(!intentURL.contains(MARKET_LINK))
			{
				Uri uri = Uri.parse(intentURL);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				PackageManager manager = _activity.getApplicationContext().getPackageManager();
				List<ResolveInfo> info = manager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
				if(info == null)
				{
					// A null result returns at once; an empty list gives the same false through
					// result.
					return false;
				}
				else if(info.size() <= 0)
				{
					result = false;
				}
			}

			return result;
		}
	}

	/**
	 * The three ways InviteWebClient routes a URL.
	 */
	enum LinkType
	{
		INNER_WEB_LINK, OUTER_WEB_LINK, APP;
	}
}
