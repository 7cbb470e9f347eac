/*
 * Abstract activity base that runs an in-app purchase through the LguIAPLib billing library and
 * opens store product pages. A subclass calls InitService first, which builds the library setting
 * with mClientListener and initializes the library. BuyProduct then records the product ID and TID
 * and shows the purchase dialog on the UI thread, reusing that stored setting. Library events
 * arrive on mClientListener: errors and dialog cancels call PurchaseFailCallback, while a
 * completed purchase only sets _purchaseCompleted, and success is reported from lguIABonDlgClick
 * once that flag is set.
 */
package com.renmelor.RuleTheSky;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.feelingk.lguiab.LguIAPLib;
import com.feelingk.lguiab.vo.IAPLibSetting;
import com.feelingk.lguiab.vo.ProductItemInfo;
import com.feelingk.lguiab.vo.UseItemInfo;

import java.util.List;

public abstract class OZActivity extends LguIAPLib {
	
	private final String		_appID = "YOUR_LGU_APP_ID";
	private String				_bpIP = null;
	private final String		_bpUri = null;
	private String				_bpPort = "0";
	private boolean				_isServiceServer = true;
	/**
	 * Product ID and TID of the latest BuyProduct call, passed back unchanged to
	 * PurchaseSuccessCallback; both hold "Test" until the first purchase starts.
	 */
	public String				_currentBuyProductID = "Test";
	public String				_currentBuyProductTID = "Test";
	/**
	 * Set by lguIABonItemPurchaseComplete and cleared by lguIABonDlgClick after it reports
	 * success, so a completion followed by any number of dialog clicks yields one success
	 * callback.
	 */
	private boolean				_purchaseCompleted = false;
	private static final String	TAG = "OZActivity : ";
	/**
	 * Built in InitService and null until then; BuyProduct hands whatever it holds to the purchase
	 * dialog.
	 */
	private IAPLibSetting		_libSetting = null;
	
	protected OnClientListener mClientListener = new OnClientListener() {
		
		@Override
		public void lguIABonWholeQuery(List<ProductItemInfo> productList) {
			Debug.Log(TAG + "lguIABonWholeQuery!!");
		}
		
		@Override
		public void lguIABonItemUseQuery(UseItemInfo useItem) {
			Debug.Log(TAG + "lguIABonItemUseQuery!!");
		}
		
		@Override
		public boolean lguIABonItemQueryComplete() {
			Debug.Log(TAG + "onItemQueryComplete!!");
			
			return true;
		}
		
		@Override
		public void lguIABonItemPurchaseComplete() {
			Debug.Log(TAG + "onItemPurchaseComplete!!");
			
			if( _purchaseCompleted == false )
			{
				_purchaseCompleted = true;
			}

		}
		
		@Override
		public void lguIABonItemAuthInfo(ProductItemInfo productItem) {
		  	Debug.Log(TAG + "lguIABonItemAuthInfo!!");
		}
		
		@Override
		public void lguIABonError(int resultcode, int status) {
			Debug.Log(TAG + "lguIABonError resultcode : " + resultcode + ", status : " + status);
			
			PurchaseFailCallback();
		}
		
		@Override
		public void lguIABonDlgPurchaseCancel() {
			Debug.Log(TAG + "lguIABonDlgPurchaseCancel!!");
			PurchaseFailCallback();
		}
		
		@Override
		public void lguIABonDlgClick() {
			
			Debug.Log(TAG + "lguIABonDlgClick!!");
			
			// The purchase is reported as successful only once the user confirms the result dialog
			if( _purchaseCompleted == true )
			{
				// The trailing arguments are fixed values: an empty notice, status -1 and an empty
				// auth message.
				PurchaseSuccessCallback(_currentBuyProductID, _currentBuyProductTID, "", -1, "");
				_purchaseCompleted = false;
			}
		}
	};
	
	public OZActivity()
	{
		Debug.Log(TAG + "Init");
	}
	
	protected void InitService()
	{
		Debug.Log(TAG + "InitService");
		_libSetting = new IAPLibSetting(this, _appID, _bpIP, _bpPort, _isServiceServer, mClientListener);

		LguIAPLibInit(_libSetting);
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
		
		// Copied into a final local so the Runnable captures the setting as it stands when
		// BuyProduct is called.
		final IAPLibSetting libSetting = _libSetting; 
		// runOnUiThread lets BuyProduct be called from any thread while the dialog itself is shown
		// on the UI thread.
		runOnUiThread(new Runnable(){
			public void run() {
				
        		 Debug.Log(TAG + "BuyProduct : lguIABpopPurchaseDlg");
        		 lguIABpopPurchaseDlg(OZActivity.this, _appID, id, _bpUri, null, libSetting);
        	}
        });
	}
	
	protected void ConfirmPurchase(int startID, String notificationID)
	{
		Debug.Log(TAG + "ConfirmPurchase");
	}
	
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
				// getLaunchIntentForPackage returns null when that package is not installed, and
				// then nothing is opened.
				if(intent != null)
				{
					intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					intent.setClassName("com.skt.skaf.A000Z00040", "com.skt.skaf.A000Z00040.A000Z00040");
					intent.setAction("COLLAB_ACTION");
					// The URI extra is sent as bytes in the form PRODUCT_VIEW/<reference>/0; for
					// example, reference 12345 gives PRODUCT_VIEW/12345/0.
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
	
	protected abstract void PurchaseFailCallback();
	protected abstract void PurchaseSuccessCallback(String productID, String productTID, String notice, int status, String authInfoMsg);
	protected abstract void RemoveLoadingImage();

}
