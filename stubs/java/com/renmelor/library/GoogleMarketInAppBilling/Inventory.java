// Stand-in for Google Play billing (the IabHelper of com.renmelor.library.GoogleMarketInAppBilling): the inventory an answer hands over (the game reads nothing of it).
package com.renmelor.library.GoogleMarketInAppBilling;

public class Inventory {
}
