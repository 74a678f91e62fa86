/*
 * Runs CurrentSongViewRefreshController against a LocalRadio server whose now_playing.json body
 * the test rewrites through the bodies map. A listener records the song titles it is handed.
 * refreshSong starts the first fetch, and advancing the main looper by 10 s brings each later one.
 * The server is created before each test and stopped after it.
 */
package com.prilano.radio.android.ui.controllers;

import static com.prilano.radio.android.LocalRadio.until;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.prilano.radio.android.LocalRadio;
import com.prilano.radio.android.model.Song;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J6's change detection: the now-playing song is fetched every 10 s, and listeners hear only of new cover art. */
@RunWith(RobolectricTestRunner.class)
public class CurrentSongViewRefreshControllerTest {

    private LocalRadio radio;

    @Before
    public void serve() throws Exception {
        radio = new LocalRadio();
    }

    @After
    public void stop() {
        radio.stop();
    }

    private void nowPlaying(String art, String title) {
        // Replaces the body served at the now-playing path; the artist stays fixed, and only the
        // cover art file and the title vary.
        radio.bodies.put("/cmpl/now_playing.json", ("{\"started_at\":\"\",\"art_url\":\"${base}/cmpl/" + art + "\",\"song_title\":\"" + title
                + "\",\"artist\":\"The Maples\",\"album\":\"\"}").getBytes());
    }

    @Test
    public void listenersHearOnlyOfANewCoverArt() throws Exception {
        final List<String> heard = new ArrayList<String>();
        final CurrentSongViewRefreshController controller = new CurrentSongViewRefreshController("CMPL");
        controller.attachSongRefreshListener((Song song) -> heard.add(song.getSongTitle()));
        controller.refreshSong();
        // The first fetch ends asynchronously, so the test waits for the listener's first call
        // before changing the served song.
        until(() -> heard.size() == 1);

        // The cover stays art1.png and only the title changes, so getSong must pick up the new
        // title while the listener stays silent.
        nowPlaying("art1.png", "Northern Lights (live)");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // The test waits on getSong rather than on the listener, because the listener is expected
        // not to be called for this change.
        until(() -> controller.getSong().getSongTitle().endsWith("(live)"));
        nowPlaying("art2.png", "Harbour Front");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        until(() -> heard.size() == 2);
        // Two entries are expected: the first fetch and the art2.png change; a third entry would
        // mean the title-only change reached the listener.
        assertEquals("[Northern Lights, Harbour Front]", heard.toString());
    }
}
