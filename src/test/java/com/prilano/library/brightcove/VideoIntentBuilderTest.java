/*
 * Checks that VideoIntentBuilder turns its chained settings into extras on an Intent aimed at the
 * given activity class. It also checks that build throws IllegalArgumentException when there is no
 * layout id or no usable video.
 */
package com.prilano.library.brightcove;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.brightcove.player.media.DeliveryType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VideoIntentBuilderTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void buildsTheIntentForThePlayer() {
        // Both a Brightcove id and a URL are set, and the test reads the extras written for each.
        final Intent intent = new VideoIntentBuilder(context, Activity.class, 7)
                .brightcoveId(123L, "token", "ftp")
                .brightcoveUrl("http://127.0.0.1:9/ad.mp4", null)
                .hasControls(false)
                .ads(true, "cms", "zone", "a=1", "b=2")
                .build();
        assertEquals(Activity.class.getName(), intent.getComponent().getClassName());
        assertEquals(7, intent.getIntExtra("layoutIdKey", 0));
        assertEquals(123L, intent.getLongExtra("brightcoveIdKey", 0));
        // The delivery passed in as ftp comes out as http_ios, so the builder does not store this
        // argument as given.
        assertEquals("http_ios", intent.getStringExtra("brightcoveIdMediaDeliveryKey"));
        // A null delivery type for the URL is stored as MP4.
        assertEquals("MP4", intent.getStringExtra("brightcoveUrlDeliveryTypeKey"));
        assertEquals("http://127.0.0.1:9/ad.mp4", intent.getStringExtra("brightcoveUrlKey"));
        // The default here is true, so reading false proves hasControls(false) wrote the extra.
        assertFalse(intent.getBooleanExtra("hasControlsKey", true));
        assertEquals("zone", intent.getStringExtra("adzoneKey"));
        // The trailing arguments to ads arrive as a string array, in their original order.
        assertArrayEquals(new String[]{"a=1", "b=2"}, intent.getStringArrayExtra("adExtrasKey"));
    }

    @Test
    public void needsALayoutAndAVideo() {
        // Layout id 0 is rejected even when the video is valid.
        assertThrows(IllegalArgumentException.class, () -> new VideoIntentBuilder(context, Activity.class, 0)
                .brightcoveUrl("http://127.0.0.1:9/a.mp4", DeliveryType.HLS).build());
        // An empty token is rejected.
        assertThrows(IllegalArgumentException.class, () -> new VideoIntentBuilder(context, Activity.class, 7)
                .brightcoveId(123L, "", "http").build());
        // An explicit delivery type is stored by name.
        assertEquals("HLS", new VideoIntentBuilder(context, Activity.class, 7)
                .brightcoveUrl("http://127.0.0.1:9/a.m3u8", DeliveryType.HLS).build()
                .getStringExtra("brightcoveUrlDeliveryTypeKey"));
    }
}
