package com.prilano.radio.android.utils;

import static com.prilano.radio.android.LocalRadio.until;

import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.prilano.radio.android.LocalRadio;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J2 and J6: a logo queued while the download task ends is still loaded. */
@RunWith(RobolectricTestRunner.class)
public class ImageDownloaderTest {

    private LocalRadio radio;

    @Before
    public void serve() throws Exception {
        radio = new LocalRadio();
    }

    @After
    public void stop() {
        radio.stop();
    }

    @Test
    public void itemQueuedWhileTheTaskEndsIsLoaded() throws Exception {
        ImageDownloader images = ImageDownloader.getCommonImageDownloader();
        ImageView first = new ImageView(RuntimeEnvironment.getApplication());
        final ImageView second = new ImageView(RuntimeEnvironment.getApplication());
        images.download(radio.base + "/cmpl/icon.png", first, FileUtils.Thumbnail.FULL_DRAWABLE, 0, "CMPL");
        Field downloader = ImageDownloader.class.getDeclaredField("downloader");
        downloader.setAccessible(true);
        // the task's loop has found its queue empty, and its end has not yet reached the main thread
        ((AsyncTask<?, ?, ?>) downloader.get(images)).get();
        images.download(radio.base + "/cnws/icon.png", second, FileUtils.Thumbnail.FULL_DRAWABLE, 0, "CNWS");
        until(() -> second.getDrawable() instanceof BitmapDrawable);
    }
}
