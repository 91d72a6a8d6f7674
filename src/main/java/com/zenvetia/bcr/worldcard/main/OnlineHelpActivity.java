/*
 * Shows the online help page in a WebView placed inside the help_webView container. The URL comes
 * from CommonUtility.getOnlineHelpUrl, with JavaScript enabled and a plain WebViewClient, so links
 * open inside the view. Back walks the page history before closing the screen, and the close
 * button finishes at once. onDestroy unbinds drawables and then clears and destroys the WebView.
 * onCreateDialog can build an indeterminate progress dialog with id 114.
 */
package com.zenvetia.bcr.worldcard.main;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.zenvetia.bcr.worldcard.cloud.R;
import com.zenvetia.bcr.worldcard.utility.CommonUtility;
import com.zenvetia.bcr.worldcard.utility.LogCollector;

public class OnlineHelpActivity extends Activity {

    private WebView mWebView;
    private LogCollector mLogCollector = null;
    private FrameLayout mWebContainer = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.online_help_layout);

        mLogCollector = new LogCollector(this);

        LinearLayout closeButton = (LinearLayout) findViewById(R.id.help_close_button);
        closeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View aView) {

                finish();
            }
        });
        mWebContainer = (FrameLayout) findViewById(R.id.help_webView);

        if (mWebView == null) {
            // The WebView is built in code from the application context, not the activity, and
            // then added to the layout container.
            mWebView = new WebView(getApplicationContext());
        }

        mWebContainer.addView(mWebView);

        final String html = CommonUtility.getOnlineHelpUrl(this);

        WebSettings websettings = mWebView.getSettings();
        websettings.setLoadWithOverviewMode(true);
        websettings.setJavaScriptEnabled(true);
        // setDisplayZoomControls exists only from API 11, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mWebView.getSettings().setDisplayZoomControls(true);
        }
        // Setting a WebViewClient keeps link navigation inside this WebView instead of handing it
        // to another app.
        mWebView.setWebViewClient(new WebViewClient());

        mWebView.loadUrl(html);
    }

    @Override
    public boolean onKeyDown(int aKeyCode, KeyEvent aKeyEvent) {
        if (aKeyEvent.getAction() == KeyEvent.ACTION_DOWN) {
            switch ( aKeyCode ) {
                case KeyEvent.KEYCODE_BACK:
                    // Back steps through the help page history first, and closes the help screen
                    // once there is nothing left to go back to.
                    if (mWebView.canGoBack()) {
                        mWebView.goBack();
                    } else {
                        finish();
                    }
                    return true;
            }
        }

        // Other keys, and Back events that are not ACTION_DOWN, get the default handling.
        return super.onKeyDown(aKeyCode, aKeyEvent);
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Drawables are unbound from the root view first; after destroy the WebView must not be
        // used again.
        CommonUtility.unbindDrawables(mWebView.getRootView());
        mWebView.removeAllViews();
        mWebView.clearCache(true);
        mWebView.clearHistory();
        mWebView.destroy();
    }

    @Override
    protected Dialog onCreateDialog(int aDialogID) {
        Dialog aDialog = null;

        switch (aDialogID) {
            case 114: {

                ProgressDialog mProgressDlg = new ProgressDialog(this);
                // The title string comes from the tipsmanager library's resources, not the app's
                // own R.
                mProgressDlg.setTitle(com.zenvetia.tipsmanager.R.string.app_name);
                String mMsg = getResources().getString(R.string.cardholder_search_wcxf_wait);
                mProgressDlg.setMessage(mMsg);
                mProgressDlg.setIndeterminate(true);

                aDialog = mProgressDlg;
                // The dialog is shown here as it is created, as well as being returned for
                // showDialog.
                aDialog.show();
                break;
            }
            default:
                break;
        }
        return aDialog;
    }
}
