/*
 * Sends Dump's crash and error reports to a loopback HTTP server. Its /upload handler splits each
 * multipart body on the boundary from Content-Type, maps each part name to its content and queues
 * the map. Before each test the server takes a free port and its URL is published through the
 * crashhandler.url system property; after the test the old value is put back. The shadow below
 * gives fixed project id, app key, engine version and script stack, so uploaded parts can be
 * compared with known strings.
 */
package com.netease.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.res.AssetManager;
import android.os.Build;

import com.netease.androidcrashhandler.AndroidCrashHandler;
import com.netease.messiah.Dump;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Crash reports through Dump and the crash handler to a loopback crash server (multipart parts by name). */
@Config(shadows = DumpTest.DumpNatives.class)
public class DumpTest extends GameTest {
	/**
	 * Filled on the server's handler thread and read on the test thread, which is why a blocking
	 * queue is used.
	 */
	private final BlockingQueue<Map<String, String>> reports = new LinkedBlockingQueue<>();
	private HttpServer server;
	private String oldUrl;

	@Before
	public void startServer() throws Exception {
		// Port 0 asks the system for any free port; the real port is read back when the URL is
		// built.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/upload", x -> {
			String type = x.getRequestHeaders().getFirst("Content-Type");
			String body = new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			Map<String, String> parts = new HashMap<>();
			// Splitting on '--' plus the boundary gives a preamble, one piece per part and the
			// closing '--' tail. A piece with no blank line has indexOf -1, so its header slice is
			// empty, no name matches and the piece is skipped.
			for (String part : body.split("--" + type.split("multipart/form-data; boundary=")[1])) {
				int i = part.indexOf("\r\n\r\n");
				// The pattern also matches inside filename="...", so a file part is stored under
				// both its field name and its file name; that is why lookups such as 'lag.other'
				// or 'localvar.txt' find values.
				Matcher m = Pattern.compile("name=\"([^\"]*)\"").matcher(part.substring(0, Math.max(i, 0)));
				while (m.find()) {
					// The value runs from after the blank line to just before the CRLF that
					// precedes the next boundary. For a piece '\r\nContent-Disposition: form-data;
					// name="a"\r\n\r\nxy\r\n' this yields 'xy'.
					parts.put(m.group(1), part.substring(i + 4, part.length() - 2));
				}
			}
			reports.add(parts);
			// A length of -1 sends the 200 with no response body.
			x.sendResponseHeaders(200, -1);
			x.close();
		});
		server.start();
		// setProperty returns the previous value, which stopServer uses to restore it, or clears
		// the property when there was none.
		oldUrl = System.setProperty("crashhandler.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/upload");
	}

	@After
	public void stopServer() {
		server.stop(0);
		if (oldUrl == null) {
			System.clearProperty("crashhandler.url");
		} else {
			System.setProperty("crashhandler.url", oldUrl);
		}
	}

	/**
	 * Runs the main looper first so any upload posted there can start, then waits up to 10 seconds
	 * for the server to receive a report. A report that never arrives fails the test on
	 * assertNotNull instead of hanging it.
	 */
	private Map<String, String> next() throws Exception {
		idle();
		Map<String, String> r = reports.poll(10, TimeUnit.SECONDS);
		assertNotNull(r);
		return r;
	}

	@Test
	public void crashIsReportedWithScriptStackAndPassedOn() throws Exception {
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		List<Throwable> passed = new ArrayList<>();
		// A recording handler is installed before Dump.initialize, and the assertion on passed
		// checks that the crash still reaches this earlier handler after Dump is set up.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> passed.add(e));
		try {
			Dump.getInstance().initialize();
			RuntimeException boom = new RuntimeException("boom");
			// Invokes whatever handler is now in place directly instead of throwing, so the test
			// thread keeps running.
			Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), boom);
			assertEquals(Arrays.asList(boom), passed);
			// The report's stack and trace parts are keyed by this crash identity, read after the
			// crash is handled.
			String id = AndroidCrashHandler.getInstance().getCrashIdentity();
			Map<String, String> r = next();
			assertEquals("CRASH", r.get("error_type"));
			assertEquals(id, r.get("crash_identity"));
			assertEquals("g37", r.get("project"));
			assertEquals("key7", r.get("appkey"));
			assertEquals("2.1", r.get("engine_version"));
			assertEquals("script stack", r.get(id + ".stack"));
			assertTrue(r.get(id + ".trace").contains("boom"));
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
	}

	@Test
	public void reportsCarryTheirFilesAndTheDefaultEntity() throws Exception {
		// Dump is one shared instance, so the entity values set here appear in every later report
		// of this test.
		Dump d = Dump.getInstance();
		d.setEntityParam("server", "s1");
		d.setResVersion("r7");
		d.postOtherWithIdentifier("lag", "m1", "u1");
		Map<String, String> r = next();
		assertEquals(Arrays.asList("OTHER", "m1", "u1"), Arrays.asList(r.get("error_type"), r.get("lag.other"), r.get("identify")));
		d.postOther("jam", "m2");
		r = next();
		assertEquals(Arrays.asList("OTHER", "m2", "s1", "r7", "g37"),
				Arrays.asList(r.get("error_type"), r.get("jam.other"), r.get("server"), r.get("res_version"), r.get("project")));
		// The identify part sent with postOtherWithIdentifier is absent here, so an identifier
		// applies only to the report it was passed with.
		assertNull(r.get("identify"));
		d.postScriptError("main.lua", "tb1", "x=1");
		r = next();
		assertEquals(Arrays.asList("SCRIPT", "tb1", "script stack", "x=1", "s1"), Arrays.asList(r.get("error_type"),
				r.get("main.lua.script"), r.get("stack.stack"), r.get("localvar.txt"), r.get("server")));
		// Unlike postScriptError, the identifier variant sends neither the script stack nor the
		// local variables part.
		d.postScriptErrorWithIdentifier("ui.lua", "tb2", "u2");
		r = next();
		assertEquals(Arrays.asList("SCRIPT", "tb2", "u2", null, null), Arrays.asList(r.get("error_type"),
				r.get("ui.lua.script"), r.get("identify"), r.get("stack.stack"), r.get("localvar.txt")));

		assertTrue(d.getDeviceInfo().contains("model=" + Build.MODEL));
		// The value is the SDK level the tests run under, stored as a string in the dict.
		assertEquals("35", d.getDeviceInfoDict().get("sdk_int"));
	}

	/**
	 * Replaces Dump's natives with fixed strings, so report content is known in advance.
	 */
	@Implements(Dump.class)
	public static class DumpNatives {
		@Implementation
		protected static String NativeGetScriptStack() {
			return "script stack";
		}

		@Implementation
		protected static String NativeGetProjectId(AssetManager amgr) {
			return "g37";
		}

		@Implementation
		protected static String NativeGetAppKey(AssetManager amgr) {
			return "key7";
		}

		@Implementation
		protected static String NativeGetEngineVersion(AssetManager amgr) {
			return "2.1";
		}
	}
}
