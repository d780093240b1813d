/*
 * Base for screens that show one web page: a subclass sets a layout holding the WebView and the
 * two buttons, then calls initWebViewPage with the url.
 */
package com.brasanix.share.android.activity;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brasanix.share.android.R;

/**
 * A screen showing one web page in the WebView mcLibSysMsgMaskLayer of its layout; initProgressBox
 * must run first.
 */
public abstract class MCShareWebBaseActivity extends MCShareBaseActivity {

	/**
	 * Null until initWebViewPage runs.
	 */
	protected WebView mWebView;

	/**
	 * Loads url with JavaScript on; links open in the same view, the progress bar shows while a
	 * page loads. Back finishes the screen, refresh reloads the page.
	 */
	protected void initWebViewPage(String url) {
		mWebView = (WebView) findViewById(R.id.mcLibSysMsgMaskLayer);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new WebViewClient() {
			// Returning true after loading in this view keeps navigation here instead of handing
			// links to another app.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// Toggled per page, including each link followed inside the view.
				showProgressBar();
			}

			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				hideProgressBar();
			}
		});
		mWebView.loadUrl(url);

		// Both buttons are looked up in the current layout, so it must contain both ids.
		findViewById(R.id.mcLibAppChinaRecommend).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.mcLibAppChinaCategory).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mWebView.reload();
			}
		});
	}
}
