// Replacement of the app's HTTP server, written for the tests and the local run.
package com.bm.yz.server;

/** filtration/*: the filter words of the data file. */
class FiltrationModule {

	static void install(YzServer server) {
		final Store store = server.store;

		server.handle("filtration/getFiltrationList", new Handler() {
			@Override
			public Reply handle(Request request) throws Exception {
				return Reply.ok(Reply.page(store.strings("filterWords"), request));
			}
		});
	}
}
