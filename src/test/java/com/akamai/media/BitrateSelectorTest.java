/*
 * Drives BitrateSelector against an HlsClient stub that records its start and stop calls as
 * strings, over five variants listed out of order. The tests check the starting pick under a cap,
 * manual steps up and down, a chosen bitrate, and automatic switching from measured bandwidth.
 * Each switch is expected as a stop, then a start at the media sequence of the given segment.
 */
package com.akamai.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.akamai.media.hls.HlsClient;
import com.akamai.media.hls.VariantItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BitrateSelectorTest {

	private final List<String> calls = new ArrayList<>();

	/**
	 * The playlist begins at media sequence 40, so its three segments are 40, 41 and 42; the third
	 * is a full URL, yet the tests look it up by its bare name.
	 */
	private final HlsClient client = new HlsClient("#EXTM3U\n#EXT-X-MEDIA-SEQUENCE:40\nseg40.ts\nseg41.ts\nhttp://cdn/live/seg42.ts\n#EXT-X-ENDLIST\n") {
		@Override
		public void stop(boolean finalStop) {
			calls.add("stop " + finalStop);
		}

		@Override
		public void start(int bitrate, int mediaSequence, int startPosition, int endPosition, boolean playPrimary) {
			calls.add("start " + bitrate + " " + mediaSequence + " " + startPosition + " " + endPosition + " " + playPrimary);
		}
	};

	/** As listed in a master playlist: 1.2M first, one audio-only variant. */
	private static VariantItem[] variants() {
		return new VariantItem[] {new VariantItem(1200000, "avc1.4d401f,mp4a.40.2"), new VariantItem(400000, "avc1.42e01e,mp4a.40.2"),
				new VariantItem(64000, "mp4a.40.2"), new VariantItem(800000, "avc1.4d401e,mp4a.40.2"), new VariantItem(2500000, "avc1.640028,mp4a.40.2")};
	}

	private void switchAt(BitrateSelector selector, String segment, String expectedStart) {
		calls.clear();
		selector.doSwitchBitrate(segment);
		// Every switch must stop with finalStop false and then start exactly once. The start
		// arguments are bitrate, media sequence, start, end and primary.
		assertEquals(Arrays.asList("stop false", expectedStart), calls);
	}

	@Test
	public void startsBelowTargetAndSwitchesUpDownAndToAChosenBitrate() {
		BitrateSelector selector = new BitrateSelector(client, variants(), 2000000, 0, 1000000);
		// With policy 0, the start is the highest variant under the last argument, 1M; of 800k,
		// 400k and 64k, that is 800k.
		assertEquals(800000, selector.getStartingBitrate());
		assertEquals(800000, selector.getCurrentBitrate());

		selector.switchBitrateUp();
		assertTrue(selector.isBitrateSwitchNeeded("manual", 0));
		switchAt(selector, "seg41.ts", "start 1200000 41 -1 -1 true");
		assertEquals(1200000, selector.getCurrentBitrate());

		selector.switchBitrateUp(); // 2.5M is over the 2M cap
		assertFalse(selector.isBitrateSwitchNeeded("manual", 0));

		selector.switchBitrateDown();
		assertTrue(selector.isBitrateSwitchNeeded("manual", 0));
		// Stepping down from 1.2M lands on 800k, the next lower variant, and seg42.ts maps to
		// sequence 42.
		switchAt(selector, "seg42.ts", "start 800000 42 -1 -1 true");

		selector.setBitrateToPlay(400000);
		assertTrue(selector.isBitrateSwitchNeeded("manual", 0));
		switchAt(selector, "seg42.ts", "start 400000 42 -1 -1 true");
		assertEquals(400000, selector.getCurrentBitrate());
	}

	@Test
	public void capLowersTheStartAndNoVariantUnderItGivesMinusOne() {
		// Any policy but 0 starts from the first variant as listed (1.2M); the 1M cap lowers it.
		assertEquals(800000, new BitrateSelector(client, variants(), 1000000, 1, 0).getStartingBitrate());
		// Even the audio-only 64k variant is above a 50k cap, so no variant qualifies.
		assertEquals(-1, new BitrateSelector(client, variants(), 50000, 1, 0).getStartingBitrate());
	}

	@Test
	public void automaticSwitchingNeedsTenPercentHeadroomAndStopsAboveAudioOnly() {
		BitrateSelector selector = new BitrateSelector(client, variants(), 2000000, 0, 1000000);
		selector.setManualBitrateSwitching(false);

		assertFalse(selector.isBitrateSwitchNeeded("bandwidth", 1300000)); // 1.2M needs 1.32M
		assertTrue(selector.isBitrateSwitchNeeded("bandwidth", 1400000));
		switchAt(selector, "seg40.ts", "start 1200000 40 -1 -1 true");

		assertTrue(selector.isBitrateSwitchNeeded("bandwidth", 500000));
		// From 1.2M, a 500k reading moves one step, to 800k, rather than straight to 400k.
		switchAt(selector, "seg41.ts", "start 800000 41 -1 -1 true");
		assertTrue(selector.isBitrateSwitchNeeded("bandwidth", 100000));
		switchAt(selector, "seg42.ts", "start 400000 42 -1 -1 true");
		assertFalse(selector.isBitrateSwitchNeeded("bandwidth", 100000)); // below 400k is audio only
	}
}
