/*
 * A four-tab main screen (home, friends, add friends, games) in which each tab has its own
 * LayoutStackController, a root layout controller and an unread-count badge. onCreate binds the
 * tab buttons, badges and content containers, builds the four stacks, selects the tab from the
 * "tabindex" extra and may push a deep-linked screen named by the "params" extra. The activity
 * then registers with EventSubject, and Update refreshes the badges from the native
 * GetUserInfoDetail. It also runs the avatar flow: a menu item opens the gallery or camera, the
 * result is cropped, scaled to a PNG and uploaded, and a contact-pick result is forwarded as an
 * event.
 */
package com.valdalin.nest.ui.main;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.valdalin.nest.JNestManager;
import com.valdalin.nest.core.JCustomFunction;
import com.valdalin.nest.core.JData;
import com.valdalin.nest.core.JRequestProcedure;
import com.valdalin.nest.core.JTypes;
import com.valdalin.nest.core.JTypes.EventType;
import com.valdalin.nest.data.GameInfo;
import com.valdalin.nest.data.UserInfoDetail;
import com.valdalin.nest.ui.AndroidUIController.UIType;
import com.valdalin.nest.ui.EventObserver;
import com.valdalin.nest.ui.EventSubject;
import com.valdalin.nest.ui.LayoutStackController;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;

public class MainActivity extends Activity implements EventObserver {
	private ViewGroup _homeContentView, _friendsContentView,
			_addFriendsContentView, _gamesContentView;
	private ViewGroup _homeBadgeView, _friendsBadgeView, _addFriendsBadgeView,
			_gamesBadgeView;

	private ImageButton _hometabButton, _friendstabButton,
			_addFriendstabButton, _gamestabButton;

	/**
	 * Picture slot for the avatar flow: UploadImage reads it after the crop and ChangeUserAvator
	 * reads it again when ET_OnImageUploaded arrives, so it must keep the same value between the
	 * two steps.
	 */
	public int _currentPictureIndex;
	/**
	 * Image the crop works on. The camera menu item sets it to a temp file and the gallery result
	 * sets it to the picked URI. It is saved in onSaveInstanceState and restored in onCreate so
	 * the camera and crop results can still find it.
	 */
	private Uri _imageCaptureUri;

	private HomeLayoutController _homeLayoutController;
	private FriendsLayoutController _friendsLayoutController;
	private AddFriendsLayoutController _addFriendsLayoutController;
	private GamesLayoutController _gamesLayoutController;

	private LayoutStackController _homeLayoutStackController;
	private LayoutStackController _friendsLayoutStackController;
	private LayoutStackController _addFriendsLayoutStackController;
	private LayoutStackController _gamesLayoutStackController;

	/**
	 * Gates Update: it turns true only at the end of onCreate and false at the start of onDestroy,
	 * so events outside that window are ignored.
	 */
	private boolean _isLoaded;

