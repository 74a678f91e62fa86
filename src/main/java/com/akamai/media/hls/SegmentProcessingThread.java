/*
 * Runs a background loop that takes the next media segment from the SegmentsDownloader, downloads
 * it through HttpDownloader with retries, decrypts it with AES-CBC when the segment carries key
 * info, and hands the bytes to the MemoryBufferProcessor. Downloading pauses while the processor's
 * queue is full. The processor's mode decides whether a segment is fetched through a local serving
 * interface or straight from its URL. stopThread sets a volatile flag that the loop checks after
 * each blocking step, and it also cancels any download in progress. Repeated 404 or empty
 * responses can request a primary/backup switch, while an unrecoverable download, decrypt or
 * processing failure ends the thread.
 */
package com.akamai.media.hls;

import com.akamai.utils.LogManager;

import java.net.URLEncoder;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class SegmentProcessingThread extends Thread {
	private static final String TAG = "Android SDK HW - SegmentProcessingThread";

	/**
	 * Attempts per segment before the thread gives up.
	 */
	private final int	 MAX_DOWNLOAD_RETRIES		 = 40;
	/**
	 * Queue depth at which downloading pauses; it drops to 2 once the loader has hit
	 * out-of-memory.
	 */
	private final int	 MAX_SEGMENTS_IN_QUEUE		 = 4;

    // NetSession interface related parameters.
    private String NETSESSION_URL_FORMAT = "http://127.0.0.1:9421/api?function=serveFile&url=%s";

	/**
	 * Cleared after the first failed download in mode 1, after which URLs go direct.
	 */
	private boolean		 mNetsessionInterfaceWorking = true;

	private long		 mNumberOfBytesDownloaded;
	/**
	 * Volatile so a stop requested from another thread is seen by the loop.
	 */
	private volatile boolean	mStop;

	private SegmentsDownloader	mSegmentsDownloader;
	private HttpDownloader		mHttpLoader;

	public SegmentProcessingThread(SegmentsDownloader sDownloader) {
		mSegmentsDownloader = sDownloader;
		mHttpLoader			= new HttpDownloader();
	}

	public void stopThread() {
		mStop = true;

		// Cancellation runs on its own short-lived thread, so stopThread returns without waiting
		// for cancelDownload.
		new Thread(new Runnable() {
			public void run() {
				mHttpLoader.cancelDownload();
			}
		}).start();
	}

	public long getNumberOfBytesDownloaded() {
		return mNumberOfBytesDownloaded;
	}

	public void resetCancelDownload() {
		mHttpLoader.resetCancelDownload();
	}

	@Override
	public void run() {
		super.run();

		LogManager.log(TAG, "Running Segment Processing Thread: " + mStop);

		// Reset on each run, so an earlier fallback to direct URLs does not carry over.
		mNumberOfBytesDownloaded = 0;

		mNetsessionInterfaceWorking = true;

		MemoryBufferProcessor bufferProcessor = mSegmentsDownloader.getBufferProcessor();

		while (!mStop) {
			try {
				// Sleeps when no segment is ready, or when the queue is at its limit and the
				// processor does not force processing. For example, 3 queued buffers with no
				// out-of-memory lets the download go ahead, but 2 after an out-of-memory does not.
				if ((!mSegmentsDownloader.hasNextMediaSegment() || (bufferProcessor.getBuffersInQueue() >= (mHttpLoader.isOutOfMemoryRaised() ? 2 : MAX_SEGMENTS_IN_QUEUE) &&
					!bufferProcessor.forceBufferProcessing()))) {
					sleep(200);

					continue;
				}

				MediaSegmentsInfo mediaSegment = mSegmentsDownloader.getNextMediaSegment();

				if (mediaSegment == null) {
					Thread.sleep(200);
				}

				if (mediaSegment == null) {
					continue;
				}

				int	  netsessionMode = mSegmentsDownloader.getBufferProcessor().getNetsessionMode();

				boolean switchToBackup			= false;

				mHttpLoader.setCookies(mSegmentsDownloader.getCookies());

                // Detect the netSession download. The segment URL is encoded as one parameter, so
                // its own query stays part of it.
				String url = ((netsessionMode == 2) || ((netsessionMode == 1) && mNetsessionInterfaceWorking)) ?
					String.format(NETSESSION_URL_FORMAT, URLEncoder.encode(mediaSegment.getUrl(), "UTF-8")) :
					mediaSegment.getUrl();

				// The post-decrement means the first failure leaves 39, so numberOfRetry reads 1;
				// the 40th failure leaves 0 and ends the loop.
				int		   leftRetries = MAX_DOWNLOAD_RETRIES;
				byte[]		segmentData = null;
				boolean emptyDataFlag = false;

				while (leftRetries-- > 0 && !mStop) {
					LogManager.log(TAG, "Downloading: " + url);

					segmentData = mHttpLoader.loadFile(url, mediaSegment.getRangeHeader(), false);

					if (mStop) {
						return;
					}

					if (segmentData != null) {
						if (segmentData.length == 0) {
							LogManager.error(TAG, "Segment data size is 0");
							emptyDataFlag = true;
							segmentData	  = null;
						} else {
							emptyDataFlag = false;
						}
					}

					// A cancel stops retrying; the segment is then skipped below.
					if (mHttpLoader.getDownloadCanceled()) {
						LogManager.log(TAG, "Download canceled (" + url + "). Going to next segment");

						break;
					}

					if (segmentData == null) {
						int numberOfRetry = (MAX_DOWNLOAD_RETRIES - leftRetries);

						LogManager.error(TAG, "Failed to load media segment: " + mediaSegment.getUrlKey() + " (" + url + "). Number of retries: " + numberOfRetry + ". Last HTTP code: " + mHttpLoader.getLastHttpResponseCode());

						// In mode 1 the first failure switches this and later segments to the
						// direct URL, while mode 2 keeps using the interface.
						if ((netsessionMode == 1) && mNetsessionInterfaceWorking) {
							LogManager.log(TAG, "There was an error while using the netsession interface");
							mNetsessionInterfaceWorking = false;
							url = mediaSegment.getUrl();
						}

						// Failover is requested only on exactly the 20th failed attempt, and only
						// if the last code was 404 or the body was empty. Other failures keep
						// retrying up to 40.
						if (((mHttpLoader.getLastHttpResponseCode() == 404) || emptyDataFlag) && mSegmentsDownloader.isFailoverAvailable() && (numberOfRetry == 20)) {
							switchToBackup = true;

							break;
						}

						sleep(200);

						continue;
					}

					break;
				}

				if (mStop) {
					return;
				}

				if (mHttpLoader.getDownloadCanceled()) {
					mHttpLoader.resetCancelDownload();

					continue;
				}

				if (switchToBackup) {
					LogManager.log(TAG, "Primary/backup switch requested by thread processing segments");
					mSegmentsDownloader.reportSegmentDownloadIssues();

					// Wait a while before requesting segments again
					int i = 0;

					// Pauses up to 20 × 250 ms, about 5 s, checking mStop between sleeps, then
					// asks the downloader for a segment again.
					while ((i++ < 20) && !mStop) {
						sleep(250);
					}

					continue;
				}

				// Null here means all attempts failed. The HTTP code is recorded and the thread
				// ends.
				if (segmentData == null) {
					LogManager.error(TAG, "Failed to load media segment: " + mediaSegment.getUrlKey());
					bufferProcessor.setLastErrorCode(0, mHttpLoader.getLastHttpResponseCode());

					return;
				}

				// Counts the bytes as downloaded, before decryption.
				mNumberOfBytesDownloaded += segmentData.length;

				if (mediaSegment.getKeyInfo() != null) {
					segmentData = decryptSegment(mediaSegment, segmentData);

					if (segmentData == null) {
						LogManager.error(TAG, "Failed to decrypt media segment: " + mediaSegment.getUrlKey());

						return;
					}
				}

				// A cancel may arrive while decrypting. The segment is then dropped and the flag
				// cleared.
				if (mHttpLoader.getDownloadCanceled()) {
					mHttpLoader.resetCancelDownload();

					continue;
				}

				LogManager.log(TAG, "Processing... " + mediaSegment.getUrl());

				// Only the segment taken after the playlist is complete, with none left, is marked
				// last.
				boolean lastSegmentOfStream = (mSegmentsDownloader.isPlaylistComplete() && !mSegmentsDownloader.hasNextMediaSegment());

				if (lastSegmentOfStream) {
					LogManager.log(TAG, "Last segment of the stream");
				}

				// A false result from processBuffer ends the thread.
				if (!bufferProcessor.processBuffer(mediaSegment.getUrlKey(), segmentData, bufferProcessor.getBandwidth(), lastSegmentOfStream, mediaSegment.forceDiscontinuity(), mediaSegment.getPosition(), mediaSegment.getOffset(), mediaSegment.isSegmentAfterSeek())) {
					LogManager.log(TAG, "Returning...");

					return;
				}

				// mediaSegment is not needed anymore, set its afterSeek flag to false
				mediaSegment.setSegmentAfterSeek(false);
			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();

				// Exceptions raised while stopping are not reported. Otherwise the error is
				// recorded and the loop goes on to the next segment.
				if (!mStop) {
					LogManager.error(TAG, "Unexpected exception");

					bufferProcessor.setLastErrorCode(0, mHttpLoader.getLastHttpResponseCode());
				}
			}
		}

		LogManager.log(TAG, "Segment Processing Returning");
	}

	/**
	 * Returns the plaintext with PKCS7 padding removed, or null after logging when the cipher
	 * cannot be set up, the key or IV is rejected, the padding or block size is wrong, or memory
	 * runs out.
	 */
	private byte[] decryptSegment(MediaSegmentsInfo mediaSegment, byte[] data) {
		KeyInfo keyInfo = mediaSegment.getKeyInfo();
		byte[]  iv		= keyInfo.getIV();

		// Without an explicit IV, the segment's media sequence fills the last four of 16 bytes,
		// big-endian. Sequence 258 gives bytes 12 to 15 of 0, 0, 1, 2.
		if (iv == null) {
			iv				   = new byte[16];
			int mediaSequence = mediaSegment.getMediaSequence();

			iv[12] = (byte)(mediaSequence >>> 24);
			iv[13] = (byte)(mediaSequence >>> 16);
			iv[14] = (byte)(mediaSequence >>> 8);
			iv[15] = (byte)(mediaSequence);
		}

		try {
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7PADDING");
			SecretKeySpec secretKey = new SecretKeySpec(keyInfo.getKeyData(), "AES");
			AlgorithmParameterSpec algParamSpec = new IvParameterSpec(iv);
			cipher.init(Cipher.DECRYPT_MODE, secretKey, algParamSpec);
			return cipher.doFinal(data);
		} catch (NoSuchPaddingException e) {
			LogManager.error(TAG, e.getLocalizedMessage());
			return null;
		} catch (NoSuchAlgorithmException e) {
			LogManager.error(TAG, e.getLocalizedMessage());
			return null;
		} catch (InvalidKeyException e) {
			LogManager.error(TAG, e.getLocalizedMessage());
			return null;
		} catch (InvalidAlgorithmParameterException e) {
			LogManager.error(TAG, e.getLocalizedMessage());
			return null;
		} catch (BadPaddingException e) {
			LogManager.error(TAG, e.getLocalizedMessage());
			return null;
		} catch (IllegalBlockSizeException e) {
			LogManager.error(TAG, e.getLocalizedMessage());
			e.printStackTrace();
			return null;
		} catch (OutOfMemoryError e) {
			LogManager.error(TAG, e.getLocalizedMessage());
			return null;
		}
	}

	public int getClientBandwidth() {
		return mHttpLoader.getBandwidth();
	}

	/**
	 * Cancels only the current download. The loop then resets the flag and moves to the next
	 * segment.
	 */
	public void cancelCurrentDownload() {
		mHttpLoader.cancelDownload();
	}
}
