/*
 * Base activity that runs in-app purchases through an IabHelper. onCreate builds and starts the
 * helper, BuyProduct launches a purchase flow, and onActivityResult hands the returned result back
 * to the helper so that its listeners fire. A successful purchase is stored in mPurchase and an
 * inventory query follows; the query's listener consumes the stored purchase, and a successful
 * consume clears it. Subclasses supply the success and failure callbacks. ShowMarketProductView
 * opens a store's product page chosen by an integer store type. mHelper exists only between
 * onCreate and onDestroy, so purchase calls and activity results depend on arriving in that
 * window.
 */
package com.renmelor.RuleTheSky;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import com.renmelor.library.GoogleMarketInAppBilling.IabHelper;
import com.renmelor.library.GoogleMarketInAppBilling.IabResult;
import com.renmelor.library.GoogleMarketInAppBilling.Inventory;
import com.renmelor.library.GoogleMarketInAppBilling.Purchase;

public abstract class GMActivity extends Activity{
    private static final String DB_INITIALIZED = "db_initialized";

    // (arbitrary) request code for the purchase flow
    static final int RC_REQUEST_GOOGLE = 10001;
    
    private static final String TAG = "GMActivity : ";	
      
    // The helper object
    IabHelper mHelper;
    Handler _purchaseHandler;

    Purchase testPurchase;
    /**
     * Holds a purchase from the moment its flow succeeds until it is consumed. The inventory
     * listener consumes it only while it is non-null, and the consume listener nulls it on
     * success.
     */
    Purchase mPurchase;
    
    protected abstract void RemoveLoadingImage();
    protected abstract void PurchaseFailCallback();
	/**
	 * Receives, in order, the SKU, the developer payload, the order id, a fixed 0 and the purchase
	 * token, as passed by mPurchaseFinishedListener.
	 */
	protected abstract void PurchaseSuccessCallback(String name,
			String inAppDataSignature, String signatrue, int startId,
			String notiId);
  
    public GMActivity()
    {
    Debug.Log(TAG + "Init");
    }
    
    /** Called when the activity is first created. */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.Log(TAG + "onCreate");
        
        mPurchase = null;
        
        // A Handler built here is bound to the looper of the thread running onCreate, which is the
        // UI thread for an activity.
        _purchaseHandler = new Handler();
        	
		//Google Key
		String base64EncodedPublicKey = "key";
        
        // The helper must exist before startSetup. BuyProduct and onActivityResult use it without
        // a null check, so they rely on running after this line and before onDestroy nulls it.
        mHelper = new IabHelper(this, base64EncodedPublicKey);
        
