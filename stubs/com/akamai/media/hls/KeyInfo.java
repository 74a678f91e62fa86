package com.akamai.media.hls;

/**
 * Stand-in for the Akamai SDK's KeyInfo, which can't be had here: the AES-128 key of an
 * #EXT-X-KEY entry and its IV, null when the entry names none.
 */
public class KeyInfo {
	private final byte[] mKeyData;
	private final byte[] mIV;

	public KeyInfo(byte[] keyData, byte[] iv) {
		mKeyData = keyData;
		mIV = iv;
	}

	public byte[] getKeyData() {
		return mKeyData;
	}

	public byte[] getIV() {
		return mIV;
	}
}
