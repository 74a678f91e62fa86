/*
 * Hosts a web form in a WebView. The layout, WebView id, progress bar id, URL, chooser title and
 * entry animation all come in as arguments. onCreateView restores those values from saved state or
 * the arguments, inflates the layout and sets a start pose chosen by the animation code. It then
 * wires up progress callbacks and a file-picker bridge and loads the URL, and onActivityCreated
 * animates the view into place. When the page asks for a file, the pending callback is kept in
 * mUploadMessage and a system chooser is started under FILE_RESULT_CODE. onActivityResult then
 * delivers the picked Uri, or null, and clears the callback.
 */
package com.prilano.library.controller;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.prilano.library.util.Devices;

/**
 * Fragment that opens a form within this activity that can be submitted and even import an
 * image attached to the submission.
 *
 * In order to use this fragments the following permission needs to be declared:
 *
 * <uses-permission android:name="android.permission.INTERNET"/>
 */
public class SubmitFormFragment extends Fragment {

    public static final String NAME = "SubmitFormFragment";

    private static final String LAYOUT_ID_KEY = "layoutId";
    private static final String WEBVIEW_ID_KEY = "webViewId";
    private static final String PROGRESS_BAR_ID_KEY = "progressBarId";
    private static final String URL_KEY = "url";
    private static final String DIALOG_TITLE_KEY = "dialogTitle";
    private static final String ANIMATION_KEY = "animation";

    /**
     * Animation codes run from 0 to 4. Any restored value outside that range is replaced with
     * ANIMATION_START_SCALE.
     */
    public static final int ANIMATION_START_SCALE = 0;
    public static final int ANIMATION_START_LEFT = 1;
    public static final int ANIMATION_START_RIGHT = 2;
    public static final int ANIMATION_START_TOP = 3;
    public static final int ANIMATION_START_BOTTOM = 4;

    /**
     * Request code for the file chooser; onActivityResult acts only on this code.
     */
    public static final int FILE_RESULT_CODE = 101;

    /**
     * Holds at most one pending callback. A second file request made before a result arrives
     * replaces the first one.
     */
    private ValueCallback<Uri> mUploadMessage;

    private int mLayoutId;
    private int mWebViewId;
    private int mProgressBarId;
    private String mUrl;
    private String mDialogTitle;
    private int mAnimation;

    private WebView mWebView;
    private ProgressBar mProgressBar;
    private ViewGroup mRootView;

    /**
     * Short form: the progress bar id is 0, so no bar is looked up, and the view scales in.
     */
    public static SubmitFormFragment newInstance(int layoutId, int webViewId, String url, String dialogTitle) {
        return newInstance(layoutId, webViewId, 0, url, dialogTitle, ANIMATION_START_SCALE);
    }

