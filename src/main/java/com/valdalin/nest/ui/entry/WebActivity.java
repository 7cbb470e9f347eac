/*
 * Loads the privacy policy or the terms of service, chosen by the intent's "type" extra, into a
 * web view that fills the whole activity.
 */
package com.valdalin.nest.ui.entry;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.valdalin.nest.core.JCustomFunction;
import com.valdalin.nest.utility.NestDebug;

/**
 * The privacy policy (type 0) or the terms (type 1) page of the sign-up screen.
 */
public class WebActivity extends Activity {

	private WebView _webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		_webView = new WebView(this);
		setContentView(_webView);

		String url;
		// A missing extra reads as 0 and so shows the privacy policy; every value but 0, not only
		// 1, shows the terms.
		if (getIntent().getIntExtra("type", 0) == 0)
			url = JCustomFunction.JGetTermsUrl("/terms/privacypolicy.html");
		else
			url = JCustomFunction.JGetTermsUrl("/terms/termsofservice.html");

		NestDebug.Log("WebActivity => " + url);
		_webView.loadUrl(url);
	}
}
