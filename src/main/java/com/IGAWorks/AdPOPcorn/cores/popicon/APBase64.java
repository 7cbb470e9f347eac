package com.IGAWorks.AdPOPcorn.cores.popicon;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

public class APBase64 {
	/**
	 * Base64 of the text's UTF-8 bytes on one line, as the ad server's q= parameter takes it.
	 */
	public static String encodeString(String text) throws UnsupportedEncodingException {
		return Base64.encodeToString(text.getBytes("UTF-8"), Base64.NO_WRAP);
	}
}
