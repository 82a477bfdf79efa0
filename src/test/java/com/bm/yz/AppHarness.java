package com.bm.yz;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.bm.yz.activity.LoginActivity;
import com.bm.yz.activity.MainActivity;
import com.bm.yz.server.Handler;
import com.bm.yz.server.Reply;
import com.bm.yz.server.Request;
import com.bm.yz.server.User;
import com.bm.yz.server.YzServer;
import com.bm.yz.utils.HttpPostUtil;
import com.bm.yz.utils.MD5Tools;
import com.easemob.chat.ChatStore;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * Runs the app under Robolectric against the replacement server (see TestYzApplication).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {

	/**
	 * One server and its store serve every test in the run, so ids and phone numbers must stay
	 * unique across tests rather than per test.
	 */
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
		ChatStore.reset();
		ShadowToast.reset();
	}

	/**
	 * Throws if the class or field is renamed, failing every test's setup.
	 */
	private static void clear(String className, String field) throws Exception {
		Field f = Class.forName(className).getDeclaredField(field);
		f.setAccessible(true);
		f.set(null, null);
	}

	private static int phones;

	/** A phone number no test has used yet. */
	protected static String newPhone() {
		// The counter is never reset, so numbers differ across the whole run: the first call gives
		// "13800000001". %04d is a minimum width, so call 10000 gives a 12-digit number.
		return String.format("1380000%04d", ++phones);
	}

	/** A user the server already knows, as if registered through the app. */
	protected static User newUser(String nickname, String password) {
		// Edits to the store hold its monitor, as failOnce does.
		synchronized (server.store) {
			User user = new User();
			user.id = server.store.newId("user");
			user.nickname = nickname;
			user.mobile = newPhone();
			// The store keeps the MD5 of the password; logIn takes the plain one.
			user.password = MD5Tools.encodeByMD5(password);
			server.store.users.put(user.id, user);
			return user;
		}
	}

	/** A logged-in user who has earned coins once. */
	protected static User userWithCoins(int coin) {
		User user = newUser("钱包", "wallet1");
		synchronized (server.store) {
			server.store.changeCoin(user, coin, "完成任务奖励");
		}
		logIn(user, "wallet1");
		return user;
	}

	/** Logs the user in as LoginActivity does when opened with "from" 211; returns MainActivity's intent. Screens started before are dropped. */
	protected static Intent logIn(User user, String password) {
		Intent intent = intent(LoginActivity.class).putExtra("from", 211)
				.putExtra("phone", user.mobile).putExtra("password", password);
		// Drains every activity started so far, so the intent returned below is the one this login
		// starts. The empty body is intended.
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
		}
		// A toast left from an earlier step would end the wait below at once.
		ShadowToast.reset();
		final Activity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
		waitFor(new Check() {
			@Override
			public boolean done() {
				// A toast ends the wait too, so a refused login does not take the full ten
				// seconds.
				return shadowOf(login).peekNextStartedActivity() != null || ShadowToast.getLatestToast() != null;
			}
		});
		// Null when only a toast showed or the wait ran out.
		return shadowOf(login).getNextStartedActivity();
	}

	/** Logs the app's user out (YzApplication.logout), then the user in; returns MainActivity's intent. */
	protected static Intent switchTo(User user, String password) {
		YzApplication.getInstance().logout();
		return logIn(user, password);
	}

	/** Taps MainActivity's menu item with this title; the section then shows in the content. */
	protected static void openSection(MainActivity main, String title) {
		ViewGroup items = (ViewGroup) main.findViewById(R.id.rl_left_menu_item);
		for (int i = 0; i < items.getChildCount(); i++) {
			// Every child whose title matches is clicked, not only the first.
			if (title.equals(text(items.getChildAt(i), R.id.tv_title))) {
				items.getChildAt(i).performClick();
			}
		}
		// Runs the work the click posted before the caller looks at the content.
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	protected static void fill(View root, int id, String text) {
		((TextView) root.findViewById(id)).setText(text);
	}

	protected static Intent intent(Class<?> screen) {
		return new Intent(RuntimeEnvironment.getApplication(), screen);
	}

	/** The screen that the intent starts, set up; checks the intent is for that screen. */
	protected static <T extends Activity> T open(Class<T> screen, Intent intent) {
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Taps the view; what it started. */
	protected static Intent tap(Activity activity, int id) {
		activity.findViewById(id).performClick();
		return shadowOf(activity).getNextStartedActivity();
	}

	/** The view that the list's adapter makes for the position. */
	protected static View row(AdapterView<?> list, int position) {
		// With no view to reuse, the adapter builds a new one; it is not the row on screen, and
		// changes to it don't show there.
		return list.getAdapter().getView(position, null, list);
	}

	/** The same for the screen's list R.id.list. */
	protected static View row(Activity activity, int position) {
		return row((AdapterView<?>) activity.findViewById(R.id.list), position);
	}

	/** A request as the app posts it (name, value, ...); the reply. */
	protected static JsonObject post(String url, String... params) throws Exception {
		HttpPostUtil u = new HttpPostUtil(url);
		// Parameters come in name/value pairs; an odd count throws on the last name.
		for (int i = 0; i < params.length; i += 2) {
			u.addTextParameter(params[i], params[i + 1]);
		}
		return JsonParser.parseString(new String(u.send(), "UTF-8")).getAsJsonObject();
	}

	/** The server fails the path's (module/action) next request with an error page (500); later ones are answered again. */
	@SuppressWarnings("unchecked")
	protected static void failOnce(final String path) throws Exception {
		Field field = YzServer.class.getDeclaredField("handlers");
		field.setAccessible(true);
		final Map<String, Handler> handlers = (Map<String, Handler>) field.get(server);
		synchronized (server.store) {
			final Handler answer = handlers.get(path);
			handlers.put(path, new Handler() {
				@Override
				public Reply handle(Request request) {
					// The original handler is restored before throwing, so only this one request
					// fails.
					handlers.put(path, answer);
					throw new IllegalStateException("服务器繁忙");
				}
			});
		}
	}

	/** Waits until the list has an adapter and this many rows. */
	protected static boolean rows(final ListView list, final int count) {
		return waitFor(new Check() {
			@Override
			public boolean done() {
				// Without an adapter getCount() is 0 too; the adapter check keeps a count of 0
				// from passing before the list is set up.
				return list.getAdapter() != null && list.getCount() == count;
			}
		});
	}

	/** Waits until the latest toast shows the text; whether it did. An earlier toast counts too: where the text may already show, ShadowToast.reset() before the step. */
	protected static boolean waitForToast(final String text) {
		return waitFor(new Check() {
			@Override
			public boolean done() {
				// With no toast the text is null and the check fails.
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/** Waits until the view of the id shows the text; whether it did. */
	protected static boolean waitForText(final View root, final int id, final String text) {
		return waitFor(new Check() {
			@Override
			public boolean done() {
				return text.equals(text(root, id));
			}
		});
	}

	protected static boolean waitForText(Activity activity, int id, String text) {
		return waitForText(activity.getWindow().getDecorView(), id, text);
	}

	protected static boolean waitForFinish(final Activity activity) {
		return waitFor(new Check() {
			@Override
			public boolean done() {
				return activity.isFinishing();
			}
		});
	}

	/** Runs the main looper until the check passes, at most ten seconds. */
	public static boolean waitFor(Check check) {
		// 500 rounds of a 20 ms sleep make the ten seconds, plus the time spent idling. The check
		// runs after each idle, so a condition that already holds returns after one idle and no
		// sleep.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (check.done()) {
				return true;
			}
			try {
				// Idling only runs what is already queued; the sleep gives work on other threads
				// time to post its results to the main looper. An interrupt ends the wait with
				// false, and the thread's interrupt flag is then cleared.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
		}
		return false;
	}
}
