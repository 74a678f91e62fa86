/*
 * Opens station activities against a LocalRadio server and checks what the main fragment shows by
 * gathering every text in the window with LocalRadio.texts. Songs, shows and cover art arrive
 * asynchronously, so each test polls with until, and it advances the main looper with idleFor to
 * reach the 10 s refresh. Native graphics mode and a fixed 360x900 dp screen give decoded bitmaps
 * real pixels and give screenshots a set size. The player service is bound before each test, and
 * the server is stopped after it.
 */
package com.prilano.radio.android.ui.fragments;

import static com.prilano.radio.android.LocalRadio.texts;
import static com.prilano.radio.android.LocalRadio.until;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.prilano.ad.PublisherAdViewContainer;
import com.prilano.radio.android.LocalRadio;
import com.prilano.radio.android.R;
import com.prilano.radio.android.ui.activities.StationActivity;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** J5 and J6: a station's main fragment lists its songs or shows under the now-playing line, from a local server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h900dp")
public class StationMainFragmentTest {

    private LocalRadio radio;

    @Before
    public void serve() throws Exception {
        radio = new LocalRadio();
        LocalRadio.bindPlayerService();
    }

    @After
    public void stop() {
        radio.stop();
    }

    @Test
    public void musicStationListsRecentSongsUnderTheSongPlayingNow() throws Exception {
        StationActivity activity = LocalRadio.openStation("CMPL");
        // The test waits for one of the listed names to appear, so that the list is filled before
        // anything is read.
        until(() -> texts(activity.getWindow().getDecorView()).contains("Pine Road"));
        // The pixel check on the next line tells the downloaded cover from any placeholder; only a
        // decoded bitmap whose corner pixel has that colour passes.
        final ImageView cover = (ImageView) activity.findViewById(R.id.player_frame).findViewById(R.id.song_logo);
        // the cover of the song playing now (art1.png starts with amber)
        until(() -> cover.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) cover.getDrawable()).getBitmap().getPixel(0, 0) == Color.rgb(255, 193, 7));
        // containsAll ignores order and extra texts; the full list goes into the failure message,
        // so a miss shows what was on screen.
        List<String> texts = texts(activity.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Northern Lights", "The Maples", "Last 3 songs played",
                "Harbour Front", "Lake Effect", "Pine Road", "Birchwood")));
        PublisherAdViewContainer banner = (PublisherAdViewContainer) activity.findViewById(R.id.ads_banner);
        // The banner container must hold a PublisherAdView as its first child.
        assertTrue(banner.getChildAt(0) instanceof PublisherAdView);
        LocalRadio.screenshot(activity.getWindow().getDecorView(), "station-main-music");
    }

    @Test
    public void recentSongsFollowTheSongPlayingNowOnceTheListIsBackInTheWindow() throws Exception {
        StationActivity activity = LocalRadio.openStation("CMPL");
        until(() -> texts(activity.getWindow().getDecorView()).contains("Pine Road"));
        // the list leaves the window and comes back, as in a pager
        ViewGroup holder = (ViewGroup) activity.findViewById(R.id.list_holder);
        // Removing and re-adding the same view runs its detach and attach from the window, which
        // the list must survive if it is to keep following the song.
        View songs = holder.getChildAt(0);
        holder.removeView(songs);
        holder.addView(songs);

        String song = "{\"started_at\":\"Mon, 04 May 2015 10:16:00 -0400\",\"art_url\":\"${base}/cmpl/art3.png\","
                + "\"high_res_art_url\":\"${base}/cmpl/art3.png\",\"song_title\":\"Maple Dawn\",\"artist\":\"Birchwood\",\"album\":\"Trails\"}";
        // Both bodies are replaced before the clock moves, so the next refresh finds a new song
        // and a one-entry recent list together.
        radio.bodies.put("/cmpl/now_playing.json", song.getBytes("UTF-8"));
        radio.bodies.put("/cmpl/recently_played.json", ("[" + song + "]").getBytes("UTF-8"));
        // 10 s of looper time brings the next now-playing refresh.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // the list, not only the song playing now
        until(() -> texts(activity.getWindow().getDecorView()).contains("Last 1 songs played"));
    }

    @Test
    public void newsStationListsComingShows() throws Exception {
        // This is a news station, so its main fragment lists coming shows with their times instead
        // of songs.
        StationActivity activity = LocalRadio.openStation("CNWS");
        until(() -> texts(activity.getWindow().getDecorView()).contains("Traffic and Weather"));
        List<String> texts = texts(activity.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Coming up", "Morning News", "6:00 - 9:00", "City Talk", "12:00 - 13:00")));
        LocalRadio.screenshot(activity.getWindow().getDecorView(), "station-main-news");
    }
}
