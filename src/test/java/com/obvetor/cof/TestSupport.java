package com.obvetor.cof;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.obvetor.cof.stubserver.CofServer;

import java.util.concurrent.Callable;

/** Shared test steps: the server stand-in on a loopback port, and waiting for the app's threads. */
public final class TestSupport {

	private TestSupport() {
	}

	/** Starts the server stand-in and points the app's two settings at it. */
	public static CofServer startServer() throws Exception {
		CofServer server = CofServer.start(0);
		System.setProperty("cof.server", server.url());
		System.setProperty("cof.wxapi", server.url());
		return server;
	}

	/** Runs the main looper until the condition holds, failing after ten seconds. */
	public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}
}
