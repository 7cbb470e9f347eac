/*
 * A contact row showing name, Nest id, avatar and an add or invite button. setViewInfo binds a
 * contact. It loads the avatar on a background task when the contact has no cached bitmap, and
 * stores the rounded result back on the contact. reInflateView switches between two row forms. The
 * Nest-user form shows the id, puts the name below it and offers an add button. The phone-contact
 * form hides the id, puts the name at the top and offers an invite button.
 */
package com.valdalin.nest.ui.adapter.addfriends;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valdalin.nest.core.JCustomFunction;
import com.valdalin.nest.core.JData;
import com.valdalin.nest.core.JRequestProcedure;
import com.valdalin.nest.data.ContactsNestInfo;
import com.valdalin.nest.service.BitmapAsyncTask;
import com.valdalin.nest.service.ContactsService;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class ContactsNestInfoView extends RelativeLayout {
	private ImageView thumbnail;
	private ProgressBar loadingBar;
	private RelativeLayout userIdLayout;
	private TextView userId;
	private TextView userName;
	private RelativeLayout btnArea;
	private ImageButton btn;
	private ImageView btnIco;
	private TextView btnText;	
	private Context _context;
	private ContactsNestInfo userInfo;
	private BitmapAsyncTask task = null;
	/**
	 * Corner radius handed to GetRoundedCornerBitmap for downloaded avatars.
	 */
	private final int IMAGE_ROUND_VALUE = 10;
	
	public ContactsNestInfoView(Context context) {
		super(context);
		_context = context;
	}
	
	public ContactsNestInfoView(Context context, ContactsNestInfo userInfo) {
		super(context);
		_context = context;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);		
        // attachToRoot is true, so the inflated views become children of this view and the
        // findViewById calls below can find them.
        inflater.inflate(JCustomFunction.GetResourceID("nest_addfriends_contacts_view", "layout"), this, true);
        
        thumbnail = (ImageView) findViewById(JCustomFunction.GetResourceID("contacts_view_thumbnail", "id"));
        loadingBar = (ProgressBar) findViewById(JCustomFunction.GetResourceID("nest_twoline_grouplist_cell_pb", "id"));
        userIdLayout = (RelativeLayout) findViewById(JCustomFunction.GetResourceID("contacts_view_id_area", "id"));
        userId = (TextView) findViewById(JCustomFunction.GetResourceID("contacts_view_nest_id", "id"));
        userName = (TextView) findViewById(JCustomFunction.GetResourceID("contacts_view_name", "id"));
        btnArea = (RelativeLayout) findViewById(JCustomFunction.GetResourceID("contacts_view_btn_area", "id"));
        btn = (ImageButton) findViewById(JCustomFunction.GetResourceID("contacts_view_btn", "id"));
        btnIco = (ImageView) findViewById(JCustomFunction.GetResourceID("contacts_view_ico", "id"));
        btnText = (TextView) findViewById(JCustomFunction.GetResourceID("contacts_view_btn_text", "id"));
        
        setViewInfo(userInfo, true);
	}
	
	/**
	 * Needs the child views set up by the two-argument constructor. When isViewChange is true, it
	 * also runs reInflateView to switch the row's form.
	 */
	public void setViewInfo(ContactsNestInfo userInfo, boolean isViewChange) {
		this.userInfo = userInfo;
		
		if(userInfo.isNestUser) {
			// A null or empty avatar URL falls back to the default thumbnail drawable.
			if(userInfo.avatarPicture != null && !userInfo.avatarPicture.equals("")) {
		        // The contact's thumbnail field acts as a cache. Once a download finishes it is
		        // stored there, so binding the same contact again shows it at once with no new
		        // request.
		        if(userInfo.thumbnail == null){
		        	loadingBar.setVisibility(View.VISIBLE);
		        	task = new BitmapAsyncTask() {
						@Override
						protected Bitmap doInBackground(Void... params) {
							// Runs off the UI thread and writes the rounded bitmap onto the
							// contact object itself.
							Bitmap image = getImageFromURL(userInfo.avatarPicture);
	   			            userInfo.thumbnail = JCustomFunction.GetRoundedCornerBitmap(image, IMAGE_ROUND_VALUE);
	   			            return userInfo.thumbnail;
						}
						@Override
				        protected void onPostExecute(Bitmap image) {
							// The row may show another contact by now.
							if(ContactsNestInfoView.this.userInfo == userInfo) thumbnail.setImageBitmap(image);
							loadingBar.setVisibility(View.GONE);
				        }

				        @Override
				        protected void onCancelled() {
				            task = null;
				        }
		        	};        	        	
		            task.execute((Void)null);
		            task = null;
		        } else {
		        	thumbnail.setImageBitmap(userInfo.thumbnail);
		        }
			} else {
				thumbnail.setImageBitmap(BitmapFactory.decodeResource(_context.getResources(), JCustomFunction.GetResourceID("contacts_list_default_thumbnail", "drawable")));
			}
			userId.setText(userInfo.userId);
		} else {
			// Phone contacts drop any cached thumbnail; their icon is set by reInflateView.
			userInfo.thumbnail = null;
			loadingBar.setVisibility(View.GONE);
		}
		
		userName.setText(userInfo.userName);
		
		if(userInfo.hasButton) {
			// INVISIBLE rather than GONE keeps the button area's space, so the row's layout does
			// not shift.
			btnArea.setVisibility(VISIBLE);	
		} else {
			btnArea.setVisibility(INVISIBLE);
		}
		
		// A fresh listener is made on each bind and captures this contact, so a recycled row acts
		// on the contact it currently shows.
		btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(userInfo.isNestUser) {
					// A click on the signed-in user's own entry does nothing. Otherwise a friend
					// request is sent and hasButton is cleared on the contact, so the button stays
					// hidden when the row is bound again.
					if(!userInfo.userId.equals(JData.GetUserID())) {
						JRequestProcedure.AddFriend(userInfo.userId);
						userInfo.hasButton = false;
						btnArea.setVisibility(INVISIBLE);
					}
				} else {
					// The SMS invitation carries the contact's number, this device's number from
					// ContactsService, and the current game code.
					JRequestProcedure.SmsInvitation(userInfo.phoneNumber, ContactsService.getInstance().getPhoneNumber(), JData.GetCurrentGameInfo().code);
				}				
			}
		});
		
		if(isViewChange) {
			reInflateView(userInfo.isNestUser);
		}
		
	}
	
	/**
	 * Fresh layout params are built on each call, replacing any earlier rule. The name goes BELOW
	 * the id area for Nest users, or is aligned to the parent's top otherwise.
	 */
	public void reInflateView(boolean isNestUser) {
		if(isNestUser) {
			userIdLayout.setVisibility(VISIBLE);
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	        layoutParams.addRule(RelativeLayout.BELOW, JCustomFunction.GetResourceID("contacts_view_id_area", "id"));
	        userName.setLayoutParams(layoutParams);
	        btnIco.setImageBitmap(BitmapFactory.decodeResource(_context.getResources(), JCustomFunction.GetResourceID("contacts_add_ico", "drawable")));
	        btnText.setText(JCustomFunction.JGetString("ui_addfriends_contacts_add_text"));
		} else {
			thumbnail.setImageBitmap(BitmapFactory.decodeResource(_context.getResources(), JCustomFunction.GetResourceID("contacts_list_phone_ico", "drawable")));
			userIdLayout.setVisibility(INVISIBLE);
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
	        userName.setLayoutParams(layoutParams);
	        btnIco.setImageBitmap(BitmapFactory.decodeResource(_context.getResources(), JCustomFunction.GetResourceID("contacts_invite_ico", "drawable")));
	        btnText.setText(JCustomFunction.JGetString("ui_addfriends_contacts_invite_text"));
	        this.setOnClickListener(null);
		}
	}
	
	/**
	 * Opens the URL, decodes the response into a bitmap and returns it, or null on any exception,
	 * after logging the message. The stream and connection are closed in finally on both paths.
	 * This does network I/O, which Android does not allow on the main thread.
	 */
	public static Bitmap getImageFromURL(String imageURL) {
        Bitmap imgBitmap = null;
        HttpURLConnection conn = null;
        BufferedInputStream bis = null;

        try {
            URL url = new URL(imageURL);
            conn = (HttpURLConnection) url.openConnection();
            conn.connect();
            int nSize = conn.getContentLength();
            // content length is unknown (-1) or zero for some responses
            bis = nSize > 0
                    ? new BufferedInputStream(conn.getInputStream(), nSize)
                    : new BufferedInputStream(conn.getInputStream());
            // decodeStream returns null when the data is not a decodable image.
            imgBitmap = BitmapFactory.decodeStream(bis);
        } catch (Exception ex) {
        	Log.e("Error", ex.getMessage());
        } finally {
            if (bis != null) {
                try {
                    bis.close();
                } catch (IOException e) {
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
        return imgBitmap;
    }

	public ContactsNestInfo getUserInfo() {
		return userInfo;
	}
}
