package com.bm.yz;

import com.bm.yz.server.YzServer;

/**
 * The app as Robolectric runs it in tests: YzApplication, with the replacement server started
 * and Urls pointed at it before the app's first request.
 */
public class TestYzApplication extends YzApplication {

	static final YzServer server;

	static {
		try {
			// Port 0 takes any free port; baseUrl() carries the one chosen.
			server = YzServer.start(0);
		} catch (Exception e) {
			throw new ExceptionInInitializerError(e);
		}
		System.setProperty("yz.host", server.baseUrl());
	}
}
