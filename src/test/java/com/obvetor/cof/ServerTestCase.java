package com.obvetor.cof;

import com.obvetor.cof.stubserver.CofServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Tests that talk to the server: each test gets a fresh app state and server stand-in. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestCase {
	protected CofServer server;

	@Before
	public void startServer() throws Exception {
		// Each test gets cleared static state and a server on a new port.
		server = TestSupport.startServer();
	}

	@After
	public void stopServer() {
		// Runs after every test, passing or failing, so no server outlives its test.
		server.stop();
	}
}
