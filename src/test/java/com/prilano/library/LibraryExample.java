package com.prilano.library;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.prilano.library.controller.ExtendedWebViewFragment;
import com.prilano.library.model.business.FeedParser;
import com.prilano.library.model.business.TimerManager;
import com.prilano.library.util.ShareUtil;
import com.prilano.library.view.Messages;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.w3c.dom.Node;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;

/**
 * How a program uses com.prilano.library: reads a feed, opens its first link in a web fragment,
 * refreshes on a timer, offers sharing and tells the user when a feed can't be read. Run with
 * mvn -q -B test -Dtest=LibraryExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryExample {

    private static final String FEED = "<rss><channel>"
            + "<item><title>Morning Show</title><link>http://127.0.0.1:9/morning</link></item>"
            + "<item><title>Drive Home</title><link>http://127.0.0.1:9/drive</link></item>"
            + "</channel></rss>";

    @Test
    public void newsScreen() {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final FrameLayout content = new FrameLayout(activity);
        content.setId(View.generateViewId());
        activity.setContentView(content);

        // 1. the feed, one callback per item
        final List<String[]> shows = new ArrayList<>();
        new FeedParser(new ByteArrayInputStream(FEED.getBytes(StandardCharsets.UTF_8)), "/rss/channel/item",
                Map.of("title", XPathConstants.STRING, "link", XPathConstants.STRING), false) {
            @Override public void onItem(String expression, Map<String, Map.Entry<QName, Object>> item, Node node, XPath xpath, int i, int total) {
                shows.add(new String[]{(String) item.get("title").getValue(), (String) item.get("link").getValue()});
                System.out.println("feed item " + (i + 1) + "/" + total + ": " + shows.get(i)[0]);
            }
            @Override public void onError(String expression, Node node, XPath xpath, int i, int total, Exception e) { }
            @Override public void onError(Exception e) { System.out.println("feed error: " + e); }
            @Override public void onComplete(String expression, List<Map<String, Map.Entry<QName, Object>>> items) { }
        };

        // 2. the first show's page, in the library's web fragment
        final int layout = activity.getResources().getIdentifier("extended_web_view_fragment", "layout", activity.getPackageName());
        activity.getFragmentManager().beginTransaction()
                .add(content.getId(), ExtendedWebViewFragment.create(layout, shows.get(0)[1], shows.get(0)[0])).commitNow();
        System.out.println("web page: " + shadowOf((android.webkit.WebView) content.findViewById(R.id.extendedWebViewFragment_webView)).getLastLoadedUrl());

        // 3. a refresh every second
        final TimerManager timer = TimerManager.newInstance();
        timer.registerOneSecondListener(() -> System.out.println("refresh"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3050));
        timer.destroy();

        // 4. sharing: the chooser lists the apps that take a text (none are installed here)
        ShareUtil.shareShow(activity, ShareUtil.DeviceType.PHONE, shows.get(0)[0], 42, name -> System.out.println("shared via " + name));
        System.out.println("share dialog shown");

        // 5. a feed that can't be read: one error dialog; a second request waits its turn
        final Messages messages = new Messages();
        new FeedParser(new ByteArrayInputStream("<rss>".getBytes(StandardCharsets.UTF_8)), "/rss/channel/item",
                Map.of("title", XPathConstants.STRING), false) {
            @Override public void onItem(String expression, Map<String, Map.Entry<QName, Object>> item, Node node, XPath xpath, int i, int total) { }
            @Override public void onError(String expression, Node node, XPath xpath, int i, int total, Exception e) { }
            @Override public void onError(Exception e) { messages.error(activity, "Schedule", "The schedule can't be read", "Close", "Retry"); }
            @Override public void onComplete(String expression, List<Map<String, Map.Entry<QName, Object>>> items) { }
        };
        messages.message(activity, "Ignored", "a dialog is already up");
        System.out.println("dialog: " + (messages.getStatus() == Messages.ERROR ? "error" : "other") + ", showing " + messages.isActive());
        messages.destroy();
    }
}
