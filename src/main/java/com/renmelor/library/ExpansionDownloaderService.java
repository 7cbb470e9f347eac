package com.renmelor.library;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

/**
 * The game's expansion file download service. The downloader library does the work; this class
 * gives it the app's licensing key.
 */
public class ExpansionDownloaderService extends DownloaderService {
	// Google Play licensing key of the app
	private static final String BASE64_PUBLIC_KEY = "key";
	
	@Override
	public String getPublicKey()
	{
		return BASE64_PUBLIC_KEY;
	}
}
