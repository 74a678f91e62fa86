/*
 * Drives ExtendedWebViewFragment and SubmitFormFragment inside a Robolectric activity. It reads
 * the WebView's clients through its shadow and calls their callbacks by hand to play page loads,
 * links and file pickers. Each test attaches a fragment with add, then checks the progress bar's
 * visibility, which URLs stay in the view and which go out as intents, and how a picked file
 * reaches the page's callback.
 */
package com.prilano.library.controller;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.prilano.library.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WebFragmentsTest {

    /**
     * Port 9 on this machine. The tests only compare it with what the WebView was asked to load.
     */
    private static final String URL = "http://127.0.0.1:9/form";

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Field initializers run in order, so activity already exists when the layout id is looked up
     * here.
     */
    private final int LAYOUT = activity.getResources().getIdentifier("extended_web_view_fragment", "layout", activity.getPackageName());
    private final FrameLayout root = new FrameLayout(activity);

    private void add(Fragment fragment) {
        // Each call sets a fresh id on the root before it becomes the content view, which gives
        // the transaction a container to target.
        root.setId(View.generateViewId());
        activity.setContentView(root);
        activity.getFragmentManager().beginTransaction().add(root.getId(), fragment).commitNow();
        // Idling lets work posted to the main looper run before the test inspects the views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void extendedWebViewFragmentLoadsItsPageAndHandsOnLaterLinks() {
        final ExtendedWebViewFragment fragment = ExtendedWebViewFragment.create(LAYOUT, URL, "Form");
        add(fragment);
        final WebView web = root.findViewById(R.id.extendedWebViewFragment_webView);
        final ProgressBar progress = root.findViewById(R.id.extendedWebViewFragment_progressBar);
        assertEquals(URL, shadowOf(web).getLastLoadedUrl());

        // a redirect while the first page loads stays in the view
        shadowOf(web).getWebViewClient().onPageStarted(web, URL, null);
        // Playing the start of the first page load by hand shows the progress bar.
        assertEquals(View.VISIBLE, progress.getVisibility());
        // false leaves this redirect to the WebView while the first page is still loading.
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, URL + "?step=2"));
        shadowOf(web).getWebViewClient().onPageFinished(web, URL);
        // Finishing the load hides the progress bar.
        assertEquals(View.GONE, progress.getVisibility());
        // after it, a link goes to the browser
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://127.0.0.1:9/other"));
        // Once the first page has finished, the true returned above means the fragment took the
        // link and started an ACTION_VIEW intent for it instead.
        final Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("http://127.0.0.1:9/other", link.getDataString());
        // a link no app takes is dropped
        shadowOf(activity.getApplication()).checkActivities(true);
        // With checkActivities on, Robolectric throws ActivityNotFoundException when no activity
        // resolves an intent. This call must still return true, so the fragment handles that case
        // without throwing.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "nothing-takes:this"));

        activity.getFragmentManager().beginTransaction().remove(fragment).commitNow();
        // Removing the fragment must destroy its WebView.
        assertTrue(shadowOf(web).wasDestroyCalled());
    }

    @Test
    public void extendedWebViewFragmentNeedsALayoutAndAUrl() {
        // Layout 0 and an empty URL are each rejected.
        assertThrows(IllegalArgumentException.class, () -> ExtendedWebViewFragment.create(0, URL, null));
        assertThrows(IllegalArgumentException.class, () -> ExtendedWebViewFragment.create(LAYOUT, "", null));
    }

    @Test
    public void submitFormFragmentLoadsTheFormAndAttachesAPickedFile() throws Exception {
        // The two view ids tell the fragment which WebView and progress bar in the layout to use.
        add(SubmitFormFragment.newInstance(LAYOUT, R.id.extendedWebViewFragment_webView,
                R.id.extendedWebViewFragment_progressBar, URL, "Pick a photo", SubmitFormFragment.ANIMATION_START_LEFT));
        final WebView web = root.findViewById(R.id.extendedWebViewFragment_webView);
        assertEquals(URL, shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebViewClient().onPageFinished(web, URL);
        assertEquals(View.GONE, root.<View>findViewById(R.id.extendedWebViewFragment_progressBar).getVisibility());

        // the page's file input asks for a file
        final List<Uri> received = new ArrayList<>();
        final WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        // getMethod finds only public methods, so the chrome client's class must declare
        // openFileChooser as public with exactly these parameter types.
        final Method open = chrome.getClass().getMethod("openFileChooser", ValueCallback.class, String.class);
        open.setAccessible(true);
        // received::add becomes the callback through which the page would get the file.
        open.invoke(chrome, (ValueCallback<Uri>) received::add, "image/*");
        final ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        // The fragment starts a chooser for a result under its own request code.
        assertEquals(SubmitFormFragment.FILE_RESULT_CODE, chooser.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());

        final Uri photo = Uri.parse("content://photos/1");
        // Delivering RESULT_OK with the photo's URI must reach the callback that was given to
        // openFileChooser.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(photo));
        assertEquals(List.of(photo), received);

        // Android 5.0 and later ask through onShowFileChooser
        final List<Uri[]> picked = new ArrayList<>();
        // true means the fragment took the request and will answer through the callback. The
        // params argument may be null.
        assertTrue(chrome.onShowFileChooser(web, picked::add, null));
        final ShadowActivity.IntentForResult again = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(again.intent, Activity.RESULT_OK, new Intent().setData(photo));
        // This path answers with an array holding the one picked URI.
        assertArrayEquals(new Uri[] {photo}, picked.get(0));
    }
}
