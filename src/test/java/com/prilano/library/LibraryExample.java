/*
 * Drives the library in one long test on a Robolectric activity. Each step feeds the next through
 * the shows list of title and link pairs that the first FeedParser fills. Parsing happens while
 * the FeedParser is being constructed, which is why step 2 can read shows.get(0) right after it.
 * Time passes only when the main looper is idled, so the timer and the pager advance through
 * idleFor calls. Results go to standard output, and step 6 draws the window into one PNG per page,
 * which needs native graphics mode.
 */
package com.prilano.library;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.prilano.library.controller.ExtendedWebViewFragment;
import com.prilano.library.model.business.FeedParser;
import com.prilano.library.model.business.TimerManager;
import com.prilano.library.util.ShareUtil;
import com.prilano.library.view.Messages;
import com.prilano.library.view.PageIndicators;
import com.prilano.library.view.Pages;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.w3c.dom.Node;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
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
 * refreshes on a timer, offers sharing, tells the user when a feed can't be read and pages through
 * the shows (screenshots under target/screens/). Run with
 * mvn -q -B test -Dtest=LibraryExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryExample {

    /**
     * Three items give three pages in step 6. The links are only printed and handed to the web
     * fragment.
     */
    private static final String FEED = "<rss><channel>"
            + "<item><title>Morning Show</title><link>http://127.0.0.1:9/morning</link></item>"
            + "<item><title>Drive Home</title><link>http://127.0.0.1:9/drive</link></item>"
            + "<item><title>Late Night</title><link>http://127.0.0.1:9/late</link></item>"
            + "</channel></rss>";

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void newsScreen() throws Exception {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final FrameLayout content = new FrameLayout(activity);
        // The container needs an id so the fragment transaction can name it.
        content.setId(View.generateViewId());
        activity.setContentView(content);

        // 1. the feed, one callback per item
        final List<String[]> shows = new ArrayList<>();
        // Each map entry names a relative XPath and the type to read it as; both fields here are
        // read as strings.
        new FeedParser(new ByteArrayInputStream(FEED.getBytes(StandardCharsets.UTF_8)), "/rss/channel/item",
                Map.of("title", XPathConstants.STRING, "link", XPathConstants.STRING), false) {
            @Override public void onItem(String expression, Map<String, Map.Entry<QName, Object>> item, Node node, XPath xpath, int i, int total) {
                shows.add(new String[]{(String) item.get("title").getValue(), (String) item.get("link").getValue()});
                // i counts from zero, so the first item prints as 1/3.
                System.out.println("feed item " + (i + 1) + "/" + total + ": " + shows.get(i)[0]);
            }
            @Override public void onError(String expression, Node node, XPath xpath, int i, int total, Exception e) { }
            @Override public void onError(Exception e) { System.out.println("feed error: " + e); }
            @Override public void onComplete(String expression, List<Map<String, Map.Entry<QName, Object>>> items) { }
        };

        // 2. the first show's page, in the library's web fragment
        final int layout = activity.getResources().getIdentifier("extended_web_view_fragment", "layout", activity.getPackageName());
        // commitNow builds the fragment's view at once, so the WebView can be found on the next
        // line. getIdentifier returns 0 if no layout has that name.
        activity.getFragmentManager().beginTransaction()
                .add(content.getId(), ExtendedWebViewFragment.create(layout, shows.get(0)[1], shows.get(0)[0])).commitNow();
        // The shadow reports the URL the fragment asked its WebView to load.
        System.out.println("web page: " + shadowOf((android.webkit.WebView) content.findViewById(R.id.extendedWebViewFragment_webView)).getLastLoadedUrl());

        // 3. a refresh every second
        final TimerManager timer = TimerManager.newInstance();
        // The listener only prints, so each tick shows up as one output line.
        timer.registerOneSecondListener(() -> System.out.println("refresh"));
        // 3050 ms moves the main looper past three whole seconds, so refresh should print three
        // times. The extra 50 ms lets the tick due at 3000 ms run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3050));
        // Destroying the timer stops ticks for the rest of the test.
        timer.destroy();

        // 4. sharing: the chooser lists the apps that take a text (none are installed here)
        ShareUtil.shareShow(activity, ShareUtil.DeviceType.PHONE, shows.get(0)[0], 42, name -> System.out.println("shared via " + name));
        System.out.println("share dialog shown");

        // 5. a feed that can't be read: one error dialog; a second request waits its turn
        final Messages messages = new Messages();
        // An unclosed root cannot be parsed, so only onError(Exception) runs, and it opens the
        // error dialog.
        new FeedParser(new ByteArrayInputStream("<rss>".getBytes(StandardCharsets.UTF_8)), "/rss/channel/item",
                Map.of("title", XPathConstants.STRING), false) {
            @Override public void onItem(String expression, Map<String, Map.Entry<QName, Object>> item, Node node, XPath xpath, int i, int total) { }
            @Override public void onError(String expression, Node node, XPath xpath, int i, int total, Exception e) { }
            @Override public void onError(Exception e) { messages.error(activity, "Schedule", "The schedule can't be read", "Close", "Retry"); }
            @Override public void onComplete(String expression, List<Map<String, Map.Entry<QName, Object>>> items) { }
        };
        // This message arrives while the error dialog is up, so the status printed next should
        // still be error.
        messages.message(activity, "Ignored", "a dialog is already up");
        System.out.println("dialog: " + (messages.getStatus() == Messages.ERROR ? "error" : "other") + ", showing " + messages.isActive());
        // Releases the dialogs before the pager screen is built.
        messages.destroy();

        // 6. the shows, page by page: a Pages from XML, its indicators and PageIndicators kept in step
        final Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        // The second activity's window holds only the pager layout, so the screenshots show just
        // the pages.
        final ViewGroup showPages = (ViewGroup) screen.getLayoutInflater().inflate(
                screen.getResources().getIdentifier("pages_example", "layout", screen.getPackageName()), null);
        screen.setContentView(showPages);
        // The pages_example layout must put the Pages first and the PageIndicators second, or
        // these casts fail.
        final Pages pages = (Pages) showPages.getChildAt(0);
        final PageIndicators dots = (PageIndicators) showPages.getChildAt(1);
        pages.setAdapter(new PagerAdapter() {
            @Override public int getCount() { return shows.size(); }
            // instantiateItem returns the page view itself, so identity is the match.
            @Override public boolean isViewFromObject(View view, Object o) { return view == o; }
            @Override public Object instantiateItem(ViewGroup container, int position) {
                final TextView page = new TextView(container.getContext());
                page.setText(shows.get(position)[0]);
                page.setTextSize(24);
                page.setGravity(Gravity.CENTER);
                container.addView(page);
                return page;
            }
            @Override public void destroyItem(ViewGroup container, int position, Object o) { container.removeView((View) o); }
        });
        pages.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            // Keeps the separate PageIndicators on whichever page the pager selects.
            @Override public void onPageSelected(int position) { dots.setActivePosition(position); }
        });
        new File("target/screens").mkdirs();
        for (int i = 0; i < shows.size(); i++) {
            // One second of looper time lets layout and any page-change animation finish before
            // the window is drawn.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            final View decor = screen.getWindow().getDecorView();
            // The bitmap takes the decor view's laid-out size, so the view must have been measured
            // by now.
            final Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            final String file = "target/screens/library-pages-" + (i + 1) + ".png";
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            // The child count of getIndicators gives the page total and getCurrentItem gives the
            // page shown, so each line ties the pager, its own indicators and the separate dots
            // together.
            System.out.println("page " + (i + 1) + "/" + pages.getIndicators().getChildCount() + ": "
                    + shows.get(pages.getContent().getCurrentItem())[0] + ", indicator " + (dots.getActivePosition() + 1) + ": " + file);
            // Clicking the next control moves one page. On the last page this click comes after
            // the final screenshot.
            pages.getNext().performClick();
        }
    }
}
