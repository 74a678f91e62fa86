package com.akamai.media.hls;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Stand-in for the Akamai SDK's HTTP downloader, which can't be had here: a small working
 * replacement over HttpURLConnection. It loads a whole file (or the byte range asked for), keeps
 * the last HTTP status and the bandwidth of the last download, and can be cancelled from another
 * thread.
 */
public class HttpDownloader {
	private volatile boolean mDownloadCanceled;
	private volatile HttpURLConnection mConnection;
	private volatile int mLastHttpResponseCode;
	private volatile int mBandwidth;
	private volatile boolean mOutOfMemoryRaised;
	private String mCookies;

	/**
	 * Loads the file at url. Returns its bytes, or null when the status is not 2xx, the connection
	 * fails or the download is cancelled.
	 */
	public byte[] loadFile(String url, String rangeHeader, boolean useCaches) {
		HttpURLConnection connection = null;
		try {
			mLastHttpResponseCode = 0;
			connection = (HttpURLConnection) new URL(url).openConnection();
			mConnection = connection;
			connection.setUseCaches(useCaches);
			if (rangeHeader != null) {
				connection.setRequestProperty("Range", rangeHeader);
			}
			if (mCookies != null) {
				connection.setRequestProperty("Cookie", mCookies);
			}
			if (mDownloadCanceled) {
				return null;
			}
			long startTime = System.nanoTime();
			mLastHttpResponseCode = connection.getResponseCode();
			if (mLastHttpResponseCode / 100 != 2) {
				return null;
			}
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			InputStream in = connection.getInputStream();
			byte[] chunk = new byte[16 * 1024];
			for (int read; (read = in.read(chunk)) != -1 && !mDownloadCanceled; ) {
				data.write(chunk, 0, read);
			}
			in.close();
			if (mDownloadCanceled) {
				return null;
			}
			long elapsedNanos = Math.max(1, System.nanoTime() - startTime);
			mBandwidth = (int) Math.min(Integer.MAX_VALUE, data.size() * 8L * 1000000000L / elapsedNanos);
			return data.toByteArray();
		} catch (IOException e) {
			return null;
		} catch (OutOfMemoryError e) {
			mOutOfMemoryRaised = true;
			return null;
		} finally {
			mConnection = null;
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	public void setCookies(String cookies) {
		mCookies = cookies;
	}

	/** Stops the download under way, if any, and every later one until resetCancelDownload. */
	public void cancelDownload() {
		mDownloadCanceled = true;
		HttpURLConnection connection = mConnection;
		if (connection != null) {
			connection.disconnect();
		}
	}

	public void resetCancelDownload() {
		mDownloadCanceled = false;
	}

	public boolean getDownloadCanceled() {
		return mDownloadCanceled;
	}

	public boolean isOutOfMemoryRaised() {
		return mOutOfMemoryRaised;
	}

	public int getLastHttpResponseCode() {
		return mLastHttpResponseCode;
	}

	/** Bits per second of the last completed download. */
	public int getBandwidth() {
		return mBandwidth;
	}
}
