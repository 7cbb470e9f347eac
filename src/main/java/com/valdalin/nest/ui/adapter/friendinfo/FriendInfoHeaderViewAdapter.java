/*
 * Builds and runs the header of a user's profile page: it binds the header's buttons, decides
 * which are shown for the viewed user, and sends friend, deny and function requests. A click
 * stores the id returned by JRequestProcedure in _requestID and starts the controller's loading
 * state. Further requests are then ignored until Update gets a matching event, which clears the
 * id, ends loading and refreshes the buttons on the UI thread. The friend label doubles as state:
 * its text is compared with ADDFRIEND_STRING to choose between add and remove. The public
 * controller fields must be set before the view is bound, because SetContent and the click
 * handlers dereference them.
 */
package com.valdalin.nest.ui.adapter.friendinfo;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdalin.nest.JNestManager;
import com.valdalin.nest.core.JCustomFunction;
import com.valdalin.nest.core.JData;
import com.valdalin.nest.core.JRequestProcedure;
import com.valdalin.nest.core.JTypes;
import com.valdalin.nest.data.FollowerInfo;
import com.valdalin.nest.ui.FriendInfoLayout;
import com.valdalin.nest.ui.LayoutStackController;
import com.valdalin.nest.ui.OverwrappedImageButton;
import com.valdalin.nest.ui.adapter.SingleViewAdapter;
import com.valdalin.nest.ui.main.CommWriterLayoutController;
import com.valdalin.nest.ui.main.FriendInfoLayoutController;
import com.valdalin.nest.ui.main.MainActivity;

/**
 * Holds one header view whose button states come from JData lookups keyed by _userID and the
 * signed-in user's id.
 */
public class FriendInfoHeaderViewAdapter extends SingleViewAdapter {

    //----------------------------------------------------------------------------------------------
    // Variables
    //----------------------------------------------------------------------------------------------
    //region Variables
    public final static String ADDFRIEND_STRING = JCustomFunction.JGetString("ui_friendinfo_addfriend");
    /**
     * Shown when the viewed user is already in the friend list; it must differ from
     * ADDFRIEND_STRING, since the label text alone decides which request a click sends.
     */
    public final static String REMOVEFRIEND_STRING = JCustomFunction.JGetString("ui_friendinfo_removefriend");

    /**
     * Used to post view updates to the UI thread and as the context for the message writer page.
     */
    private Activity _activity;

    /**
     * Assigned by the owner after construction; supplies loading, freeze and navigation state for
     * every request and dialog.
     */
    public FriendInfoLayoutController _friendInfoLayoutController;
    public LayoutStackController _layoutStackController;
    /**
     * Id of the profile being shown; equal to JData.GetUserID() when users view their own page,
     * which hides the friend and deny buttons.
     */
    private String _userID;

    private ImageButton _functionButton;
    private ImageButton _friendButton;

    private TextView _functionText;
    private TextView _friendText;
    private ImageView _addFriendImageView;
    private ImageView _removeFriendImageView;

    private FriendInfoLayout _friendInfoLayout;
    private OverwrappedImageButton _msgImageButton;

    /**
     * Set on the first function click and cleared only by UnbindResource, so
     * JNestManager.OnFunction runs at most once per binding.
     */
    private boolean _functionClicked = false;

    /**
     * When true, closing the deny-success dialog also switches the main activity to tab 0 after
     * popping this page.
     */
    private boolean _isDirectShow = false;
    private ImageButton _denyButton;
    private TextView _denyText;

    /**
     * Zero means no request is pending. Otherwise it holds the id of the last request sent.
     * Example: AddFriend returns 42, and clicks are ignored until an ET_OnFollowerAdded event with
     * id 42 resets this to 0.
     */
    private long _requestID = 0;

    //endregion

    //----------------------------------------------------------------------------------------------
    // Constructor / Overrides
    //----------------------------------------------------------------------------------------------
    //region Constructor / Overrides

