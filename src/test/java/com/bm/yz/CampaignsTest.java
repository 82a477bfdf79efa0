/*
 * These tests drive the campaign screens under Robolectric against the harness's test server,
 * whose stored data they read back through server.store. The helpers create users and post
 * campaigns the way the create screen does. The tests then open the main, search, user-list,
 * create, detail and map screens and check what each one lists, sends and stores. Lists load
 * asynchronously, so each check polls with waitFor until a count or text appears. After each
 * scroll the main looper is idled so rows are laid out before they are read. Paging works by
 * scrolling to the last row and dragging the pull view up; dragging it down refreshes.
 */
package com.bm.yz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.location.Address;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TimePicker;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.bm.pop.weith.WheelView;
import com.bm.yz.activity.CampaignSearchActivity;
import com.bm.yz.activity.LoginRegistActivty;
import com.bm.yz.activity.MainActivity;
import com.bm.yz.activity.UserCampaignActivity;
import com.bm.yz.activity.UserInfoActivity_6;
import com.bm.yz.bean.CampaignBean;
import com.bm.yz.constant.Urls;
import com.bm.yz.discovery.CampaignDetailActivity;
import com.bm.yz.discovery.CreateCampaignActiviity_6;
import com.bm.yz.personal.MapActivity_6;
import com.bm.yz.server.User;
import com.bm.yz.utils.HttpPostUtil;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class CampaignsTest extends AppHarness {

	/** A verified user of a school. */
	static User student(String nickname, String schoolId) {
		// The second argument is the password that callers later pass to logIn. Status "2" lets
		// the user through the create screen's checks; the last test sets "0" to get the profile
		// prompt instead.
		User user = newUser(nickname, "123456");
		user.status = "2";
		user.schoolId = schoolId;
		return user;
	}

	/** A campaign added as CreateCampaignActiviity_6 adds it (permission "0": for all, "1": its school); its id. */
	static String add(User user, String title, String permission, int nums) throws Exception {
		// Posts the same multipart fields as the create screen. The returned id is what tests use
		// to look the campaign up in server.store or to favour and join it.
		HttpPostUtil u = new HttpPostUtil(Urls.CAMPAIGN_COMMIT);
		u.addTextParameter("title", title);
		u.addFileParameter("picture", ShowBarTest.picture("c.png", 30, 20));
		u.addTextParameter("userId", user.id);
		u.addTextParameter("content", title + "的内容");
		u.addTextParameter("location", "体育馆");
		u.addTextParameter("permission", permission);
		u.addTextParameter("typeId", "1");
		u.addTextParameter("nums", String.valueOf(nums));
		// The start is one day ahead (86400000 ms) and the end two days ahead, so the campaign has
		// not ended while the test lists it.
		u.addTextParameter("startTime", String.valueOf(System.currentTimeMillis() + 86400000L));
		u.addTextParameter("endTime", String.valueOf(System.currentTimeMillis() + 2 * 86400000L));
		// Reads the reply as UTF-8 JSON and returns data.id as text. A reply without that object
		// throws, which fails the test.
		return JsonParser.parseString(new String(u.send(), "UTF-8")).getAsJsonObject().getAsJsonObject("data").get("id").getAsString();
	}

	/** The campaign page (0: the school's, 1: all) of the discovery section once it lists count campaigns. */
	static ListView page(final MainActivity main, final int position, final int count) {
		assertTrue(waitFor(new Check() {
			@Override
			public boolean done() {
				// Uses >= rather than ==, so a page that already holds more than count rows still
				// passes. A count of 0 is met at once, even by the placeholder list.
				return list(main, position).getCount() >= count;
			}
		}));
		// Looks the list up again instead of keeping the one seen while polling, because list()
		// returns a throwaway empty list while the page is absent.
		return list(main, position);
	}

	/** The list of the pager's page at the position (pages lie side by side); an empty list while there is none. */
	private static ListView list(MainActivity main, int position) {
		ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
		for (int i = 0; pager != null && i < pager.getChildCount(); i++) {
			// Pages lie side by side, so the page at position p has its left edge at p times the
			// pager's width. For example, with a 1080 px pager, page 1 starts at 1080.
			if (pager.getChildAt(i).getLeft() == position * pager.getWidth()) {
				return (ListView) pager.getChildAt(i).findViewById(R.id.lv_activity);
			}
		}
		// A detached empty list lets callers poll getCount() before the pager has built its pages,
		// with no null check needed.
		return new ListView(main);
	}

	static List<String> titles(ListView list) {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) {
			// Every adapter item must be a CampaignBean; anything else throws ClassCastException.
			titles.add(((CampaignBean) list.getItemAtPosition(i)).title);
		}
		return titles;
	}

	/** The list's row at the position, scrolled into view. */
	static View rowInView(ListView list, int position) {
		// ListView keeps only visible rows as children, so the row is scrolled in and laid out
		// first. Its child index is position minus the first visible position; for example,
		// position 9 with row 4 first visible is child 5.
		list.setSelection(position);
		shadowOf(Looper.getMainLooper()).idle();
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	@Test
	@Config(qualifiers = "h1200dp")
	public void discoveryListsCampaignsNewestOrHottestPageByPageAndSwitchesToTheShowBar() throws Exception {
		// Two schools, 101 and 102. Permission "1" limits a campaign to its author's school.
		User a = student("社长", "101");
		User other = student("外校生", "102");
		// Added first, so it is the oldest, and as the eleventh newest it lands on the second
		// page.
		add(a, "晨跑", "0", 5);
		// Ten school-only campaigns fill a first page of ten, with the last added, number 10,
		// newest.
		for (int i = 1; i <= 10; i++) {
			add(a, "社团活动" + i, "1", 5);
		}
		// This school-only campaign of school 102 must never appear for a member of 101. The
		// public one added next must appear on the all page.
		add(other, "外校本校", "1", 5);
		add(other, "外校公开", "0", 5);
		final MainActivity main = Robolectric.buildActivity(MainActivity.class, logIn(student("会员", "101"), "123456")).setup().get();
		final ListView inside = page(main, 0, 10);
		assertEquals(10, inside.getCount());
		assertEquals("社团活动10", titles(inside).get(0));
		// Praises row 1 (number 9), which gives it the single praise that the hottest order ranks
		// first.
		rowInView(inside, 1).findViewById(R.id.tv_zan).performClick();
		assertTrue(waitForText(rowInView(inside, 1), R.id.tv_zan, "1"));

		// After this tap the praised campaign must lead and the newest must follow it.
		main.findViewById(R.id.tv_search).performClick();
		assertTrue(waitFor(new Check() {
			@Override
			public boolean done() {
				return titles(inside).get(0).equals("社团活动9");
			}
		}));
		assertEquals("社团活动10", titles(inside).get(1));
		ViewGroup pull = (ViewGroup) inside.getParent();
		// Scrolling to the last row before dragging up is what makes the drag load the next page
		// instead of doing nothing.
		inside.setSelection(9);
		shadowOf(Looper.getMainLooper()).idle();
		NoticesTest.drag(pull, -600);
		// The appended second page holds the oldest campaign at index 10.
		assertEquals("晨跑", titles(page(main, 0, 11)).get(10));
		inside.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		// A count of exactly ten means the list was reloaded from its first page, not appended to.
		Check firstPage = new Check() {
			@Override
			public boolean done() {
				return inside.getCount() == 10;
			}
		};
		NoticesTest.drag(pull, 600);
		assertTrue(waitFor(firstPage));
		inside.setSelection(9);
		shadowOf(Looper.getMainLooper()).idle();
		// Loads page two again, then checks that a round trip through the all tab also resets the
		// school page to ten rows.
		NoticesTest.drag(pull, -600);
		page(main, 0, 11);
		main.findViewById(R.id.rb_wai).performClick();
		main.findViewById(R.id.rb_nei).performClick();
		assertTrue(waitFor(firstPage));

		// The round trip keeps the hottest order, so row 0 is still the praised campaign. The
		// detail intent carries its server id.
		rowInView(inside, 0).performClick();
		Intent detail = shadowOf(main).getNextStartedActivity();
		assertEquals(CampaignDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("社团活动9", server.store.activities.get(detail.getStringExtra("id")).get("title").getAsString());

		main.findViewById(R.id.rb_wai).performClick();
		// The all page shows public campaigns from both schools and the user's own school's
		// campaigns, but not another school's school-only one.
		List<String> all = titles(page(main, 1, 1));
		assertTrue(all.contains("外校公开") && all.contains("社团活动9"));
		assertFalse(all.contains("外校本校"));

		main.findViewById(R.id.tv_showbar).performClick();
		assertTrue(waitFor(new Check() {
			@Override
			public boolean done() {
				// The show bar's list is created only once that section opens, hence the null
				// check before counting its rows.
				return main.findViewById(R.id.lv_show) != null && ((ListView) main.findViewById(R.id.lv_show)).getCount() > 1;
			}
		}));
		main.findViewById(R.id.tv_camp).performClick();
		// Coming back from the show bar, the school page is listed newest first again.
		assertEquals("社团活动10", titles(page(main, 0, 10)).get(0));
		main.onBackPressed();
		// The back press must leave the campaign pager visible.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.findViewById(R.id.viewpager).isShown());
	}

	/** Taps the create screen's submit; the toast it gives. */
	private static String submit(Activity create) {
		// Reads the latest toast right after the click, so it reflects only checks that toast
		// synchronously. The server's reply is waited for separately.
		create.findViewById(R.id.iv_submit).performClick();
		return ShadowToast.getTextOfLatestToast();
	}

	/** Picks a date some days from now at 10:00 in the time dialog the view opens; the time picked. */
	private static long pickTime(Activity create, int id, int days) {
		create.findViewById(id).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The date is today plus days, in the device's default time zone, as the picker uses.
		Calendar time = Calendar.getInstance();
		time.add(Calendar.DAY_OF_MONTH, days);
		((DatePicker) dialog.findViewById(R.id.datepicker)).updateDate(time.get(Calendar.YEAR), time.get(Calendar.MONTH), time.get(Calendar.DAY_OF_MONTH));
		((TimePicker) dialog.findViewById(R.id.timepicker)).setCurrentHour(10);
		((TimePicker) dialog.findViewById(R.id.timepicker)).setCurrentMinute(0);
		// Confirming the dialog is what writes the picked time back to the form.
		dialog.findViewById(R.id.tv_queding).performClick();
		// Normalised to 10:00:00.000 so it matches the value the picker produces, which the test
		// compares with the stored startTime.
		time.set(Calendar.HOUR_OF_DAY, 10);
		time.set(Calendar.MINUTE, 0);
		time.set(Calendar.SECOND, 0);
		time.set(Calendar.MILLISECOND, 0);
		return time.getTimeInMillis();
	}

	@Test
	public void aVerifiedUserCreatesACampaignAfterEachCheckAndItIsListed() throws Exception {
		User a = student("发起者", "201");
		// This user is verified (status "2"), so the create screen opens straight away.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, logIn(a, "123456")).setup().get();
		page(main, 0, 0);
		main.findViewById(R.id.tv_create_campaign).performClick();
		// Builds the create screen from the intent that the main screen started.
		final CreateCampaignActiviity_6 create = Robolectric.buildActivity(CreateCampaignActiviity_6.class, shadowOf(main).getNextStartedActivity())
				.setup().get();
		View form = create.getWindow().getDecorView();
		// Submit checks the fields in a fixed order: title, type, visibility, place, count, times,
		// content and picture. Each failing check toasts and stops, so filling one field moves on
		// to the next message.
		assertEquals("请输入活动标题", submit(create));
		fill(form, R.id.create_ca_title, "周末羽毛球");
		assertEquals("请选择活动类型", submit(create));
		create.findViewById(R.id.tv_publish_type).performClick();
		assertTrue(waitFor(new Check() {
			@Override
			public boolean done() {
				return ShadowDialog.getLatestDialog().findViewById(R.id.lv_cam_type) != null;
			}
		}));
		ListView types = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_cam_type);
		// Row 1 of the type dialog is stored as typeId "2", as checked below.
		row(types, 1).performClick();
		assertEquals("--学习交流--", text(form, R.id.tv_publish_type));
		assertEquals("请选择活动可见性", submit(create));
		create.findViewById(R.id.tv_visibility).performClick();
		// This visibility option is stored as permission "1".
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_photo_cream).performClick();
		assertEquals("请选择活动地点", submit(create));

		create.findViewById(R.id.create_location).performClick();
		// The place is picked in a popup of wheels. Wheel item 2 plus the typed text make up the
		// address shown.
		View wheels = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((WheelView) wheels.findViewById(R.id.country)).setCurrentItem(2);
		fill(wheels, R.id.content, "体育馆");
		wheels.findViewById(R.id.button_ok).performClick();
		assertEquals("四川省-绵阳市-游仙区体育馆", text(form, R.id.edt_publish_address));
		assertEquals("请输入活动人数", submit(create));
		fill(form, R.id.tv_publish_join_count, "200");
		// 200 is over the local limit of 100.
		assertEquals("活动参与人数上限100人", submit(create));
		fill(form, R.id.tv_publish_join_count, "8");
		// Only the start is set, so the check that the start is before the end fails.
		long start = pickTime(create, R.id.tv_publish_start_time, 3);
		assertEquals("活动开始时间必须小于结束时间", submit(create));
		pickTime(create, R.id.tv_publish_end_time, 4);
		assertEquals("请输入活动内容", submit(create));
		fill(form, R.id.edt_publish_content, "两小时双打");
		assertEquals("请添加活动图片", submit(create));

		create.findViewById(R.id.iv_publish_cam_photo).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_photo_photo).performClick();
		Intent album = shadowOf(create).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, album.getAction());
		// The album returns a 60x40 picture, and its width is stored as pwidth 60.
		shadowOf(create).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(ShowBarTest.picture("q.png", 60, 40))));
		// A count of 0 gets past the local checks, and its refusal arrives as a toast after the
		// click. The screen must stay open with its dialog closed so the user can retry.
		fill(form, R.id.tv_publish_join_count, "0");
		create.findViewById(R.id.iv_submit).performClick();
		assertTrue(waitForToast("活动参与人数为1到100人"));
		assertFalse(create.isFinishing() || ShadowDialog.getLatestDialog().isShowing());
		fill(form, R.id.tv_publish_join_count, "8");
		create.findViewById(R.id.iv_submit).performClick();
		assertTrue(waitForFinish(create));
		assertEquals("后台正在审核，请耐心等待", ShadowToast.getTextOfLatestToast());
		JsonObject kept = null;
		// Keeps the last stored campaign by this user; the user has only one here.
		for (JsonObject campaign : server.store.activities.values()) {
			kept = campaign.get("userId").getAsString().equals(a.id) ? campaign : kept;
		}
		// The fields are joined into one string so a failure shows all of them. schoolId 201 comes
		// from the user, not from the form.
		assertEquals("两小时双打|2|1|8|201|60", kept.get("content").getAsString() + "|" + kept.get("typeId").getAsString() + "|"
				+ kept.get("permission").getAsString() + "|" + kept.get("nums").getAsInt() + "|" + kept.get("schoolId").getAsString() + "|"
				+ kept.get("pwidth").getAsInt());
		// The stored start equals the normalised pick, down to the millisecond.
		assertEquals(start, kept.get("startTime").getAsLong());

		ListView inside = list(main, 0);
		// A pull-down refresh of the school page shows the new campaign first.
		NoticesTest.drag((View) inside.getParent(), 600);
		assertEquals("周末羽毛球", titles(page(main, 0, 1)).get(0));
	}

	@Test
	public void thePlaceCanComeFromTheMapAndTheDetailShowsItOnTheMap() throws Exception {
		User a = student("地图控", "601");
		logIn(a, "123456");
		Address place = new Address(Locale.CHINA);
		place.setAddressLine(0, "北京市海淀区中关村");
		// The shadow geocoder returns this one address for reverse lookups, so the map's place is
		// known.
		shadowOf(GeocodeSearch.geocoder(RuntimeEnvironment.getApplication())).setFromLocation(Collections.singletonList(place));
		HelpOthersTest.locateAt(39.98, 116.31);
		Intent open = intent(CreateCampaignActiviity_6.class);
		final CreateCampaignActiviity_6 create = Robolectric.buildActivity(CreateCampaignActiviity_6.class, open).setup().get();
		View form = create.getWindow().getDecorView();
		// Tapping the address opens the map for a result, with flag 1111 marking the campaign use.
		create.findViewById(R.id.edt_publish_address).performClick();
		ShadowActivity.IntentForResult started = shadowOf(create).getNextStartedActivityForResult();
		assertEquals(1111, started.intent.getIntExtra("flag", 0));
		MapActivity_6 map = Robolectric.buildActivity(MapActivity_6.class, started.intent).setup().get();
		final MapView view = (MapView) map.findViewById(R.id.map_view);
		assertTrue(waitFor(new Check() {
			@Override
			public boolean done() {
				// Waits for the single marker at the location set above before leaving the map.
				return HelpOthersTest.markers(view).size() == 1;
			}
		}));
		map.findViewById(R.id.ibt_top_back).performClick();
		// The map's back button sets its result, which is handed to the create screen as the
		// system would do.
		shadowOf(create).receiveResult(started.intent, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
		assertEquals("北京市海淀区中关村", text(form, R.id.edt_publish_address));

		fill(form, R.id.create_ca_title, "科技馆参观");
		fill(form, R.id.edt_publish_content, "看机器人展");
		fill(form, R.id.tv_publish_join_count, "3");
		create.findViewById(R.id.tv_publish_type).performClick();
		assertTrue(waitFor(new Check() {
			@Override
			public boolean done() {
				return ShadowDialog.getLatestDialog().findViewById(R.id.lv_cam_type) != null;
			}
		}));
		// The type dialog is opened and then dismissed without a pick.
		ShadowDialog.getLatestDialog().dismiss();
		create.findViewById(R.id.tv_visibility).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_photo_photo).performClick();
		create.findViewById(R.id.iv_publish_cam_photo).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_photo_photo).performClick();
		shadowOf(create).receiveResult(shadowOf(create).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(ShowBarTest.picture("m.png", 40, 40))));
		create.findViewById(R.id.iv_submit).performClick();
		assertTrue(waitForFinish(create));

		// Finds the id of the campaign this user just created.
		String id = null;
		for (JsonObject campaign : server.store.activities.values()) {
			id = campaign.get("userId").getAsString().equals(a.id) ? campaign.get("id").getAsString() : id;
		}
		CampaignDetailActivity detail = CampaignDetailTest.openDetail(id).get();
		assertEquals("北京市海淀区中关村", text(detail.getWindow().getDecorView(), R.id.tv_site));
		detail.findViewById(R.id.tv_site).performClick();
		MapActivity_6 shown = Robolectric.buildActivity(MapActivity_6.class, shadowOf(detail).getNextStartedActivity()).setup().get();
		List<View> markers = HelpOthersTest.markers((MapView) shown.findViewById(R.id.map_view));
		// The detail's map marker must sit at the picked coordinates, within 1e-9 degrees.
		assertEquals(39.98, ((Marker) markers.get(0).getTag()).getPosition().latitude, 1e-9);
		assertEquals(116.31, ((Marker) markers.get(0).getTag()).getPosition().longitude, 1e-9);
	}

	/** The started screen's list once it holds count campaigns. */
	private static ListView campaigns(final Activity screen, final int count) {
		assertTrue(waitFor(new Check() {
			@Override
			public boolean done() {
				// Uses an exact count, unlike page(), so extra rows from a wrong append fail the
				// wait.
				return ((ListView) screen.findViewById(R.id.lv_activity)).getCount() == count;
			}
		}));
		return (ListView) screen.findViewById(R.id.lv_activity);
	}

	@Test
	public void aPraiseCountsForItsCampaignWhenItsRowShowsAnotherBeforeTheReply() throws Exception {
		User a = student("赞友", "701");
		add(a, "划船", "0", 5);
		add(a, "野餐", "0", 5);
		logIn(a, "123456");
		// From 0 lists the user's own campaigns: both of the ones added here.
		ListView list = campaigns(userCampaigns(0), 2);
		final CampaignBean first = (CampaignBean) list.getItemAtPosition(0);
		final CampaignBean second = (CampaignBean) list.getItemAtPosition(1);
		View row = list.getChildAt(0);
		row.findViewById(R.id.tv_zan).performClick();
		// Rebinds the praised row's view to item 1 before the reply arrives, as a recycled row
		// would be rebound when scrolling.
		list.getAdapter().getView(1, row, list);
		assertTrue(waitFor(new Check() {
			@Override
			public boolean done() {
				return first.praiseNum + second.praiseNum > 0;
			}
		}));
		// The praise must count for the first campaign only, and the row, now showing the second
		// one, must show 0.
		assertEquals("1|0|0", first.praiseNum + "|" + second.praiseNum + "|" + text(row, R.id.tv_zan));
	}

	@Test
	public void pullingDownAnEmptyListEndsTheRefresh() {
		final MainActivity main = Robolectric.buildActivity(MainActivity.class, logIn(student("独行", "801"), "123456")).setup().get();
		assertTrue(waitFor(new Check() {
			@Override
			public boolean done() {
				// The list gets a pull-view parent only once the pager has built the page.
				return list(main, 0).getParent() != null;
			}
		}));
		final View pull = (View) list(main, 0).getParent();
		NoticesTest.drag(pull, 600);
		// The spinner shows straight after the drag, and it must go away even though there is
		// nothing to load.
		assertEquals(View.VISIBLE, pull.findViewById(R.id.ptr_id_spinner).getVisibility());
		assertTrue(waitFor(new Check() {
			@Override
			public boolean done() {
				return pull.findViewById(R.id.ptr_id_spinner).getVisibility() == View.GONE;
			}
		}));
	}

	/** Drags the pull view by dy while the server fails the path (module/action); waits for the failure's toast. */
	static void dragWhileDown(View pull, int dy, String path) throws Exception {
		// The next request to this path fails, so the drag's load hits an error.
		failOnce(path);
		// Clears earlier toasts so that only a toast from this failure ends the wait.
		ShadowToast.reset();
		NoticesTest.drag(pull, dy);
		assertTrue(waitFor(new Check() {
			@Override
			public boolean done() {
				return ShadowToast.getLatestToast() != null;
			}
		}));
	}

	/** Pulls the screen's ten campaigns down, up while the server fails, and up again: it then shows twelve. */
	private static void refreshAndPage(Activity screen) throws Exception {
		// The first page holds ten of the twelve campaigns.
		ListView list = campaigns(screen, 10);
		View pull = screen.findViewById(R.id.pullToRefreshView);
		NoticesTest.drag(pull, 600);
		assertTrue(waitFor(new Check() {
			@Override
			public boolean done() {
				// A refresh shows a dialog; waiting for it to close means the refresh has finished
				// before paging starts.
				return !ShadowDialog.getLatestDialog().isShowing();
			}
		}));
		list.setSelection(9);
		shadowOf(Looper.getMainLooper()).idle();
		// Pages up once while the request fails; the next drag must still load the remaining two.
		dragWhileDown(pull, -600, "activity/list");
		NoticesTest.drag(pull, -600);
		campaigns(screen, 12);
	}

	@Test
	@Config(qualifiers = "h1200dp")
	public void searchAndAUsersListRefreshAndPageOnAfterAFailedPage() throws Exception {
		User a = student("翻页人", "403");
		// Twelve campaigns give one full page of ten and a second page of two.
		for (int i = 1; i <= 12; i++) {
			add(a, "翻页" + i, "0", 5);
		}
		logIn(a, "123456");
		CampaignSearchActivity search = Robolectric.buildActivity(CampaignSearchActivity.class).setup().get();
		fill(search.getWindow().getDecorView(), R.id.query, "翻页");
		// Tapping this button runs the search for the typed query.
		search.findViewById(R.id.search_clear).performClick();
		refreshAndPage(search);
		refreshAndPage(userCampaigns(0));
	}

	private static UserCampaignActivity userCampaigns(int from) {
		// "from" picks the list: 0 for campaigns added, 1 for favoured, 2 for joined, as the test
		// below shows.
		Intent intent = intent(UserCampaignActivity.class).putExtra("from", from);
		return Robolectric.buildActivity(UserCampaignActivity.class, intent).setup().get();
	}

	@Test
	public void searchFindsCampaignsByWordAndAUsersListsHoldWhatTheyAddedFavouredAndJoined() throws Exception {
		User a = student("组织者", "401");
		String disc = add(a, "飞盘联赛", "0", 5);
		String chess = add(a, "围棋讲座", "0", 5);
		User b = student("玩家", "402");
		// B favours one campaign and joins the other directly on the server, so the two lists
		// differ.
		post(Urls.CAMPAIGNDETAILS_COLLECT, "activityId", chess, "userId", b.id);
		post(Urls.CAMPAIGNDETAILS_JOIN, "activityId", disc, "userId", b.id);
		MainActivity main = Robolectric.buildActivity(MainActivity.class, logIn(b, "123456")).setup().get();
		page(main, 0, 0);
		main.findViewById(R.id.rl_search).performClick();
		CampaignSearchActivity search = Robolectric.buildActivity(CampaignSearchActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		// The spaces around the word must not stop the match.
		fill(search.getWindow().getDecorView(), R.id.query, " 飞盘 ");
		search.findViewById(R.id.search_clear).performClick();
		assertEquals("[飞盘联赛]", titles(campaigns(search, 1)).toString());

		UserCampaignActivity favoured = userCampaigns(1);
		assertEquals("[围棋讲座]", titles(campaigns(favoured, 1)).toString());
		assertEquals("收藏活动", text(favoured.getWindow().getDecorView(), R.id.tv_center));
		assertEquals("[飞盘联赛]", titles(campaigns(userCampaigns(2), 1)).toString());
		switchTo(a, "123456");
		// The creator's own list is newest first: the later-added campaign leads.
		assertEquals("[围棋讲座, 飞盘联赛]", titles(campaigns(userCampaigns(0), 2)).toString());
	}

	@Test
	public void guestsLogInAndUnverifiedUsersFinishTheirProfileBeforeCreatingACampaign() {
		// No login intent, so the user is a guest, and both buttons below must lead to login
		// instead.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		page(main, 0, 0);
		main.findViewById(R.id.tv_create_campaign).performClick();
		assertEquals(LoginRegistActivty.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		main.findViewById(R.id.rl_search).performClick();
		assertEquals(LoginRegistActivty.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		User unverified = student("新生", "501");
		// Status "0" is not verified, so creating asks the user to finish the profile first.
		unverified.status = "0";
		main = Robolectric.buildActivity(MainActivity.class, logIn(unverified, "123456")).setup().get();
		page(main, 0, 0);
		main.findViewById(R.id.tv_create_campaign).performClick();
		Dialog prompt = ShadowDialog.getLatestDialog();
		assertEquals("请完成个人资料和认证后再操作", text(prompt.getWindow().getDecorView(), R.id.tv_title));
		prompt.findViewById(R.id.tv_queding).performClick();
		assertEquals(UserInfoActivity_6.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// Confirming the prompt opens the profile screen and also closes the prompt.
		assertFalse(prompt.isShowing());
	}
}
