/*
 * Abstract activity base that runs an in-app purchase through the IAPActivity billing library and
 * opens store product pages. InitService puts mClientListener into the library setting and
 * initializes the library. BuyProduct stores the product ID and TID and opens the purchase dialog
 * on the UI thread. Unlike the dialog-confirmed flow in OZActivity, onItemPurchaseComplete reports
 * success at once with the stored IDs. Errors and purchase cancels call PurchaseFailCallback,
 * while dialog errors, join and auto-purchase cancels and dismissal only call RemoveLoadingImage.
 */
package com.renmelor.RuleTheSky;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.feelingk.iap.IAPActivity;
import com.feelingk.iap.IAPLib;
import com.feelingk.iap.IAPLibSetting;
import com.feelingk.iap.net.ItemAuth;
import com.feelingk.iap.net.ItemAuthInfo;
import com.feelingk.iap.net.ItemUse;

public abstract class TSActivity extends IAPActivity {
	
	/**
	 * Set by BuyProduct and read by onItemPurchaseComplete; both stay null if a purchase completes
	 * before any BuyProduct call.
	 */
	private String _currentBuyProductID;
	private String _currentBuyProductTID;
	private String AID = "YOUR_TSTORE_APP_ID";
	private static final String TAG = "TSActivity : ";
	
	public TSActivity()
	{
		Debug.Log("TSActivity Init");
	}
	
	protected void InitService()
	{
		Debug.Log(TAG + "InitService");

		IAPLibSetting _Set = new IAPLibSetting();
		_Set.AppID = AID;
		_Set.BP_IP = null;
		_Set.BP_Port = 0;
		_Set.ClientListener = this.mClientListener;

		// Any exception from IAPLibInit is printed and swallowed, so InitService never passes it
		// on to the caller.
		try {
			IAPLibInit(_Set);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	protected void InitPurchase()
	{
		Debug.Log(TAG + "InitPurchase");
	}
	
	protected void BuyProduct(String id, String tid)
	{
		_currentBuyProductID = id;
		_currentBuyProductTID = tid;
		
		Debug.Log(TAG + "productID : " + _currentBuyProductID);
		Debug.Log(TAG + "productTID : " + _currentBuyProductTID);
		
		runOnUiThread(new Runnable(){
			public void run() {
				
				// id and tid come from the parameters, not the fields, so a later BuyProduct call
				// cannot change what this dialog requests.
				popPurchaseDlg(id, null, tid, null);
        	}
        });
	}
	
	protected void ConfirmPurchase(int startID, String notificationID)
	{
		Debug.Log(TAG + "ConfirmPurchase");
	}
	
	/**
	 * Same store dispatch as OZActivity.ShowMarketProductView: marketType 1, 2 or 3 picks the
	 * store, and any other value opens nothing.
	 */
	protected void ShowMarketProductView(int marketType, String addressReference)
	{
		if(marketType == 1)
		{
			Uri uri = Uri.parse("market://details?id=" + addressReference);
			Intent it = new Intent(Intent.ACTION_VIEW,uri);
			startActivity(it);
		}
		else if(marketType == 2) 
		{
			PackageManager packageManager = getPackageManager();
			if(packageManager != null)
			{
				Intent intent = packageManager.getLaunchIntentForPackage("com.skt.skaf.A000Z00040");
				if(intent != null)
				{
					intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					intent.setClassName("com.skt.skaf.A000Z00040", "com.skt.skaf.A000Z00040.A000Z00040");
					intent.setAction("COLLAB_ACTION");
					intent.putExtra("com.skt.skaf.COL.URI", ("PRODUCT_VIEW/" + addressReference + "/" + 0).getBytes()); 
					intent.putExtra("com.skt.skaf.COL.REQUESTER", "A000Z00040");
					startActivity(intent);
				}
			}
		}
		else if (marketType == 3) 
		{
			Intent storeIntent = new Intent();

			storeIntent.setClassName("android.lgt.appstore", "android.lgt.appstore.Store");
			storeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			storeIntent.putExtra("payload", "PID="+addressReference);

			startActivity(storeIntent);
		}
	}
	
	
	/**
	 * The field initializer runs during construction, so the listener already exists when
	 * InitService puts it into the setting.
	 */
	IAPLib.OnClientListener mClientListener = new IAPLib.OnClientListener(){
		
		public Boolean onItemQueryComplete(){
			Debug.Log(TAG + "onquerycomplete");
			return true;
		}
		
		public void onItemPurchaseComplete() {
			Debug.Log(TAG + "payment complete 1");
			
			// Success is reported here with an empty notice, status -1 and an empty auth message;
			// no later dialog confirmation is awaited.
			PurchaseSuccessCallback(_currentBuyProductID, _currentBuyProductTID, "", -1, "");
			
			Debug.Log(TAG + "payment complete 2");
		}

		public void onWholeQuery(ItemAuth[] result) {
			Debug.Log(TAG + "onwholequery");
		}

		public void onItemUseQuery(ItemUse useItem) {
			Debug.Log(TAG + "onusequery");
		}

		public void onItemAuthInfo(ItemAuthInfo result) {
			Debug.Log(TAG + "onauthinfo");
		}

		public void onError(int errorCode , int errorCode2) {
			// The switch has only a default branch, so every error code reports a purchase
			// failure.
			switch(errorCode)
			{
				default:
					PurchaseFailCallback();
					Debug.Log(TAG + "onerror : " + errorCode);
			}
			
		}

		public void onDlgError() {
			// Dialog-level events like this one only clear the loading image and do not report a
			// purchase failure.
			RemoveLoadingImage();
			Debug.Log(TAG + "ondlgerror");
		}


		public void onDlgPurchaseCancel() {
			PurchaseFailCallback();
			Debug.Log(TAG + "oncancel");
		}

		public void onJoinDialogCancel() {
			RemoveLoadingImage();
			Debug.Log(TAG + "onJoinDialogCancel");
		}
		
		@Override
		public void onDlgAutoPurchaseInfoCancel() {
			RemoveLoadingImage();
			Debug.Log(TAG + "onDlgAutoPurchaseInfoCancel");			
		}

		@Override
		public void onPurchaseDismiss() {
			RemoveLoadingImage();
			Debug.Log(TAG + "onPurchaseDismiss");
		}
		
	};
	
	protected abstract void PurchaseFailCallback();
	protected abstract void PurchaseSuccessCallback(String productID, String productTID, String notice, int status, String authInfoMsg);
	protected abstract void RemoveLoadingImage();
}
