/*
 * Serves two fixed bodies from a LocalRadio server and checks NetworkManager's JSON, XML and
 * file-caching paths against them. JSON goes through SongParser and XML through an inline
 * AbstractXmlParser. The cached file is parsed back with FileUtils to show that it holds the
 * served JSON. The last steps check that fetches that fail leave no file in the app's files
 * directory.
 */
package com.prilano.radio.android.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import com.prilano.radio.android.LocalRadio;
import com.prilano.radio.android.model.Song;
import com.prilano.radio.android.parsers.AbstractXmlParser;
import com.prilano.radio.android.parsers.SongParser;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xmlpull.v1.XmlPullParser;

@RunWith(RobolectricTestRunner.class)
public class NetworkManagerTest {

    @Test
    public void jsonXmlAndCachedFileFromServer() throws Exception {
        LocalRadio.resetContainer();
        Context context = RuntimeEnvironment.getApplication();
        // serve takes path and body pairs and returns the base URL; the JSON has no
        // high_res_art_url, which the null check below relies on.
        String base = LocalRadio.serve("/song.json", "{\"started_at\": \"10:00\", \"art_url\": \"a.png\",\n"
                        + "\"song_title\": \"Blue\", \"artist\": \"Band\", \"album\": \"One\"}",
                "/feed.xml", "<feed><title>News</title></feed>");
        NetworkManager networkManager = new NetworkManager(context);

        Song song = networkManager.sendJsonRequest(base + "/song.json", new SongParser());
        assertEquals("Blue", song.getSongTitle());
        // An absent high-res field must come back as null rather than as some default.
        assertEquals(null, song.getHiResArtUrl());

        String title = networkManager.sendXmlRequest(base + "/feed.xml", new AbstractXmlParser<String>() {
            @Override
            public String parse(XmlPullParser parser) {
                try {
                    // The first nextTag lands on feed, the second on title, and nextText returns
                    // its text; any parse failure yields null, which then fails the assertion.
                    parser.nextTag();
                    parser.nextTag();
                    return parser.nextText();
                } catch (Exception e) {
                    return null;
                }
            }
        });
        assertEquals("News", title);

        // The file is expected under the app's files directory with the given name, which is where
        // the read below looks.
        networkManager.cacheFile(base + "/song.json", "cached.json");
        File cached = new File(context.getFilesDir(), "cached.json");
        assertEquals("Blue", new FileUtils().parseJSONFile(cached.getAbsolutePath(), new SongParser()).getSongTitle());

        // an unreachable host is only logged and leaves no file behind
        networkManager.cacheFile("http://settings.example/json/none.json", "none.json");
        assertFalse(new File(context.getFilesDir(), "none.json").exists());
        // so does a page the server does not have: its error page is no file
        networkManager.cacheFile(base + "/missing.json", "missing.json");
        assertFalse(new File(context.getFilesDir(), "missing.json").exists());
    }
}
