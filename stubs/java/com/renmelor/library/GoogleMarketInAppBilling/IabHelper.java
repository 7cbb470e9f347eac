// Stand-in for Google Play billing (the IabHelper of com.renmelor.library.GoogleMarketInAppBilling): answers unpaid unless a test's own call makes it answer paid.
package com.renmelor.library.GoogleMarketInAppBilling;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;

/**
 * Every answer comes later on the main looper, as the store's would. A purchase ends unpaid
 * (failure) unless setPaid(true) was called; a paid one carries the sku and payload given and a new
 * order id and token, and is owned until consumed.
 */
public class IabHelper {
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;
	private static final String TAG = "Billing";

	private static boolean sPaid = false;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final ArrayList<Purchase> mOwned = new ArrayList<Purchase>();
	private int mOrders = 0;

	public IabHelper(Context ctx, String base64PublicKey) {
	}

	/** How the store answers the next purchases: only a test sets it paid. */
	public static void setPaid(boolean paid) {
		sPaid = paid;
	}

	public void startSetup(final OnIabSetupFinishedListener listener) {
		mHandler.post(() -> listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful.")));
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode, final OnIabPurchaseFinishedListener listener,
			String extraData) {
		Log.i(TAG, "purchase " + sku + " payload " + extraData + ": " + (sPaid ? "paid" : "unpaid"));
		if (sPaid) {
			mOrders++;
			final Purchase purchase = new Purchase(sku, extraData, "order." + mOrders, "token." + mOrders);
			mOwned.add(purchase);
			mHandler.post(() -> listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase));
		} else {
			mHandler.post(() -> listener.onIabPurchaseFinished(
					new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "Unpaid"), null));
		}
	}

	/** No purchase screen is opened here, so no activity result is the helper's own. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
		final Inventory inventory = new Inventory();
		mHandler.post(() -> listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inventory));
	}

	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		final IabResult result = mOwned.remove(purchase)
				? new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku())
				: new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Item not owned");
		Log.i(TAG, "consume " + purchase.getSku() + ": " + result);
		mHandler.post(() -> listener.onConsumeFinished(purchase, result));
	}

	public void dispose() {
		mHandler.removeCallbacksAndMessages(null);
	}
}
