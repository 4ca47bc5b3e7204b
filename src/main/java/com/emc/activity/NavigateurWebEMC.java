/*
 * Shows a page inside an in-app WebView, with back, forward and close buttons and a progress bar.
 * onCreate wires up the views and then loads one of two things: the "URL" extra as an address or,
 * when that extra is empty, the "URL2" extra as inline HTML. Any "isTable" extra hides the
 * navigation buttons. The inner BrowserWebViewClient keeps every link inside this WebView, shows
 * the progress bar while a page loads and refreshes the back and forward buttons after each load.
 * onResume runs a connection check and a Mob Plus parameter send unless fromOwnActivity is set.
 */
package com.emc.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;

import app.language.AppUtils;
import app.update.ConnexionCheck;

import com.emc.BaseActivityStatus;

public class NavigateurWebEMC extends BaseActivityStatus {
    /**
     * The views are public fields so that the click listeners and the inner BrowserWebViewClient
     * can reach them. They are null until onCreate assigns them.
     */
    public Button backButton;
    public Button forwardButton;
    public Button closeButton;
    public WebView webView;
    public ProgressBar progressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131492997);

        webView = (WebView) findViewById(2131297454);

        webView.setWebViewClient(new BrowserWebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);

        backButton = (Button) findViewById(2131296979);
        forwardButton = (Button) findViewById(2131296982);
        closeButton = (Button) findViewById(2131296981);
        progressBar = (ProgressBar) findViewById(2131297073);

        // A freshly created WebView has no history yet, so both buttons start disabled here.
        // onPageFinished enables them once there is a page to return to.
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

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener checks the history again because the button state is only refreshed
                // when a page finishes loading. When there is nothing to go back to, the button
                // disables itself.
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    view.setEnabled(false);
                }
            }
        });

        forwardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (webView.canGoForward()) {
                    webView.goForward();
                } else {
                    view.setEnabled(false);
                }
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NavigateurWebEMC.this.finish();
            }
        });
        
        // Both "URL" and "URL2" are read through toString(), so "URL" must be present even when
        // HTML is passed in "URL2". An empty "URL" selects inline HTML with an empty base URL.
        if (getIntent().getExtras().getString("URL").toString().isEmpty()) {
            webView.loadDataWithBaseURL("", getIntent().getExtras().getString("URL2").toString(), "text/html", "UTF-8", "");
        } else {
            webView.loadUrl(getIntent().getExtras().getString("URL").toString());
        }

        // Any non-null "isTable" value hides back and forward, whatever its content.
        if (getIntent().getExtras().getString("isTable") != null) {
            backButton.setVisibility(View.GONE);
            forwardButton.setVisibility(View.GONE);
        } else {
            backButton.setVisibility(View.VISIBLE);
            forwardButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key walks back through the page history first. The superclass handles
        // it, usually closing the activity, only when there is no earlier page.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public class BrowserWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            // The bar is hidden here and shown again in onPageStarted, so it stays visible from
            // the start of a load until its end.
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
            // Loading the URL into the same view and returning true keeps every followed link
            // inside this activity instead of handing it to another app.
            view.loadUrl(url);
            return true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // on teste la connexion de l'utilisateur
        if (!AppUtils.getLastUserConnexion(getApplicationContext()).equals("") && fromOwnActivity == false) {
            ConnexionCheck cx = new ConnexionCheck(getApplicationContext(), this, null, null, "", null, new Handler(), false);
            cx.checkConnexion();
        }
        //gestion Mob Plus
        if (fromOwnActivity == false) {
            // The user mail is sent only when the connected state is true; otherwise null is sent.
            if (AppUtils.getConnectedState(getApplicationContext())) {
                AppUtils.sendParamsToMobPlus(getApplicationContext(), AppUtils.usermail);
            } else {
                AppUtils.sendParamsToMobPlus(getApplicationContext(), null);
            }
        }
    }
}
