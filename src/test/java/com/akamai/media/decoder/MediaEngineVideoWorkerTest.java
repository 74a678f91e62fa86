/*
 * Builds MPEG transport-stream segments of small video frames in memory, queues them on a
 * MediaEngineVideoWorker and pumps its doWork loop. It records the engine's buffering,
 * video-property and finish callbacks. One test checks the event order and the final master clock
 * across two segments; the other checks that empty samples do not stall decoding.
 */
package com.akamai.media.decoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** MediaCodec is Robolectric's stand-in codec, which hands each input buffer back as output. */
@RunWith(RobolectricTestRunner.class)
public class MediaEngineVideoWorkerTest {

	private final List<String> events = new ArrayList<>();

	private final MediaEngine engine = new MediaEngine() {
		@Override
		public void onStartBuffering() {
			events.add("buffering");
		}

		@Override
		public void onEndBuffering() {
			events.add("buffered");
		}

		@Override
		public void onVideoPropertiesChange(int width, int height, int frameRate, int bitrateIndex) {
			events.add(width + "x" + height + " #" + bitrateIndex);
		}

		@Override
		public void onPlaybackFinished() {
			events.add("finished");
		}
	};

	/** Appends one video PES (stream 0xE0, PTS in 90 kHz) as 188-byte TS packets on PID 0x100. */
	private static void pes(ByteArrayOutputStream ts, long pts, byte[] payload) {
		byte[] pes = new byte[14 + payload.length];
		pes[2] = 1;
		pes[3] = (byte) 0xe0;
		pes[6] = (byte) 0x80;
		pes[7] = (byte) 0x80;
		pes[8] = 5;
		// Bytes 9 to 13 hold the 33-bit PTS split around marker bits, as the MPEG PES header lays
		// it out.
		pes[9] = (byte) (0x21 | ((pts >> 29) & 0x0e));
		pes[10] = (byte) (pts >> 22);
		pes[11] = (byte) ((pts >> 14) | 1);
		pes[12] = (byte) (pts >> 7);
		pes[13] = (byte) ((pts << 1) | 1);
		System.arraycopy(payload, 0, pes, 14, payload.length);
		for (int offset = 0; offset < pes.length; offset += 184) {
			int n = Math.min(184, pes.length - offset);
			byte[] packet = new byte[188];
			packet[0] = 0x47;
			// Only the first packet of a PES sets the payload-start flag.
			packet[1] = (byte) (offset == 0 ? 0x41 : 0x01);
			packet[3] = (byte) (n == 184 ? 0x10 : 0x30);
			int start = 188 - n;
			// A short last chunk is right-aligned behind an adaptation field padded with 0xff. For
			// example, a 300-byte frame makes a 314-byte PES, sent as 184 bytes and then 130 bytes
			// starting at offset 58, behind a field of length 53.
			if (n < 184) {
				packet[4] = (byte) (183 - n);
				for (int i = 6; i < start; i++) {
					packet[i] = (byte) 0xff;
				}
			}
			System.arraycopy(pes, offset, packet, start, n);
			ts.write(packet, 0, 188);
		}
	}

	/** A segment of frames 40 ms apart from the first index on; the first frame carries a 320x240 SPS. */
	private static byte[] segment(int first, int count, int emptySamples) {
		ByteArrayOutputStream ts = new ByteArrayOutputStream();
		for (int k = first; k < first + count; k++) {
			byte[] frame = new byte[300];
			frame[3] = 1;
			frame[4] = 0x41;
			if (k == 0) {
				byte[] sps = new NALSPSParserTest.Sps(66, 30).ue(0).ue(0).ue(0).ue(2).ue(1).u(1, 0).ue(19).ue(14).u(1, 1).bytes();
				System.arraycopy(sps, 0, frame, 0, sps.length);
				frame[sps.length + 3] = 1;
				frame[sps.length + 4] = 0x65;
			}
			// PTS is counted in 90 kHz ticks: 900000 is 10 s, and each step of 3600 is 40 ms.
			pes(ts, 900000 + k * 3600, frame);
			// Empty PES samples carrying the first frame's PTS follow only the segment's first
			// frame.
			for (int e = 0; k == first && e < emptySamples; e++) {
				pes(ts, 900000 + k * 3600, new byte[0]);
			}
		}
		return ts.toByteArray();
	}

	private void play(MediaEngineVideoWorker worker) throws Exception {
		// Caps the pumping at 500 calls, so a stalled worker fails the asserts instead of hanging
		// the test.
		for (int i = 0; i < 500 && !events.contains("finished"); i++) {
			worker.doWork(MediaEngine.MEDIA_STATE_PLAYING);
		}
	}

	@Test
	public void decodesSegmentsInTurnAndFinishesAfterTheLast() throws Exception {
		MediaEngineVideoWorker worker = new MediaEngineVideoWorker(engine, true, null);
		worker.doWork(MediaEngine.MEDIA_STATE_PLAYING);
		assertTrue(worker.isRebuffering());

		worker.getBufferManager().enqueueBuffer(new MediaBuffer("seg0.ts", segment(0, 4, 0), 2, false, false, false));
		// The final true marks this buffer, unlike the first, as the one after which playback
		// finishes.
		worker.getBufferManager().enqueueBuffer(new MediaBuffer("seg1.ts", segment(4, 4, 0), 2, false, false, true));
		play(worker);
		assertEquals(Arrays.asList("buffering", "buffered", "320x240 #2", "320x240 #2", "320x240 #2", "finished"), events);
		// the eighth frame, 7 x 40 ms after the first, on the slaves' clock: from the 10 s base
		assertEquals(10280, engine.masterSampleTime);
		assertTrue(engine.masterSampleTimestamp > 0);
	}

	@Test
	public void emptySamplesDoNotUseUpTheCodecsInputBuffers() throws Exception {
		// Robolectric's codec has 10 input buffers: 12 empty samples come before the second frame.
		MediaEngineVideoWorker worker = new MediaEngineVideoWorker(engine, true, null);
		worker.getBufferManager().enqueueBuffer(new MediaBuffer("seg0.ts", segment(0, 3, 12), 0, false, false, true));
		play(worker);
		assertEquals("finished", events.get(events.size() - 1));
		// 10080 is 10 s plus two 40 ms steps, which is the third frame, so that frame was decoded
		// despite the 12 empty samples ahead of it.
		assertEquals(10080, engine.masterSampleTime);
	}
}
