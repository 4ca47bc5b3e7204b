/*
 * Shows a web page or inline HTML in a WebView with back, forward and close buttons. The intent's
 * "URL" extra is loaded when it is non-empty; otherwise "URL2" is rendered as HTML. Any "isTable"
 * extra hides the navigation controls. NavigationWebViewClient keeps links inside this WebView and
 * updates the progress bar and button states on each page load.
 */
package com.emc.smartphone;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import app.language.AppUtils;
import app.support.LanguageManager;
import app.support.PreferenceStore;
import app.push.PushManager;

import com.emc.activity.EMCTabletActivity;
import com.melvirex.activity.PushFragmentActivity;

public class WebViewSmart extends PushFragmentActivity {

	public WebView webView;
	public Button backButton;
	public Button forwardButton;
	public Button homeButton;
	public ProgressBar progressBar;
	public ImageView navLogo;

	@Override
    public void attachBaseContext(Context base) {
        // Applies the saved interface language to the base context before any resources load.
        super.attachBaseContext(LanguageManager.getInstance().applyLocale(base,LanguageManager.getInstance().languageFromCode(PreferenceStore.getInstance().getString(base,"language"))));
    }

	@Override
    public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.webviewsmart);

		// Sets MainSmartphone's static isTabSwitching flag; onDestroy sets it to true as well.
		MainSmartphone.isTabSwitching = true;

		navLogo = (ImageView) findViewById(R.id.imageLogo);
		webView = (WebView) findViewById(R.id.webview);
		webView.setWebViewClient(new NavigationWebViewClient());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setLoadWithOverviewMode(true);

		forwardButton = (Button) findViewById(R.id.navigation_forward);
		backButton = (Button) findViewById(R.id.navigation_back);
		homeButton = (Button) findViewById(R.id.navigation_home);

		progressBar = (ProgressBar) findViewById(R.id.progressBarHeader);

		// Nothing has loaded yet, so both buttons start disabled; onPageFinished enables them once
		// history exists.
		if (webView.canGoBack()) {
			backButton.setEnabled(true);
		} else {
			backButton.setEnabled(false);
		}
		if (webView.canGoForward()) {
			forwardButton.setEnabled(true);
		} else {
			forwardButton.setEnabled(false);
		}

		forwardButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// If there is no forward history when tapped, the button just disables itself.
				if (webView.canGoForward()) {
					webView.goForward();
				} else
					v.setEnabled(false);
			}
		});

		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (webView.canGoBack()) {
					webView.goBack();
				} else
					v.setEnabled(false);
			}
		});

		// An empty "URL" means the "URL2" string is rendered as HTML with an empty base URL and no
		// history URL.
		if (getIntent().getExtras().getString("URL").toString().isEmpty()) {
			webView.loadDataWithBaseURL("",
							getIntent().getExtras().getString("URL2")
									.toString(), "text/html", "UTF-8", "");
			
		} else {
			webView.loadUrl(getIntent().getExtras().getString("URL").toString());
		}

		homeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				WebViewSmart.this.finish();
			}
		});

		// Only presence is checked, so any non-null "isTable" value, even an empty one, hides the
		// controls.
		if (getIntent().getExtras().getString("isTable") != null) {
			forwardButton.setVisibility(View.GONE);
			backButton.setVisibility(View.GONE);
			navLogo.setVisibility(View.GONE);
		} else {
			forwardButton.setVisibility(View.VISIBLE);
			backButton.setVisibility(View.VISIBLE);
			navLogo.setVisibility(View.VISIBLE);

		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		MainSmartphone.isTabSwitching = true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back steps through the page history first; only on the first page does the key fall
		// through to the superclass handler.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	public class NavigationWebViewClient extends WebViewClient {

		@Override
		public void onPageFinished(WebView view, String url) {
			// Runs on each finished load, hiding the bar and matching both buttons to the new
			// history.
			progressBar.setVisibility(View.GONE);
			if (view.canGoBack()) {

				backButton.setEnabled(true);
			} else {

				backButton.setEnabled(false);
			}
			if (view.canGoForward()) {

				forwardButton.setEnabled(true);
			} else {

				forwardButton.setEnabled(false);
			}

			super.onPageFinished(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			progressBar.setVisibility(View.VISIBLE);
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loading the URL here and returning true keeps every link inside this WebView and
			// adds it to the history that Back steps through.
			view.loadUrl(url);
			return true;
		}

	}

	@Override
    public void onResume() {
		super.onResume();
		// Push notifications opened from here go to the tablet or the phone home activity,
		// depending on AppUtils.isTablet.
		if(AppUtils.isTablet){
		PushManager.activityWhenShowPush = EMCTabletActivity.class;
		} else{
			PushManager.activityWhenShowPush = MainSmartphone.class;
		}
	}
}
