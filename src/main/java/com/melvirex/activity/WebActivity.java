/*
 * Loads the URL from the "av" extra into a WebView with JavaScript enabled, and hides the progress
 * bar once a page finishes loading. One button closes the screen and another hands the same URL to
 * another app through ACTION_VIEW.
 */
package com.melvirex.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import app.res.Layouts;
import app.res.ViewIds;

/**
 * Shows the web page of a push link: extra "av" is the URL; without "existStatusBar" the screen is
 * full-screen.
 */
public class WebActivity extends Activity {

    public WebView webView;
    public ProgressBar progressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // A window feature must be requested before content is added, so this call and the flags
        // come before super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The extra defaults to false, so an intent without it gets a full-screen window.
        if (!getIntent().getBooleanExtra("existStatusBar", false)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        super.onCreate(savedInstanceState);
        setContentView(Layouts.mplus_web_view);

        // A missing extra leaves url null. Because it is final, loadUrl and the browser button
        // both use this same value.
        final String url = getIntent().getStringExtra("av");
        progressBar = (ProgressBar) findViewById(ViewIds.progressWebView);
        webView = (WebView) findViewById(ViewIds.webViewLink);
        webView.getSettings().setJavaScriptEnabled(true);
        // Setting a WebViewClient keeps links tapped inside the page in this WebView. Nothing
        // shows the bar again, so it stays hidden after the first page finishes.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String pageUrl) {
                progressBar.setVisibility(View.GONE);
            }
        });
        webView.loadUrl(url);

        findViewById(ViewIds.closeLink).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Opens the page in the device's browser.
        findViewById(ViewIds.btOpenWithchrome).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This parses the url the activity was opened with, not the page currently shown,
                // so after following links the browser gets the first page.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
        });
    }
}
