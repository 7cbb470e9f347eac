/*
 * Keeps one process-wide store of the device's phone number and id, and of address-book contacts
 * with valid mobile numbers, keyed by the number with dashes removed. setDeviceInfo fills the
 * device fields from the telephony service, and setContactsInfo fills the contacts from the
 * contacts provider. updateContactsInfo takes the server's matched users, drops their numbers from
 * the store, and when friends were added refreshes the friend lists and shows a message. The
 * getters then give the remaining contacts sorted, or as name-and-number strings.
 */
package com.valdalin.nest.service;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;

import com.valdalin.nest.core.JCustomFunction;
import com.valdalin.nest.core.JData;
import com.valdalin.nest.core.JRequestProcedure;
import com.valdalin.nest.core.JTypes;
import com.valdalin.nest.data.ContactsNestInfo;
import com.valdalin.nest.data.UserInfo;
import com.valdalin.nest.utility.NestDebug;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ContactsService {

	private Map<String, ContactsNestInfo> _contactsList = new HashMap<String, ContactsNestInfo>();
	private static String phoneNumber;
	private static String deviceId;
	private boolean isCerted = false;
	
	private ContactsService() { }

	/**
	 * The holder builds the instance on the first getInstance call, and JVM class initialization
	 * makes that creation happen once.
	 */
	private static final class ContactsInfoServiceHolder {
		public static final ContactsService instance = new ContactsService();
	}

	public static ContactsService getInstance() {
		return ContactsInfoServiceHolder.instance;
	}
	
	/**
	 * Must run before hasDeviceId or hasDeviceNumber, which call length() on static fields that
	 * start null.
	 */
	public void setDeviceInfo(Context appContext) {
		TelephonyManager tm = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
		
		// A '+' is stripped, so '+15551234' is stored as '15551234'; a null line number becomes an
		// empty string.
		phoneNumber = (tm.getLine1Number() == null) ? "" : tm.getLine1Number().replace("+", "");
		deviceId = (tm.getDeviceId() == null) ? "" : tm.getDeviceId();
		
		
		NestDebug.Log("@DEVICE ID:"+deviceId);
		
		// Fall back to the Wi-Fi MAC address when no usable device id is available
		if( deviceId.equals("") || deviceId.length() < 2 || deviceId.equals("000000000000000")){
			try{
				WifiManager wifiManager = (WifiManager) appContext.getSystemService(Context.WIFI_SERVICE);
				WifiInfo wifiInfo = wifiManager.getConnectionInfo();
				// If this throws or gives no address, deviceId keeps the telephony value.
				deviceId = (wifiInfo.getMacAddress() == null) ? deviceId : wifiInfo.getMacAddress();
			} catch ( Exception e){
				NestDebug.Log("@WifiManagerException:"+e.toString());
			}
			
			NestDebug.Log("@MAC ADDRESS:"+deviceId);
		}
	}
	
	/**
	 * Rebuilds the store on each call, so earlier entries and any addItem additions are dropped.
	 * Each normalized number is one key, so of two rows with the same number the later one in name
	 * order wins.
	 */
	public void setContactsInfo(ContentResolver contentResolver) {
		initContactsInfo();
		
		String projection[] = { ContactsContract.CommonDataKinds.Phone._ID,
				ContactsContract.CommonDataKinds.Phone.NUMBER,
				ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME };

		Uri contactsUri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
		Cursor cursor = contentResolver.query(contactsUri, projection, null, null, "display_name COLLATE LOCALIZED ASC");

		if (cursor.moveToFirst()) {
			do {
				// This local shadows the static phoneNumber field, so the device's own number is
				// not changed here.
				String phoneNumber = cursor.getString(1);

				if (phoneNumber != null && !phoneNumber.equals("")) {
					// Only dashes are removed. '010-1234-5678' becomes '01012345678', which
					// isPhoneNumber accepts, while spaces or a '+' prefix make the check fail.
					phoneNumber = phoneNumber.replaceAll("-", "");
				} else {
					phoneNumber = null;
				}
				
				String userName = cursor.getString(2);
				
				if ( isPhoneNumber(phoneNumber) ) {
					_contactsList.put(phoneNumber, new ContactsNestInfo(userName, phoneNumber));
				}
			} while (cursor.moveToNext());
		}

		cursor.close();
	}
	
	public String getPhoneNumber() {
		return phoneNumber;
	}
	
	public String getDeviceId() {
		return deviceId;
	}

	public void initContactsInfo() {
		_contactsList = new HashMap<String, ContactsNestInfo>();
	}

	public boolean isEmpty() {
		return _contactsList.isEmpty();
	}

	public int getCount() {
		return _contactsList.size();
	}

	public ContactsNestInfo getItem(String phoneNumber) {
		return _contactsList.get(phoneNumber);
	}

	public void addItem(ContactsNestInfo userInfo) {
		if (_contactsList == null)
			_contactsList = new HashMap<String, ContactsNestInfo>();
		_contactsList.put(userInfo.phoneNumber, userInfo);
	}
	
	/**
	 * Removes each store entry whose number appears in users, leaving only unmatched contacts.
	 * Numbers not in the store, and a null or empty list, change nothing.
	 */
	public void updateNestUserInfo(List<ContactsNestInfo> users) {
		ContactsNestInfo userInfo;
		
		if (users != null && users.size() != 0) {
			for (ContactsNestInfo nestUser : users) {
				if ((userInfo = _contactsList.get(nestUser.phoneNumber)) != null) {
					_contactsList.remove(userInfo.phoneNumber);
				}
			}
		}
	}

	/**
	 * Copies the values into a new list ordered by ContactsNestInfo.compareTo, so callers may
	 * change the list without touching the store.
	 */
	public List<ContactsNestInfo> getContactsList() {
		List<ContactsNestInfo> contactsList = new ArrayList<ContactsNestInfo>();

		for (ContactsNestInfo userInfo : _contactsList.values())
			contactsList.add(userInfo);

		Collections.sort(contactsList, new Comparator<ContactsNestInfo>() {
			public int compare(ContactsNestInfo info, ContactsNestInfo another) {
				return info.compareTo(another);
			}
		});

		return contactsList;
	}

	/**
	 * Builds 'name[[number' strings: name 'A' with number '01012345678' gives 'A[[01012345678',
	 * and a null name becomes 'null'. The HashSet drops equal strings and gives no fixed order.
	 */
	public String[] getPhoneNumberArray() {

		if (_contactsList != null) {
			Set<String> entries = new HashSet<String>();

			for (ContactsNestInfo userInfo : _contactsList.values())
				entries.add((new StringBuilder(String.valueOf(userInfo.userName)))
						.append("[[").append(userInfo.phoneNumber).toString());

			return entries.toArray(new String[0]);
		}

		return null;
	}
	
	// Accepts mobile numbers of the form 010/011/016-019 followed by 7 or 8 digits
	private static boolean isPhoneNumber(String number){
		if ( number == null) {
			return false;
		} else {
			// matches() needs the whole string to fit, so '01012345678' (010 plus 8 digits) passes
			// while '010123456789' with 9 digits fails.
			Pattern p = Pattern.compile("^01(?:0|1|[6-9])(\\d{7}|\\d{8})");
			Matcher m = p.matcher(number);
			return m.matches();	
		}
	}
	
	public boolean hasDeviceId() {
		return (deviceId.length()>0);
	}

	public boolean hasDeviceNumber() {
		return (phoneNumber.length()>0);
	}

	public boolean isCerted() {
		return isCerted;
	}
	
	public void setCertedStatus(boolean isCerted) {
		this.isCerted = isCerted;
	}
	
	/**
	 * paramContainer[0] holds the added-friend count, and each later entry holds one user string
	 * for JData.GetUserInfo. A count that does not parse stays 0, so the store is still pruned but
	 * no refresh or message follows.
	 */
	public void updateContactsInfo(String[] paramContainer) {
		if(paramContainer == null || paramContainer.length == 0){
			NestDebug.Log("updateContactsInfo: paramContainer(addedCount&nest friends list) is empty ");
			return;
		}
		
		int addedCount = 0;
		
		try{
			addedCount = Integer.parseInt(paramContainer[0]);
		}catch(NumberFormatException e){
			NestDebug.Log("updateContactsInfo: paramContainer[0](addedCount) is not Integer");
		}
				
		List<ContactsNestInfo> nestUsers = new ArrayList<ContactsNestInfo>();
		
		UserInfo userInfo;
		
		for ( int i=1; i<paramContainer.length; i++ ) {
			userInfo = JData.GetUserInfo(paramContainer[i]);
			nestUsers.add(new ContactsNestInfo(
					userInfo.phoneNumber, userInfo.userID, userInfo.avatarPicture, userInfo.isFriend));
		}
		
		ContactsService.getInstance().updateNestUserInfo(nestUsers);
		
		if(addedCount>0){
			NestDebug.Log("Added Friends by contacts info:"+addedCount);
			
			// 친구리스트 다시 조회
			JRequestProcedure.GetFriendListOnly(JData.GetUserID());
			
			JRequestProcedure.GetGameFriendListN(JData.GetUserID(), JData.GetCurrentGameInfo().code, 0, 0);
			
			JCustomFunction.ShowMessageBox
			(JTypes.NEST_NAME, String.format(JCustomFunction.JGetString("ui_addfriends_contacts_alert_complete"),addedCount ), JTypes.OK_STRING, null, null);
		}
	}
}
