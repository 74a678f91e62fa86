/*
 * Shows a web page inside a fragment. create() checks the layout id and URL and stores them, with
 * an optional title, in the arguments. onCreateView reads them back, preferring saved state,
 * inflates the layout, finds a progress bar and a WebView by fixed ids and loads the URL. A nested
 * WebViewClient shows and hides the progress bar as pages load. Once the first page has finished,
 * it sends every later link to an outside app instead of navigating inside the WebView.
 * onSaveInstanceState writes the same three keys that onCreateView reads, and onDestroyView tears
 * the WebView down.
 */
package com.prilano.library.controller;

import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.prilano.library.R;
import com.prilano.library.util.Util;

import java.lang.ref.WeakReference;

/**
 * Fragment that opens a inline WebView.
 *
 * In order to use this fragments the following permission needs to be declared:
 *
 * <uses-permission android:name="android.permission.INTERNET"/>
 */
public class ExtendedWebViewFragment extends Fragment {

    public static final String NAME = "ExtendedWebViewFragment";

    private static final String LAYOUT_ID_KEY = "layoutIdKey";
    private static final String URL_KEY = "urlKey";
    private static final String TITLE_KEY = "titleKey";

    private int mLayoutId;
    private String mUrl;
    private String mTitle;
    private WebView mWebView;
    private ProgressBar mProgressBar;
    private ViewGroup mRootView;

    /**
     * Creates a new instance of the ExtendedWebViewFragment with proper arguments
     *
     * @param layoutId Layout to be used
     * @param url The url to be loaded
     * @param title String defining a title
     * @return ExtendedWebViewFragment instance
     */
    public static ExtendedWebViewFragment create(int layoutId, String url, String title) throws IllegalArgumentException {

        // Only positive layout ids pass; 0 or -1 throws. The title is not checked and may be null.
        if (layoutId < 1) {
            throw new IllegalArgumentException(NAME + ".create() :: 'layoutId' is 0 or negative");
        }

        if (TextUtils.isEmpty(url)) {
            throw new IllegalArgumentException(NAME + ".create() :: 'url' is empty or null");
        }

        // The capacity of 3 matches the three keys stored below.
        final Bundle args = new Bundle(3);
        args.putInt(LAYOUT_ID_KEY, layoutId);
        args.putString(URL_KEY, url);
        args.putString(TITLE_KEY, title);

        final ExtendedWebViewFragment fragment = new ExtendedWebViewFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Saved state is checked first, so values written by onSaveInstanceState win over the
        // original arguments. The layout key marks a bundle as holding these values. If neither
        // bundle has it, mLayoutId stays 0, and that 0 is what reaches inflate.
        if (savedInstanceState != null && savedInstanceState.containsKey(LAYOUT_ID_KEY)) {
            mLayoutId = savedInstanceState.getInt(LAYOUT_ID_KEY);
            mUrl = savedInstanceState.getString(URL_KEY);
            mTitle = savedInstanceState.getString(TITLE_KEY);
        } else if (getArguments() != null && getArguments().containsKey(LAYOUT_ID_KEY)) {
            mLayoutId = getArguments().getInt(LAYOUT_ID_KEY);
            mUrl = getArguments().getString(URL_KEY);
            mTitle = getArguments().getString(TITLE_KEY);
        }

        // attachToRoot is false because the returned view is attached by the fragment framework,
        // not here.
        mRootView = (ViewGroup) inflater.inflate(mLayoutId, container, false);

        // The layout must contain views with both of these ids, since the casts and calls run
        // without null checks. setMax(100) gives the bar a 0 to 100 scale.
        mProgressBar = (ProgressBar) mRootView.findViewById(R.id.extendedWebViewFragment_progressBar);
        mProgressBar.setMax(100);

        mWebView = (WebView) mRootView.findViewById(R.id.extendedWebViewFragment_webView);

        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setAppCacheEnabled(true);
        mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);

        // The client receives the activity and the progress bar, but holds them only through weak
        // references.
        mWebView.setWebViewClient(new WebViewClient(getActivity(), mProgressBar));

        mWebView.setWebChromeClient(new WebChromeClient());

        mWebView.loadUrl(mUrl);

        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Animates the root toward full opacity and normal scale. If the view already has those
        // values, nothing visible changes.
        if (getView() != null) {
            getView().animate().alpha(1.0f).scaleX(1.0f).scaleY(1.0f);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Save current params
        outState.putInt(LAYOUT_ID_KEY, mLayoutId);
        outState.putString(URL_KEY, mUrl);
        outState.putString(TITLE_KEY, mTitle);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (mWebView != null) {
            // Hide the keyboard before the WebView goes away
            Util.hideKeyboard(getActivity(), mWebView.getWindowToken());
        }

        // forces the stop loading
        if (mWebView != null) {
            // Loading is stopped, the WebView is detached from the root and only then destroyed.
            // This order means the WebView is out of the view hierarchy when destroy runs.
            mWebView.stopLoading();
            mRootView.removeView(mWebView);
            mWebView.destroy();
        }
    }

    /*****************
     * Private Class
     *****************/

    private static final class WebViewClient extends android.webkit.WebViewClient {

        /**
         * With weak references, the client does not keep the activity or the progress bar alive.
         * For that reason each callback checks get() for null before using them.
         */
        private final WeakReference<Context> mContext;
        private final WeakReference<ProgressBar> mProgressBar;
        /**
         * Stays false until the first onPageFinished. Until then, every navigation stays inside
         * the WebView, including redirects of the initial load.
         */
        private boolean mIsFirstPageFinished;

        public WebViewClient(Context context, ProgressBar progressBar) {
            mContext = new WeakReference<>(context);
            mProgressBar = new WeakReference<>(progressBar);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Only after the first page has finished loading are links handed to other activities
            if (mIsFirstPageFinished) {
                // Prevents this page from continuing into WebView
                Uri uri = null;
                try {
                    // If parsing fails, uri stays null and the Intent below is built with no data.
                    uri = Uri.parse(url);
                } catch (NullPointerException ignored) {

                }
                // If the activity is gone, or no app takes the link, nothing is started, but the
                // navigation is still cancelled.
                if (mContext != null && mContext.get() != null) {
                    try {
                        mContext.get().startActivity(new Intent(Intent.ACTION_VIEW, uri));
                    } catch (ActivityNotFoundException ignored) {

                    }
                }
                // Returning true cancels the in-WebView navigation, whether or not an activity was
                // started.
                return true;
            }
            // Returning false lets the WebView load the URL itself, which happens for everything
            // before the first page finishes.
            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            if (mProgressBar != null && mProgressBar.get() != null) {
                mProgressBar.get().setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Set on every finish, but only the first change from false to true has any effect.
            mIsFirstPageFinished = true;
            if (mProgressBar != null && mProgressBar.get() != null) {
                mProgressBar.get().setVisibility(View.GONE);
            }
        }
    }
}
