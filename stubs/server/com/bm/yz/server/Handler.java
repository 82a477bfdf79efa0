// Replacement of the app's HTTP server, written for the tests and the local run.
package com.bm.yz.server;

/** One endpoint, registered in YzServer under "<module>/<action>". */
public interface Handler {
	Reply handle(Request request) throws Exception;
}
