/*
 * Tests the model helpers one at a time: XmlParser's per-element callbacks, FeedParser's per-item
 * XPath results, TimerManager's tick listeners and their limit, the retained Cache fragment's
 * delayed tasks, and BitmapCache's memory cache backed by a Volley RequestQueue. The parsers run
 * synchronously, and the timers advance only when the main looper is idled. The bitmap test runs
 * real Volley threads while idling the looper so their results can be delivered.
 */
package com.prilano.library.model.business;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;

import com.android.volley.NetworkResponse;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NoCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.w3c.dom.Node;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javax.xml.namespace.QName;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;

@RunWith(RobolectricTestRunner.class)
public class BusinessTest {

    /**
     * The channel has a title of its own, so the element parser sees a title at depth 3 as well as
     * titles at depth 4 inside the items. The id attributes exercise the attribute callbacks and
     * the numeric XPath read.
     */
    private static final String FEED = "<rss><channel><title>Radio</title>"
            + "<item id=\"1\"><title>Song A</title><link>http://127.0.0.1/a</link></item>"
            + "<item id=\"2\"><title>Song B</title><link>http://127.0.0.1/b</link></item>"
            + "</channel></rss>";

    private static InputStream stream(String text) {
        return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Turns each callback into a short string, with open tags carrying their depth, so a whole run
     * compares as one list. "still running" is added if the parser has not stopped by the time
     * parse returns.
     */
    private static List<String> parse(String xml) {
        final List<String> events = new ArrayList<>();
        final XmlParser parser = new XmlParser(stream(xml), false) {
            @Override public void onOpenTag(String name, int depth) {
                events.add("<" + name + depth);
                // a parser stopped from its own callback
                if (name.equals("stop")) {
                    destroy();
                }
            }
            @Override public void onCloseTag(String name, int depth) { events.add("/" + name); }
            @Override public void onText(String name, int depth, String text) { events.add(name + "=" + text); }
            @Override public void onAttribute(String name, int depth, String attrName, String attrValue) { events.add(name + "@" + attrName + "=" + attrValue); }
            @Override public void onComplete() { events.add("done"); }
            @Override public void onError(Exception e) { events.add("error"); }
        };
        parser.parse();
        if (parser.isRunning()) {
            events.add("still running");
        }
        return events;
    }

    @Test
    public void xmlParserCallsBackPerElement() {
        // Depth starts at 1 for the root. An element's attributes come right after its open tag,
        // and its text comes before its close tag.
        assertEquals(List.of("<rss1", "<channel2", "<title3", "title=Radio", "/title",
                "<item3", "item@id=1", "<title4", "title=Song A", "/title", "<link4", "link=http://127.0.0.1/a", "/link", "/item",
                "<item3", "item@id=2", "<title4", "title=Song B", "/title", "<link4", "link=http://127.0.0.1/b", "/link", "/item",
                "/channel", "/rss", "done"), parse(FEED));
        // a broken document ends in onError, without onComplete
        assertEquals(List.of("<rss1", "<channel2", "error"), parse("<rss><channel></rss>"));
        // destroy inside the stop tag's callback ends the run at once: there is no close for stop,
        // no item and no /rss. done is still reported, and the parser no longer runs.
        assertEquals(List.of("<rss1", "<stop2", "done"), parse("<rss><stop/><item/></rss>"));
    }

    @Test
    public void feedParserCallsBackPerItem() {
        final List<String> items = new ArrayList<>();
        final List<Integer> completed = new ArrayList<>();
        // @id read as NUMBER gives a Double, which prints as 1.0 and 2.0.
        new FeedParser(stream(FEED), "/rss/channel/item", Map.of("title", XPathConstants.STRING, "@id", XPathConstants.NUMBER), false) {
            @Override public void onItem(String expression, Map<String, Map.Entry<QName, Object>> map, Node node, XPath xpath, int i, int total) {
                items.add(i + "/" + total + " " + map.get("title").getValue() + " " + map.get("@id").getValue());
            }
            // A per-item error fails the test, since both items are well formed.
            @Override public void onError(String expression, Node node, XPath xpath, int i, int total, Exception e) { fail(); }
            @Override public void onError(Exception e) { items.add("error"); }
            @Override public void onComplete(String expression, List<Map<String, Map.Entry<QName, Object>>> all) { completed.add(all.size()); }
        };
        // i counts from 0, and total is the number of matched items.
        assertEquals(List.of("0/2 Song A 1.0", "1/2 Song B 2.0"), items);
        // onComplete runs once, with the full list of two item maps.
        assertEquals(List.of(2), completed);
    }

    @Test
    public void timerManagerTicksItsListeners() {
        final TimerManager timer = TimerManager.newInstance();
        final AtomicInteger tenths = new AtomicInteger();
        final AtomicInteger seconds = new AtomicInteger();
        // Keeping the listener in a variable lets the same instance be unregistered and checked
        // later.
        final TimerManager.HundredMillisecondsListener tenth = tenths::incrementAndGet;
        timer.registerHundredMillisecondsListener(tenth);
        timer.registerOneSecondListener(seconds::incrementAndGet);
        // 2050 ms of looper time gives two one-second calls and 21 hundred-millisecond calls.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2050));
        assertEquals(2, seconds.get());
        assertEquals(21, tenths.get());

        // After it is unregistered, the tenths count stays at 21 while the second listener reaches
        // 3.
        timer.unregisterHundredMillisecondsListener(tenth);
        assertFalse(timer.hasListener(tenth));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(21, tenths.get());
        assertEquals(3, seconds.get());

        // After destroy, no listener is called.
        timer.destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(3, seconds.get());
    }

    @Test
    public void timerManagerTakesUpToTwentyListeners() {
        final TimerManager timer = TimerManager.newInstance();
        final List<TimerManager.OneMinuteListener> listeners = new ArrayList<>();
        for (int i = 0; i < 21; i++) {
            listeners.add(new TimerManager.OneMinuteListener() {
                @Override public void onOneMinute() { }
            });
        }
        // a limit set before the first registration holds
        timer.setOneMinuteListenersTotal(20);
        // Listener 0 is registered here and again in the loop. The duplicate takes no slot, so
        // listeners 0 through 19 fill the 20 places.
        timer.registerOneMinuteListener(listeners.get(0));
        assertEquals(20, timer.getOneMinuteListenersTotal());
        for (TimerManager.OneMinuteListener listener : listeners) {
            timer.registerOneMinuteListener(listener);
        }
        assertTrue(timer.hasListener(listeners.get(19)));
        final TimerManager.OneMinuteListener extra = listeners.get(20);
        // The 21st distinct listener is refused because the limit is full.
        assertFalse(timer.hasListener(extra));
        // A new limit set after the first registration is ignored, and the total stays at 20.
        timer.setOneMinuteListenersTotal(21);
        assertEquals(20, timer.getOneMinuteListenersTotal());
        timer.destroy();
    }

    /**
     * ran is static so that the entries from the instance built by recreate land in the same list.
     */
    public static class CachingActivity extends Activity {
        static final List<String> ran = new ArrayList<>();
        Cache cache;

        @Override
        protected void onCreate(Bundle state) {
            super.onCreate(state);
            // A Cache found by its tag is the one kept from a previous instance. A new one is
            // added only when none exists.
            cache = (Cache) getFragmentManager().findFragmentByTag(Cache.NAME);
            if (cache == null) {
                cache = new Cache();
                getFragmentManager().beginTransaction().add(cache, Cache.NAME).commit();
                // executePendingTransactions attaches the new Cache at once, before delay is
                // called on it.
                getFragmentManager().executePendingTransactions();
            }
            // runs once this activity is created
            cache.delay(() -> ran.add("task"));
            // onCreate comes before task in ran, so the delayed task runs only after onCreate
            // returns.
            ran.add("onCreate");
        }
    }

    @Test
    public void cacheRunsDelayedTasksOnceTheActivityIsReadyAndSurvivesRecreation() {
        final ActivityController<CachingActivity> controller = Robolectric.buildActivity(CachingActivity.class).setup();
        // Idling the looper lets the delayed task run.
        shadowOf(Looper.getMainLooper()).idle();
        final Cache cache = controller.get().cache;
        assertEquals(List.of("onCreate", "task"), CachingActivity.ran);

        // Recreating builds a new activity, which must find the same Cache and queue the task
        // again.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(cache, controller.get().cache);
        assertEquals(List.of("onCreate", "task", "onCreate", "task"), CachingActivity.ran);
    }

    private static Bitmap bitmap() {
        // 4 x 4 pixels at 4 bytes each makes 64 bytes per bitmap.
        return Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void bitmapCacheLoadsOnceThenAnswersFromMemory() throws Exception {
        final ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap().compress(Bitmap.CompressFormat.PNG, 100, png);
        final AtomicInteger fetched = new AtomicInteger();
        // The lambda is the Volley Network: it counts each fetch and returns the PNG. The queue
        // has a single dispatcher thread.
        final RequestQueue queue = new RequestQueue(new NoCache(), request -> {
            fetched.incrementAndGet();
            return new NetworkResponse(png.toByteArray());
        }, 1);
        queue.start();
        final BitmapCache cache = BitmapCache.newInstance(queue, 10, false);

        final List<Bitmap> loaded = new ArrayList<>();
        final ImageLoader.ImageListener listener = new ImageLoader.ImageListener() {
            @Override public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                // Volley's ImageLoader first answers with a null bitmap while the load is under
                // way, so only a real bitmap is kept.
                if (response.getBitmap() != null) loaded.add(response.getBitmap());
            }
            @Override public void onErrorResponse(VolleyError error) { fail(error.toString()); }
        };
        cache.get("http://127.0.0.1:9/logo.png", listener);
        // Waits up to 250 rounds, each a 20 ms sleep plus 100 ms of looper time, because Volley
        // delivers its results on the main thread.
        for (int i = 0; i < 250 && loaded.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertEquals(4, loaded.get(0).getWidth());

        final ImageLoader.ImageContainer again = cache.get("http://127.0.0.1:9/logo.png", listener);
        // The second get is answered from memory with the same Bitmap object, and the fetch count
        // stays at 1.
        assertSame(loaded.get(0), again.getBitmap());
        assertEquals(1, fetched.get());
        queue.stop();
        cache.destroy();
    }

    @Test
    public void bitmapCacheLimitsByCountOrBySize() {
        // The network returns null but is never called, since only the memory cache is used.
        final RequestQueue queue = new RequestQueue(new NoCache(), request -> null);
        final BitmapCache byCount = BitmapCache.newInstance(queue, 2, false);
        // By size the limit is 2 * 4 * 4 * 4 = 128 bytes, room for two 64-byte bitmaps, which
        // matches the count limit of 2.
        final BitmapCache bySize = BitmapCache.newInstance(queue, 2 * 4 * 4 * 4, true);
        for (BitmapCache cache : new BitmapCache[]{byCount, bySize}) {
            cache.imageCache.putBitmap("a", bitmap());
            cache.imageCache.putBitmap("b", bitmap());
            // The third put evicts a, the least recently used entry, in both caches.
            cache.imageCache.putBitmap("c", bitmap());
            assertNull(cache.imageCache.getBitmap("a"));
            assertNotNull(cache.imageCache.getBitmap("b"));
            assertNotNull(cache.imageCache.getBitmap("c"));
        }
        // A limit of 0 is rejected.
        assertThrows(IllegalArgumentException.class, () -> BitmapCache.newInstance(queue, 0, true));
    }
}
