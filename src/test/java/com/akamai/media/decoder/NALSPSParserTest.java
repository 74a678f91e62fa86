package com.akamai.media.decoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;

import org.junit.Test;

public class NALSPSParserTest {

	/** Writes an SPS NAL unit (start code, header, profile, constraints, level, then the fields). */
	static class Sps {
		private final ByteArrayOutputStream out = new ByteArrayOutputStream();
		private int bits, count;

		Sps(int profile, int level) {
			for (int b : new int[] {0, 0, 0, 1, 0x67, profile, 0, level}) {
				out.write(b);
			}
		}

		Sps u(int n, int value) {
			for (int i = n - 1; i >= 0; i--) {
				bits = (bits << 1) | ((value >> i) & 1);
				if (++count == 8) {
					out.write(bits);
					bits = count = 0;
				}
			}
			return this;
		}

		Sps ue(int value) {
			int n = 32 - Integer.numberOfLeadingZeros(value + 1);
			return u(n - 1, 0).u(n, value + 1);
		}

		Sps se(int value) {
			return ue(value > 0 ? 2 * value - 1 : -2 * value);
		}

		byte[] bytes() {
			u(1, 1);
			while (count != 0) {
				u(1, 0);
			}
			return out.toByteArray();
		}
	}

	private static NALSPSParser parse(byte[] sps) {
		NALSPSParser parser = new NALSPSParser();
		assertTrue(parser.parse(sps, sps.length));
		return parser;
	}

	@Test
	public void readsProfileLevelAndSizeOfABaselineSps() {
		// sps id, log2_max_frame_num-4, poc type 0 and its lsb size, 1 ref frame, no gaps,
		// 40 x 30 macroblocks, frame macroblocks only
		byte[] sps = new Sps(66, 30).ue(0).ue(0).ue(0).ue(2).ue(1).u(1, 0).ue(39).ue(29).u(1, 1).bytes();
		NALSPSParser parser = parse(sps);
		assertEquals(66, parser.getProfileId());
		assertEquals(30, parser.getLevelId());
		assertEquals(640, parser.getWidth());
		assertEquals(480, parser.getHeight());
	}

	@Test
	public void readsPastScalingListsAndPicOrderCycle() {
		// High profile: 4:2:0, 8 bit, scaling matrix with list 0 sent (deltas 8, -2, 4, -18: the
		// last makes the next scale 0 and ends the list), lists 1-7 not sent; poc type 1 with a
		// cycle of two frames; 120 x 68 macroblocks.
		Sps sps = new Sps(100, 40).ue(0).ue(1).ue(0).ue(0).u(1, 0).u(1, 1);
		sps.u(1, 1).se(8).se(-2).se(4).se(-18).u(7, 0);
		sps.ue(0).ue(1).u(1, 0).se(-1).se(0).ue(2).se(1).se(2);
		NALSPSParser parser = parse(sps.ue(4).u(1, 0).ue(119).ue(67).u(1, 1).bytes());
		assertEquals(100, parser.getProfileId());
		assertEquals(40, parser.getLevelId());
		assertEquals(1920, parser.getWidth());
		assertEquals(1088, parser.getHeight());
	}

	@Test
	public void readsHigh444ChromaFieldsAndInterlacedHeight() {
		// High 4:4:4 Predictive: chroma format 3 (with its colour-plane flag), 8 bit, no scaling
		// matrix; poc type 0; 120 x 34 map units of field pairs.
		Sps sps = new Sps(244, 41).ue(0).ue(3).u(1, 0).ue(0).ue(0).u(1, 0).u(1, 0);
		NALSPSParser parser = parse(sps.ue(0).ue(0).ue(0).ue(4).u(1, 0).ue(119).ue(33).u(1, 0).u(1, 1).bytes());
		assertEquals(244, parser.getProfileId());
		assertEquals(1920, parser.getWidth());
		assertEquals(1088, parser.getHeight());
	}
}
