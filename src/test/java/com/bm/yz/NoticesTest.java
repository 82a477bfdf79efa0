/*
 * Tests the notices section of MainActivity and NoteDetailActivity against the placards in the
 * test server's data. openNotices creates a user with the given college, school, city and province
 * ids, logs in and switches to the notices section. page finds one pager page's list by the
 * child's horizontal offset, and ids waits for that page to show rows and reads their ids. The
 * cases cover the list on each tab, the profile prompt for a tab whose id the user lacks, loading
 * more on pull-up and starting over on pull-down, and an unknown notice id.
 */
package com.bm.yz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.bm.yz.activity.MainActivity;
import com.bm.yz.activity.NoteDetailActivity;
import com.bm.yz.bean.NotHomeBean;
import com.bm.yz.server.User;
import com.bm.yz.view.IndexViewPager;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class NoticesTest extends AppHarness {

	/** MainActivity on its notices section for a user of these college, school, city and province. */
	private MainActivity openNotices(String collegeId, String schoolId, String cityId, String provinceId) {
		User user = newUser("公告测试", "123456");
		user.collegeId = collegeId;
		user.schoolId = schoolId;
		user.cityId = cityId;
		user.provinceId = provinceId;
		// The region ids are set before logging in, so the logged-in user carries them.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, logIn(user, "123456")).setup().get();
		openSection(main, "公告");
		return main;
	}

	/** The ListView on page `position` of the notices pager. */
	private static ListView page(MainActivity main, int position) {
		// Pager children are laid out one pager width apart, so page n is the child whose left
		// edge is n times the width; for a width of 480, page 3 sits at left 1440.
		IndexViewPager vp = (IndexViewPager) main.findViewById(R.id.vp);
		for (int i = 0; i < vp.getChildCount(); i++) {
			View child = vp.getChildAt(i);
			// Gives null while the pager is unmeasured (width 0) or the page has no child yet.
			if (vp.getWidth() > 0 && child.getLeft() == position * vp.getWidth()) {
				return (ListView) child.findViewById(R.id.note_list);
			}
		}
		return null;
	}

	/** The ids of the rows on the page, once it shows some. */
	private static List<String> ids(final MainActivity main, final int position) {
		// The wait's result is ignored: if rows never come, the list returned is empty and the
		// caller's assertion fails on it.
		waitFor(new Check() {
			@Override
			public boolean done() {
				return page(main, position) != null && page(main, position).getCount() > 0;
			}
		});
		List<String> ids = new ArrayList<String>();
		// The page is looked up again on every pass, since it may be replaced or not yet laid out.
		for (int i = 0; page(main, position) != null && i < page(main, position).getCount(); i++) {
			ids.add(((NotHomeBean) page(main, position).getItemAtPosition(i)).id);
		}
		return ids;
	}

	@Test
	public void eachTabListsItsOwnNoticesAndOneOpensInFull() {
		MainActivity main = openNotices("1", "1", "1", "1");
		// Page 4 is the section's first page; the tab buttons for hot, school, city and province
		// move to pages 0 to 3, each listing its own notices newest first.
		assertEquals("[15, 14, 13]", ids(main, 4).toString());
		main.findViewById(R.id.note_hot_tv).performClick();
		assertEquals("[2, 1]", ids(main, 0).toString());
		main.findViewById(R.id.note_shool_tv).performClick();
		assertEquals("[5, 4]", ids(main, 1).toString());
		main.findViewById(R.id.note_city_tv).performClick();
		assertEquals("[8, 7]", ids(main, 2).toString());
		main.findViewById(R.id.note_proince_tv).performClick();
		assertEquals("[11, 10]", ids(main, 3).toString());

		ListView list = page(main, 3);
		list.getChildAt(1).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		final NoteDetailActivity detail = Robolectric.buildActivity(NoteDetailActivity.class, intent).setup().get();
		// the server's 60x40 picture (the list keeps a rounded 40x40 copy of it)
		final ImageView picture = (ImageView) detail.findViewById(R.id.noteimg);
		assertTrue(waitFor(new Check() {
			@Override
			public boolean done() {
				return text(detail.getWindow().getDecorView(), R.id.tv_note_title).length() > 0 && picture.getDrawable() instanceof BitmapDrawable
						&& ((BitmapDrawable) picture.getDrawable()).getBitmap().getHeight() == 40;
			}
		}));
		View root = detail.getWindow().getDecorView();
		assertEquals("全省大学生创业大赛", text(root, R.id.tv_note_title));
		assertEquals("全省大学生创业大赛开始报名，优秀项目可获得创业扶持资金。", text(root, R.id.tv_note_content));
		assertEquals("2016-03-04 09:30:00", text(root, R.id.tv_note_time));
	}

	@Test
	public void tabWithoutItsIdAsksForTheProfile() {
		// "0" and "" count as missing ids, so the hot and school tabs prompt for the profile while
		// the city tab, with id "3", still works.
		MainActivity main = openNotices("0", "", "3", "3");
		IndexViewPager vp = (IndexViewPager) main.findViewById(R.id.vp);
		main.findViewById(R.id.note_hot_tv).performClick();
		Dialog prompt = ShadowDialog.getLatestDialog();
		assertEquals("请先完成个人资料", text(prompt.getWindow().getDecorView(), R.id.tv_title));
		prompt.findViewById(R.id.tv_queding).performClick();
		assertFalse(prompt.isShowing());
		main.findViewById(R.id.note_shool_tv).performClick();
		// Each refused tap shows a new prompt dialog and leaves the pager on page 4.
		assertNotSame(prompt, ShadowDialog.getLatestDialog());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(4, vp.getCurrentItem());
		main.findViewById(R.id.note_city_tv).performClick();
		assertEquals(2, vp.getCurrentItem());
	}

	@Test
	public void pagesLoadUpToTheLastAndRefreshStartsOver() {
		// Twelve province notices, each a minute apart, so p12 is the newest and p1 the oldest.
		for (int i = 1; i <= 12; i++) {
			addPlacard("p" + i, String.format("2016-04-01 10:%02d:00", i));
		}
		final MainActivity main = openNotices("", "", "", "90");
		main.findViewById(R.id.note_proince_tv).performClick();
		// A page holds ten notices, so the first load stops at p3.
		assertEquals("[p12, p11, p10, p9, p8, p7, p6, p5, p4, p3]", ids(main, 3).toString());
		final ListView list = page(main, 3);
		// The list sits in a pull container whose last child is the footer.
		ViewGroup pull = (ViewGroup) list.getParent();
		View footer = pull.getChildAt(pull.getChildCount() - 1);

		// Selecting the last row and idling the main looper puts the list at its end before the
		// drag, so a pull-up loads the next page.
		list.setSelection(9);
		shadowOf(Looper.getMainLooper()).idle();
		drag(pull, -600);
		assertTrue(waitFor(new Check() {
			@Override
			public boolean done() {
				return list.getCount() == 12;
			}
		}));
		// The second page brought only two of the twelve notices, and the footer is hidden once
		// the last one is loaded.
		assertEquals(View.INVISIBLE, footer.getVisibility());

		addPlacard("p13", "2016-04-02 08:00:00");
		list.setSelection(11);
		shadowOf(Looper.getMainLooper()).idle();
		drag(pull, -600);
		list.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		// From the top, pulling down reloads from the start: the list is cut back to ten rows,
		// headed by the newer p13, and the footer shows again.
		drag(pull, 600);
		assertTrue(waitFor(new Check() {
			@Override
			public boolean done() {
				return list.getCount() == 10;
			}
		}));
		assertEquals("p13", ((NotHomeBean) list.getItemAtPosition(0)).id);
		assertEquals(View.VISIBLE, footer.getVisibility());
	}

	@Test
	public void unknownNoticeIsRefused() {
		// No placard has id "none", so the detail screen toasts and leaves the title empty.
		Intent intent = intent(NoteDetailActivity.class).putExtra("placardId", "none");
		final NoteDetailActivity detail = Robolectric.buildActivity(NoteDetailActivity.class, intent).setup().get();
		assertTrue(waitFor(new Check() {
			@Override
			public boolean done() {
				return ShadowToast.getLatestToast() != null;
			}
		}));
		assertEquals("公告不存在", ShadowToast.getTextOfLatestToast());
		assertEquals("", text(detail.getWindow().getDecorView(), R.id.tv_note_title));
	}

	/** A notice of province "90" in the server's data. */
	private static void addPlacard(String id, String time) {
		// Built in the shape of the server's placard entries, with province "90" so it lists only
		// on that province's tab.
		JsonObject placard = new JsonObject();
		placard.addProperty("id", id);
		placard.addProperty("title", "省内通知" + id);
		placard.addProperty("content", "省内通知内容" + id);
		placard.addProperty("time", time);
		placard.addProperty("picture", "province.png");
		placard.addProperty("provinceId", "90");
		synchronized (server.store) {
			server.store.data.getAsJsonArray("placards").add(placard);
		}
	}

	/** A finger drawn dy pixels down (up if negative) over the view, then lifted. */
	static void drag(View view, int dy) {
		// All events share one timestamp and x = 50, starting at mid-height; for a height of 800
		// and dy of -600 the finger moves from 400 to 340, then to -200, and lifts there.
		long t = SystemClock.uptimeMillis();
		int y = view.getHeight() / 2;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, y + dy / 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, y + dy, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, y + dy, 0));
	}
}
