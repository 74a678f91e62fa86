package com.akamai.media.decoder;

import android.media.MediaFormat;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Akamai SDK's MPEG-TS extractor, which can't be had here. It does the least a
 * demuxer must for the video worker: each H.264 PES packet (stream id 0xE0-0xEF) of a segment is
 * one sample with its PTS, and the track is described from the first SPS found (through
 * NALSPSParser). Audio and the PAT/PMT tables are not read.
 */
public class TSExtractor {
	/** The track selectTrack describes: the video one. */
	public static final int TRACK_TYPE_VIDEO = 1;

	private static final int PACKET_SIZE = 188;

	private final List<byte[]> _samples = new ArrayList<>();
	private final List<Long> _samplePts = new ArrayList<>();
	private int _sampleIndex = -1;
	private long _basePts = -1;

	/** Takes a segment's packets; the first sample is reached by selectTrack or advance. */
	public void setDataSource(byte[] data) {
		_samples.clear();
		_samplePts.clear();
		_sampleIndex = -1;
		int videoPid = -1;
		ByteArrayOutputStream sample = null;
		for (int p = 0; p + PACKET_SIZE <= data.length; p += PACKET_SIZE) {
			int pid = ((data[p + 1] & 0x1f) << 8) | (data[p + 2] & 0xff);
			boolean unitStart = (data[p + 1] & 0x40) != 0;
			int adaptation = (data[p + 3] >> 4) & 3;
			int i = p + 4 + (((adaptation & 2) != 0) ? 1 + (data[p + 4] & 0xff) : 0);
			if (data[p] != 0x47 || (adaptation & 1) == 0 || i > p + PACKET_SIZE) {
				continue;
			}
			if (unitStart && data[i] == 0 && data[i + 1] == 0 && data[i + 2] == 1 && (data[i + 3] & 0xf0) == 0xe0) {
				videoPid = pid;
				addSample(sample);
				sample = new ByteArrayOutputStream();
				long pts = ((data[i + 7] & 0x80) == 0) ? 0 : ((long) (data[i + 9] & 0x0e) << 29) | ((data[i + 10] & 0xff) << 22)
						| ((data[i + 11] & 0xfe) << 14) | ((data[i + 12] & 0xff) << 7) | ((data[i + 13] & 0xff) >> 1);
				_samplePts.add(pts);
				if (_basePts < 0) {
					_basePts = pts;
				}
				i += 9 + (data[i + 8] & 0xff);
			} else if (pid != videoPid || sample == null) {
				continue;
			}
			sample.write(data, i, p + PACKET_SIZE - i);
		}
		addSample(sample);
	}

	private void addSample(ByteArrayOutputStream sample) {
		if (sample != null) {
			_samples.add(sample.toByteArray());
		}
	}

	/** Selects the track of this type and goes to its first sample; null when the segment has none. */
	public MediaFormat selectTrack(int trackType) {
		if (trackType != TRACK_TYPE_VIDEO || _samples.isEmpty()) {
			return null;
		}
		_sampleIndex = 0;
		NALSPSParser sps = new NALSPSParser();
		for (byte[] sample : _samples) {
			byte[] nal = findSps(sample);
			if (nal != null) {
				sps.parse(nal, nal.length);
				break;
			}
		}
		return MediaFormat.createVideoFormat("video/avc", sps.getWidth(), sps.getHeight());
	}

	/** The SPS NAL unit in the sample behind a 4-byte start code, as NALSPSParser takes it; null if none. */
	private static byte[] findSps(byte[] sample) {
		for (int i = 0; i + 3 < sample.length; i++) {
			if (sample[i] == 0 && sample[i + 1] == 0 && sample[i + 2] == 1 && (sample[i + 3] & 0x1f) == 7) {
				int end = i + 3;
				while (end + 2 < sample.length && !(sample[end] == 0 && sample[end + 1] == 0 && sample[end + 2] == 1)) {
					end++;
				}
				if (end + 2 >= sample.length) {
					end = sample.length;
				}
				byte[] nal = new byte[4 + end - (i + 3)];
				nal[3] = 1;
				System.arraycopy(sample, i + 3, nal, 4, end - (i + 3));
				return nal;
			}
		}
		return null;
	}

	public boolean advance() {
		if (_sampleIndex < _samples.size()) {
			_sampleIndex++;
		}
		return _sampleIndex < _samples.size();
	}

	/** Copies the current sample into buffer at offset; its size, or -1 past the last sample. */
	public int readSampleData(ByteBuffer buffer, int offset) {
		if (_sampleIndex < 0 || _sampleIndex >= _samples.size()) {
			return -1;
		}
		byte[] sample = _samples.get(_sampleIndex);
		buffer.position(offset);
		buffer.put(sample);
		buffer.flip();
		buffer.position(offset);
		return sample.length;
	}

	/** The current sample's time in µs since the first sample after a reset, -1 past the last sample. */
	public long getSampleTime() {
		if (_sampleIndex < 0 || _sampleIndex >= _samples.size()) {
			return -1;
		}
		return (_samplePts.get(_sampleIndex) - _basePts) * 100 / 9;
	}

	/** The PTS of the first sample after a reset, in ms. */
	public long getBaseSampleTime() {
		return Math.max(0, _basePts) / 90;
	}

	public void reset() {
		_samples.clear();
		_samplePts.clear();
		_sampleIndex = -1;
		_basePts = -1;
	}
}
