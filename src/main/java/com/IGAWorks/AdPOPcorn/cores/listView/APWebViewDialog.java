package com.IGAWorks.AdPOPcorn.cores.listView;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A landing page shown inside the app (the event page's landingByBrowser off). Back closes it.
 */
public class APWebViewDialog extends Dialog {
	private String httpUrl;

	public APWebViewDialog(Context context) {
		super(context);
	}

	public void SetHttpUrl(String url) {
		httpUrl = url;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		WebView webView = new WebView(getContext());
		webView.getSettings().setJavaScriptEnabled(true);
		// Links open in the dialog, not in a browser.
		webView.setWebViewClient(new WebViewClient());
		setContentView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		webView.loadUrl(httpUrl);
	}
}
