package com.bm.yz;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bm.yz.server.YzServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

/**
 * Runs the app under Robolectric against the replacement server (see TestYzApplication).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {

	protected static final YzServer server = TestYzApplication.server;

	public interface Check {
		boolean done();
	}

	/** The app's singletons outlive Robolectric's per-test application: drop them. */
	@Before
	public void resetSingletons() throws Exception {
		clear("com.bm.yz.db.SharedPreferencesUtils", "instance");
		clear("com.bm.yz.utils.PreferenceUtils", "instance");
		clear("com.bm.yz.db.DbOpenHelper", "instance");
		YzApplication.isLogin = false;
	}

	private static void clear(String className, String field) throws Exception {
		Field f = Class.forName(className).getDeclaredField(field);
		f.setAccessible(true);
		f.set(null, null);
	}

	/** Runs the main looper until the check passes, at most five seconds. */
	public static boolean waitFor(Check check) {
		for (int i = 0; i < 250; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (check.done()) {
				return true;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
		}
		return false;
	}
}
