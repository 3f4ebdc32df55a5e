/*
 * Runs the request queue against an HTTP server on loopback whose replies depend only on the
 * request path. Each test sets the latch to the number of requests it enqueues. The listener files
 * each outcome by request id as error, message or path, and body, then counts the latch down. The
 * test waits on the latch and then asserts on the map. The queue is a singleton that outlives the
 * test instances, so the redirect listener is added only once, and its answer is read from a
 * static flag that each setup resets to true.
 */
package com.cytavex.tools.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.cytavex.hss.DownloadOptions;
import com.cytavex.tools.network.errors.DownloadError;
import com.cytavex.tools.network.listeners.RedirectListener;
import com.cytavex.tools.network.listeners.ResponseListener;
import com.sun.net.httpserver.HttpServer;

import org.apache.http.Header;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The SDK's request queue against a small HTTP server on loopback. */
@RunWith(RobolectricTestRunner.class)
public class DownloaderTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private HttpServer server;
	private String base;
	/**
	 * Written from the listener callbacks and read by the test only after the latch opens. Each
	 * entry holds the error, then the message or file path, then the body bytes.
	 */
	private final Map<Integer, Object[]> results = new ConcurrentHashMap<Integer, Object[]>();
	/**
	 * Maps each request path to the X-Ticket header value that arrived with it, which shows
	 * whether custom headers reached the server.
	 */
	private final Map<String, String> seenHeaders = new ConcurrentHashMap<String, String>();
	private CountDownLatch done;
	/** Read by the redirect listener, which stays registered with the queue once added. */
	private static volatile boolean followRedirects;
	/**
	 * Static because JUnit creates a new test instance per test while the queue keeps its
	 * listeners. Without this guard, every setup would register one more redirect listener.
	 */
	private static boolean redirectListenerAdded;

	private final ResponseListener listener = new ResponseListener() {
		@Override
		public void onRequestStarted(int requestId, String url) {
		}

		@Override
		public void onRequestError(int requestId, DownloadError error, String message, byte[] data, Header[] headers) {
			results.put(requestId, new Object[] { error, message, data });
			done.countDown();
		}

		@Override
		public void onRequestComplete(int requestId, byte[] data, String path, Header[] headers) {
			results.put(requestId, new Object[] { DownloadError.NO_ERROR, path, data });
			done.countDown();
		}
	};

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system pick a free port, and the real port is read back below to build
		// base.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Replies by path: /moved redirects to /film.m3u8, /loop redirects to itself, /nowhere
		// sends 302 with no Location, /missing sends 404 with a body, and every other path gets
		// 200 with "body of <path>". The handler never looks at a Range header, so a resumed
		// request always receives the whole body.
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			String ticket = exchange.getRequestHeaders().getFirst("X-Ticket");
			if (ticket != null)
				seenHeaders.put(path, ticket);
			byte[] body = ("body of " + path).getBytes("UTF-8");
			if (path.equals("/moved")) {
				exchange.getResponseHeaders().add("Location", base + "/film.m3u8");
				// A length of -1 sends the status with no response body.
				exchange.sendResponseHeaders(302, -1);
			} else if (path.equals("/loop")) {
				exchange.getResponseHeaders().add("Location", base + "/loop");
				exchange.sendResponseHeaders(302, -1);
			} else if (path.equals("/nowhere")) {
				exchange.sendResponseHeaders(302, -1);
			} else if (path.equals("/missing")) {
				exchange.sendResponseHeaders(404, body.length);
				exchange.getResponseBody().write(body);
			} else {
				exchange.sendResponseHeaders(200, body.length);
				exchange.getResponseBody().write(body);
			}
			exchange.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		Context context = RuntimeEnvironment.getApplication();
		Downloader.init(context, 1);
		Downloader.getInstance().addListener(listener);
		// Reset in every setup, because the second test sets it to false and the static value
		// would otherwise carry into later tests.
		followRedirects = true;
		if (!redirectListenerAdded) {
			redirectListenerAdded = true;
			Downloader.getInstance().addRedirectListener(new RedirectListener() {
				@Override
				public boolean onRedirect(int requestId, int redirectCount, String url) {
					return followRedirects;
				}
			});
		}
	}

	@After
	public void stopServer() {
		Downloader.getInstance().removeListener(listener);
		server.stop(0);
	}

	@Test
	public void requestsAnswerInMemoryWithHeadersAndAfterRedirection() throws Exception {
		// Assigned before any enqueue, so that callbacks for these requests count down this latch
		// and not one left over from an earlier test.
		done = new CountDownLatch(3);
		HashMap<String, String> headers = new HashMap<String, String>();
		headers.put("X-Ticket", "t1");
		int manifest = Downloader.getInstance().enqueue("manifest", base + "/m.ism/Manifest", 0, null, 0, headers);
		int moved = Downloader.getInstance().enqueue("playlist", base + "/moved", 0, null);
		int loop = Downloader.getInstance().enqueue("loop", base + "/loop", 0, null);
		assertTrue(done.await(10, TimeUnit.SECONDS));

		assertEquals(DownloadError.NO_ERROR, results.get(manifest)[0]);
		assertEquals("body of /m.ism/Manifest", new String((byte[]) results.get(manifest)[2], "UTF-8"));
		assertEquals("t1", seenHeaders.get("/m.ism/Manifest"));
		assertEquals("body of /film.m3u8", new String((byte[]) results.get(moved)[2], "UTF-8"));
		// a redirect loop ends in an error
		assertEquals(DownloadError.REDIRECTION_CANCELLED, results.get(loop)[0]);
	}

	@Test
	public void httpErrorsAndRefusedRedirectionsEndInError() throws Exception {
		followRedirects = false;
		done = new CountDownLatch(3);
		int missing = Downloader.getInstance().enqueue("x", base + "/missing", 0, null);
		int moved = Downloader.getInstance().enqueue("y", base + "/moved", 0, null);
		int nowhere = Downloader.getInstance().enqueue("z", base + "/nowhere", 0, null);
		assertTrue(done.await(10, TimeUnit.SECONDS));

		assertEquals(DownloadError.HTTP_ERROR_CODE, results.get(missing)[0]);
		// The message joins the status code and the reason phrase with a colon.
		assertEquals("404:Not Found", results.get(missing)[1]);
		assertEquals(DownloadError.REDIRECTION_CANCELLED, results.get(moved)[0]);
		// The 302 without a Location header gives a protocol error rather than a cancelled
		// redirect.
		assertEquals(DownloadError.SERVER_PROTOCOL_ERROR, results.get(nowhere)[0]);
	}

	@Test
	public void downloadOptionsSendTheAnswerToAFile() throws Exception {
		File dir = folder.newFolder("downloads", "1");
		// Robolectric's StatFs reports these block counts for this path, so free-space queries on
		// the download folder return nonzero values.
		ShadowStatFs.registerStats(dir, 1000, 1000, 1000);
		done = new CountDownLatch(1);
		DownloadOptions options = new DownloadOptions(RuntimeEnvironment.getApplication(), 1, dir.getPath(), true, false, false);
		int id = Downloader.getInstance().enqueue("m", base + "/video.mp4", 0, null, 2, options, true, null);
		assertTrue(done.await(10, TimeUnit.SECONDS));

		assertEquals(DownloadError.NO_ERROR, results.get(id)[0]);
		// The file is named after the request name passed to enqueue, inside the options folder,
		// and no body is handed back in memory.
		assertEquals(dir.getPath() + "/m", results.get(id)[1]);
		assertNull(results.get(id)[2]);
		assertEquals("body of /video.mp4", new String(Files.readAllBytes(new File(dir, "m").toPath()), "UTF-8"));
	}

	@Test
	public void resumeAnsweredWithTheWholeBodyReplacesTheFileAndAnErrorLeavesIt() throws Exception {
		File dir = folder.newFolder("downloads", "2");
		ShadowStatFs.registerStats(dir, 1000, 1000, 1000);
		// Files written beforehand: "old" stands where a partial download would be resumed, and
		// "part" must survive the failed request.
		Files.write(new File(dir, "m").toPath(), "old".getBytes("UTF-8"));
		Files.write(new File(dir, "e").toPath(), "part".getBytes("UTF-8"));
		done = new CountDownLatch(2);
		DownloadOptions options = new DownloadOptions(RuntimeEnvironment.getApplication(), 2, dir.getPath(), false, false, false);
		int id = Downloader.getInstance().enqueue("m", base + "/video.mp4", 0, null, 2, options, true, null);
		int failed = Downloader.getInstance().enqueue("e", base + "/missing", 0, null, 2, options, true, null);
		assertTrue(done.await(10, TimeUnit.SECONDS));

		assertEquals(DownloadError.NO_ERROR, results.get(id)[0]);
		assertEquals("body of /video.mp4", new String(Files.readAllBytes(new File(dir, "m").toPath()), "UTF-8"));
		assertEquals(DownloadError.HTTP_ERROR_CODE, results.get(failed)[0]);
		assertEquals("part", new String(Files.readAllBytes(new File(dir, "e").toPath()), "UTF-8"));
	}
}
