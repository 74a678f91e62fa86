package com.akamai.media.hls;

/**
 * Stand-in for the Akamai SDK's VariantItem, which can't be had here: one variant of a master
 * playlist (an #EXT-X-STREAM-INF entry) with its BANDWIDTH and CODECS. Variants sort by bitrate.
 */
public class VariantItem implements Comparable<VariantItem> {
	private final int mBitrate;
	private final String mCodecs;

	public VariantItem(int bitrate, String codecs) {
		mBitrate = bitrate;
		mCodecs = codecs;
	}

	public int getBitrate() {
		return mBitrate;
	}

	/** The first codec of CODECS that is not an audio one ("mp4a", "ac-3", "ec-3"), or "" for audio only. */
	public String getVideoCodec() {
		for (String codec : mCodecs.split(",")) {
			codec = codec.trim();
			if (!codec.isEmpty() && !codec.startsWith("mp4a") && !codec.startsWith("ac-3") && !codec.startsWith("ec-3")) {
				return codec;
			}
		}
		return "";
	}

	@Override
	public int compareTo(VariantItem other) {
		return Integer.compare(mBitrate, other.mBitrate);
	}
}
