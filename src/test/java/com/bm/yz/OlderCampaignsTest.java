/*
 * Robolectric tests that drive the campaign list, the campaign detail screen and the
 * create-campaign screen against the in-process test server whose data sits in server.store.
 * Campaigns are seeded with CampaignsTest.add, a user is logged in with logIn, and then views are
 * tapped, with checks on both the screen and the stored JSON. host must run before tab or shown,
 * because both read the list that host puts into MainActivity's content. networkDown swaps the
 * app's request queue for one that always fails, and that queue stays in place until a test calls
 * RequestManager.init.
 */
package com.bm.yz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Network;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NoCache;
import com.bm.pop.weith.WheelView;
import com.bm.yz.activity.CampaignDetails;
import com.bm.yz.activity.CreateCampaignActiviity;
import com.bm.yz.activity.LoginActivity;
import com.bm.yz.activity.MainActivity;
import com.bm.yz.activity.UserInfoActivity_6;
import com.bm.yz.constant.Urls;
import com.bm.yz.fragment.CampaignFragment;
import com.bm.yz.http.RequestManager;
import com.bm.yz.server.User;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

public class OlderCampaignsTest extends AppHarness {

	/** CampaignFragment put in MainActivity's content as the menu puts a section there; its campaign list. */
	private static ScrollView host(MainActivity main) {
		// The commit only runs when the main looper idles, so without the idle call findViewById
		// would not yet see the fragment's list.
		main.getSupportFragmentManager().beginTransaction().replace(R.id.content, new CampaignFragment()).commit();
		shadowOf(Looper.getMainLooper()).idle();
		return (ScrollView) main.findViewById(R.id.campgign_frist_prf);
	}

	/** The contents the list shows once it shows count campaigns, the first column's first. */
	private static List<String> shown(final View list, final int count) {
		// assertTrue fails the test if waitFor gives up before the list reaches exactly count
		// entries; a count of 0 waits for the list to empty.
		assertTrue(waitFor(new Check() {
			@Override
			public boolean done() {
				return contents(list).size() == count;
			}
		}));
		// The contents are read again after the wait because the list may still change while the
		// assertion runs.
		return contents(list);
	}

