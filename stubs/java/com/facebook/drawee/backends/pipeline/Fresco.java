// Stand-in for Fresco's entry point, written for this app: Fresco's native libraries do not load on the JVM, so its
// images go through Universal Image Loader, which YzApplication initialises itself; there is nothing left to set up here.
package com.facebook.drawee.backends.pipeline;

import android.content.Context;

public class Fresco {

	public static void initialize(Context context) {
	}
}
