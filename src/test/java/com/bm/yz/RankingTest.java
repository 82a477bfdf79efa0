/*
 * Checks the two ranking tabs of the main screen: people ranked by tasks they helped finish, and
 * groups ranked by group coin. The test data is written straight into the test server's store.
 * `openRanking` logs in and opens the section, and `assertOrder` waits for the list to load before
 * checking the relative order of named rows, ignoring other rows. Row heads open the person's page
 * or the group's info page.
 */
package com.bm.yz;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.bm.yz.activity.GroupInfoActivity;
import com.bm.yz.activity.MainActivity;
import com.bm.yz.discovery.PersonalInfoActivity;
import com.bm.yz.fragment.ChartItemFragment;
import com.bm.yz.server.Store;
import com.bm.yz.server.User;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RankingTest extends AppHarness {

	/** A task of the publisher that the helper took, left in this state (2 done, 3 evaluated...). */
	private static void helped(User publisher, User helper, int status) {
		// Every access to the store in these tests is done under its lock; the task is made by the
		// publisher and taken by the helper.
		synchronized (server.store) {
			Store.Task task = new Store.Task();
			task.id = server.store.newId("task");
			task.userId = publisher.id;
			task.title = "排行任务" + task.id;
			task.acceptId = helper.id;
			task.status = status;
			server.store.tasks.put(task.id, task);
		}
	}

	/** The ranking section of MainActivity for the user. */
	private static MainActivity openRanking(User user) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class, logIn(user, "123456")).setup().get();
		openSection(main, "排行榜");
		return main;
	}

	/** Waits until the list shows the rows of these names in this order (among its other rows); checks it does. */
	private static void assertOrder(final ListView list, final String... names) {
		// `shown` is refilled on each poll, so it always holds the last state seen, and the final
		// assert reports that state if waiting timed out.
		final List<String> shown = new ArrayList<String>();
		waitFor(new Check() {
			@Override
			public boolean done() {
				shown.clear();
				// Starts past the header rows so only ranking rows are read; names not asked for
				// are skipped, so other users in the store don't matter.
				for (int i = list.getHeaderViewsCount(); i < list.getCount(); i++) {
					String name = text(row(list, i), R.id.chart_item_name);
					if (Arrays.asList(names).contains(name)) {
						shown.add(name);
					}
				}
				return shown.equals(Arrays.asList(names));
			}
		});
		assertEquals(Arrays.asList(names), shown);
	}

	/**
	 * Returns null when no row shows that name.
	 */
	private static View rowOf(ListView list, String name) {
		for (int i = list.getHeaderViewsCount(); i < list.getCount(); i++) {
			if (name.equals(text(row(list, i), R.id.chart_item_name))) {
				return row(list, i);
			}
		}
		return null;
	}

	@Test
	public void tabsListTheRankingsWithTheUsersOwnPlaceAndRowsOpenPages() throws Exception {
		User me = newUser("排行我", "123456");
		User first = newUser("排行甲", "123456");
		User last = newUser("排行乙", "123456");
		// The first user helps twice (statuses 2 and 3) and this user once, so the order is 甲 with
		// two, 我 with one, then 乙 with none.
		helped(last, first, 2);
		helped(last, first, 3);
		helped(first, me, 2);
		String mine = GroupsTest.newGroup(me, "排行我的群", "1");
		String top = GroupsTest.newGroup(first, "排行第一群", "1");
		synchronized (server.store) {
			// Coins of 90 and 40 put the other user's group above this user's own group.
			server.store.groups.get(mine).addProperty("groupCoin", 40);
			server.store.groups.get(top).addProperty("groupCoin", 90);
		}

		MainActivity main = openRanking(me);
		ListView list = (ListView) main.findViewById(R.id.chart_content_list);
		assertEquals("按帮助他人完成的任务数排名", text(main.getWindow().getDecorView(), R.id.chart_head_tv));
		assertOrder(list, "排行甲", "排行我", "排行乙");
		rowOf(list, "排行甲").findViewById(R.id.sdv_head).performClick();
		Intent page = shadowOf(main).getNextStartedActivity();
		assertEquals(PersonalInfoActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(first.id, page.getStringExtra("userId"));

		// `rb_qz` switches to the group tab, which changes the header and reloads the same list.
		main.findViewById(R.id.rb_qz).performClick();
		assertEquals("按群爱佑币排名", text(main.getWindow().getDecorView(), R.id.chart_head_tv));
		assertOrder(list, "排行第一群", "排行我的群");
		View own = rowOf(list, "排行我的群");
		assertEquals("40", text(own, R.id.chart_item_love));
		// The user's own group row shows its coin count and the `tv_is_friend` marker.
		assertEquals(View.VISIBLE, own.findViewById(R.id.tv_is_friend).getVisibility());
		rowOf(list, "排行第一群").findViewById(R.id.sdv_head).performClick();
		Intent info = shadowOf(main).getNextStartedActivity();
		assertEquals(GroupInfoActivity.class.getName(), info.getComponent().getClassName());
		assertEquals(top, info.getStringExtra("groupId"));
	}

	@Test
	public void aRankingPageMarkedVisibleBeforeItsViewLoadsOnceShown() throws Exception {
		GroupsTest.newGroup(newUser("页排行", "123456"), "页排行群", "1");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ChartItemFragment page = new ChartItemFragment();
		// Marking the page visible before it is attached must still load it once its view exists.
		// This runs without a logged-in user, and the page shows the group ranking by default.
		page.setUserVisibleHint(true);
		main.getSupportFragmentManager().beginTransaction().replace(R.id.content, page).commit();
		shadowOf(Looper.getMainLooper()).idle();
		assertOrder((ListView) main.findViewById(R.id.chart_content_list), "页排行群");
		assertEquals("按群爱佑币排名", text(main.getWindow().getDecorView(), R.id.chart_head_tv));
	}

	@Test
	public void onlyFinishedHelpsCountAndTiesKeepTheirOrder() throws Exception {
		User me = newUser("名次我", "123456");
		User tied = newUser("名次平", "123456");
		User taken = newUser("名次接", "123456");
		// This user and the tied user each have one helped task with status 3 or 2; the tasks that
		// the third user took are in states 1, 5 and 4.
		helped(taken, me, 3);
		helped(taken, tied, 2);
		helped(me, taken, 1);
		helped(me, taken, 5);
		helped(tied, taken, 4);
		GroupsTest.newGroup(me, "名次旧群", "1");
		String newer = GroupsTest.newGroup(me, "名次新群", "1");

		MainActivity main = openRanking(me);
		ListView list = (ListView) main.findViewById(R.id.chart_content_list);
		// This user was made before the tied user, so with equal counts that creation order is
		// kept.
		assertOrder(list, "名次我", "名次平", "名次接");
		main.findViewById(R.id.rb_qz).performClick();
		// Both groups have no coin, so the older group stays first.
		assertOrder(list, "名次旧群", "名次新群");
		synchronized (server.store) {
			server.store.groups.get(newer).addProperty("groupCoin", 1);
		}
		// Switching to the people tab and back reloads the group list, which then ranks the group
		// with one coin first.
		main.findViewById(R.id.rb_gr).performClick();
		main.findViewById(R.id.rb_qz).performClick();
		assertOrder(list, "名次新群", "名次旧群");
	}
}