	/**
	 * Walks the view tree depth-first and collects the text of every description view. The entries
	 * come in tree order, so a column's items all appear before those of the next column.
	 */
	private static List<String> contents(View view) {
		List<String> found = new ArrayList<String>();
		if (view.getId() == R.id.tv_campaign_des_content) {
			found.add(((TextView) view).getText().toString());
		}
		// The instanceof test in the loop condition makes a leaf view skip the loop, so only
		// groups are descended.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			found.addAll(contents(((ViewGroup) view).getChildAt(i)));
		}
		return found;
	}

	/**
	 * The list is returned through a one-element array so the anonymous Check can store the list
	 * it finds. The lookup is redone on each poll because switching tabs may put a different list
	 * into the content.
	 */
	private static void tab(MainActivity main, int id, final ScrollView[] list, final String first) {
		main.findViewById(id).performClick();
		final MainActivity m = main;
		assertTrue(waitFor(new Check() {
			@Override
			public boolean done() {
				list[0] = (ScrollView) m.findViewById(R.id.campgign_frist_prf);
				// The wait ends only when the first entry matches, so the caller knows the new
				// tab's data has replaced the old tab's.
				return list[0] != null && contents(list[0]).size() > 0 && contents(list[0]).get(0).equals(first);
			}
		}));
	}

	@Test
	public void theOlderSectionListsCampaignsInColumnsRefreshesAndPages() throws Exception {
		User a = CampaignsTest.student("老社长", "701");
		for (int i = 1; i <= 12; i++) {
			CampaignsTest.add(a, "老活动" + i, "0", 5);
		}
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final ScrollView list = host(main);
		// Twelve seeded campaigns give a first page of 10, newest first, so campaign 12 heads the
		// list and campaigns 1 and 2 are not yet shown.
		assertEquals("老活动12的内容", shown(list, 10).get(0));
		// The list's first child holds the content, and that child's second child holds the
		// columns.
		ViewGroup columns = (ViewGroup) ((ViewGroup) list.getChildAt(0)).getChildAt(1);
		// Both columns must have children, so the items are spread over two columns.
		assertTrue(((ViewGroup) columns.getChildAt(0)).getChildCount() > 0 && ((ViewGroup) columns.getChildAt(1)).getChildCount() > 0);

		// A 13th campaign is added after the first load, so only a refresh can show it.
		final String id = CampaignsTest.add(a, "老活动13", "0", 5);
		// Dragging down 600 pixels from the top acts as pull-to-refresh, which reloads the first
		// page with campaign 13 on top.
		NoticesTest.drag(list, 600);
		assertTrue(waitFor(new Check() {
			@Override
			public boolean done() {
				return contents(list).get(0).equals("老活动13的内容");
			}
		}));
		// Scrolling far past the end triggers the next page, which brings in the oldest campaign,
		// campaign 1.
		list.scrollTo(0, 100000);
		assertTrue(waitFor(new Check() {
			@Override
			public boolean done() {
				return contents(list).size() > 10 && contents(list).contains("老活动1的内容");
			}
		}));

		((ViewGroup) columns.getChildAt(0)).getChildAt(0).performClick();
		// The first item of the first column is the newest campaign, so its detail screen must
		// receive campaign 13's id as camId.
		Intent detail = shadowOf(main).getNextStartedActivity();
		assertEquals(CampaignDetails.class.getName() + "|" + id, detail.getComponent().getClassName() + "|" + detail.getStringExtra("camId"));

		main.onBackPressed();
		// Pressing back must leave MainActivity showing this same list.
		assertTrue(list.isShown());
	}

	/** From here on the app's requests fail as without a network, until RequestManager.init. */
	static void networkDown() {
		// Every request sent through this queue throws NoConnectionError, with no cache to answer
		// it, so each app request ends in Volley's error path.
		RequestQueue down = new RequestQueue(new NoCache(), new Network() {
			@Override
			public NetworkResponse performRequest(Request<?> request) throws VolleyError {
				throw new NoConnectionError();
			}
		});
		// The queue only dispatches after start; without it, requests would neither succeed nor
		// fail, and the network-error toast would never come.
		down.start();
		// The private static queue is set by reflection. Tests call RequestManager.init afterwards
		// to get a working queue back.
		ReflectionHelpers.setStaticField(RequestManager.class, "mRequestQueue", down);
	}

	@Test
	public void theOlderListLoadsAFailedPageAgainAndEmptiesOnARefreshWithNothing() throws Exception {
		User a = CampaignsTest.student("老空表", "709");
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < 11; i++) {
			ids.add(CampaignsTest.add(a, "空表" + i, "0", 5));
		}
		// Eleven campaigns fill one page of 10 plus one more on a second page, which is the page
		// made to fail here.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, logIn(a, "123456")).setup().get();
		host(main);
		ScrollView[] list = new ScrollView[1];
		// The seeding user and the logged-in user are the same, so the school tab lists all eleven
		// campaigns, newest first.
		tab(main, R.id.shool_tv, list, "空表10的内容");
		networkDown();
		list[0].scrollTo(0, 100000);
		// The second-page request fails, and the list reports this with the general network-error
		// toast.
		assertTrue(waitForToast(main.getString(R.string.general_network_error)));
		RequestManager.init(main);
		// Scrolling to the top before scrolling to the bottom again makes a real scroll change; a
		// second scrollTo to the same offset would not fire one, so the failed page would not be
		// requested again.
		list[0].scrollTo(0, 0);
		list[0].scrollTo(0, 100000);
		assertTrue(shown(list[0], 11).contains("空表0的内容"));

		JsonObject kept;
		// The store is locked because the server answers requests on other threads. The first
		// campaign is kept so it can be put back later.
		synchronized (server.store) {
			kept = server.store.activities.get(ids.get(0));
			server.store.activities.keySet().removeAll(ids);
		}
		// The drag starts from the top, so it refreshes instead of scrolling.
		list[0].scrollTo(0, 0);
		NoticesTest.drag(list[0], 600);
		// A refresh that returns nothing must empty the list, not keep the old eleven entries.
		shown(list[0], 0);
		synchronized (server.store) {
			server.store.activities.put(ids.get(0), kept);
		}
		NoticesTest.drag(list[0], 600);
		// With one campaign restored, the next refresh shows exactly one entry.
		shown(list[0], 1);
	}

	/**
	 * Polls until the campaign's JSON array named list contains the user's id, or no longer
	 * contains it when has is false. The id is matched with its quotes, so id 7 does not match
	 * inside "17".
	 */
	private static boolean hasUser(final String id, final String list, final User user, final boolean has) {
		return waitFor(new Check() {
			@Override
			public boolean done() {
				synchronized (server.store) {
					return server.store.activities.get(id).getAsJsonArray(list).toString().contains("\"" + user.id + "\"") == has;
				}
			}
		});
	}

	private static View details(String id) {
		// The detail screen is opened with from set to 3333 and the campaign id as camId.
		Intent intent = intent(CampaignDetails.class).putExtra("from", 3333).putExtra("camId", id);
		final View root = Robolectric.buildActivity(CampaignDetails.class, intent).setup().get().getWindow().getDecorView();
		// The organiser's name is filled only after the detail has loaded, so a non-empty name
		// means the screen's data has arrived.
		assertTrue(waitFor(new Check() {
			@Override
			public boolean done() {
				return text(root, R.id.tv_person_name).length() > 0;
			}
		}));
		return root;
	}

	@Test
	public void theOlderDetailJoinsPraisesAndFavours() throws Exception {
		User a = CampaignsTest.student("老会长", "702");
		String id = CampaignsTest.add(a, "老读书会", "0", 5);
		User b = CampaignsTest.student("老书友", "702");
		logIn(b, "123456");
		View root = details(id);
		// A freshly seeded campaign shows its description, 0 participants and its type.
		assertEquals("老读书会的内容|0人已参加|活动类型:运动健身", text(root, R.id.tv_campaign_describe) + "|" + text(root, R.id.tv_campaign_canyurenshu) + "|"
				+ text(root, R.id.tv_camp_type));
		CampaignDetailTest.tap(root, R.id.bt_campaign_join, "申请已提交");
		// After the application is submitted, the join button is hidden.
		assertEquals(View.GONE, root.findViewById(R.id.bt_campaign_join).getVisibility());
		root.findViewById(R.id.campaign_praise).performClick();
		assertEquals("1", text(root, R.id.campaign_praise));
		// The praise is checked on the server as well as in the count, so the request must reach
		// the server.
		assertTrue(hasUser(id, "praisers", b, true));
		root.findViewById(R.id.line_love).performClick();
		assertEquals("1", text(root, R.id.tv_camp_details_zan));
		assertTrue(hasUser(id, "favorites", b, true));
		// A second tap on the favourite toggles it off: the count goes back to 0 and the user
		// leaves the server's favourites.
		root.findViewById(R.id.line_love).performClick();
		assertEquals("0", text(root, R.id.tv_camp_details_zan));
		assertTrue(hasUser(id, "favorites", b, false));

		// Reopening the screen loads the state from the server: one participant, one praise and
		// the join button still hidden.
		root = details(id);
		assertEquals("1人已参加|1|" + View.GONE, text(root, R.id.tv_campaign_canyurenshu) + "|" + text(root, R.id.campaign_praise) + "|"
				+ root.findViewById(R.id.bt_campaign_join).getVisibility());
	}

	/** Picks a picture from the album in the create screen's picture dialog. */
	private static void pickPicture(Activity create) throws Exception {
		// Registers the fake media provider under the media authority, so MediaStore inserts and
		// queries land in its in-memory table.
		Robolectric.setupContentProvider(PhotoAlbumTest.MediaProvider.class, "media");
		ContentValues values = new ContentValues();
		// The picture is 60 by 40 pixels; its width reaches the server as pwidth.
		values.put(MediaStore.Images.Media.DATA, ShowBarTest.picture("old.png", 60, 40).getPath());
		// The insert returns a content URI ending in the new row id, which is handed back as the
		// album's pick.
		Uri picked = create.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		create.findViewById(R.id.iv_publish_cam_photo).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_photo_photo).performClick();
		// Choosing the album in the dialog starts an activity for a result; here that result is
		// delivered directly as a successful pick.
		ShadowActivity.IntentForResult album = shadowOf(create).getNextStartedActivityForResult();
		shadowOf(create).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(picked));
	}

	@Test
	public void theOlderCreateScreenAddsACampaignWithoutTitleOrVisibilityThatTheListShows() throws Exception {
		User a = CampaignsTest.student("老发起人", "703");
		MainActivity main = Robolectric.buildActivity(MainActivity.class, logIn(a, "123456")).setup().get();
		final ScrollView list = host(main);
		main.findViewById(R.id.ibt_cam_right).performClick();
		final CreateCampaignActiviity create = Robolectric.buildActivity(CreateCampaignActiviity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		final View form = create.getWindow().getDecorView();
		// The campaign types come from the server, so the form is only ready once the type hint
		// shows its first type.
		assertTrue(waitFor(new Check() {
			@Override
			public boolean done() {
				return "--运动健身--".equals(String.valueOf(((TextView) form.findViewById(R.id.tv_publish_type)).getHint()));
			}
		}));
		fill(form, R.id.edt_publish_content, "老操场夜跑");
		// Tapping the address opens a popup of wheels; the test selects item 2 of the area wheel
		// and types the detail.
		create.findViewById(R.id.edt_publish_address).performClick();
		View wheels = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((WheelView) wheels.findViewById(R.id.country)).setCurrentItem(2);
		fill(wheels, R.id.content, "操场");
		wheels.findViewById(R.id.button_ok).performClick();
		// The address joins the chosen province, city and area with dashes and appends the typed
		// detail.
		assertEquals("四川省-绵阳市-游仙区操场", text(form, R.id.edt_publish_address));
		pickPicture(create);
		// Earlier toasts are cleared, so the toast checked after finishing can only come from the
		// submit.
		ShadowToast.reset();
		create.findViewById(R.id.bt_publish_cam_tijiao).performClick();
		assertTrue(waitForFinish(create));
		assertEquals("后台正在审核，请耐心等待", ShadowToast.getTextOfLatestToast());
		JsonObject kept = null;
		for (JsonObject campaign : server.store.activities.values()) {
			// Keeps the last stored campaign whose userId is this user; this user has only the one
			// just created.
			kept = campaign.get("userId").getAsString().equals(a.id) ? campaign : kept;
		}
		// The stored campaign has an empty title, typeId 1, permission 0, 100 participants and a
		// picture width of 60, none of which the test entered except the picture.
		assertEquals("|1|0|100|60", kept.get("title").getAsString() + "|" + kept.get("typeId").getAsString() + "|" + kept.get("permission").getAsString() + "|"
				+ kept.get("nums").getAsInt() + "|" + kept.get("pwidth").getAsInt());
		// The default start time is one day (86400000 ms) after now, within one minute (60000 ms).
		assertTrue(Math.abs(kept.get("startTime").getAsLong() - System.currentTimeMillis() - 86400000L) < 60000);

		NoticesTest.drag(list, 600);
		assertTrue(waitFor(new Check() {
			@Override
			public boolean done() {
				// Content typed on this screen is stored as entered, so the list shows it without
				// the seeding helper's suffix.
				return contents(list).get(0).equals("老操场夜跑");
			}
		}));
	}

	@Test
	public void theCreateScreenChecksPictureContentPlaceAndTimesInItsOrder() throws Exception {
		logIn(CampaignsTest.student("老检查", "704"), "123456");
		CreateCampaignActiviity create = Robolectric.buildActivity(CreateCampaignActiviity.class).setup().get();
		View form = create.getWindow().getDecorView();
		// Each submit returns the latest toast. The checks fire one at a time in this order:
		// picture, content, content length, place, start time in the past, start after end.
		assertEquals("活动图片不能为空", submit(create));
		pickPicture(create);
		assertEquals("活动内容不能为空", submit(create));
		// A text of 501 characters is rejected as too long.
		fill(form, R.id.edt_publish_content, new String(new char[501]).replace('\0', '跑'));
		assertEquals("活动内容过长", submit(create));
		fill(form, R.id.edt_publish_content, "夜跑");
		assertEquals("活动地点不能为空", submit(create));
		fill(form, R.id.edt_publish_address, "操场");
		fill(form, R.id.tv_publish_start_time, "2020-01-01 10:00:00");
		assertEquals("活动开始时间必须大于当前时间", submit(create));
		// A start three days ahead passes the past-time check but lies after the form's end time,
		// which triggers the next check.
		fill(form, R.id.tv_publish_start_time, CreateCampaignActiviity.getStringDate(System.currentTimeMillis() + 3 * 86400000L));
		assertEquals("开始时间必须小于结束时间", submit(create));
	}

	@Test
	public void theCreateScreenToastsEachFailedSubmitAndClosesItsDialog() throws Exception {
		// newUser makes a user without school data, unlike CampaignsTest.student, so the server
		// refuses the last try for lack of profile and verification.
		logIn(newUser("老未认证", "123456"), "123456");
		CreateCampaignActiviity create = Robolectric.buildActivity(CreateCampaignActiviity.class).setup().get();
		View form = create.getWindow().getDecorView();
		pickPicture(create);
		fill(form, R.id.edt_publish_content, "夜跑");
		fill(form, R.id.edt_publish_address, "操场");
		// Pairs of participant count and expected toast: 101 is over the limit; 99999999999 has 11
		// digits, beyond int range, and ends in a failed submit; 5 passes the local checks and is
		// refused by the server.
		String[] tries = { "101", "超过限定人数", "99999999999", "提交失败", "5", "请完成个人资料和认证后再操作" };
		for (int i = 0; i < tries.length; i += 2) {
			fill(form, R.id.tv_publish_join_count, tries[i]);
			// Earlier toasts are cleared so waitForToast can only match this submit's toast.
			ShadowToast.reset();
			create.findViewById(R.id.bt_publish_cam_tijiao).performClick();
			assertTrue(waitForToast(tries[i + 1]));
			// Every failed submit must also close the progress dialog it opened.
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		}
	}

	@Test
	public void theOlderDetailTappedBeforeItLoadsStartsNothing() throws Exception {
		String id = CampaignsTest.add(CampaignsTest.student("老早到", "709"), "早场", "0", 5);
		logIn(CampaignsTest.student("老心急", "709"), "123456");
		// Only create is run, so the detail has not loaded when the favourite, comment and praise
		// views are tapped.
		CampaignDetails detail = Robolectric.buildActivity(CampaignDetails.class, intent(CampaignDetails.class).putExtra("camId", id)).create().get();
		detail.detail_top.findViewById(R.id.line_love).performClick();
		detail.detail_top.findViewById(R.id.line_comment).performClick();
		detail.detail_top.findViewById(R.id.campaign_praise).performClick();
		assertEquals("数据获取异常", ShadowToast.getTextOfLatestToast());
		// Each early tap only toasts the data error and starts no screen.
		assertNull(shadowOf(detail).getNextStartedActivity());
	}

	/**
	 * The toast is read right after the click because the form's checks toast without waiting for
	 * the network. Toasts are not cleared here, so a submit that shows none returns the earlier
	 * toast.
	 */
	private static String submit(Activity create) {
		create.findViewById(R.id.bt_publish_cam_tijiao).performClick();
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void regionTabsNeedALoginAndAPlaceListThePlacesCampaignsAndTheListFavoursOthersOnly() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		host(main);
		main.findViewById(R.id.shool_tv).performClick();
		// Logged out, a region tab sends the user to the login screen.
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		main = Robolectric.buildActivity(MainActivity.class, logIn(CampaignsTest.student("无城市", "705"), "123456")).setup().get();
		host(main);
		// This student has no city, so the city tab shows a prompt whose confirm button opens the
		// profile screen.
		main.findViewById(R.id.city_tv).performClick();
		View prompt = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		assertEquals("请完成个人资料和认证后再操作", text(prompt, R.id.tv_title));
		prompt.findViewById(R.id.tv_queding).performClick();
		assertEquals(UserInfoActivity_6.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		// Each row is school, city and province: users 0 and 1 share city c1, and user 2 is in
		// city c2 of the same province p1.
		String[][] places = { { "706", "c1", "p1" }, { "707", "c1", "p1" }, { "708", "c2", "p1" } };
		User[] users = new User[3];
		String[] ids = new String[3];
		for (int i = 0; i < 3; i++) {
			users[i] = CampaignsTest.student("同省" + i, places[i][0]);
			users[i].cityId = places[i][1];
			users[i].provinceId = places[i][2];
			ids[i] = CampaignsTest.add(users[i], "地区" + i, "0", 5);
		}
		// Three praises make campaign 0 the hottest, so the hot tab must list it first even though
		// it is the oldest.
		for (int i = 0; i < 3; i++) {
			post(Urls.CAMPAIG_PRAISE, "activityId", ids[0], "userId", newUser("赞" + i, "1").id);
		}
		main = Robolectric.buildActivity(MainActivity.class, logIn(users[0], "123456")).setup().get();
		host(main);
		ScrollView[] list = new ScrollView[1];
		tab(main, R.id.shool_tv, list, "地区0的内容");
		// The school tab shows only campaigns of user 0's school, so there is one.
		assertEquals(1, contents(list[0]).size());
		// The first favourite icon belongs to user 0's own campaign, so favouring it is refused
		// with a toast.
		CampaignDetailTest.tap(list[0], R.id.iv_campain_zan, "您不能收藏自己发起的活动");
		tab(main, R.id.city_tv, list, "地区1的内容");
		assertEquals(2, contents(list[0]).size());
		// findViewById returns the first icon in the tree, which belongs to campaign 1, the newest
		// in the city tab.
		list[0].findViewById(R.id.iv_campain_zan).performClick();
		assertEquals("1", text(list[0], R.id.tv_campain_zan_num));
		assertTrue(hasUser(ids[1], "favorites", users[0], true));
		tab(main, R.id.proince_tv, list, "地区2的内容");
		// The province tab covers both cities, so all three campaigns appear.
		assertEquals(3, contents(list[0]).size());
		tab(main, R.id.all_tv, list, "地区2的内容");
		tab(main, R.id.hot_tv, list, "地区0的内容");
	}
}
