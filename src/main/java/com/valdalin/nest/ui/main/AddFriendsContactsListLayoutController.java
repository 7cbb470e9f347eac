/*
 * Shows the phone's contacts matched against app users. Create sets up the layout, loading
 * indicator, back button and list view, then starts ContactsDataTask. On a background thread the
 * task reads the contacts through the shared ContactsService and, if there are any, sends their
 * phone numbers with AddrbookList. The reply arrives in Update as ET_OnReceivedAddrbookList: the
 * service merges it, the adapter is built from the service's list, and loading ends. Tapping a row
 * whose tag holds a non-empty user ID opens that user's friend info screen.
 */
package com.valdalin.nest.ui.main;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ListView;

import com.valdalin.nest.core.JCustomFunction;
import com.valdalin.nest.core.JData;
import com.valdalin.nest.core.JRequestProcedure;
import com.valdalin.nest.core.JTypes;
import com.valdalin.nest.data.ContactsNestInfo;
import com.valdalin.nest.service.ContactsService;
import com.valdalin.nest.ui.LayoutStackController;
import com.valdalin.nest.ui.adapter.addfriends.ContactsNestInfoListAdapter;
import com.valdalin.nest.ui.main.type.ContactsResult;

import java.util.List;

public class AddFriendsContactsListLayoutController extends MainLayoutController
{
	////////////////////////////////////////////////
	/// 생성자
	////////////////////////////////////////////////
	
	public AddFriendsContactsListLayoutController(Activity activity, LayoutStackController container) 
	{
		super(activity, container, JCustomFunction.JGetString("ui_addfriends_contacts_nav_title"), JCustomFunction.GetResourceID("nest_main_layout_addfriendsnav", "id"), JCustomFunction.GetResourceID("nest_main_addfriends_tv_navtitle", "id"));
	}
		
	////////////////////////////////////////////////
	/// 멤버 변수
	////////////////////////////////////////////////

	private ListView contactsListView = null;
	
	private ContactsService contactsService = null; //contact관련 데이터를 처리하는 서비스
	private List<ContactsNestInfo> contactsList = null;
	/**
	 * Set while the read is pending. It is cleared by onPostExecute for SUCCESS and
	 * NOT_EXISTS_NUMBER, by onCancelled, and by Destroy.
	 */
	private ContactsDataTask task = null;
	
	////////////////////////////////////////////////
	/// 멤버 함수
	////////////////////////////////////////////////
	
	@Override
	public void Create()
	{
		super.Create();  //기본 네이게이션 설정
		SetLayoutInfo(JCustomFunction.GetResourceID("nest_addfriends_contacts_list", "layout")); //layout 연결
		
		AddLoadingIndicator();
		AddBackButton();
		
		contactsListView = (ListView)_layout.findViewById(JCustomFunction.GetResourceID("addfriends_contacts_lv", "id"));
		
		// Runs last, so the loading indicator and list view exist before the task starts.
		getContactsInfo(); //contact 정보를 읽음 
	}
	
	@Override
	public void Destroy()
	{
		super.Destroy(); 
		
		RemoveBackButton();
		RemoveLoadingIndicator();
		
		contactsListView = null;
		contactsList = null;
		contactsService = null;
		// cancel(true) may interrupt the background read. After a cancel, onCancelled clears task
		// and ends loading instead of onPostExecute running.
		if(task != null)
		{
			task.cancel(true);
		}
		task = null; 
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
		switch (event)
		{
			//주소록 리스트를 받았음
			case ET_OnReceivedAddrbookList:
				// paramContainer is the server reply. The service must merge it before setListView
				// reads getContactsList.
				contactsService.updateContactsInfo(paramContainer);
				
				setListView();
				
				// A SUCCESS result leaves loading running, so it is ended here once the list
				// arrives.
				EndLoading();
			break;
			
			case ET_OnSmsInvitation :
				JCustomFunction.ShowMessageBox(JTypes.NEST_NAME, JCustomFunction.JGetString("ui_addfriends_contacts_alert_succes"), JTypes.OK_STRING, null, null);
			break;
				
			// Follower-added and already-sent events are accepted but do nothing.
			case ET_OnFollowerAdded :
			break;
				
			case ET_OnSmsAlreadySend :
			break;			
			
			default:
				break;
		}
	}

	//contact 정보 얻는 메소드
	private void getContactsInfo()
	{
		contactsService =  ContactsService.getInstance(); 
		task = new ContactsDataTask();
		// (Void) null passes a single null parameter, which doInBackground does not read.
		task.execute((Void) null);	
	}
	
	//비동기 리스트뷰 설정 메소드
	private void setListView()
	{
		// Skipped after Destroy, which nulls the list view, so a late reply builds no adapter.
		if(contactsListView != null)
		{
			contactsList = contactsService.getContactsList();
			ContactsNestInfoListAdapter listAdapter = new ContactsNestInfoListAdapter(_activity, contactsList, itemClickListener);
			// A null divider removes the separator lines between rows.
			contactsListView.setDivider(null);
			contactsListView.setAdapter(listAdapter);
		}			
	}
	
	//리스너
	View.OnClickListener itemClickListener = new View.OnClickListener() 
	{
		@Override
		public void onClick(View v) 
		{		
			String userId = v.getTag().toString();
            
            // An empty tag string makes the click do nothing.
            if(!userId.equals(""))
            {
            	FriendInfoLayoutController friendInfolayoutController = new FriendInfoLayoutController(_activity, _layoutStackController, userId , _navLayoutID, _navTitleID);
        		friendInfolayoutController._parentLayout = _parentLayout;				
        		friendInfolayoutController.Create();
        		_layoutStackController.PushLayoutController(friendInfolayoutController, true);
            }
		}
	};
	
	//contact정보 읽는 백그라운드 작업
	public class ContactsDataTask extends AsyncTask<Void, Void, ContactsResult> //Params, Progress, Result
	{
		@Override
		protected ContactsResult doInBackground(Void... params) 
		{	
			//로딩 시작
			 StartLoading();	
			 // Destroy nulls the service; the check below then gives the fallback result.
			 if(contactsService != null) contactsService .setContactsInfo(_activity.getContentResolver());		
			
			// A null service gives NOT_EXISTS_NUMBER, no contacts gives EMPTY, and otherwise the
			// request goes out with the current game code. SUCCESS only means the request was
			// sent, not that it was answered.
			if(contactsService  == null)
			{
				return ContactsResult.NOT_EXISTS_NUMBER;
			}
			else if(contactsService .isEmpty())
			{
				return ContactsResult.EMPTY;
			}
			else
			{
				JRequestProcedure.AddrbookList(JData.GetCurrentGameInfo().code, contactsService.getPhoneNumberArray());
				return ContactsResult.SUCCESS;
			}	
			
		}
		
		@Override
		protected void onPostExecute(ContactsResult result) 
		{
			// SUCCESS keeps the loading indicator up, because the list arrives later through
			// Update.
			if(result == ContactsResult.SUCCESS)
			{
				task = null;
			}
			else if(result == ContactsResult.EMPTY)
			{
				// With no contacts, loading ends here and the empty-contacts alert is shown.
				EndLoading();
				JCustomFunction.ShowMessageBox(JTypes.NEST_NAME, JCustomFunction.JGetString("ui_addfriends_contacts_alert_empty"), JTypes.OK_STRING, null, null);
			}
			else if(result == ContactsResult.NOT_EXISTS_NUMBER)
			{
				task = null;
				EndLoading();
			}
		}
		
		@Override
		protected void onCancelled() 
		{
			task = null;
			EndLoading();
		}
	}
}
