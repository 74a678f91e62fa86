/*
 * Robolectric tests for utility classes: colour maths, screen measurement, a connectivity
 * receiver, view-tree helpers, deep equality and hashing, background workers, listener lists, and
 * logging that depends on a debuggable app. Each test stands alone and uses the application
 * context from RuntimeEnvironment. Work posted to the main looper runs only when the test calls
 * idle or idleFor, so the tests decide when callbacks fire.
 */
package com.prilano.library.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.EventListener;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UtilClassesTest {

    private final Application context = RuntimeEnvironment.getApplication();

    @Test
    public void colorsWrapHuesAndPickReadableText() {
        final float[] hsv = new float[3];
        // red's analogous colors go both ways round the wheel: -15 degrees is 345
        Color.colorToHSV(Colors.getAnalogousColors(Color.rgb(255, 0, 0))[2], hsv);
        // The 1 degree tolerance absorbs rounding from the round trip through RGB.
        assertEquals(345f, hsv[0], 1f);
        // Dark indigo is paired with white text and light beige with black text.
        assertEquals(Color.WHITE, Colors.INDIGO.contrastingBlackOrWhite);
        assertEquals(Color.BLACK, Colors.BEIGE.contrastingBlackOrWhite);
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-port-xhdpi")
    public void devicesAndScreenInfoMeasureTheScreen() {
        // The xhdpi qualifier gives a density of 2. So 3 dip is 6 px, 5 px is 2.5 dip (which the
        // test expects to come back as 3), and a 360 dp width is 720 px.
        assertEquals(6, Devices.convertDipsToPixels(context, 3));
        assertEquals(3, Devices.convertPixelsToDips(context, 5));
        final ScreenInfo screen = ScreenInfo.create(context);
        assertEquals(720, screen.widthPixels);
        assertEquals(360, screen.widthDips);
        // The free height is the 640 dp screen height minus the status bar.
        assertEquals(640 - screen.statusBarHeightDips, screen.heightFreeDips);
        // getFontInfo takes a percentage of the free height: 50 gives half of it, using integer
        // division. 101 is outside the accepted range and throws.
        assertEquals((640 - screen.statusBarHeightDips) / 2, screen.getFontInfo(50).sizeDips);
        assertThrows(IllegalArgumentException.class, () -> screen.getFontInfo(101));
        assertTrue(Devices.isPortrait(context));
        assertEquals(Devices.PHONE_PORTRAIT, Devices.getDeviceTypeAndOrientation(context));
    }

    @Test
    public void networkChangeReceiverReportsConnectionChangesAndSpeed() {
        final List<String> events = new ArrayList<>();
        final NetworkChangeReceiver receiver = new NetworkChangeReceiver() {
            @Override public void onConnectionCreated(NetworkInfo info, boolean fast) { events.add("up " + fast); }
            @Override public void onConnectionLost() { events.add("down"); }
        };
        final ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        final Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        receiver.onReceive(context, change);
        receiver.onReceive(context, change);
        shadowOf(cm).setActiveNetworkInfo(null);
        receiver.onReceive(context, change);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE, true, NetworkInfo.State.CONNECTED));
        receiver.onReceive(context, change);
        assertEquals(List.of("up true", "down", "up false"), events);
    }

    @Test
    public void viewsSwapAndFind() {
        final FrameLayout parent = new FrameLayout(context);
        final FrameLayout inner = new FrameLayout(context);
        final TextView a = new TextView(context), x = new TextView(context), b = new TextView(context);
        parent.addView(a);
        parent.addView(x);
        parent.addView(b);
        parent.addView(inner);
        // swapViews exchanges the two views' positions in their shared parent. Swapping a (index
        // 0) and b (index 2) gives b, x, a; then swapping x (1) and a (2) gives b, a, x.
        Views.swapViews(a, b);
        assertEquals(List.of(b, x, a), List.of(parent.getChildAt(0), parent.getChildAt(1), parent.getChildAt(2)));
        Views.swapViews(x, a);
        assertEquals(List.of(b, a, x), List.of(parent.getChildAt(0), parent.getChildAt(1), parent.getChildAt(2)));

        final View deep = new View(context);
        deep.setId(42);
        deep.setTag("deep");
        // deep sits inside inner, not directly in parent, so the lookups below must search nested
        // groups.
        inner.addView(deep);
        assertSame(deep, Views.findViewById(parent, 42));
        assertSame(deep, Views.findViewByTag(parent, "deep"));
        // The match is inner even though parent is itself a FrameLayout, so the search starts at
        // the children, not at the root.
        assertSame(inner, Views.findViewByClass(parent, FrameLayout.class));
        Views.enableViews(false, parent);
        // Disabling parent is expected to reach deep, two levels down.
        assertFalse(deep.isEnabled());
    }

    @Test
    public void objectsCompareDeeply() {
        assertTrue(Objects.deepEquals(new Object[]{new int[]{1, 2}, "a"}, new Object[]{new int[]{1, 2}, "a"}));
        // Equal values in an int[] and a long[] still count as unequal because the array types
        // differ.
        assertFalse(Objects.deepEquals(new int[]{1}, new long[]{1}));
        assertTrue(Objects.equals(null, null));
        // The expected value follows the 31-based scheme: result starts at 1 and each element
        // applies result = 31 * result + h, with null counting as 0. For ("a", null) that gives 31
        // * (31 + "a".hashCode()).
        assertEquals(31 * (31 + "a".hashCode()), Objects.hash("a", null));
    }

    @Test
    public void workersRunInTheBackgroundAndReportOnTheLooper() throws Exception {
        final List<Object> done = new ArrayList<>();
        final Thread main = Thread.currentThread();
        // onRun returns true only when it runs on a thread other than the test thread.
        new Worker(Thread.NORM_PRIORITY) {
            @Override public Object onRun() { return Thread.currentThread() != main; }
            @Override public void onComplete(Object data) { done.add(data); }
        }.start();
        new Worker(Thread.NORM_PRIORITY) {
            @Override public Object onRun() { return "cancelled"; }
            @Override public void onComplete(Object data) { done.add(data); }
        }.cancel().start();
        // Polls up to 500 times, 10 ms apart, for the first result, draining the looper on each
        // round because onComplete is delivered there.
        for (int i = 0; i < 500 && done.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // An extra pause and idle give the cancelled worker time to report, so its absence is
        // checked after a delay.
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(true), done);

        final AsyncWorker async = new AsyncWorker(context, "extra") {
            @Override public void run() { done.add(extra); }
        };
        async.post();
        shadowOf(Looper.getMainLooper()).idle();
        // The delayed post is dropped by destroy. Two seconds of looper time pass, and "extra"
        // still appears only once, from the earlier post.
        async.postDelayed(1000);
        async.destroy();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertEquals(List.of(true, "extra"), done);
    }

    interface Ping extends EventListener { }

    /**
     * All instances are equal and share one hash code. So a second SavedPing counts as a
     * duplicate, and a deserialized copy equals any other instance.
     */
    static class SavedPing implements Ping, Serializable {
        @Override public boolean equals(Object o) { return o instanceof SavedPing; }
        @Override public int hashCode() { return 1; }
    }

    @Test
    public void eventListenerListsKeepEachListenerOnceAndSurviveSerialization() throws Exception {
        final EventListenerList list = new EventListenerList();
        final EventListenerListNew other = new EventListenerListNew();
        final Ping unsaved = new Ping() { };
        // The array holds two equal SavedPings and one anonymous Ping, so each list keeps two
        // listeners.
        for (Ping ping : new Ping[]{new SavedPing(), unsaved, new SavedPing()}) {
            list.add(Ping.class, ping);
            other.add(Ping.class, ping);
        }
        assertEquals(2, list.getListenerCount(Ping.class));
        assertEquals(2, other.getListenerCount(Ping.class));

        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Both lists go into one stream. The write must not fail even though the anonymous Ping is
        // not Serializable.
        new ObjectOutputStream(bytes).writeObject(new Object[]{list, other});
        final Object[] back = (Object[]) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        // only the serializable listener travels
        assertEquals(List.of(new SavedPing()), ((EventListenerList) back[0]).getListeners(Ping.class));
        assertEquals(List.of(new SavedPing()), ((EventListenerListNew) back[1]).getListeners(Ping.class));

        // the listeners can be walked while one is added
        final Ping added = new Ping() { };
        for (Ping ping : list.getListeners(Ping.class)) {
            list.add(Ping.class, added);
        }
        // The loop offered added twice, but one remove clears it because each listener is kept
        // once. Removal goes by equals, so a new SavedPing removes the stored one and the list is
        // left empty for Ping.
        list.remove(Ping.class, added);
        list.remove(Ping.class, unsaved);
        list.remove(Ping.class, new SavedPing());
        assertFalse(list.has(Ping.class));
    }

    @Test
    public void logsWriteOnlyForADebuggableApp() throws Exception {
        Logs.setLogTag(context, "Radio");
        Logs.e("hidden");
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
                .applicationInfo.flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        Logs.setLogTag(context, null);
        Logs.w("shown", 1);
        final List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Radio")) {
            messages.add(item.msg);
        }
        assertEquals(List.of("shown, 1"), messages);
    }
}
