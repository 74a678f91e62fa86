/*
 * Drives the whole app under Robolectric from system properties. The steps are optional serving,
 * location, screen size and network state, then the splash activity, then each scripted step.
 * After every action, follow() advances the main looper in time slices and looks for an activity
 * start, searching from the top of the stack down. It builds the started activity and pushes it,
 * or hands back a result when the activity finished at once after being started for one. Otherwise
 * it prints the top screen. The stack, the screen counter and the saved network info are the state
 * that start, take, follow and print share.
 */
package com.prilano.radio.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.prilano.radio.android.ui.activities.SplashActivity;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app under Robolectric as Android would: the Application, then the launcher activity,
 * its background work and loopers, following each activity it starts. Prints every screen reached
 * (activity, visible texts, any dialog, the player's notification, a web page's URL) and writes a
 * screenshot of it under target/screens/.
 * Steps to take after the start, separated by ';' in -Dsteps: a visible text or "id:name" to tap,
 * "type:text" to search, "back", "wait:seconds", "net:off" / "net:on" (the connection goes or
 * comes), "call:ringing" / "call:idle" (a call starts or ends), "notify:title" (taps that action
 * of the notification). -Doffline=true starts with no network. With -Dserve=dir, the files of dir
 * are served on 127.0.0.1 (on -Dport, else a free port; "${base}" in its .json files becomes the
 * server's address), and dir's app_settings.json is put where the app keeps its local copy of the
 * settings, so the app fetches its stations from there.
 * With -Dlocation=latitude,longitude the device has that last known position (stations near me).
 * -Dqualifiers sets the screen (e.g. w360dp-h640dp; Robolectric's default is w320dp-h470dp).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    /**
     * Activities in the order they were opened; top() is always the last one, and finishing
     * entries are pruned as screens change.
     */
    private final List<Activity> stack = new ArrayList<Activity>();
    /**
     * Incremented on each print and used as the two-digit screenshot prefix, so the third screen
     * printed becomes "03-" followed by the activity's simple name.
     */
    private int screen;
    /**
     * The network info Robolectric reported at start, kept so that "net:on" can restore it after
     * "net:off" or -Doffline cleared it.
     */
    private NetworkInfo connected;

    @Test
    public void start() throws Exception {
        // Qualifiers are applied before any activity is built so resources resolve for that screen
        // size.
        if (System.getProperty("qualifiers") != null) {
            RuntimeEnvironment.setQualifiers(System.getProperty("qualifiers"));
        }
        Application app = RuntimeEnvironment.getApplication();
        String serve = System.getProperty("serve");
        if (serve != null) {
            // The server starts before the splash activity, so the settings file is already in the
            // app's files directory when the app reads it.
            serve(new File(serve));
        }
        String location = System.getProperty("location");
        if (location != null) {
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            // The property is split at the comma, so "52.5,13.4" gives latitude 52.5 and longitude
            // 13.4; a malformed value throws here.
            fix.setLatitude(Double.parseDouble(location.split(",")[0]));
            fix.setLongitude(Double.parseDouble(location.split(",")[1]));
            shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        }
        // Android creates the player service for the first view that binds it.
        System.setProperty("robolectric.bindRealServices", "true");
        // Read before network() may clear it; otherwise an offline start would leave nothing to
        // restore.
        connected = ((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // Boolean.getBoolean is true only when the property "offline" equals "true", ignoring
        // case; unset means online.
        network(!Boolean.getBoolean("offline"));
        open(Robolectric.buildActivity(SplashActivity.class).setup().get());
        String steps = System.getProperty("steps", "");
        // With no steps the split yields one empty string, which the trim check skips; "back;
        // wait:2" runs "back" then "wait:2".
        for (String step : steps.split(";")) {
            if (step.trim().length() > 0) {
                System.out.println("== step: " + step.trim());
                take(step.trim());
                // Each step is followed so the work it triggers runs and the resulting screen is
                // printed.
                follow();
            }
        }
    }

    private void serve(final File dir) throws Exception {
        // Port 0 lets the system pick a free port, and the actual one is read back for the base
        // URL.
        final HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("port", 0)), 0);
        final String base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/", exchange -> {
            // Request paths resolve under dir; a missing file answers 404 with length -1, which
            // sends no body.
            File file = new File(dir, exchange.getRequestURI().getPath());
            byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : null;
            // Only files named .json get "${base}" replaced, so URLs inside them point back to
            // this server.
            if (body != null && file.getName().endsWith(".json")) {
                body = new String(body, "UTF-8").replace("${base}", base).getBytes("UTF-8");
            }
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) {
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        server.start();
        System.out.println("== serving " + dir + " on " + base);
        File settings = new File(dir, Constants.APP_SETTINGS_FILE_NAME);
        // Without a settings file in dir, nothing is copied and the app keeps whatever settings it
        // already has.
        if (settings.isFile()) {
            Files.write(new File(RuntimeEnvironment.getApplication().getFilesDir(), Constants.APP_SETTINGS_FILE_NAME).toPath(),
                    new String(Files.readAllBytes(settings.toPath()), "UTF-8").replace("${base}", base).getBytes("UTF-8"));
        }
    }

    private void open(Activity activity) throws Exception {
        stack.add(activity);
        follow();
    }

    /** Runs the loopers and background work, then opens what was started, or shows the top screen. */
    private void follow() throws Exception {
        // Ten seconds means 40 slices of 250 ms of looper time.
        settle(10);
        // Searching from the top down, the first activity with a pending start wins; its screen is
        // printed before leaving it.
        for (int i = stack.size() - 1; i >= 0; i--) {
            Activity from = stack.get(i);
            // Reading the next started intent consumes it, so each start is handled once even
            // though follow() recurses.
            ShadowActivity.IntentForResult next = shadowOf(from).getNextStartedActivityForResult();
            if (next != null) {
                print(from);
                start(from, next);
                return;
            }
        }
        // ArrayList.removeIf tests every element before removing any, so a lone activity stays
        // even when finishing and top() still has a screen.
        stack.removeIf(a -> a.isFinishing() && stack.size() > 1);
        print(top());
    }

    private void start(Activity from, ShadowActivity.IntentForResult next) throws Exception {
        Intent intent = next.intent;
        // An implicit intent names no component; it is only printed and not followed.
        if (intent.getComponent() == null) {
            System.out.println("-> hands over to another app: " + intent + " " + intent.getExtras());
            return;
        }
        // The target class must be an Activity subclass or the cast throws.
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity started = Robolectric.buildActivity(cls, intent).setup().get();
        // An activity started with a non-negative request code that finished during setup returns
        // its result code and intent to the starter. follow() then runs again for whatever the
        // starter does next.
        if (started.isFinishing() && next.requestCode >= 0) {
            System.out.println("== " + cls.getSimpleName() + " returned " + shadowOf(started).getResultCode());
            shadowOf(from).receiveResult(intent, shadowOf(started).getResultCode(), shadowOf(started).getResultIntent());
            follow();
            return;
        }
        // Activities that finished, such as a splash screen, are dropped before the new one is
        // pushed.
        stack.removeIf(Activity::isFinishing);
        open(started);
    }

    private Activity top() {
        return stack.get(stack.size() - 1);
    }

    private void settle(int seconds) throws InterruptedException {
        // Each round advances looper time by 250 ms but sleeps only 25 ms of real time so
        // background threads can progress. "wait:2" thus gives 8 rounds, 2 s of looper time.
        for (int i = 0; i < seconds * 4; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            Thread.sleep(25);
        }
    }

    private void take(String step) throws Exception {
        // A showing dialog takes precedence over the activity's window, so taps and searches land
        // in the dialog.
        View root = top().getWindow().getDecorView();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            root = dialog.getWindow().getDecorView();
        }
        if (step.equals("back")) {
            top().onBackPressed();
        } else if (step.startsWith("wait:")) {
            settle(Integer.parseInt(step.substring(5)));
        } else if (step.startsWith("net:")) {
            network(step.equals("net:on"));
        } else if (step.startsWith("call:")) {
            // "call:ringing" sends the state "RINGING" and "call:idle" sends "IDLE", matching
            // TelephonyManager's state values.
            top().sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, step.substring(5).toUpperCase()));
        } else if (step.startsWith("notify:")) {
            // Every action whose title equals the text after "notify:" has its pending intent
            // sent.
            for (Notification.Action action : notification().actions) {
                if (action.title.toString().equals(step.substring(7))) {
                    action.actionIntent.send();
                }
            }
        } else if (step.startsWith("type:")) {
            // The first visible editable text field gets the query; text is null here because the
            // editable branch never reads it.
            TextView field = (TextView) find(root, null, true);
            field.setText(step.substring(5));
            // Simulates the search key so the app handles the query as if the keyboard submitted
            // it.
            field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        } else {
            // "id:" names are looked up as id resources of the app's package; anything else must
            // match a visible text exactly.
            View view = step.startsWith("id:")
                    ? root.findViewById(top().getResources().getIdentifier(step.substring(3), "id", top().getPackageName()))
                    : find(root, step, false);
            if (view == null) {
                throw new IllegalArgumentException("nothing to tap: " + step);
            }
            click(view);
        }
    }

    /** The connection comes or goes, with Android's sticky connectivity broadcast. */
    private void network(boolean on) {
        Application app = RuntimeEnvironment.getApplication();
        // A null active network is what the app sees as offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(on ? connected : null);
        // Sticky, so receivers registered after this step still get the latest state;
        // EXTRA_NO_CONNECTIVITY is true when the connection goes.
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, !on));
    }

    /** The player's notification, or null. */
    private Notification notification() {
        List<Notification> all = shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // Only the first posted notification is treated as the player's.
        return all.isEmpty() ? null : all.get(0);
    }

    /** A list row is tapped through its list, anything else through its own click. */
    private void click(View view) {
        View child = view;
        // child always holds the direct child of the current parent, so when an AdapterView is
        // reached it is the row containing the view.
        for (View parent = (View) view.getParent(); parent instanceof View; child = parent, parent = parent.getParent() instanceof View ? (View) parent.getParent() : null) {
            // A clickable view inside a row keeps its own click; only non-clickable text is routed
            // as an item click.
            if (parent instanceof AdapterView && !view.isClickable()) {
                AdapterView<?> list = (AdapterView<?>) parent;
                int position = list.getPositionForView(child);
                list.performItemClick(child, position, list.getItemIdAtPosition(position));
                return;
            }
        }
        view.performClick();
    }

    /**
     * A depth-first search that skips invisible subtrees. In editable mode it returns the first
     * text editor; otherwise it returns the first TextView whose text matches exactly.
     */
    private View find(View view, String text, boolean editable) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            if (editable ? tv.onCheckIsTextEditor() : text.equals(tv.getText().toString())) {
                return view;
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text, editable);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void print(Activity activity) throws Exception {
        screen++;
        System.out.println("== screen " + screen + ": " + activity.getClass().getSimpleName());
        View decor = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<String>();
        texts(decor, texts);
        System.out.println("   texts: " + texts);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            List<String> dialogTexts = new ArrayList<String>();
            texts(dialog.getWindow().getDecorView(), dialogTexts);
            System.out.println("   dialog: " + dialogTexts);
        }
        Notification notification = notification();
        if (notification != null) {
            List<String> actions = new ArrayList<String>();
            for (Notification.Action action : notification.actions) {
                actions.add(action.title.toString());
            }
            System.out.println("   notification: " + notification.extras.getCharSequence(Notification.EXTRA_TITLE) + " / "
                    + notification.extras.getCharSequence(Notification.EXTRA_TEXT) + " " + actions);
        }
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        if (dialog != null && dialog.isShowing()) {
            View dialogView = dialog.getWindow().getDecorView();
            // The dialog is drawn centred on the activity: a 280x200 dialog over a 320x470 decor
            // is shifted by 20 and 135.
            canvas.translate((decor.getWidth() - dialogView.getWidth()) / 2f, (decor.getHeight() - dialogView.getHeight()) / 2f);
            dialogView.draw(canvas);
        }
        // The name joins the two-digit counter and the activity's simple name, for example
        // "03-SplashActivity.png".
        File file = new File("target/screens/" + String.format("%02d", screen) + "-" + activity.getClass().getSimpleName() + ".png");
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("   screenshot: " + file);
    }

    /**
     * Collects non-empty visible texts in depth-first order, and for a WebView the last URL it
     * loaded.
     */
    private void texts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof WebView) {
            texts.add("web page " + shadowOf((WebView) view).getLastLoadedUrl());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
