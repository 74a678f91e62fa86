/*
 * Exercises the ImageDownloader from getCommonImageDownloader against a LocalRadio server, reading
 * its private downloader field by reflection to reach the AsyncTask that works through queued
 * downloads. The first test waits for that task's loop to end before queueing another image. The
 * second checks that a later request for a view wins over earlier ones still in flight. The third
 * goes through LoaderHelper and reads the stored thumbnail back. Downloads end on other threads,
 * so each test polls with until.
 */
package com.prilano.radio.android.utils;

import static com.prilano.radio.android.LocalRadio.until;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.prilano.radio.android.LocalRadio;
import com.prilano.radio.android.helpers.LoaderHelper;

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
        // This first download starts the task, so the field read below holds a task object.
        images.download(radio.base + "/cmpl/icon.png", first, FileUtils.Thumbnail.FULL_DRAWABLE, 0, "CMPL");
        Field downloader = ImageDownloader.class.getDeclaredField("downloader");
        downloader.setAccessible(true);
        // the task's loop has found its queue empty, and its end has not yet reached the main thread
        ((AsyncTask<?, ?, ?>) downloader.get(images)).get();
        // This request must either reach the ending task or start a new one; if it were dropped,
        // second would never get a bitmap and until would fail.
        images.download(radio.base + "/cnws/icon.png", second, FileUtils.Thumbnail.FULL_DRAWABLE, 0, "CNWS");
        until(() -> second.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void aViewKeepsItsLastImageWhateverAnOlderDownloadBrings() throws Exception {
        final ImageDownloader images = ImageDownloader.getCommonImageDownloader();
        final ImageView cached = new ImageView(RuntimeEnvironment.getApplication());
        images.download(radio.base + "/cnws/icon.png", cached, FileUtils.Thumbnail.FULL_DRAWABLE, 0, "CNWS");
        until(() -> cached.getDrawable() instanceof BitmapDrawable);

        // two views wait for an image and for a missing one, then are given the cached image
        final ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        final ImageView failing = new ImageView(RuntimeEnvironment.getApplication());
        images.download(radio.base + "/cmpl/icon.png", view, FileUtils.Thumbnail.FULL_DRAWABLE, 0, "CMPL");
        images.download(radio.base + "/cmpl/none.png", failing, FileUtils.Thumbnail.FULL_DRAWABLE, android.R.drawable.ic_delete, "CMPL");
        images.download(radio.base + "/cnws/icon.png", view, FileUtils.Thumbnail.FULL_DRAWABLE, 0, "CNWS");
        images.download(radio.base + "/cnws/icon.png", failing, FileUtils.Thumbnail.FULL_DRAWABLE, 0, "CNWS");
        // The drawables the two views hold right after the later calls are kept, so they can be
        // compared once the older downloads end.
        final Drawable shown = view.getDrawable();
        final Drawable shownToo = failing.getDrawable();
        final Field downloader = ImageDownloader.class.getDeclaredField("downloader");
        downloader.setAccessible(true);
        // Waits until the download task has finished, so the older downloads, the good one and the
        // missing one, have both completed or failed.
        until(() -> {
            try {
                // setAccessible was called above, so IllegalAccessException should not occur; if
                // it does, it is rethrown as an AssertionError to fail the test.
                return ((AsyncTask<?, ?, ?>) downloader.get(images)).getStatus() == AsyncTask.Status.FINISHED;
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        // assertSame checks identity: neither the CMPL icon nor the ic_delete fallback may replace
        // what the later calls set.
        assertSame(shown, view.getDrawable());
        assertSame(shownToo, failing.getDrawable());
    }

    @Test
    public void thumbnailIsReadFromItsOwnFile() throws Exception {
        final ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        // LoaderHelper fetches the 96 px art for station CMPL and must leave a thumbnail that
        // FileUtils can read back.
        LoaderHelper.downloadThumbnailDrawable(radio.base + "/cmpl/art1.png", view, "CMPL", null);
        until(() -> view.getDrawable() instanceof BitmapDrawable);
        // the 96 px art's thumbnail, made to fit 80 px
        final Drawable thumbnail = new FileUtils().getImageThumbnailDrawable(radio.base + "/cmpl/art1.png", "CMPL");
        // A width of at most 80 rules out the full 96 px art having been read in place of the
        // thumbnail.
        assertTrue(((BitmapDrawable) thumbnail).getBitmap().getWidth() <= 80);
    }
}
