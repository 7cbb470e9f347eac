/*
 * Feeds a list of contacts to an Android list widget, one ContactsNestInfoView per row. It binds a
 * new row for an empty slot, or rebinds a recycled one. Every row gets the same click listener,
 * and a tag that the listener can read to tell which user was clicked.
 */
package com.valdalin.nest.ui.adapter.addfriends;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.valdalin.nest.data.ContactsNestInfo;

import java.util.List;

public class ContactsNestInfoListAdapter extends BaseAdapter  {

	private Context context;
	private List<ContactsNestInfo> list;
	private View.OnClickListener listener;
    
    /**
     * The list is kept by reference. addItem and setList change what getCount and getView see, but
     * neither calls notifyDataSetChanged.
     */
    public ContactsNestInfoListAdapter(Context context, List<ContactsNestInfo> list, View.OnClickListener listener) {
		super();
		this.context = context;
		this.list = list;
		this.listener = listener;
	}

	@Override
	public int getCount() {		
		return list.size();				
	}

	@Override
	public Object getItem(int position) {
		
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		
		// The id is just the position, so ids follow row order, not the contact.
		return position;
	}
	
	public void addItem(ContactsNestInfo userInfo) {
		// With a null list the item is dropped rather than throwing.
		if(list != null) {
			list.add(userInfo);
		}
	}

	public void setList(List<ContactsNestInfo> list) {
		this.list = list;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	    ContactsNestInfo userInfo = list.get(position);
    	ContactsNestInfoView view = null;
    	
        if (convertView == null) {
        	view = new ContactsNestInfoView(context, userInfo);
        } else {
        	view = (ContactsNestInfoView) convertView;
            // The second argument is true only when the recycled row switches between Nest user
            // and phone contact, so the layout is rebuilt only then. For example, a Nest row
            // reused for a phone contact gives true, which leads to reInflateView(false).
            view.setViewInfo(userInfo, userInfo.isNestUser != view.getUserInfo().isNestUser);
        }
        
        // Nest users are tagged with their user id; other contacts get an empty string.
        view.setTag((userInfo.isNestUser) ? userInfo.userId : "");
        view.setOnClickListener(listener);
        return view;
	}
}
