package com.norvenix.southgansu.widget;

import android.os.Bundle;
import android.webkit.WebView;

import com.android.base.view.BaseActivity;

/**
 * Shows the page at the extra url, titled by the extra title.
 */
public class MyWebPageActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With no title extra, the title is null.
		setTitle(getIntent().getStringExtra("title"));
		WebView webView = new WebView(this);
		setContentView(webView);
		webView.loadUrl(getUrl(getIntent().getStringExtra("url")));
	}

	/**
	 * Override to change the address before it loads; here it loads as given.
	 */
	protected String getUrl(String url) {
		return url;
	}
}
