/*
 * Exercises PublisherAdViewContainer on a 411 by 707 dp screen. An ad is created, loaded, paused,
 * resumed and destroyed through chained calls that return the container. Empty unit paths and
 * sizes with a zero or missing dimension are rejected with IllegalArgumentException before any ad
 * exists.
 */
package com.prilano.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import android.content.Context;

import com.google.android.gms.ads.AdSize;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** J14: banner and full-screen ads over the ads stand-in (which serves no ad). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h707dp")
public class PublisherAdViewContainerTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void bannerAndFullScreenAdsLoadPauseResumeAndDestroy() {
        PublisherAdViewContainer banner = new PublisherAdViewContainer(context);
        banner.createAd("/1234/cmpl/mobile", new AdSize(300, 50)).loadAd().pause().resume();
        // A second createAd replaces the first view, so the container still holds exactly one
        // child.
        banner.createAd("/1234/cmpl/mobile", new AdSize(300, 50)).loadAd();
        assertEquals(1, banner.getChildCount());
        assertSame(banner.getPublisherAdView(), banner.getChildAt(0));
        banner.destroy();
        assertEquals(0, banner.getChildCount());
        // After destroy the chained calls still return the container, and there is no view left
        // for them to act on.
        assertNull(banner.loadAd().pause().resume().getPublisherAdView());
        // a smart banner: full width (-1), automatic height (-2)
        assertSame(banner, banner.createAd("/1234/cmpl/mobile", new AdSize(-1, -2)).loadAd());
        // Creating an ad again after destroy adds a fresh child.
        assertEquals(1, banner.getChildCount());

        // The 411 by 707 dp screen set in @Config selects the 360 x 550 full-screen size.
        assertEquals(FullScreenSize.SIZE_360x550, FullScreenSize.get(context));
        PublisherAdViewContainer fullScreen = new PublisherAdViewContainer(context).createAdFullScreen("/1234/cmpl/splash").loadAd();
        assertSame(fullScreen.getPublisherAdView(), fullScreen.getChildAt(0));
    }

    @Test
    public void anAdNeedsAUnitAndASizeThatFits() {
        // Each case must throw: an empty unit path, a zero width, or a size list holding a
        // zero-height size and a null.
        for (Runnable create : new Runnable[] {
                () -> new PublisherAdViewContainer(context).createAd("", new AdSize(300, 50)),
                () -> new PublisherAdViewContainer(context).createAd("/1234/cmpl/mobile", new AdSize(0, 50)),
                () -> new PublisherAdViewContainer(context).createAd("/1234/cmpl/mobile", new AdSize[] {new AdSize(300, 0), null}, null)}) {
            try {
                create.run();
                fail();
            } catch (IllegalArgumentException expected) {
                // the ad is not created
            }
        }
        // No full-screen size is chosen for 300 and 400.
        assertNull(FullScreenSize.get(300, 400));
    }
}
