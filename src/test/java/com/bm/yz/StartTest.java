/*
 * Checks MainActivity's first start: the filter words reach the preferences under the key filers
 * and include every word the server holds, the side menu opens with eleven entries and a login
 * entry for a guest, and a conflict extra logs the user out and shows a dialog.
 */
package com.bm.yz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bm.yz.activity.LoginRegistActivty;
import com.bm.yz.activity.MainActivity;
import com.bm.yz.db.SharedPreferencesUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppHarness {

	@Test
	public void startFetchesFilterWordsAndMenuShowsLoginEntry() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(waitFor(new Check() {
			@Override
			public boolean done() {
				// The words arrive from a request, so the preferences are polled until the list
				// has entries; containsAll then checks that every server word is there.
				return SharedPreferencesUtils.getInstance().getList("filers").size() > 0;
			}
		}));
		assertTrue(SharedPreferencesUtils.getInstance().getList("filers").containsAll(server.store.strings("filterWords")));

		activity.resideMenu.openMenu(0);
		assertTrue(activity.resideMenu.isOpened());
		assertEquals(11, ((ViewGroup) activity.findViewById(R.id.rl_left_menu_item)).getChildCount());
		TextView name = (TextView) activity.findViewById(R.id.tv_username);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_left_menu).getVisibility());
		assertEquals("登录/注册", name.getText().toString());
		((View) name.getParent().getParent()).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(LoginRegistActivty.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void conflictExtraTellsTheUser() {
		// isLogin is set first so the test can see the conflict extra clear it.
		YzApplication.isLogin = true;
		Intent intent = intent(MainActivity.class).putExtra("conflict", true);
		Robolectric.buildActivity(MainActivity.class, intent).setup();
		assertFalse(YzApplication.isLogin);
		// the first section's progress dialogs come later
		android.app.AlertDialog dialog = null;
		// Progress dialogs are skipped; the last other dialog shown is taken as the conflict
		// notice, and the cast fails if it is not an AlertDialog.
		for (android.app.Dialog shown : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
			if (!(shown instanceof android.app.ProgressDialog)) {
				dialog = (android.app.AlertDialog) shown;
			}
		}
		assertTrue(dialog.isShowing());
	}
}
