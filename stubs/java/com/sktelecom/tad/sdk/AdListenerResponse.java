// Stand-in for the SK T-ad SDK (com.sktelecom.tad): why a banner got no ad.
package com.sktelecom.tad.sdk;

public class AdListenerResponse {
}
