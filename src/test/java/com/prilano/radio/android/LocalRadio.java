package com.prilano.radio.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prilano.radio.android.mediaplayer.MediaPlayerService;
import com.prilano.radio.android.ui.activities.StationActivity;
import com.prilano.radio.android.utils.Container;
import com.prilano.radio.android.utils.ImageDownloader;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * What the app's tests share. An instance serves src/test/resources/radio on 127.0.0.1 as StartApp
 * -Dserve does ("${base}" in its .json files becomes the server's address), puts its settings and
 * stations where the app keeps its local copies, and gives the app's singletons a fresh start for
 * the test. {@link #bodies} replaces or adds a path's body.
 */
public class LocalRadio {

    public final Map<String, byte[]> bodies = new ConcurrentHashMap<String, byte[]>();
    public final String base;
    private final HttpServer server;

    public LocalRadio() throws Exception {
        final File dir = new File("src/test/resources/radio");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            File file = new File(dir, path);
            byte[] body = bodies.containsKey(path) ? bodies.get(path) : file.isFile() ? Files.readAllBytes(file.toPath()) : null;
            if (body != null && path.endsWith(".json")) {
                body = new String(body, "UTF-8").replace("${base}", base).getBytes("UTF-8");
            }
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            try {
                if (body != null) {
                    exchange.getResponseBody().write(body);
                }
            } catch (java.io.IOException stoppedReading) {
                // a player stopped before the end of the stream
            }
            exchange.close();
        });
        server.start();
        Application app = RuntimeEnvironment.getApplication();
        for (String name : new String[] {Constants.APP_SETTINGS_FILE_NAME, Constants.STATIONS_FILE_NAME}) {
            Files.write(new File(app.getFilesDir(), name).toPath(),
                    new String(Files.readAllBytes(new File(dir, name).toPath()), "UTF-8").replace("${base}", base).getBytes("UTF-8"));
        }
        resetContainer();
    }

    /**
     * The app's Container and image downloader outlive a test in Robolectric's class loader (a task
     * whose end a test's looper never ran stays running): start them afresh.
     */
    public static void resetContainer() throws Exception {
        Field instance = Container.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        for (String name : new String[] {"fileUtils", "downloader"}) {
            Field field = ImageDownloader.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(ImageDownloader.getCommonImageDownloader(), name.equals("downloader") ? null : new com.prilano.radio.android.utils.FileUtils());
        }
    }

    /** Serves each path's body on 127.0.0.1; returns the server's base URL. */
    public static String serve(String... pathsAndBodies) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        for (int i = 0; i < pathsAndBodies.length; i += 2) {
            final byte[] body = pathsAndBodies[i + 1].getBytes("UTF-8");
            server.createContext(pathsAndBodies[i], exchange -> {
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            });
        }
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Creates the player service and lets views bind it, as Android does (see StartApp). */
    public static MediaPlayerService bindPlayerService() {
        Application app = RuntimeEnvironment.getApplication();
        MediaPlayerService service = Robolectric.buildService(MediaPlayerService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MediaPlayerService.class), service.onBind(new Intent()));
        return service;
    }

    /** Opens a station's screen as IntentHelper.startStationActivity does. */
    public static StationActivity openStation(String stationCode) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StationActivity.class);
        intent.putExtra(Constants.STATION_CODE_EXTRA_KEY, stationCode);
        return Robolectric.buildActivity(StationActivity.class, intent).setup().get();
    }

    /** Runs the main looper (and the frames it draws) until the condition holds; fails after 10 s. */
    public static void until(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    public static List<String> texts(View view, List<String> texts) {
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                texts.add(((TextView) view).getText().toString());
            }
            for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
        return texts;
    }

    public static List<String> texts(View view) {
        return texts(view, new ArrayList<String>());
    }

    public static void screenshot(View view, String name) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File("target/screens/test-" + name + ".png");
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }
}