	public MainActivity() {
		_isLoaded = false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the capture URI when the activity is recreated, for example while the camera or
		// crop activity was in front.
		if (savedInstanceState != null) {
			_imageCaptureUri = savedInstanceState.getParcelable("imageCaptureUri");
		}

		// The window feature must be requested before setContentView, because Android rejects the
		// request once content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Resource IDs are looked up by name at run time through GetResourceID instead of
		// generated R constants.
		int rid = JCustomFunction.GetResourceID("nest_main", "layout");
		setContentView(rid);
		MainUIController._mainActivity = this;

		// These two calls fill the button, badge and container fields. MakeLayoutControllers and
		// SetCurrentTab dereference those fields, so the calls must come first.
		SetTabButtons();
		SetContentViewGroup();

		rid = JCustomFunction.GetResourceID("nest_main_ibt_exit", "id");
		ImageButton ib = (ImageButton) findViewById(rid);
		// The exit button and the back key both call ShowMainDlg(false).
		ib.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				JNestManager.ShowMainDlg(false);
			}
		});

		MakeLayoutControllers();

		JCustomFunction._currentActivity = this;

		Intent intent = getIntent();
		// A missing extra gives 0 (home). Values outside 0–3 match no case in SetCurrentTab, so no
		// tab gets selected.
		int tabIndex = intent.getIntExtra("tabindex", 0);
		// Only index 1 (the keyword) and index 2 (an argument) are read. A list of at least three
		// entries with "friendinfo" at index 1 pushes a friend info screen for the user ID at
		// index 2 onto the friends stack. The selected tab still comes only from "tabindex".
		ArrayList<String> params = intent.getStringArrayListExtra("params");
		SetCurrentTab(tabIndex);

		if (params != null) {
			if (params.size() >= 3
					&& params.get(1).compareTo("friendinfo") == 0) {
				// A pushed controller shares its tab root's _parentLayout and the tab's nav bar
				// and title IDs, and Create is called before it is pushed. The same pattern
				// repeats in each branch below.
				FriendInfoLayoutController friendInfolayoutController = new FriendInfoLayoutController(
						this, _friendsLayoutStackController, params.get(2),
						JCustomFunction.GetResourceID(
								"nest_main_layout_friendsnav", "id"),
						JCustomFunction.GetResourceID(
								"nest_main_friends_tv_navtitle", "id"), true);
				friendInfolayoutController._parentLayout = _friendsLayoutController._parentLayout;
				friendInfolayoutController.Create();
				_friendsLayoutStackController.PushLayoutController(
						friendInfolayoutController, false);
				
				// CheckVerification runs only in the friendinfo branch, the message branch and the
				// fallback branch. When "params" is absent it never runs.
				CheckVerification();
			} else if (params.size() >= 2
					&& params.get(1).compareTo("agreement") == 0) {
				WebLayoutController webLayoutController = new WebLayoutController(
						this,
						_homeLayoutStackController,
						JCustomFunction.JGetString("ui_entry_termsncashpolicy_button"),
						JCustomFunction.GetResourceID(
								"nest_main_layout_homenav", "id"), JCustomFunction
								.GetResourceID("nest_main_home_tv_navtitle",
										"id"),
						"http://sp.terms.example/regist/agreement.aspx");
				webLayoutController._parentLayout = _homeLayoutController._parentLayout;
				webLayoutController.Create();
				_homeLayoutStackController
						.PushLayoutController(webLayoutController);
			} else if (params.size() >= 2
					&& params.get(1).compareTo("leaderboards") == 0) {
				// The leaderboard opens for the current game's code and the signed-in user's ID.
				GameInfo gameInfo = JData.GetCurrentGameInfo();
				GameLeaderboardsLayoutController gameLeaderboardslayoutController = new GameLeaderboardsLayoutController(
						this, _homeLayoutStackController, gameInfo.code,
						JData.GetUserID(), JCustomFunction.GetResourceID(
								"nest_main_layout_homenav", "id"),
						JCustomFunction.GetResourceID(
								"nest_main_home_tv_navtitle", "id"));
				gameLeaderboardslayoutController._parentLayout = _homeLayoutController._parentLayout;
				gameLeaderboardslayoutController.Create();
				_homeLayoutStackController
						.PushLayoutController(gameLeaderboardslayoutController);
			} else if (params.size() >= 2
					&& params.get(1).compareTo("followerlist") == 0) {
				// The follower list is shown by the friends root controller itself, with nothing
				// pushed.
				_friendsLayoutController.Follower();
			} else if (params.size() >= 3
					&& params.get(1).compareTo("message") == 0) {
				// Opens a message writer addressed to the user ID at index 2, on the home stack.
				String userID = params.get(2);
				CommWriterLayoutController commWriterLayoutController = new CommWriterLayoutController(
						this, _homeLayoutStackController,
						CommWriterLayoutController.Type.Messages, JCustomFunction.GetResourceID(
								"nest_main_layout_homenav", "id"),
						JCustomFunction.GetResourceID(
								"nest_main_home_tv_navtitle", "id"), userID);
				commWriterLayoutController._parentLayout = _homeLayoutController._parentLayout;
				commWriterLayoutController.Create();
				_homeLayoutStackController.PushLayoutController(
						commWriterLayoutController, false);
				
				CheckVerification();
			} else {
				CheckVerification();
			}
		}

		// Registration comes last, so Update cannot fire while the stacks and views are still
		// being built.
		EventSubject.SharedInstance().registerObserver(UIType.UT_Main, this);

		_isLoaded = true;
	}

	@Override
	public void Update(EventType eventType, String[] paramContainer, long requestID) {
		if (_isLoaded) {
			if (eventType == EventType.ET_OnImageUploaded) {
				JRequestProcedure.ChangeUserAvator(_currentPictureIndex);

			} else if (eventType == EventType.ET_OnReceiveUserInfo) {

				if (paramContainer[0].compareTo(JData.GetUserID()) == 0) {
					UpdateMessageCount();
				}
			} else if (eventType == EventType.ET_OnNotifiedNewFollowerCount) {
				UpdateNewFollowerCount();

			} else if (eventType == EventType.ET_OnRenewUserNews
					|| eventType == EventType.ET_OnNewBDComment || eventType == EventType.ET_OnConfirmNewBDComment) {
				UpdateMessageCount();
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// The flag is cleared and the observer removed first, so no Update runs against the stacks
		// being torn down below.
		_isLoaded = false;

		EventSubject.SharedInstance().removeObserver(UIType.UT_Main, this);

		JCustomFunction.ClearImageMap();
		// Hands the current-activity slot back to _superActivity, so JCustomFunction stops
		// pointing at this instance.
		JCustomFunction._currentActivity = JCustomFunction._superActivity;

		// 최상위까지 layoutcontroller를 제거한다.
		_homeLayoutStackController.PopAllLayoutControllers();
		_friendsLayoutStackController.PopAllLayoutControllers();
		_addFriendsLayoutStackController.PopAllLayoutControllers();
		_gamesLayoutStackController.PopAllLayoutControllers();

		_homeLayoutController = null;
		_friendsLayoutController = null;
		_addFriendsLayoutController = null;
		_gamesLayoutController = null;

		// The image map is cleared both before and after the stacks are popped.
		JCustomFunction.ClearImageMap();

		System.gc();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onResume() {
		super.onResume();

		// The network loop runs only while this activity is in the foreground: it is switched on
		// here and off in onPause.
		JRequestProcedure.OnNetworkLoop(true);
	}

	@Override
	public void onPause() {
		super.onPause();

		JRequestProcedure.OnNetworkLoop(false);
	}

	/**
	 * The camera or the crop may outlive this activity; their results need the picture's URI.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("imageCaptureUri", _imageCaptureUri);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back opens the main dialog via ShowMainDlg(false). The method returns false without
		// calling super, so the Activity's default back handling does not run here.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			JNestManager.ShowMainDlg(false);
			return false;
		} else
			return super.onKeyDown(keyCode, event);
	}

	/**
	 * Implemented in native code through JNI. It returns the cached detail record for a user ID.
	 */
	private native UserInfoDetail GetUserInfoDetail(String userID);

	/**
	 * Posted through runOnUiThread so the badge views are changed on the UI thread, whichever
	 * thread calls this. The badge shows new messages plus new comments: 3 + 8 = 11 uses the
	 * nest_bg_number02 background, 4 + 0 = 4 uses nest_bg_number01, and a total of 0 hides the
	 * badge with GONE.
	 */
	private void UpdateMessageCount() {
		runOnUiThread(new Runnable() {
			public void run() {
				int rid = JCustomFunction.GetResourceID(
						"nest_main_tab_badge_home_number", "id");
				TextView tv = (TextView) _homeBadgeView.findViewById(rid);
				int count = GetUserInfoDetail(JData.GetUserID()).newMsgCount+GetUserInfoDetail(JData.GetUserID()).newCommentCount;
				tv.setText(Integer.toString(count));
				if (count < 10) {
					rid = JCustomFunction.GetResourceID("nest_bg_number01",
							"drawable");
					_homeBadgeView.setBackgroundResource(rid);
				} else {
					rid = JCustomFunction.GetResourceID("nest_bg_number02",
							"drawable");
					_homeBadgeView.setBackgroundResource(rid);
				}

				if (count != 0)
					_homeBadgeView.setVisibility(View.VISIBLE);
				else {
					_homeBadgeView.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * Same badge rules as UpdateMessageCount, applied to the friends badge using newFollowerCount
	 * alone, fetched once.
	 */
	private void UpdateNewFollowerCount() {
		runOnUiThread(new Runnable() {
			public void run() {
				int rid = JCustomFunction.GetResourceID(
						"nest_main_tab_badge_friends_number", "id");
				TextView tv = (TextView) _friendsBadgeView.findViewById(rid);
				UserInfoDetail userInfoDetail = GetUserInfoDetail(JData
						.GetUserID());
				tv.setText(Integer.toString(userInfoDetail.newFollowerCount));
				if (userInfoDetail.newFollowerCount < 10) {
					rid = JCustomFunction.GetResourceID("nest_bg_number01",
							"drawable");
					_friendsBadgeView.setBackgroundResource(rid);
				} else {
					rid = JCustomFunction.GetResourceID("nest_bg_number02",
							"drawable");
					_friendsBadgeView.setBackgroundResource(rid);
				}

				if (userInfoDetail.newFollowerCount != 0)
					_friendsBadgeView.setVisibility(View.VISIBLE);
				else {
					_friendsBadgeView.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * Binds the four tab buttons and their badge containers, gives each button a localized
	 * normal/hit selector, and wires the tab clicks.
	 */
	private void SetTabButtons() {
		int rid = JCustomFunction.GetResourceID("nest_main_tab_bt_home", "id");
		_hometabButton = (ImageButton) findViewById(rid);
		rid = JCustomFunction.GetResourceID("nest_main_tab_bt_friends", "id");
		_friendstabButton = (ImageButton) findViewById(rid);
		rid = JCustomFunction.GetResourceID("nest_main_tab_bt_addfriends", "id");
		_addFriendstabButton = (ImageButton) findViewById(rid);
		rid = JCustomFunction.GetResourceID("nest_main_tab_bt_games", "id");
		_gamestabButton = (ImageButton) findViewById(rid);

		// LocalizingButtonSelector gets the normal drawable name followed by the same hit drawable
		// name twice.
		_hometabButton.setImageDrawable(JCustomFunction
				.LocalizingButtonSelector("nest_home_tab_icon",
						"nest_home_tab_icon_hit", "nest_home_tab_icon_hit"));
		_friendstabButton.setImageDrawable(JCustomFunction
				.LocalizingButtonSelector("nest_friends_tab_icon",
						"nest_friends_tab_icon_hit", "nest_friends_tab_icon_hit"));
		_addFriendstabButton.setImageDrawable(JCustomFunction
				.LocalizingButtonSelector("nest_addfriends_tab_icon",
						"nest_addfriends_tab_icon_hit", "nest_addfriends_tab_icon_hit"));
		_gamestabButton.setImageDrawable(JCustomFunction
				.LocalizingButtonSelector("nest_games_tab_icon",
						"nest_games_tab_icon_hit", "nest_games_tab_icon_hit"));

		rid = JCustomFunction.GetResourceID("nest_main_tab_badge_home", "id");
		_homeBadgeView = (ViewGroup) findViewById(rid);
		rid = JCustomFunction.GetResourceID("nest_main_tab_badge_friends", "id");
		_friendsBadgeView = (ViewGroup) findViewById(rid);
		rid = JCustomFunction.GetResourceID("nest_main_tab_badge_addfriends",
				"id");
		_addFriendsBadgeView = (ViewGroup) findViewById(rid);
		rid = JCustomFunction.GetResourceID("nest_main_tab_badge_games", "id");
		_gamesBadgeView = (ViewGroup) findViewById(rid);

		// Home버튼
		_hometabButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (_hometabButton.isSelected()) {
					_homeLayoutStackController.PopToTop();
				} else
					SetCurrentTab(0);
			}
		});

		// content clear
		_friendstabButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (_friendstabButton.isSelected()) {
					_friendsLayoutStackController.PopToTop();
				}
				SetCurrentTab(1);
			}
		});

		_addFriendstabButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (_addFriendstabButton.isSelected()) {
					_addFriendsLayoutStackController.PopToTop();
				}
				SetCurrentTab(2);
			}
		});

		_gamestabButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (_gamestabButton.isSelected()) {
					_gamesLayoutStackController.PopToTop();
				}
				SetCurrentTab(3);
			}
		});

	}

	private void SetContentViewGroup() {

		int rid = JCustomFunction.GetResourceID("nest_main_home", "id");
		_homeContentView = (ViewGroup) findViewById(rid);
		rid = JCustomFunction.GetResourceID("nest_main_friends", "id");
		_friendsContentView = (ViewGroup) findViewById(rid);
		rid = JCustomFunction.GetResourceID("nest_main_addfriends", "id");
		_addFriendsContentView = (ViewGroup) findViewById(rid);
		rid = JCustomFunction.GetResourceID("nest_main_games", "id");
		_gamesContentView = (ViewGroup) findViewById(rid);
	}

	/**
	 * Keeps exactly one button selected and one content container visible: 0 home, 1 friends, 2
	 * add friends, 3 games. Any other value changes nothing.
	 */
	public void SetCurrentTab(int tabNum) {
		switch (tabNum) {
		case 0:
			_hometabButton.setSelected(true);
			_friendstabButton.setSelected(false);
			_addFriendstabButton.setSelected(false);
			_gamestabButton.setSelected(false);

			_homeContentView.setVisibility(View.VISIBLE);
			_friendsContentView.setVisibility(View.GONE);
			_addFriendsContentView.setVisibility(View.GONE);
			_gamesContentView.setVisibility(View.GONE);
			break;
		case 1:
			_hometabButton.setSelected(false);
			_friendstabButton.setSelected(true);
			_addFriendstabButton.setSelected(false);
			_gamestabButton.setSelected(false);

			_homeContentView.setVisibility(View.GONE);
			_friendsContentView.setVisibility(View.VISIBLE);
			_addFriendsContentView.setVisibility(View.GONE);
			_gamesContentView.setVisibility(View.GONE);
			break;
		case 2:
			_hometabButton.setSelected(false);
			_friendstabButton.setSelected(false);
			_addFriendstabButton.setSelected(true);
			_gamestabButton.setSelected(false);

			_homeContentView.setVisibility(View.GONE);
			_friendsContentView.setVisibility(View.GONE);
			_addFriendsContentView.setVisibility(View.VISIBLE);
			_gamesContentView.setVisibility(View.GONE);
			break;
		case 3:
			_hometabButton.setSelected(false);
			_friendstabButton.setSelected(false);
			_addFriendstabButton.setSelected(false);
			_gamestabButton.setSelected(true);

			_homeContentView.setVisibility(View.GONE);
			_friendsContentView.setVisibility(View.GONE);
			_addFriendsContentView.setVisibility(View.GONE);
			_gamesContentView.setVisibility(View.VISIBLE);
			break;
		}
	}

	/**
	 * Each tab gets its own stack and root controller. The root's _parentLayout must be set to the
	 * tab's container before Create, and deep-linked screens later reuse that same parent.
	 */
	private void MakeLayoutControllers() {

		_homeLayoutStackController = new LayoutStackController(this);
		_homeLayoutController = new HomeLayoutController(this,
				_homeLayoutStackController);
		_homeLayoutController._parentLayout = _homeContentView;
		_homeLayoutController.Create();

		_friendsLayoutStackController = new LayoutStackController(this);
		_friendsLayoutController = new FriendsLayoutController(this,
				_friendsLayoutStackController);
		_friendsLayoutController._parentLayout = _friendsContentView;
		_friendsLayoutController.Create();

		_addFriendsLayoutStackController = new LayoutStackController(this);
		_addFriendsLayoutController = new AddFriendsLayoutController(this,
				_addFriendsLayoutStackController);
		_addFriendsLayoutController._parentLayout = _addFriendsContentView;
		_addFriendsLayoutController.Create();

		_gamesLayoutStackController = new LayoutStackController(this);
		_gamesLayoutController = new GamesLayoutController(this,
				_gamesLayoutStackController);
		_gamesLayoutController._parentLayout = _gamesContentView;
		_gamesLayoutController.Create();
	}

	/**
	 * Walks every row of the picked contact. For a row whose HAS_PHONE_NUMBER is "1", it queries
	 * that contact's phone rows by CONTACT_ID and keeps a mobile-type number. The result is sent
	 * as a CET_OnGetContact event.
	 */
	private void contactPick(Uri contactUri) {
		String people_Number = null;

		Cursor cursor = managedQuery(contactUri, null, null, null, null);
		while (cursor.moveToNext()) {
			int getcolumnId = cursor
					.getColumnIndex(ContactsContract.Contacts._ID);
			String id = cursor.getString(getcolumnId);

			String hasPhone = cursor
					.getString(cursor
							.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));

			// The column holds "1" for true, which Boolean.parseBoolean would not accept, so it is
			// mapped to "true" or "false" first.
			if (hasPhone.equalsIgnoreCase("1")) {
				hasPhone = "true";
			} else {
				hasPhone = "false";
			}

			if (Boolean.parseBoolean(hasPhone)) {
				Cursor phones = getContentResolver().query(
						ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
						null,
						ContactsContract.CommonDataKinds.Phone.CONTACT_ID
								+ " = " + id, null, null);
				// Each mobile-type row overwrites people_Number, so the last mobile number found
				// wins.
				while (phones.moveToNext()) {
					int typeColumn = phones
							.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.TYPE);
					int type = phones.getInt(typeColumn);

					if (type == ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE) {
						people_Number = phones
								.getString(phones
										.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
					}
				}
				phones.close();
			}
		}

		// The number is sent with a trailing space appended. When no mobile number was found,
		// string concatenation turns the null into "null ".
		JNestManager.OnEventS(EventType.CET_OnGetContact.ordinal(), people_Number+" ", 0L);
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 8926) {
			if (resultCode == RESULT_OK) {

				Uri contactdata = data.getData();
				contactPick(contactdata);

			}
		} else if (requestCode == 8923) {

			if (resultCode == RESULT_OK) {

				// The camera wrote its photo to the file at _imageCaptureUri through EXTRA_OUTPUT.
				// That file is cropped to a 90×90 square, with the bitmap returned in the result
				// extras under "data".
				Intent intent = new Intent("com.android.camera.action.CROP");
				intent.setDataAndType(_imageCaptureUri, "image/*");
				intent.putExtra("outputX", 90);
				intent.putExtra("outputY", 90);
				intent.putExtra("aspectX", 1);
				intent.putExtra("aspectY", 1);
				intent.putExtra("scale", true);
				intent.putExtra("return-data", true);
				startActivityForResult(intent, 8925);

			}
		} else if (requestCode == 8924) {
			if (resultCode == RESULT_OK) {

				// For the gallery, the picked image URI comes from the result. If it is null, no
				// crop starts.
				_imageCaptureUri = data.getData();
				if (_imageCaptureUri != null) {
					Intent intent = new Intent("com.android.camera.action.CROP");
					intent.setDataAndType(_imageCaptureUri, "image/*");
					intent.putExtra("outputX", 90);
					intent.putExtra("outputY", 90);
					intent.putExtra("aspectX", 1);
					intent.putExtra("aspectY", 1);
					intent.putExtra("scale", true);
					intent.putExtra("return-data", true);
					startActivityForResult(intent, 8925);

				}
			}
		} else if (requestCode == 8925) {

			// Runs whenever data is present and does not check resultCode. The returned bitmap is
			// scaled to 64×64, compressed to PNG (lossless, so the quality value of 100 has no
			// effect), recycled once its bytes are captured, and uploaded for
			// _currentPictureIndex.
			if (data != null) {

				Bundle extras = data.getExtras();
				if (extras != null) {

					Bitmap photo = JCustomFunction.GetScaledImage(
							(Bitmap) extras.get("data"), 64, 64);
					ByteArrayOutputStream stream = new ByteArrayOutputStream();
					photo.compress(CompressFormat.PNG, 100, stream);
					photo.recycle();

					byte[] imageData = stream.toByteArray();
					JRequestProcedure.UploadImage(_currentPictureIndex,
							imageData, imageData.length);
				}

				// Deletes the file at the URI's path if it exists, which removes the camera's temp
				// file after the upload.
				File f = new File(_imageCaptureUri.getPath());
				if (f.exists()) {
					f.delete();
				}
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Item IDs 2 and 3 match the cases in itemCallback.
		menu.add(Menu.NONE, 2, Menu.NONE, JCustomFunction.JGetString("ui_select_photo_choose"));
		menu.add(Menu.NONE, 3, Menu.NONE, JCustomFunction.JGetString("ui_select_photo_usecamera"));

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		// The menu is shown only when the top of the home stack is a UserInfo or UserPage layout,
		// whichever tab is selected. Returning false hides it. The cast requires the top
		// controller to be a MainLayoutController.
		MainLayoutController.LayoutType type = ((MainLayoutController) _homeLayoutStackController
				.GetTopLayoutController()).GetLayoutType();

		if (type == MainLayoutController.LayoutType.UserInfo
				|| type == MainLayoutController.LayoutType.UserPage) {
			return true;
		}

		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// itemCallback returns false in every case, so super is also always called.
		return itemCallback(item) || super.onOptionsItemSelected(item);
	}

	private boolean itemCallback(MenuItem item) {
		switch (item.getItemId()) {

		case 2: {
			Intent photoPickerIntent = new Intent(Intent.ACTION_GET_CONTENT);
			photoPickerIntent.setType("image/*");
			// The picked image returns with request code 8924 and is then cropped.
			startActivityForResult(photoPickerIntent, 8924);
		}
			return false;

		case 3: {

			Intent cameraIntent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);

			// A millisecond-stamped temp file in GetExternalDir receives the photo. Its URI is
			// kept in the field so the 8923 result can crop it and the 8925 result can delete it.
			String fileName = "tmp_" + String.valueOf(System.currentTimeMillis())
					+ ".jpg";
			_imageCaptureUri = Uri.fromFile(new File(
					JCustomFunction.GetExternalDir(), fileName));

			cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, _imageCaptureUri);

			startActivityForResult(cameraIntent, 8923);
		}
			return false;
		}

		return false;
	}
	
	/**
	 * Runs only when IsFMate is false, and shows at most one prompt. If no password is set, the
	 * user goes to the home tab with a user page pushed. Otherwise an empty email (when CheckEmail
	 * allows) or an unverified email (when CheckEmailVeri allows) leads to the home tab with the
	 * info editor pushed.
	 */
	private void CheckVerification()
	{
		if (JData.IsFMate() == false)
		{					
			if (JData.GetActivateInfo().isSetPassword == false)
			{
				JCustomFunction.ShowMessageBox(
						JTypes.NEST_NAME,
						JCustomFunction.JGetString("pwd_havetoset"),
						JTypes.OK_STRING,
						null,
						null);
				
				SetCurrentTab(0);// 홈페이지 창으로 이동된다. 
				UserPageLayoutController userPageLayoutController = new UserPageLayoutController(
						this, _homeLayoutStackController, true);
				userPageLayoutController._parentLayout = _homeLayoutController._parentLayout;
				userPageLayoutController.Create();
				_homeLayoutStackController
						.PushLayoutController(userPageLayoutController);
			}
			else
			{
				// The email comes from the native user detail. An empty string means none is
				// registered, and in that case the verification branch is never reached.
				String email = GetUserInfoDetail(JData.GetUserID()).email;
				if( email.length() == 0)
				{
					if( JCustomFunction.CheckEmail())
					{
						JCustomFunction.ShowMessageBox(
								JTypes.NEST_NAME,
								JCustomFunction.JGetString("reqmsg_email"),
								JTypes.OK_STRING,
								null,
								null);
						
						SetCurrentTab(0);// 홈페이지 창으로 이동된다. 
						EditInfoLayoutController editInfoLayoutController = new EditInfoLayoutController(this,_homeLayoutStackController);
						editInfoLayoutController._parentLayout = _homeLayoutController._parentLayout;
						editInfoLayoutController.Create();
						_homeLayoutStackController.PushLayoutController(editInfoLayoutController);
					}
				}
				else if( JData.GetActivateInfo().isSetEmail == false)
				{
					if( JCustomFunction.CheckEmailVeri())
					{
						JCustomFunction.ShowMessageBox(
								JTypes.NEST_NAME,
								JCustomFunction.JGetString("reqmsg_emailveri"),
								JTypes.OK_STRING,
								null,
								null);
						
						SetCurrentTab(0);// 홈페이지 창으로 이동된다. 
						EditInfoLayoutController editInfoLayoutController = new EditInfoLayoutController(this,_homeLayoutStackController);
						editInfoLayoutController._parentLayout = _homeLayoutController._parentLayout;
						editInfoLayoutController.Create();
						_homeLayoutStackController.PushLayoutController(editInfoLayoutController);
					}
				}
			}
		}
	}
	
	
}
