/*
 * Starts WebActivity with a URL extra and reads back, from the WebView's shadow, what the WebView
 * was asked to load. The first test calls the installed WebViewClient's page callbacks by hand to
 * check the progress bar's visibility at the start and the finish of a page. The second test
 * covers the two fallbacks: a null URL, and no active network.
 */
package com.prilano.radio.android.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;

import com.prilano.radio.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    /** J10: the page loads with the progress bar shown until it has finished. */
    @Test
    public void loadsUrlWithProgressBar() {
        WebActivity activity = open("http://radio.example/about");
        WebView webView = (WebView) activity.findViewById(R.id.web_view);
        assertEquals("http://radio.example/about", shadowOf(webView).getLastLoadedUrl());

        View progress = activity.findViewById(R.id.webview_progress);
        // No page really loads here, so the start and finish callbacks are fired directly on the
        // client the activity set on its WebView.
        shadowOf(webView).getWebViewClient().onPageStarted(webView, "http://radio.example/about", null);
        assertEquals(View.VISIBLE, progress.getVisibility());
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "http://radio.example/about");
        assertEquals(View.GONE, progress.getVisibility());
    }

    /** No URL gives a blank page; no network gives the bundled offline page. */
    @Test
    public void blankPageWithoutUrlAndOfflinePageWithoutNetwork() {
        assertEquals("about:blank", loaded(open(null)));

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline to activities opened after this; the
        // null-URL case is checked first, so it still has a network.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals("file:///android_asset/no_internet.html", loaded(open("http://radio.example/about")));
    }

    private WebActivity open(String url) {
        // open(null) still puts the key, with a null value, which the activity reads back as no
        // URL.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class).putExtra(WebActivity.URL_STRING, url);
        return Robolectric.buildActivity(WebActivity.class, intent).setup().get();
    }

    private String loaded(WebActivity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.web_view)).getLastLoadedUrl();
    }
}
