// Stand-in for Google Play billing (the IabHelper of com.renmelor.library.GoogleMarketInAppBilling): the purchases the store holds for the user.
package com.renmelor.library.GoogleMarketInAppBilling;

import java.util.List;

public class Inventory {
	final List<Purchase> mPurchases;

	Inventory(List<Purchase> purchases) {
		mPurchases = purchases;
	}
}
