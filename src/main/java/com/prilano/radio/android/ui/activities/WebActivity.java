/*
 * Shows a web page in a WebView whose address comes from the "url" extra. The page is loaded in
 * onResume, so it reloads each time the screen comes back to the front: a bundled offline page
 * when there is no network, a blank page when the extra is empty, or the given URL otherwise.
 */
package com.prilano.radio.android.ui.activities;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.prilano.radio.android.R;
import com.prilano.radio.android.ui.ProgressWebViewClient;
import com.prilano.radio.android.utils.NetworkManager;

@SuppressLint("SetJavaScriptEnabled")
public class WebActivity extends BaseActivity {

    public static final String URL_STRING = "url";

    private WebView webView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        initWebView();
    }


    @Override
    protected void onResume() {
        NetworkManager networkManager = new NetworkManager(this);
        String url = getIntent().getStringExtra(URL_STRING);

        if (networkManager.isNetworkAvailable()) {
            if (TextUtils.isEmpty(url)) {
                // An empty or missing extra loads a blank page.
                webView.loadUrl("about:blank");
            } else {
                webView.loadUrl(url);
            }
        } else {
            // The offline page is read from the app's assets, so it shows without a connection.
            webView.loadUrl("file:///android_asset/no_internet.html");
        }

        super.onResume();
    }

    private void initWebView() {
        ProgressBar progressBar = (ProgressBar) findViewById(R.id.webview_progress);
        webView = (WebView) findViewById(R.id.web_view);
        // The client is given the progress bar so page loading can drive it.
        webView.setWebViewClient(new ProgressWebViewClient(progressBar));
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.getSettings().setJavaScriptEnabled(true);
        // JavaScript, DOM storage and script-opened windows are enabled for page features, while
        // password saving in the WebView is turned off.
        webView.getSettings().setSavePassword(false);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
    }

}
