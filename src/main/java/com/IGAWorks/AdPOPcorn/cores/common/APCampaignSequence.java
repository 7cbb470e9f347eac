package com.IGAWorks.AdPOPcorn.cores.common;

/**
 * Bumped each time an event completes. The offer wall reloads its list when the value differs
 * from the one of its last load.
 */
public class APCampaignSequence {
	public static int STATUS_VERSION = 0;
}
