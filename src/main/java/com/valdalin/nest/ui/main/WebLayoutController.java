/*
 * Shows a single URL in a WebView under the given nav bar and title. Create finds the view and
 * InitData loads the URL, so Create must run first. Server events are ignored.
 */
package com.valdalin.nest.ui.main;

import android.app.Activity;
import android.webkit.WebView;

import com.valdalin.nest.core.JCustomFunction;
import com.valdalin.nest.core.JTypes;
import com.valdalin.nest.ui.LayoutStackController;

/**
 * A web page (terms, agreement) inside the tab.
 */
public class WebLayoutController extends MainLayoutController {
	private String _url;
	private WebView _webView;

	public WebLayoutController(Activity activity, LayoutStackController layoutStackController, String title, int navLayoutID, int navTitleID, String url) {
		super(activity, layoutStackController, title, navLayoutID, navTitleID);
		_url = url;
	}

	@Override
	public void Create() {
		super.Create();

		SetLayoutInfo(JCustomFunction.GetResourceID("nest_main_web", "layout"));
		_webView = (WebView) _layout.findViewById(JCustomFunction.GetResourceID("nest_main_web_wv", "id"));

		AddBackButton();
	}

	@Override
	public void InitData() {
		// Loads the URL each time InitData runs.
		_webView.loadUrl(_url);
	}

	@Override
	public void Clear() {
	}

	@Override
	public void Update(JTypes.EventType eventType, String[] paramContainer, long requestID) {
	}
}