        // Setup finishes asynchronously and the listener only logs the result, so subclasses are
        // not told whether setup succeeded.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                if (!result.isSuccess()) {
                    Debug.Log(TAG + "Problem setting up In-app Billing: " + result);
                }
                
                Debug.Log(TAG + "Problem setting up In-app Billing: " + result);
            }
        });
    }
    
    protected void onDestroy(){
    	super.onDestroy();
    	if(_purchaseHandler != null){
    		_purchaseHandler = null;
    	}
    	
    	if(mHelper != null){
    		// dispose lets the helper release its connection to the billing service before the
    		// reference is dropped.
    		mHelper.dispose();
    	}
    	mHelper = null;
    	
    	if(mPurchaseFinishedListener != null){
    		mPurchase = null;
    	}
    }
    
    protected void InitService(){
    }
    
    protected void InitPurchase()
    {
  		Debug.Log(TAG + "InitPurchase OK");
    }

    protected void BuyProduct(final String productID, final String productTID){
    	Debug.Log(TAG + "productID : " + productID);
    	Debug.Log(TAG + "productTID : " + productTID);
		// The flow starts another activity under RC_REQUEST_GOOGLE. mPurchaseFinishedListener
		// fires only after onActivityResult passes that result to mHelper. productTID goes in as
		// the developer payload that later reaches PurchaseSuccessCallback.
		mHelper.launchPurchaseFlow(this, productID, RC_REQUEST_GOOGLE, mPurchaseFinishedListener,productTID); 
    }
    
    protected void ConfirmPurchase(int startID, String notificationID)
    {
    	Debug.Log(TAG + "ConfirmPurchase");
    }
    
    protected void ShowMarketProductView(int storeType, String addressReference) 
    {
    	Debug.Log(TAG + "ShowMarketProductView : STORE_ANDROID");
    	if(storeType == 1){
    		// Execute Android MarketPlace
     		Uri uri = Uri.parse("market://details?id=" + addressReference);
			Intent it = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(it);
    	}else if(storeType == 2){
    		// Execute T-Store
			PackageManager pm = getPackageManager();
	    	if (pm == null) {return;}
	    	Intent it = pm.getLaunchIntentForPackage("com.skt.skaf.A000Z00040");
	    	// getLaunchIntentForPackage returns null when that package is not installed, and in
	    	// that case nothing is started.
	    	if (it != null) {
	    		it.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
	    		it.setClassName("com.skt.skaf.A000Z00040", "com.skt.skaf.A000Z00040.A000Z00040");
	    		it.setAction("COLLAB_ACTION");
	    		// The reference is sent as the bytes of a PRODUCT_VIEW/<reference>/0 path.
	    		it.putExtra("com.skt.skaf.COL.URI", ("PRODUCT_VIEW/" + addressReference + "/0").getBytes());
	    		it.putExtra("com.skt.skaf.COL.REQUESTER", "A000Z00040");
	    		startActivity(it);
	    	}
	    }else if (storeType == 3){
    	// Execute LG Uplus 
	        Intent it = new Intent();
	        it.setClassName("android.lgt.appstore", "android.lgt.appstore.Store");
	        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        it.putExtra("payload", "PID=" + addressReference);
	        startActivity(it);
    	}
    }
    
    
    protected void restoreDatabase() {
    	getPreferences(MODE_PRIVATE).getBoolean(DB_INITIALIZED, false);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	Debug.Log(TAG + "onActivityResult("+requestCode+","+resultCode+","+data);
    	// handleActivityResult returns true when the helper took the result as its purchase flow's
    	// result. Any other result goes to the superclass.
    	if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
    		super.onActivityResult(requestCode, resultCode, data);
    	}
    	else {
    		Debug.Log(TAG + "onActivityResult handled by IABUtil.");
    	}
    }
    
    // Callback for when the inventory query is finished
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        // Runs after the query started in mPurchaseFinishedListener. It ignores the returned
        // inventory and consumes the purchase saved in mPurchase, which lets the same item be
        // bought again.
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {

            // Is it a failure?
            if (result.isFailure()) {
                Debug.Log(TAG + "Consume fail");
                return;
            }else{
            	if (mPurchase != null) {
            		mHelper.consumeAsync(mPurchase, mConsumeFinishedListener); 
            		Debug.Log(TAG + "Consume item");
            	}
            }
        }
    };
    
    // Called when consumption is complete
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            if (result.isSuccess()) {
            	Debug.Log(TAG + "Consume success");
            	// Clearing mPurchase here means a later query with no new purchase consumes
            	// nothing.
            	mPurchase = null;
            }
            else {
                Debug.Log(TAG + "Consume fail2");
            }
        }
    };
    
    // Callback for when a purchase is finished
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        // On failure it calls PurchaseFailCallback and returns. On success it saves the purchase,
        // starts the query-then-consume chain and reports success without waiting for that chain
        // to end.
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) 
        {
            if (result.isFailure()) {
                Debug.Log(TAG + "Error purchasing: " + result);
                PurchaseFailCallback();
                return;
            }
            else {
            	mPurchase = purchase;
                mHelper.queryInventoryAsync(mGotInventoryListener);
            	Debug.Log(TAG + "Purchase successful.");
			    Debug.Log(TAG + "Developer Payload : " + purchase.getDeveloperPayload());  
			    Debug.Log(TAG + "Purchase successful.");
            }
     
            // Reached only on the success path, because the failure branch returns. It runs before
            // the asynchronous consume started above has finished.
            PurchaseSuccessCallback(purchase.getSku(),purchase.getDeveloperPayload(),purchase.getOrderId(), 0,purchase.getToken());
        }
    };
}
