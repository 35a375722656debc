/*
 * WebView whose constructors both run initConfig, which turns on wide-viewport support in its
 * settings.
 */
package com.lanlavia.lib.view.web;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class MyWebView extends WebView {


	public MyWebView(Context context) {

		// Delegating here means initConfig runs for either constructor.
		this(context, null);
	}

	public MyWebView(Context context, AttributeSet attrs) {

		super(context, attrs);
		initConfig();
	}

	private void initConfig() {
		getSettings().setUseWideViewPort(true);
	}
	
}
