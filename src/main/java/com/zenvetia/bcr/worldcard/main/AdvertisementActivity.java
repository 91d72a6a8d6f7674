/*
 * Shows an advertisement page: the URL from CommonUtility loads into a WebView with JavaScript and
 * a wide viewport. Two buttons close the activity, and the remind button also stores an int
 * preference first. That preference is committed on a separate thread, so the UI thread does not
 * wait on the write. Back also closes the activity, and onDestroy tears down the WebView's
 * drawables, children, cache and history.
 */
package com.zenvetia.bcr.worldcard.main;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.zenvetia.bcr.worldcard.cloud.R;
import com.zenvetia.bcr.worldcard.utility.CommonUtility;

/**
 * Shows the advertisement web page with remind-later and skip buttons.
 */
public class AdvertisementActivity extends Activity {
	private WebView mWebView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.advertisement_layout);

		Button remind_button = (Button) findViewById(R.id.ad_remind_button);
		remind_button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(AdvertisementActivity.this);
				final SharedPreferences.Editor editor = sharedPref.edit();
				// Stages 5 under this key in the default shared preferences; nothing is persisted
				// until commit runs on the thread below.
				editor.putInt("remind_me_later_key", 5);
				
				Thread aThread = new Thread(new Runnable() {
	                @Override
	                public void run() {
	                	editor.commit();
	                }
	            });
				aThread.start();
				// finish does not wait for the thread, so the commit may complete after the
				// activity has closed.
				AdvertisementActivity.this.finish();
			}
		});

		Button skip_button = (Button) findViewById(R.id.ad_skip_button);
		skip_button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AdvertisementActivity.this.finish();
			}
		});

		mWebView = (WebView) findViewById(R.id.ad_webView);
    	String url = CommonUtility.getAdUrl(AdvertisementActivity.this);
    	WebSettings websettings = mWebView.getSettings();
    	// Overview mode together with a wide viewport lets the page scale to fit the screen width.
    	websettings.setLoadWithOverviewMode(true);
    	websettings.setUseWideViewPort(true);
        websettings.setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // an external browser.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.loadUrl(url);		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is handled only on ACTION_DOWN: the WebView steps back one page if it has history,
		// then the activity finishes anyway and true consumes the key. Other keys and actions go
		// to super.
		switch (event.getAction()) {
		case KeyEvent.ACTION_DOWN:
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
	            if (mWebView.canGoBack()) {
	            	mWebView.goBack();
	            }
	            this.finish();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	@SuppressWarnings("deprecation")
	public void onDestroy() {
		super.onDestroy();
		// Drawables are unbound from the root view first, then the WebView is emptied, its cache
		// including disk files and its history are cleared, and destroy comes last because the
		// WebView must not be used afterwards.
		CommonUtility.unbindDrawables(mWebView.getRootView());
		mWebView.removeAllViews();
		mWebView.clearCache(true);
		mWebView.clearHistory();
		mWebView.destroy();
	}
}