    public FriendInfoHeaderViewAdapter(Context context, String userID, boolean isDirectShow) {
        super(context);

        // The cast requires the context to be an Activity; any other Context throws
        // ClassCastException here.
        _activity = (Activity) context;
        _userID = userID;
        _isDirectShow = isDirectShow;
    }

    @Override
    public void Destroy() {
        super.Destroy();

        _activity = null;

        // Drops references to views and controllers so the adapter no longer holds the page after
        // it is closed.
        UnbindResource();
    }

    /**
     * Handles request results, which may arrive off the UI thread. View changes are posted with
     * runOnUiThread, while _requestID and EndLoading are handled on the calling thread. Events are
     * ignored once the view is gone.
     */
    public void Update(final JTypes.EventType eventType, final String[] paramContainer, final long requestID) {
        if ( _view == null ) return;

        // Only the result of this adapter's own request counts; results for other request ids fall
        // through without effect.
        if (eventType == JTypes.EventType.ET_OnFollowerAdded &&
                _requestID == requestID) {

            _activity.runOnUiThread(new Runnable() {
                public void run() {

                    FriendInfoHeaderViewAdapter.this.SetFriendButtonStatus();
                    FriendInfoHeaderViewAdapter.this.notifyDataSetChanged();
                }
            });

            // Clearing the id re-enables the friend and deny buttons for the next click.
            _requestID = 0;
            _friendInfoLayoutController.EndLoading();

        } else if (eventType == JTypes.EventType.ET_OnFollowerRemoved &&
                _requestID == requestID) {

            _activity.runOnUiThread(new Runnable() {
                public void run() {

                    FriendInfoHeaderViewAdapter.this.SetFriendButtonStatus();
                    FriendInfoHeaderViewAdapter.this.notifyDataSetChanged();
                }
            });

            _requestID = 0;
            _friendInfoLayoutController.EndLoading();

        } else if (eventType == JTypes.EventType.ET_OnGameFriendListN) {

            _activity.runOnUiThread(new Runnable() {
                public void run() {

                    FriendInfoHeaderViewAdapter.this.SetFunctionButtonStatus();
                    FriendInfoHeaderViewAdapter.this.notifyDataSetChanged();
                }
            });

        } else if (eventType == JTypes.EventType.ET_OnDenyAdd) {

            // On this adapter's own deny, it shows a confirmation whose OK closes the page. A deny
            // of the same user from elsewhere, matched by paramContainer[0], closes the page at
            // once.
            if ( _requestID == requestID ) {

                _requestID = 0;

                String msg = String.format(JCustomFunction.JGetString("msg_deny_success"), _userID);
                JCustomFunction.ShowMessageBox( JTypes.NEST_NAME,
                                                msg,
                                                JTypes.OK_STRING,
                                                null,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // A page opened directly also moves the main screen back to its
                                // first tab after popping.
                                if ( _isDirectShow == true ){

                                    _layoutStackController.PopLayoutController();

                                    ((MainActivity)JCustomFunction._currentActivity).SetCurrentTab(0);

                                } else {

                                    _layoutStackController.PopLayoutController();
                                }
                            }
                        }
                );

                _friendInfoLayoutController.EndLoading();

            } else if ( paramContainer[0].compareTo(_userID) == 0 ) {

                _layoutStackController.PopLayoutController();
            }

        } else if (eventType == JTypes.EventType.ET_OnDenyCountLimitError ) {

            // The deny was refused for a count limit; only a notice is shown, and the page stays
            // open.
            if ( _requestID == requestID ) {

                _requestID = 0;

                JCustomFunction.ShowMessageBox( JTypes.NEST_NAME,
                                                JCustomFunction.JGetString("msg_deny_countlimit"),
                                                JTypes.OK_STRING,
                                                null,
                                                null );

                _friendInfoLayoutController.EndLoading();
            }

        } else if ( eventType == JTypes.EventType.ET_OnQuitUserID ) {

            if ( _requestID == requestID ) {

                JCustomFunction.ShowMessageBox( JTypes.NEST_NAME,
                                                JCustomFunction.JGetString("msg_quituserid"),
                                                JTypes.OK_STRING,
                                                null,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // The page is popped only if the controller is not frozen when the
                                // dialog is dismissed.
                                if ( _friendInfoLayoutController.IsFreezing() == false ) {

                                    _layoutStackController.PopLayoutController();
                                }
                            }
                        }
                );

                _requestID = 0;

                _friendInfoLayoutController.EndLoading();
            }
        }
    }

    /**
     * Refreshes the profile and recomputes every button after new data arrives; it does nothing
     * before the view exists.
     */
    public void UpdateData() {

        if ( _view == null ) return;

        _friendInfoLayout.UpdateData(_userID);

        SetButtonStatus();

        notifyDataSetChanged();
    }

    @Override
    protected int GetViewID() {

        // The layout is looked up by resource name at run time instead of through a generated R
        // constant.
        return JCustomFunction.GetResourceID("nest_friendinfoheader", "layout");
    }

    @Override
    protected void SetContent(View view) {

        SetResourceInfo();

        // Button states depend on friend and follow data, so they stay in the hidden state from
        // SetResourceInfo until the controller reports that user info has arrived.
        if ( _friendInfoLayoutController._receivedUserInfo == true ) {

            SetButtonStatus();
        }
    }
    //endregion

    //----------------------------------------------------------------------------------------------
    // Logics
    //----------------------------------------------------------------------------------------------
    //region Logics

    void SetResourceInfo() {

        // Content
        int rid;

        // Each view is found by resource name. A missing name would give a null view and fail on
        // first use.
        rid = JCustomFunction.GetResourceID("nest_main_friendinfo_friendinfolayout", "id");
        _friendInfoLayout = (FriendInfoLayout) _view.findViewById(rid);

        _friendInfoLayout.UpdateData(_userID);

        rid = JCustomFunction.GetResourceID("nest_friendinfoheader_tv_function", "id");
        _functionText = (TextView) _view.findViewById(rid);

        rid = JCustomFunction.GetResourceID("nest_friendinfoheader_tv_friend", "id");
        _friendText = (TextView) _view.findViewById(rid);

        rid = JCustomFunction.GetResourceID("nest_friendinfoheader_tv_deny", "id");
        _denyText = (TextView) _view.findViewById(rid);

        rid = JCustomFunction.GetResourceID("nest_friendinfoheader_ib_function", "id");
        _functionButton = (ImageButton) _view.findViewById(rid);

        rid = JCustomFunction.GetResourceID("nest_friendinfoheader_ib_friend", "id");
        _friendButton = (ImageButton) _view.findViewById(rid);

        rid = JCustomFunction.GetResourceID("nest_friendinfoheader_ib_deny", "id");
        _denyButton = (ImageButton) _view.findViewById(rid);

        // The function text is set here because SetFunctionButtonStatus later uses its length to
        // decide visibility.
        _functionText.setText(JNestManager.GetFunctionString());

        rid = JCustomFunction.GetResourceID("nest_friendinfoheader_iv_addfriend", "id");
        _addFriendImageView = (ImageView) _view.findViewById(rid);

        rid = JCustomFunction.GetResourceID("nest_friendinfoheader_iv_removefriend", "id");
        _removeFriendImageView = (ImageView) _view.findViewById(rid);

        // Every optional control starts hidden; SetButtonStatus reveals the ones that apply.
        _addFriendImageView.setVisibility(View.GONE);
        _removeFriendImageView.setVisibility(View.GONE);

        _functionText.setVisibility(View.GONE);
        _functionButton.setVisibility(View.GONE);

        rid = JCustomFunction.GetResourceID("nest_friendinfoheader_iv_function", "id");
        ImageView iv = (ImageView) _view.findViewById(rid);
        iv.setVisibility(View.GONE);

        _denyText.setVisibility(View.GONE);
        _denyButton.setVisibility(View.GONE);

        rid = JCustomFunction.GetResourceID("nest_friendinfoheader_iv_deny", "id");
        ImageView denyImageView = (ImageView) _view.findViewById(rid);
        denyImageView.setVisibility(View.GONE);

        rid = JCustomFunction.GetResourceID("nest_friendinfolayout_bt_write", "id");
        // The message button lives inside the friend info layout rather than the header itself, so
        // it is searched from there.
        _msgImageButton = (OverwrappedImageButton)_friendInfoLayout.findViewById(rid);
        _msgImageButton.setVisibility(View.GONE);

        _msgImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Clicks are ignored while the controller is frozen.
                if ( _friendInfoLayoutController.IsFreezing() == true ) return;

                CommWriterLayoutController commWriterLayoutController = new CommWriterLayoutController(
                        _activity,
                        _layoutStackController,
                        CommWriterLayoutController.Type.Messages,
                        _friendInfoLayoutController.GetNavLayoutID(),
                        _friendInfoLayoutController.GetNavTitleID(),
                        _userID
                );

                // The parent layout is assigned before Create so the new page is built with it.
                commWriterLayoutController._parentLayout = _friendInfoLayoutController.GetParentLayout();

                commWriterLayoutController.Create();

                // Pushing the writer page onto the stack opens a message composer addressed to
                // _userID.
                _layoutStackController.PushLayoutController( commWriterLayoutController );
            }
        });
    }

    /**
     * Only the fields listed are reset; _requestID, _isDirectShow and the deny views keep their
     * values.
     */
    private void UnbindResource() {

        _friendInfoLayoutController = null;
        _layoutStackController = null;

        _activity = null;

        _functionClicked = false;

        _userID = null;

        _functionButton = null;
        _friendButton = null;

        _functionText = null;
        _friendText = null;

        _friendInfoLayout = null;

        _msgImageButton = null;
    }

    /**
     * SetFriendButtonStatus must run first, because canAdd below reads the label it writes.
     */
    private void SetButtonStatus() {

        SetFriendButtonStatus();
        SetFunctionButtonStatus();

        // Listeners are replaced on each call, so repeated UpdateData calls do not stack handlers.
        _functionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if ( _functionClicked == false ) {

                    _functionClicked = true;
                    JNestManager.OnFunction(_userID);
                }
            }
        });

        // On the user's own profile the deny controls are hidden, and no friend listener is
        // attached.
        if ( _userID.compareTo(JData.GetUserID()) == 0 ) {

            SetDenyButtonStatus(false);

        } else {

            boolean canAdd;

            // Derived from the label: if IsFriend returned false, the text is ADDFRIEND_STRING, so
            // the add icon shows and the remove icon hides.
            canAdd = ( _friendText.getText().toString().compareTo(ADDFRIEND_STRING) == 0 );

            _addFriendImageView.setVisibility( canAdd ? View.VISIBLE : View.GONE );
            _removeFriendImageView.setVisibility(!canAdd ? View.VISIBLE : View.GONE);

            _friendButton.setVisibility(View.VISIBLE);
            _friendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // A click while a request is pending does nothing, which prevents duplicate
                    // add or remove calls.
                    if (_requestID == 0) {

                        if (_friendText.getText().toString().compareTo(ADDFRIEND_STRING) == 0) {

                            _requestID = JRequestProcedure.AddFriend(_userID);

                        } else {

                            _requestID = JRequestProcedure.RemoveFriend(_userID);
                        }

                        // Loading ends in Update when the matching follower event arrives.
                        _friendInfoLayoutController.StartLoading();
                    }
                }
            });

            SetDenyButtonStatus(true);

            _denyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (_requestID == 0) {

                        // A confirmation dialog is shown first; only its OK button sends the
                        // request.
                        JCustomFunction.ShowMessageBox(JTypes.NEST_NAME,
                                JCustomFunction.JGetString("msg_deny_confirm"),
                                JTypes.OK_STRING,
                                JCustomFunction.JGetString("ui_entry_cancel_button"),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        // The returned id is matched later against ET_OnDenyAdd or
                                        // ET_OnDenyCountLimitError in Update.
                                        _requestID = JRequestProcedure.DenyAdd(_userID);
                                        _friendInfoLayoutController.StartLoading();
                                    }
                                }
                        );
                    }
                }
            });
        }
    }

    /**
     * Shows the friend label only for other users. It sets the label from friend-list membership
     * and shows the message button only for friends.
     */
    private void SetFriendButtonStatus() {

        int visibility = View.GONE;

        if ( _userID.compareTo(JData.GetUserID()) != 0 ) {

            visibility = View.VISIBLE;
        }

        _friendText.setVisibility(visibility);

        _friendText.setText(IsFriend() ? REMOVEFRIEND_STRING : ADDFRIEND_STRING);

        // Check follwer type.
        // Show/Hide msgImageButton...
        int friendType = JData.GetFollowType(_userID);
        // The follow type is compared by enum ordinal, because JData returns it as an int.
        if ( friendType == JTypes.FollowType.FT_Friend.ordinal() ) {

            _msgImageButton.setVisibility(View.VISIBLE);
        } else {

            _msgImageButton.setVisibility(View.GONE);
        }
    }

    /**
     * The function button shows only when the function text is non-empty and the user is a friend
     * in the current game. For example, empty text keeps it hidden even for a game friend.
     */
    private void SetFunctionButtonStatus() {

        _functionButton.setVisibility( ( _functionText.getText().toString().length() == 0
                || IsGameFriend() == false ) ? View.GONE : View.VISIBLE );

        _functionButton.setEnabled(IsGameFriend());

        // The text and icon follow the button's visibility so the three always appear together.
        _functionText.setVisibility(_functionButton.getVisibility());

        int rid = JCustomFunction.GetResourceID("nest_friendinfoheader_iv_function", "id");
        ImageView iv = (ImageView) _view.findViewById(rid);
        iv.setVisibility(_functionButton.getVisibility());
    }

    /**
     * The deny text, button and icon are switched together, and the text is reset to the deny
     * label each time.
     */
    private void SetDenyButtonStatus(boolean isVisible) {

        _denyButton.setVisibility(isVisible ? View.VISIBLE : View.GONE);

        _denyText.setVisibility(_denyButton.getVisibility());
        _denyText.setText(JCustomFunction.JGetString("ui_friendinfo_deny"));

        int rid = JCustomFunction.GetResourceID("nest_friendinfoheader_iv_deny", "id");
        ImageView iv = (ImageView) _view.findViewById(rid);
        iv.setVisibility(_denyButton.getVisibility());
    }

    /**
     * Scans the signed-in user's friend list by index until an entry's userID matches; the cost
     * grows with the number of friends.
     */
    private boolean IsFriend() {

        boolean found = false;

        int count = JData.GetFriendCount(JData.GetUserID());
        FollowerInfo fi;

        for ( int i = 0 ; i < count ; ++i ) {

            fi = JData.GetFriendInfoFromIndex(JData.GetUserID(), i);

            if ( fi.userID.compareTo(_userID) == 0 ) {

                found = true;
                break;
            }
        }

        return found;
    }

    /**
     * Splits the current game's friend string on single spaces and looks for an exact match. For
     * example, "a b c" gives three ids.
     */
    private boolean IsGameFriend() {

        boolean found = false;

        String friendsString = JData.GetGameFriends(JData.GetCurrentGameInfo().code);
        String[] friends = new String[0];

        // Without this check, an empty string would split into one empty entry instead of none.
        if (friendsString.compareTo("") != 0) {

            friends = friendsString.split(" ");
        }

        for (int i = 0 ; i < friends.length ; ++i) {

            if ( friends[i].compareTo(_userID) == 0 ) {

                found = true;
                break;
            }
        }

        return found;
    }
    //endregion
}
