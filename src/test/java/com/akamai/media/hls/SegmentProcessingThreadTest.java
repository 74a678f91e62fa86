/*
 * Runs segment downloads end to end against a local HttpServer. Its single handler counts every
 * request per path in requests, answers from the failures map first and otherwise serves the files
 * map. Each test builds a SegmentsDownloader over MediaSegmentsInfo lists, wraps it in a
 * SegmentProcessingThread and starts it. It then polls a BufferManager through awaitBuffer for the
 * MediaBuffer objects that come out, and checks the delivered bytes, the request counts and how
 * the thread ended. The maps are ConcurrentHashMap instances because the server's handler thread
 * reads them while the test thread writes them.
 */
package com.akamai.media.hls;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.akamai.media.decoder.BufferManager;
import com.akamai.media.decoder.MediaBuffer;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SegmentProcessingThreadTest {

	private HttpServer server;
	private final Map<String, byte[]> files = new ConcurrentHashMap<>();
	/** path -> {HTTP status, number of requests answered with it before the file is served} */
	private final Map<String, int[]> failures = new ConcurrentHashMap<>();
	/**
	 * Request counts per path, created on the first request to that path. A path that was never
	 * asked for has no entry, which the failover test checks with a null.
	 */
	private final Map<String, AtomicInteger> requests = new ConcurrentHashMap<>();

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system pick a free port. url reads the bound port back, so no test
		// hard-codes it.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			// The count is taken before the answer is chosen, so failed requests are counted too.
			// With {503, 1}, the first request (n = 1) gets 503 and the second (n = 2) gets the
			// file.
			int n = requests.computeIfAbsent(path, p -> new AtomicInteger()).incrementAndGet();
			int[] failure = failures.get(path);
			byte[] body = files.get(path);
			// && binds tighter than ||, so this reads as (a failure applies to this request) or
			// (no file exists at the path). A path with neither a file nor a failure entry gets
			// 404.
			if (failure != null && n <= failure[1] || body == null) {
				// A length of -1 sends the headers with no body.
				exchange.sendResponseHeaders(failure != null ? failure[0] : 404, -1);
			} else {
				exchange.sendResponseHeaders(200, body.length);
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(body);
				}
			}
			// Closing the exchange ends the response on both branches, including the error branch,
			// which never opened a body stream.
			exchange.close();
		});
		server.start();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	private String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	/**
	 * Deterministic filler: byte i is (i * 31 + seed) cut to 8 bits. Different seeds give contents
	 * that assertArrayEquals can tell apart.
	 */
	private static byte[] bytes(int size, int seed) {
		byte[] data = new byte[size];
		for (int i = 0; i < size; i++) {
			data[i] = (byte) (i * 31 + seed);
		}
		return data;
	}

	private static MediaBuffer awaitBuffer(BufferManager manager) throws InterruptedException {
		// Polls up to 300 times with a 50 ms sleep, about 15 seconds in all. It returns null on
		// timeout, and the callers turn that into a failure with assertNotNull.
		for (int i = 0; i < 300; i++) {
			MediaBuffer buffer = manager.dequeueBuffer();
			if (buffer != null) {
				return buffer;
			}
			Thread.sleep(50);
		}
		return null;
	}

	@Test
	public void downloadsRetriesDecryptsAndHandsOnEachSegment() throws Exception {
		// The sizes are 10, 20 and 5 times 188 bytes, the transport stream packet size.
		byte[] clear0 = bytes(1880, 1), clear1 = bytes(3760, 2), clear2 = bytes(940, 3);
		byte[] key = bytes(16, 7);
		// No IV in the key: the HLS default, media sequence 11 in the last bytes of a zeroed IV.
		byte[] iv = new byte[16];
		// Setting only the last byte is enough because 11 fits in the low byte of the big-endian
		// sequence number. It matches the third constructor argument of the encrypted segment
		// below.
		iv[15] = 11;
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
		// 3760 is a multiple of 16, so PKCS5 padding adds one full block and encrypted1 is 3776
		// bytes. The byte count asserted later uses this length: 1880 + 3776 + 940 = 6596.
		byte[] encrypted1 = cipher.doFinal(clear1);
		files.put("/v/seg10.ts", clear0);
		files.put("/v/seg11.ts", encrypted1);
		files.put("/v/seg12.ts", clear2);
		// seg11 fails once with 503 and is served after that, so the thread must retry to deliver
		// all three buffers.
		failures.put("/v/seg11.ts", new int[] {503, 1});

		BufferManager manager = new BufferManager();
		List<MediaSegmentsInfo> segments = Arrays.asList(new MediaSegmentsInfo(url("/v/seg10.ts"), null, 10, 0, false, null),
				new MediaSegmentsInfo(url("/v/seg11.ts"), null, 11, 6, false, new KeyInfo(key, null)),
				new MediaSegmentsInfo(url("/v/seg12.ts"), null, 12, 12, false, null));
		// The third SegmentsDownloader argument is the alternate list that the failover test
		// supplies; here it is null.
		SegmentProcessingThread thread = new SegmentProcessingThread(
				new SegmentsDownloader(new MemoryBufferProcessor(manager, 2, 800000), segments, null, null));
		thread.start();
		List<MediaBuffer> buffers = new ArrayList<>();
		// Buffers are expected in segment order. Each wait fails the test if nothing arrives
		// within about 15 seconds.
		for (int i = 0; i < 3; i++) {
			buffers.add(awaitBuffer(manager));
			assertNotNull(buffers.get(i));
		}
		// join follows stopThread so that isAlive can be checked at the end.
		thread.stopThread();
		thread.join(5000);

		// Only the last path element of the segment URL is recorded.
		assertEquals("seg10.ts", buffers.get(0).getSegmentUrl());
		assertArrayEquals(clear0, buffers.get(0).getData());
		// The payload must equal the clear input, so decryption used the key together with the IV
		// derived from the sequence number.
		assertArrayEquals(clear1, buffers.get(1).getData());
		assertArrayEquals(clear2, buffers.get(2).getData());
		assertFalse(buffers.get(1).isLastSegment());
		// Only the final segment of the list is marked as last.
		assertTrue(buffers.get(2).isLastSegment());
		// One 503 and one successful retry.
		assertEquals(2, requests.get("/v/seg11.ts").get());
		// The downloaded byte count is what came over the wire, the ciphertext, not the decrypted
		// size.
		assertEquals(clear0.length + encrypted1.length + clear2.length, thread.getNumberOfBytesDownloaded());
		assertFalse(thread.isAlive());
	}

	@Test
	public void failsOverOnRepeated404AndGivesUpAfterFortyOtherFailures() throws Exception {
		files.put("/backup/a.ts", bytes(188, 4));
		// A count of Integer.MAX_VALUE makes the failure permanent, because n never exceeds it.
		failures.put("/primary/a.ts", new int[] {404, Integer.MAX_VALUE});
		failures.put("/primary/b.ts", new int[] {500, Integer.MAX_VALUE});
		files.put("/backup/b.ts", bytes(188, 5));

		BufferManager managerA = new BufferManager();
		// Thread A has a primary list that always answers 404 and a backup list that holds the
		// file.
		SegmentProcessingThread threadA = new SegmentProcessingThread(new SegmentsDownloader(new MemoryBufferProcessor(managerA, 0, 800000),
				Arrays.asList(new MediaSegmentsInfo(url("/primary/a.ts"), null, 1, 0, false, null)),
				Arrays.asList(new MediaSegmentsInfo(url("/backup/a.ts"), null, 1, 0, false, null)), null));
		// Starts at -1 so that an untouched array shows setLastErrorCode was never called.
		final int[] lastError = {-1, -1};
		// The override records the last error code and HTTP status that the downloader reports.
		MemoryBufferProcessor processorB = new MemoryBufferProcessor(new BufferManager(), 0, 800000) {
			@Override
			public void setLastErrorCode(int errorCode, int httpResponseCode) {
				lastError[0] = errorCode;
				lastError[1] = httpResponseCode;
			}
		};
		SegmentProcessingThread threadB = new SegmentProcessingThread(new SegmentsDownloader(processorB,
				Arrays.asList(new MediaSegmentsInfo(url("/primary/b.ts"), null, 1, 0, false, null)),
				Arrays.asList(new MediaSegmentsInfo(url("/backup/b.ts"), null, 1, 0, false, null)), null));
		// Both threads run at once against the same server. Their paths differ, so their request
		// counts do not mix.
		threadA.start();
		threadB.start();

		MediaBuffer buffer = awaitBuffer(managerA);
		assertNotNull(buffer);
		assertArrayEquals(files.get("/backup/a.ts"), buffer.getData());
		// Exactly 20 tries on the 404 path are expected before the backup is used.
		assertEquals(20, requests.get("/primary/a.ts").get());
		threadA.stopThread();

		// Thread B must end on its own: stopThread is never called on it, and the 15 second join
		// bounds the wait.
		threadB.join(15000);
		assertFalse(threadB.isAlive());
		// Forty tries on the 500 path and no request to the backup, so a 500 does not trigger the
		// failover that a 404 does.
		assertEquals(40, requests.get("/primary/b.ts").get());
		assertEquals(null, requests.get("/backup/b.ts"));
		// The final report is error code 0 with HTTP status 500.
		assertArrayEquals(new int[] {0, 500}, lastError);
	}

	@Test
	public void netSessionIsAskedForTheWholeSegmentUrlQueryIncluded() throws Exception {
		// NetSession, the local download client, on its own port of this machine: it serves the
		// file its url parameter names.
		final List<String> asked = new ArrayList<>();
		// A second server on the fixed port 9421 plays the local download client. The test cannot
		// start if that port is already taken.
		HttpServer netSession = HttpServer.create(new InetSocketAddress("127.0.0.1", 9421), 0);
		netSession.createContext("/api", exchange -> {
			String url = null;
			// The raw query is split on &, and each url= parameter is decoded. A later url=
			// parameter would overwrite an earlier one.
			for (String parameter : exchange.getRequestURI().getRawQuery().split("&")) {
				url = parameter.startsWith("url=") ? URLDecoder.decode(parameter.substring(4), "UTF-8") : url;
			}
			asked.add(url);
			byte[] body = files.get(new URL(url).getPath());
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		netSession.start();
		files.put("/v/seg1.ts", bytes(188, 6));
		BufferManager manager = new BufferManager();
		String segment = url("/v/seg1.ts?token=a1&expires=99");
		// Returning 2 from getNetsessionMode is expected to send this download through the client
		// on port 9421 rather than straight to the segment server.
		SegmentProcessingThread thread = new SegmentProcessingThread(new SegmentsDownloader(new MemoryBufferProcessor(manager, 0, 800000) {
			@Override
			public int getNetsessionMode() {
				return 2;
			}
		}, Arrays.asList(new MediaSegmentsInfo(segment, null, 1, 0, false, null)), null, null));
		thread.start();
		MediaBuffer buffer = awaitBuffer(manager);
		thread.stopThread();
		netSession.stop(0);
		assertArrayEquals(files.get("/v/seg1.ts"), buffer.getData());
		// The client must have been asked exactly once, with the whole URL including its query
		// parameters.
		assertEquals(Arrays.asList(segment), asked);
	}
}