    /**
     * No values are checked here. A view id of 0 or below simply skips the matching lookup in
     * onCreateView.
     */
    public static SubmitFormFragment newInstance(int layoutId, int webViewId, int progressBarId, String url, String dialogTitle,
                                                 int animation) {

        Bundle args = new Bundle();
        args.putInt(LAYOUT_ID_KEY, layoutId);
        args.putInt(WEBVIEW_ID_KEY, webViewId);
        args.putInt(PROGRESS_BAR_ID_KEY, progressBarId);
        args.putString(URL_KEY, url);
        args.putString(DIALOG_TITLE_KEY, dialogTitle);
        args.putInt(ANIMATION_KEY, animation);

        SubmitFormFragment fragment = new SubmitFormFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Saved state wins over the arguments. For example, a stored animation of 7 fails the
        // range check and becomes 0, which means scale.
        if (savedInstanceState != null) {
            mLayoutId = savedInstanceState.getInt(LAYOUT_ID_KEY);
            mWebViewId = savedInstanceState.getInt(WEBVIEW_ID_KEY);
            mProgressBarId = savedInstanceState.getInt(PROGRESS_BAR_ID_KEY);
            mUrl = savedInstanceState.getString(URL_KEY);
            mDialogTitle = savedInstanceState.getString(DIALOG_TITLE_KEY);
            mAnimation = savedInstanceState.getInt(ANIMATION_KEY);
            if (mAnimation < ANIMATION_START_SCALE || mAnimation > ANIMATION_START_BOTTOM) {
                mAnimation = ANIMATION_START_SCALE;
            }
        } else if (getArguments() != null) {
            mLayoutId = getArguments().getInt(LAYOUT_ID_KEY);
            mWebViewId = getArguments().getInt(WEBVIEW_ID_KEY);
            mProgressBarId = getArguments().getInt(PROGRESS_BAR_ID_KEY);
            mUrl = getArguments().getString(URL_KEY);
            mDialogTitle =  getArguments().getString(DIALOG_TITLE_KEY);
            // If the animation key is missing, the default of ANIMATION_START_SCALE is used.
            mAnimation = getArguments().getInt(ANIMATION_KEY, ANIMATION_START_SCALE);
            if (mAnimation < ANIMATION_START_SCALE || mAnimation > ANIMATION_START_BOTTOM) {
                mAnimation = ANIMATION_START_SCALE;
            }
        }

        mRootView = (ViewGroup) inflater.inflate(mLayoutId, container, false);

        if (mRootView != null) {

            // Start offset of 100dp, converted to pixels
            int defaultTranslation = Devices.convertDipsToPixels(getActivity(), 100);

            // Start pose: the view is fully transparent, and either scaled to 0.8 or shifted 100dp
            // from the side named by the code. For example, ANIMATION_START_LEFT sets translationX
            // to the negative offset, so the view later slides in from the left.
            mRootView.setAlpha(0.0f);
            switch (mAnimation) {
                case ANIMATION_START_SCALE:
                // The default case shares the scale branch, so any unexpected code still gets a
                // start pose that onActivityCreated will undo.
                default:
                    mRootView.setScaleX(0.8f);
                    mRootView.setScaleY(0.8f);
                    break;
                case ANIMATION_START_LEFT:
                    mRootView.setTranslationX(-defaultTranslation);
                    break;
                case ANIMATION_START_RIGHT:
                    mRootView.setTranslationX(defaultTranslation);
                    break;
                case ANIMATION_START_TOP:
                    mRootView.setTranslationY(-defaultTranslation);
                    break;
                case ANIMATION_START_BOTTOM:
                    mRootView.setTranslationY(defaultTranslation);
                    break;
            }

            // Without a positive id, mProgressBar stays null, and the client callbacks below skip
            // it.
            if (mProgressBarId > 0) {
                mProgressBar = (ProgressBar) mRootView.findViewById(mProgressBarId);
            }

            // Without a WebView id, no page is loaded and no file-chooser bridge is set up; only
            // the animated layout is shown.
            if (mWebViewId > 0) {

                mWebView = (WebView) mRootView.findViewById(mWebViewId);

                mWebView.getSettings().setJavaScriptEnabled(true);

                // The anonymous client reads the mProgressBar field each time a callback runs, not
                // once when it is created.
                mWebView.setWebViewClient(new WebViewClient() {

                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        super.onPageStarted(view, url, favicon);
                        if (mProgressBar != null) {
                            mProgressBar.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);
                        if (mProgressBar != null) {
                            mProgressBar.setVisibility(View.GONE);
                        }
                    }
                });

                mWebView.setWebChromeClient(new WebChromeClient() {

                    // All three overloads ignore the accept-type and capture hints and lead into
                    // this one. It stores the callback and opens a chooser for any file type,
                    // titled with mDialogTitle.
                    public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                        mUploadMessage = uploadMsg;
                        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                        intent.addCategory(Intent.CATEGORY_OPENABLE);
                        intent.setType("*/*");
                        startActivityForResult(Intent.createChooser(intent, mDialogTitle), FILE_RESULT_CODE);
                    }

                    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
                        openFileChooser(uploadMsg);
                    }

                    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                        openFileChooser(uploadMsg);
                    }

                    // Android 5.0 and later call this one instead. The picked file (or null when
                    // cancelled) is handed on as an array.
                    @Override
                    public boolean onShowFileChooser(WebView webView, final ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                        // Wraps the array callback in a single-Uri callback, so the one path
                        // through onActivityResult serves both kinds of request. Returning true
                        // tells the WebView that the request has been taken.
                        openFileChooser(new ValueCallback<Uri>() {
                            @Override
                            public void onReceiveValue(Uri uri) {
                                filePathCallback.onReceiveValue((uri != null) ? new Uri[] {uri} : null);
                            }
                        });
                        return true;
                    }
                });

                mWebView.loadUrl(mUrl);
            }
        }

        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (getView() != null) {
            // Each branch undoes the start pose set in onCreateView: the left and right codes
            // reset translationX, top and bottom reset translationY, and scale resets the scale.
            // Every branch also fades the view to alpha 1.
            switch (mAnimation) {
                case  ANIMATION_START_LEFT:
                case ANIMATION_START_RIGHT:
                    getView().animate()
                            .translationX(0f)
                            .alpha(1f);
                    break;
                case ANIMATION_START_TOP:
                case ANIMATION_START_BOTTOM:
                    getView().animate()
                            .translationY(0f)
                            .alpha(1f);
                    break;
                case ANIMATION_START_SCALE:
                default:
                    getView().animate()
                            .alpha(1.0f)
                            .scaleX(1.0f)
                            .scaleY(1.0f);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        switch (requestCode) {
            case FILE_RESULT_CODE:
                if (null == mUploadMessage) {
                    break; // bail - no callback set
                }
                // Hand the picked file (or null when cancelled) to the WebView
                Uri uri;
                // A cancelled pick, or a result with no intent, gives null, and that null is still
                // delivered to the page.
                if (resultCode == Activity.RESULT_OK && intent != null) {
                    uri = intent.getData();
                } else {
                    uri = null;
                }
                mUploadMessage.onReceiveValue(uri);
                // Cleared after use, so a later result with the same code but no new request stops
                // at the null check above.
                mUploadMessage = null;
                break;
            default:
                break;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Save current params
        outState.putInt(LAYOUT_ID_KEY, mLayoutId);
        outState.putInt(WEBVIEW_ID_KEY, mWebViewId);
        outState.putInt(PROGRESS_BAR_ID_KEY, mProgressBarId);
        outState.putString(URL_KEY, mUrl);
        outState.putString(DIALOG_TITLE_KEY, mDialogTitle);
        outState.putInt(ANIMATION_KEY, mAnimation);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // forces the stop loading
        if (mRootView != null && mWebView != null) {
            mWebView.stopLoading();
            mRootView.removeView(mWebView);
            mWebView.destroy();
        }
    }
}
