/*
 * Robolectric tests that drive the help-others task screens against the server kept in
 * `server.store`, checking both what the screens show and what the store records. Helpers build
 * verified users with coins, publish tasks straight through the create endpoint, and fetch the
 * store's own `Task` objects, so later assertions on `status`, `coin` or `acceptId` see whatever
 * the screens caused. Each test seeds the store, logs a user in, opens a screen, taps it, and then
 * polls with `waitFor` until replies have arrived before asserting. Every direct touch of the
 * store is made under a lock on `server.store`. Because tasks from other tests stay in the store,
 * list checks either filter by type or title, or count only the rows this test expects.
 */
package com.bm.yz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.bm.yz.activity.MainActivity;
import com.bm.yz.activity.TaskDetailActivity;
import com.bm.yz.activity.TaskListActivity;
import com.bm.yz.activity.TaskSelectActivity;
import com.bm.yz.activity.UserInfoActivity_6;
import com.bm.yz.constant.Constant;
import com.bm.yz.constant.Urls;
import com.bm.yz.db.SharedPreferencesUtils;
import com.bm.yz.helpother.CreateTaskActivity_6;
import com.bm.yz.helpother.MyAcceptTaskActivity;
import com.bm.yz.helpother.MyTaskActivity;
import com.bm.yz.helpother.TaskAcceptedActivity;
import com.bm.yz.helpother.TaskFragment_6;
import com.bm.yz.helpother.TaskNotAcceptActivity_6;
import com.bm.yz.personal.MapActivity_6;
import com.bm.yz.server.Store;
import com.bm.yz.server.User;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

public class HelpOthersTest extends AppHarness {

	/** A verified user (status "2") holding coins. */
	private static User verified(String nickname, int coins) {
		// Every user in these tests shares the password `task123`, so `logIn` and `switchTo` calls
		// can pass it unchanged.
		User user = newUser(nickname, "task123");
		// Status "2" is written straight onto the store's user object; the screens and endpoints
		// below treat such a user as verified, and any other status is refused.
		user.status = "2";
		synchronized (server.store) {
			// The coins go through `changeCoin` rather than a field write, so the user also gets a
			// coin record, as `finishEvaluate…` later reads from `coinRecords`.
			server.store.changeCoin(user, coins, "充值");
		}
		return user;
	}

	/** A task the user publishes as CreateTaskActivity_6 does, at the place (lat, lon; "" none). */
	private static JsonObject publish(User user, String title, int type, String lat, String lon, String coin) throws Exception {
		// Empty `task_lat`/`task_lon` mean the task has no place; the list then shows no distance
		// for it. Address and description are built from the title, so the map test can expect the
		// text "附近的任务地点" for the title "附近的任务". Sex "0" is shown on the detail screen as no
		// requirement.
		return post(Urls.CREATETASK_6, "release_user_id", user.id, "task_title", title, "task_type", String.valueOf(type), "task_sex", "0",
				"task_lat", lat, "task_lon", lon, "task_address", title + "地点", "task_coin", coin, "task_desc", title + "的描述");
	}

	private static Store.Task task(JsonObject reply) {
		synchronized (server.store) {
			// Returns the store's live `Task` object, not a copy of the reply, so assertions on
			// its fields made after later requests see the updated state.
			return server.store.tasks.get(reply.getAsJsonObject("data").getAsJsonObject("task_detail").get("task_id").getAsString());
		}
	}

	/** The device's position, as Android's LocationManager (Robolectric's) reports it. */
	static void locateAt(double lat, double lon) {
		// Robolectric's `LocationManager` shadow passes the simulated fix to registered listeners
		// and keeps it as the last known location, which is how the list and map screens learn the
		// device position.
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		Location location = new Location(LocationManager.NETWORK_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lon);
		// A current timestamp keeps the fix from looking stale to code that checks its age.
		location.setTime(System.currentTimeMillis());
		shadowOf(manager).simulateLocation(location);
	}

	private static Intent intent(Class<?> screen, String id, Store.Task task) {
		// The screens opened this way read the publisher's id as "id" and the task as "task_id";
		// `TaskDetailActivity` uses "taskId" instead and is built separately.
		return intent(screen).putExtra("id", id).putExtra("task_id", task.id);
	}

	/** The titles a list shows once it shows n rows. */
	private static List<String> titles(final ListView list, final int n) {
		waitFor(new Check() {
			@Override
			public boolean done() {
				// Headers are subtracted so n counts task rows only; the help section's list has
				// one header row, which is why rows start at index 1 there.
				return list.getAdapter() != null && list.getCount() - list.getHeaderViewsCount() == n;
			}
		});
		List<String> titles = new ArrayList<String>();
		// Starts after the headers so the returned titles line up with task rows, newest first as
		// the server orders them.
		for (int i = list.getHeaderViewsCount(); i < list.getCount(); i++) {
			View row = row(list, i);
			titles.add(text(row, R.id.tv_title));
		}
		return titles;
	}

	/** MainActivity (opened with the intent) showing the help section, tapped in the menu. */
	private static MainActivity helpSection(Intent mainIntent) {
		// `setup()` runs create, start and resume, so the section's first request is already sent
		// when `openSection` taps the menu.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, mainIntent).setup().get();
		openSection(main, main.getString(R.string.help_other));
		return main;
	}

	/** Taps the section's create button until it answers (once the server has told whether the user has a task); what it started. */
	private static Intent create(final MainActivity main) {
		// Clearing toasts first keeps a toast from an earlier step from ending the wait at once.
		ShadowToast.reset();
		waitFor(new Check() {
			@Override
			public boolean done() {
				// The tap is repeated on every poll, because the button gives no visible answer
				// until the server has replied about the user's open task; the first tap may do
				// nothing.
				main.findViewById(R.id.help_button).performClick();
				Dialog dialog = ShadowDialog.getLatestDialog();
				return shadowOf(main).peekNextStartedActivity() != null || ShadowToast.getLatestToast() != null
						|| dialog != null && dialog.isShowing() && dialog.findViewById(R.id.tv_title) != null;
			}
		});
		// `getNextStartedActivity` pops the started intent, so it is null when the answer was a
		// toast or a dialog, which callers assert on.
		return shadowOf(main).getNextStartedActivity();
	}

	@Test
	public void helpSectionListsTasksWithTheirDistanceAndByType() throws Exception {
		// The task lies 0.0096 degrees of latitude north of the device below (31.2400 against
		// 31.2304, same longitude), about 1.07 km, which the list rounds to "1.1km".
		task(publish(verified("热心人", 1000), "教数学", 1, "31.2400", "121.4737", "100"));
		// Published last and with no place, this task is the newest and heads the list with no
		// distance.
		task(publish(verified("路人", 1000), "捡快递", 8, "", "", "100"));
		locateAt(31.2304, 121.4737);
		MainActivity main = helpSection(logIn(verified("学生", 0), "task123"));
		final ListView list = (ListView) main.findViewById(R.id.helpother_list);
		assertTrue(waitFor(new Check() {
			@Override
			public boolean done() {
				// Row 2 is the second task row after the header; the wait ends only once the
				// distance has been worked out from the simulated location, not merely once rows
				// exist.
				return list.getCount() >= 3 && "1.1km".equals(text(row(list, 2), R.id.tv_distance));
			}
		}));
		// newest first: the tasks published here, then those of other tests
		assertEquals("[捡快递, 教数学]", titles(list, list.getCount() - 1).subList(0, 2).toString());
		// Row 1 is the place-less task, whose distance cell shows the no-distance text.
		assertEquals("暂无", text(row(list, 1), R.id.tv_distance));
		// The section stored the device latitude in preferences as a string, the same `currlat`
		// key the map test writes by hand.
		assertEquals("31.2304", SharedPreferencesUtils.getInstance().getInfo("currlat"));

		((GridView) main.findViewById(R.id.help_grid)).performItemClick(null, 7, 7);
		// Grid position 7 opens the list for task type 8, so only the type-8 task published above
		// is listed.
		TaskListActivity byType = open(TaskListActivity.class, shadowOf(main).getNextStartedActivity());
		assertEquals("[捡快递]", titles((ListView) byType.findViewById(R.id.tasklist_list), 1).toString());
		// A verified user with no open task reaches the create screen, even with 0 coins.
		assertEquals(CreateTaskActivity_6.class.getName(), create(main).getComponent().getClassName());
	}

	@Test
	public void createButtonAsksForVerificationThenKeepsToOneOpenTask() throws Exception {
		User user = newUser("新来的", "task123");
		MainActivity main = helpSection(logIn(user, "task123"));
		// An unverified user gets a dialog instead of a new screen, so nothing was started.
		assertEquals(null, create(main));
		Dialog prompt = ShadowDialog.getLatestDialog();
		assertEquals("请完成个人资料和认证后再操作", text(prompt.getWindow().getDecorView(), R.id.tv_title));
		// Confirming the prompt sends the user to the profile screen.
		prompt.findViewById(R.id.tv_queding).performClick();
		assertEquals(UserInfoActivity_6.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		user.status = "2";
		synchronized (server.store) {
			server.store.changeCoin(user, 500, "充值");
		}
		// The user now has one task waiting for review; status 0 is kept until someone accepts it.
		Store.Task task = task(publish(user, "借充电宝", 7, "", "", "100"));
		// A fresh `MainActivity` is opened so the section asks the server again under the now
		// verified user.
		main = helpSection(switchTo(user, "task123"));
		assertEquals(null, create(main));
		assertEquals("您发送的任务待审核，请稍等！", ShadowToast.getTextOfLatestToast());
		// Besides the toast, the section records in preferences that the user has a task.
		assertTrue(SharedPreferencesUtils.getInstance().getBoolean("isTask"));

		// Once the task is accepted, the create button goes to the accepted-task screen for that
		// task instead of the pending-review toast.
		post(Urls.ACCEPTTASK, "userId", verified("好心人", 0).id, "task_id", task.id);
		// A null intent is enough here, since the user from `switchTo` is still logged in.
		Intent opened = create(helpSection(null));
		assertEquals(TaskAcceptedActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(task.id, opened.getStringExtra("task_id"));
	}

	@Test
	public void taskSearchShowsAnEmptyResultAndTaskListsRefreshAfterAFailure() throws Exception {
		publish(verified("招聘人", 100), "招家教", 5, "", "", "10");
		TaskSelectActivity select = Robolectric.buildActivity(TaskSelectActivity.class).setup().get();
		View root = select.getWindow().getDecorView();
		ListView found = (ListView) select.findViewById(R.id.task_select_list);
		String[] words = { "招家教", "[招家教]", "没有的任务", "[]" };
		// `words` holds pairs of query and expected titles, so i steps by 2: "招家教" must find one
		// row, and an unknown word none.
		for (int i = 0; i < words.length; i += 2) {
			fill(root, R.id.task_select_content, words[i]);
			select.findViewById(R.id.task_select_search).performClick();
			assertEquals(words[i + 1], titles(found, i == 0 ? 1 : 0).toString());
		}
		fill(root, R.id.task_select_content, "招家教");
		// The first pull goes through `CampaignsTest.dragWhileDown` with the list path and the
		// second is a plain drag; after both, the search must still show the one task.
		CampaignsTest.dragWhileDown(select.findViewById(R.id.task_select_refresh), 600, "task/listV3");
		NoticesTest.drag(select.findViewById(R.id.task_select_refresh), 600);
		assertEquals("[招家教]", titles(found, 1).toString());

		TaskListActivity byType = open(TaskListActivity.class, intent(TaskListActivity.class).putExtra("type", 5));
		final ListView list = (ListView) byType.findViewById(R.id.tasklist_list);
		final String[] first = { "招家教" };
		Check shows = new Check() {
			@Override
			public boolean done() {
				// Only row 0 is checked, since the type list shows newest first and other tests'
				// type-5 tasks may follow.
				return list.getCount() > 0 && first[0].equals(text(row(list, 0), R.id.tv_title));
			}
		};
		assertTrue(waitFor(shows));
		// The assignment inside the call both publishes "招厨师" and makes it the title `shows` waits
		// for at the top.
		publish(verified("又招聘", 100), first[0] = "招厨师", 5, "", "", "10");
		CampaignsTest.dragWhileDown(byType.findViewById(R.id.task_list_refresh), 600, "task/listV3");
		NoticesTest.drag(byType.findViewById(R.id.task_list_refresh), 600);
		assertTrue(waitFor(shows));
	}

	/** A picture in the device's storage, as the album hands back its path. */
	private static ArrayList<String> picture() throws Exception {
		// The cache dir belongs to the Robolectric application, so the file goes away with the
		// test environment.
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "album.png");
		FileOutputStream out = new FileOutputStream(file);
		// A 40×30 bitmap written as PNG gives a real file with bytes to upload.
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// A one-path list in the same shape the album screen returns under "paths".
		return new ArrayList<String>(Collections.singletonList(file.getAbsolutePath()));
	}

	/** Chooses a type in the create screen's popup and the place as the map hands it back. */
	private static void chooseTypeAndPlace(CreateTaskActivity_6 create, int type) {
		create.findViewById(R.id.tv_type).performClick();
		// The type chooser is a popup window rather than a dialog, so it is fetched from the
		// application shadow.
		ListView types = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.listview);
		// Popup position p gives task type p + 1: position 1 stores type 2, shown as "跑腿".
		types.performItemClick(null, type, type);
		create.findViewById(R.id.create_task_lable).performClick();
		ShadowActivity.IntentForResult map = shadowOf(create).getNextStartedActivityForResult();
		// The create screen opens the map with flag 1111 and reads the place back from the result
		// delivered under that request code.
		assertEquals(1111, map.intent.getIntExtra("flag", 0));
		// The place is handed back as strings under "lon", "lat" and "address", which the store
		// later holds unchanged.
		shadowOf(create).receiveResult(map.intent, 1111, new Intent().putExtra("lon", "121.4737").putExtra("lat", "31.2304").putExtra("address", "图书馆"));
	}

	@Test
	public void publishingThroughTheCreateScreenKeepsTheTaskAndListsIt() throws Exception {
		User a = verified("发布人", 1000);
		logIn(a, "task123");
		CreateTaskActivity_6 create = Robolectric.buildActivity(CreateTaskActivity_6.class).setup().get();
		View root = create.getWindow().getDecorView();
		fill(root, R.id.create_task_title, "帮忙占座");
		chooseTypeAndPlace(create, 1);
		assertEquals("跑腿", text(root, R.id.tv_type));
		assertEquals("图书馆", text(root, R.id.create_task_lable));
		// The women button is stored as sex 2 in the task.
		create.findViewById(R.id.rb_women).performClick();
		GridView pics = (GridView) create.findViewById(R.id.create_task_pic);
		// Cell 0's button opens a three-item dialog whose item 1 starts the album with a limit of
		// 3 pictures.
		row(pics, 0).findViewById(R.id.item_pic_des).performClick();
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_three_lv)).performItemClick(null, 1, 1);
		ShadowActivity.IntentForResult album = shadowOf(create).getNextStartedActivityForResult();
		assertEquals(3, album.intent.getIntExtra("count", 0));
		// Result code 1002 is the one the create screen expects from the album; after one picture
		// the grid's count is 2.
		shadowOf(create).receiveResult(album.intent, 1002, new Intent().putExtra("paths", picture()));
		assertEquals(2, pics.getAdapter().getCount());
		fill(root, R.id.create_task_money, "150");
		fill(root, R.id.create_task_detail, "图书馆三楼占两个座位");
		create.findViewById(R.id.iv_submit).performClick();
		// The success toast comes only after the server's reply, so the wait is needed before
		// checking that the screen closed.
		assertTrue(waitForToast("后台正在审核，请耐心等待"));
		assertTrue(create.isFinishing());

		Store.Task task;
		synchronized (server.store) {
			// Takes the last entry of the store's task map as the one just published, which
			// assumes the map keeps insertion order.
			task = new ArrayList<Store.Task>(server.store.tasks.values()).get(server.store.tasks.size() - 1);
			// The stored picture path ends in the uploaded file's name, which keys
			// `server.store.files`; non-empty bytes show the picture really went up.
			String name = task.pics.get(0).substring(task.pics.get(0).lastIndexOf('/') + 1);
			assertTrue(server.store.files.get(name).bytes.length > 0);
		}
		assertEquals("帮忙占座|2|2|图书馆|31.2304|121.4737|150|图书馆三楼占两个座位", task.title + "|" + task.type + "|" + task.sex + "|" + task.address
				+ "|" + task.lat + "|" + task.lon + "|" + task.coin + "|" + task.desc);
		// The 150-coin reward was taken at publishing: 1000 - 150 = 850.
		assertEquals(850, a.coin);
		Intent list = intent(TaskListActivity.class).putExtra("type", 2);
		assertEquals("[帮忙占座]", titles((ListView) open(TaskListActivity.class, list).findViewById(R.id.tasklist_list), 1).toString());
	}

	@Test
	public void createScreenRefusesMissingFieldsAndTheServerItsRules() throws Exception {
		User a = verified("缺东西", 50);
		logIn(a, "task123");
		CreateTaskActivity_6 create = Robolectric.buildActivity(CreateTaskActivity_6.class).setup().get();
		View root = create.getWindow().getDecorView();
		// Each submit stops at the first missing field in a fixed order: title, type, place,
		// value, description. Each toast is checked before the next field is filled.
		create.findViewById(R.id.iv_submit).performClick();
		assertEquals("请输入任务标题", ShadowToast.getTextOfLatestToast());
		fill(root, R.id.create_task_title, "找人");
		create.findViewById(R.id.iv_submit).performClick();
		assertEquals("请选择任务类型", ShadowToast.getTextOfLatestToast());
		create.findViewById(R.id.tv_type).performClick();
		((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.listview)).performItemClick(null, 6, 6);
		create.findViewById(R.id.iv_submit).performClick();
		assertEquals("请选择任务地点", ShadowToast.getTextOfLatestToast());
		chooseTypeAndPlace(create, 6);
		create.findViewById(R.id.iv_submit).performClick();
		assertEquals("请输入任务价值", ShadowToast.getTextOfLatestToast());
		// 901 is outside the accepted 100–900 range; 100 is the lowest value allowed.
		fill(root, R.id.create_task_money, "901");
		create.findViewById(R.id.iv_submit).performClick();
		assertEquals("请输入100-900范围内的任务价值", ShadowToast.getTextOfLatestToast());
		fill(root, R.id.create_task_money, "100");
		create.findViewById(R.id.iv_submit).performClick();
		assertEquals("请输入任务描述", ShadowToast.getTextOfLatestToast());
		fill(root, R.id.create_task_detail, "一起去图书馆");
		create.findViewById(R.id.iv_submit).performClick();
		// With 50 coins the 100-coin reward cannot be paid, and the server refuses it.
		assertTrue(waitForToast("爱佑币不足"));

		synchronized (server.store) {
			// 50 + 500 = 550 coins, and publishing a 100-coin task directly leaves 450.
			server.store.changeCoin(a, 500, "充值");
		}
		publish(a, "已有的任务", 1, "", "", "100");
		create.findViewById(R.id.iv_submit).performClick();
		assertTrue(waitForToast("您有未完成的任务，暂不能发布新任务"));
		// The refused second task took no coins, so the balance stays at 450.
		assertEquals(450, a.coin);
	}

	@Test
	public void helperAcceptsInTheTaskDetailAndThePublisherSeesItAccepted() throws Exception {
		User a = verified("求助者", 1000);
		Store.Task task = task(publish(a, "搬家", 2, "", "", "300"));
		logIn(verified("大力士", 0), "task123");
		// The detail screen reads the task from "taskId", not "task_id".
		Intent detail = intent(TaskDetailActivity.class).putExtra("taskId", task.id);
		TaskDetailActivity screen = open(TaskDetailActivity.class, detail);
		waitForText(screen, R.id.task_detail_tv, "搬家");
		View root = screen.getWindow().getDecorView();
		// Three text views are joined with "|" so one assertion checks publisher, reward and the
		// sex requirement "0" shown as "不限".
		assertEquals("发起人：求助者|奖励：300爱佑币|性别要求：不限", text(root, R.id.task_detail_order) + "|" + text(root, R.id.task_award) + "|" + text(root, R.id.task_sex));
		screen.findViewById(R.id.task_des_jointask).performClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals("是否确定要接受此任务卡？", text(ask.getWindow().getDecorView(), R.id.tv_title));
		ask.findViewById(R.id.tv_queding).performClick();
		assertTrue(waitForToast("恭喜你获得新任务"));
		// Accepting closes the detail screen, and the store marks the task status 1.
		assertTrue(screen.isFinishing());
		assertEquals(1, task.status);

		switchTo(a, "task123");
		MyTaskActivity mine = Robolectric.buildActivity(MyTaskActivity.class).setup().get();
		ListView list = (ListView) mine.findViewById(R.id.listview);
		assertEquals("[搬家]", titles(list, 1).toString());
		View row = row(list, 0);
		// `Constant.types` is indexed by task status: status 1 shows `types[1]`, and the finished
		// task in `myTasks…` shows `types[2]`.
		assertEquals(Constant.types[1], shadowOf(((ImageView) row.findViewById(R.id.iv_task_status)).getDrawable()).getCreatedFromResId());
		list.performItemClick(row, 0, 0);
		assertEquals(TaskAcceptedActivity.class.getName(), shadowOf(mine).getNextStartedActivity().getComponent().getClassName());

		switchTo(verified("晚来的", 0), "task123");
		TaskDetailActivity late = open(TaskDetailActivity.class, detail);
		// A third user sees the helper's name and no join button once the task is taken.
		waitForText(late, R.id.task_detail_order, "接单人：大力士");
		assertEquals(View.GONE, late.findViewById(R.id.task_des_jointask).getVisibility());
	}

	@Test
	public void finishEvaluateAndCancelMoveTheTaskAndTheCoins() throws Exception {
		User a = verified("发布者", 1000);
		User b = verified("帮助者", 0);
		Store.Task task = task(publish(a, "搬书", 2, "", "", "200"));
		// 1000 - 200 = 800, as the reward is held from the publisher at publishing.
		assertEquals(800, a.coin);
		logIn(b, "task123");
		TaskAcceptedActivity help = open(TaskAcceptedActivity.class, intent(TaskAcceptedActivity.class, a.id, task));
		// Waits for the button text so the screen has loaded the task before it is tapped; the
		// same button accepts, confirms and reviews depending on who views it and the task status.
		waitForText(help, R.id.tv_task_finish, "接受\n任务");
		help.findViewById(R.id.tv_task_finish).performClick();
		assertTrue(waitForText(help, R.id.tv_task_finish, "已接受"));
		assertEquals(1, task.status);

		switchTo(a, "task123");
		TaskAcceptedActivity own = open(TaskAcceptedActivity.class, intent(TaskAcceptedActivity.class, a.id, task));
		waitForText(own, R.id.tv_task_finish, "确认\n完成");
		assertEquals("帮助者", text(own.getWindow().getDecorView(), R.id.tv_person_name_jie));
		own.findViewById(R.id.tv_task_finish).performClick();
		// Confirming completion sets status 2 and pays the held 200 coins to the helper, with a
		// coin record naming the task.
		assertTrue(waitForText(own, R.id.tv_task_finish, "评价"));
		assertEquals(2, task.status);
		assertEquals(200, b.coin);
		assertEquals("完成任务奖励：搬书", b.coinRecords.get(b.coinRecords.size() - 1).content);
		own.findViewById(R.id.tv_task_finish).performClick();
		Dialog review = ShadowDialog.getLatestDialog();
		// The five-star control is tapped and then confirmed; the task moves to status 3 and keeps
		// a score.
		review.findViewById(R.id.tv_five).performClick();
		review.findViewById(R.id.iv_sure).performClick();
		assertTrue(waitForText(own, R.id.tv_task_cacel, "已完成"));
		assertEquals(3, task.status);
		assertEquals(4, task.score);

		// A neighbour's type-3 task stays listed while the publisher's own one is cancelled.
		task(publish(verified("邻居", 500), "修手机", 3, "", "", "100"));
		Store.Task second = task(publish(a, "修电脑", 3, "", "", "300"));
		// 800 - 300 = 500 after the second task.
		assertEquals(500, a.coin);
		TaskNotAcceptActivity_6 waiting = open(TaskNotAcceptActivity_6.class, intent(TaskNotAcceptActivity_6.class, a.id, second));
		waitForText(waiting, R.id.tv_title, "修电脑");
		assertEquals("撤销", text(waiting.getWindow().getDecorView(), R.id.tv_action));
		waiting.findViewById(R.id.tv_action).performClick();
		assertTrue(waitForText(waiting, R.id.tv_action, "已失效"));
		assertEquals(5, second.status);
		// Cancelling an unaccepted task sets status 5 and returns its 300 coins: 500 + 300 = 800.
		assertEquals(800, a.coin);
		Intent list = intent(TaskListActivity.class).putExtra("type", 3);
		// The cancelled task drops out of the type-3 list, leaving only the neighbour's.
		assertEquals("[修手机]", titles((ListView) open(TaskListActivity.class, list).findViewById(R.id.tasklist_list), 1).toString());
	}

	@Test
	public void myTasksListPublishedAndAcceptedTasksByState() throws Exception {
		User a = verified("甲", 1000);
		User b = verified("乙", 0);
		Store.Task first = task(publish(a, "甲的第一个任务", 1, "", "", "100"));
		Store.Task other = task(publish(verified("丙", 1000), "丙的任务", 1, "", "", "100"));
		task(publish(verified("丁", 1000), "丁的任务", 1, "", "", "100"));
		post(Urls.ACCEPTTASK, "userId", b.id, "task_id", first.id);
		post(Urls.ACCEPTTASK, "userId", b.id, "task_id", other.id);
		// Only the first task is finished; "丙的任务" stays accepted but unfinished, which separates
		// the tabs checked below.
		post(Urls.FINISHTASK, "task_id", first.id);
		Store.Task second = task(publish(a, "甲的第二个任务", 1, "", "", "100"));

		logIn(a, "task123");
		MyTaskActivity mine = Robolectric.buildActivity(MyTaskActivity.class).setup().get();
		ListView list = (ListView) mine.findViewById(R.id.listview);
		// Only the publisher's own tasks appear, newest first; "丁的任务" is never shown.
		assertEquals("[甲的第二个任务, 甲的第一个任务]", titles(list, 2).toString());
		View done = row(list, 1);
		assertEquals(Constant.types[2], shadowOf(((ImageView) done.findViewById(R.id.iv_task_status)).getDrawable()).getCreatedFromResId());
		list.performItemClick(row(list, 0), 0, 0);
		Intent next = shadowOf(mine).getNextStartedActivity();
		// A task nobody accepted opens `TaskNotAcceptActivity_6`, and an accepted one opens
		// `TaskAcceptedActivity`, each with its id under "task_id".
		assertEquals(TaskNotAcceptActivity_6.class.getName(), next.getComponent().getClassName());
		assertEquals(second.id, next.getStringExtra("task_id"));
		list.performItemClick(done, 1, 0);
		next = shadowOf(mine).getNextStartedActivity();
		assertEquals(TaskAcceptedActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(first.id, next.getStringExtra("task_id"));

		switchTo(b, "task123");
		MyAcceptTaskActivity accepted = Robolectric.buildActivity(MyAcceptTaskActivity.class).setup().get();
		// Tab 0 (flag 3) lists both accepted tasks, tab 1 (flag 4) only the unfinished one, and
		// tab 2 (flag 5), once shown, only the finished one.
		assertEquals("[丙的任务, 甲的第一个任务]", titles(tab(accepted, 0, 3), 2).toString());
		assertEquals("[丙的任务]", titles(tab(accepted, 1, 4), 1).toString());
		accepted.findViewById(R.id.rb_three).performClick();
		// The tab switch posts work to the main looper; idling it lets the third fragment load
		// before its list is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[甲的第一个任务]", titles(tab(accepted, 2, 5), 1).toString());
	}

	/** The list on a tab of MyAcceptTaskActivity, and the flag of the tab's fragment. */
	private static ListView tab(MyAcceptTaskActivity screen, int position, int flag) {
		// The adapter is asked for the fragment at the position, and its view must already exist,
		// which holds for the tabs this test has shown.
		TaskFragment_6 fragment = (TaskFragment_6) ((FragmentPagerAdapter) ((ViewPager) screen.findViewById(R.id.viewpager)).getAdapter()).getItem(position);
		assertEquals(flag, fragment.flag);
		return (ListView) fragment.getView().findViewById(R.id.listview);
	}

	@Test
	public void mapShowsNearTasksAndPicksAPlace() throws Exception {
		User a = verified("地图", 1000);
		// 39.9100 lies 0.0013 degrees of latitude from the device (about 145 m), while 40.5/116.9
		// is over 60 km off, so flag 3333 shows exactly one marker.
		Store.Task near = task(publish(a, "附近的任务", 4, "39.9100", "116.3980", "100"));
		task(publish(verified("远方", 1000), "远处的任务", 4, "40.5", "116.9", "100"));
		logIn(verified("看地图", 0), "task123");
		locateAt(39.9087, 116.3975);
		// The map reads the position from preferences as well as from the location manager, so
		// both are set.
		SharedPreferencesUtils.getInstance().saveInfo("currlat", "39.9087");
		SharedPreferencesUtils.getInstance().saveInfo("currlon", "116.3975");
		MapActivity_6 map = open(MapActivity_6.class, intent(MapActivity_6.class).putExtra("flag", 3333));
		final MapView view = (MapView) map.findViewById(R.id.map_view);
		assertTrue(waitFor(new Check() {
			@Override
			public boolean done() {
				return markers(view).size() == 1;
			}
		}));
		markers(view).get(0).performClick();
		assertEquals("附近的任务地点", text(view, R.id.map_window_content));
		((View) view.findViewById(R.id.map_window_content).getParent()).performClick();
		Intent next = shadowOf(map).getNextStartedActivity();
		assertEquals(TaskAcceptedActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(near.id, next.getStringExtra("task_id"));

		Address square = new Address(Locale.CHINA);
		square.setAddressLine(0, "北京市东城区天安门广场");
		square.setLatitude(39.9087);
		square.setLongitude(116.3975);
		// The geocoder shadow answers every reverse lookup with this address, which the pick map
		// hands back.
		shadowOf(GeocodeSearch.geocoder(RuntimeEnvironment.getApplication())).setFromLocation(Collections.singletonList(square));
		Intent picking = intent(MapActivity_6.class).putExtra("flag", 1111);
		MapActivity_6 pick = open(MapActivity_6.class, picking);
		final MapView pickView = (MapView) pick.findViewById(R.id.map_view);
		assertTrue(waitFor(new Check() {
			@Override
			public boolean done() {
				return markers(pickView).size() == 1;
			}
		}));
		// With flag 1111 the single marker sits at the device position; its tag holds the map
		// `Marker`.
		assertEquals(39.9087, ((Marker) markers(pickView).get(0).getTag()).getPosition().latitude, 1e-9);
		pick.findViewById(R.id.ibt_top_back).performClick();
		// Leaving through the back button still sets result code 1111 with the picked place, which
		// is what the create screen reads.
		assertEquals(1111, shadowOf(pick).getResultCode());
		Intent result = shadowOf(pick).getResultIntent();
		assertEquals("39.9087", result.getStringExtra("lat"));
		assertEquals("116.3975", result.getStringExtra("lon"));
		assertEquals("北京市东城区天安门广场", result.getStringExtra("address"));
	}

	@Test
	public void acceptingIsRefusedToUnverifiedUsersAndOnceTaken() throws Exception {
		User a = verified("雇主", 1000);
		User b = verified("快手", 0);
		User c = newUser("未认证", "task123");
		Store.Task task = task(publish(a, "发传单", 2, "", "", "100"));
		logIn(c, "task123");
		TaskNotAcceptActivity_6 screen = open(TaskNotAcceptActivity_6.class, intent(TaskNotAcceptActivity_6.class, a.id, task));
		waitForText(screen, R.id.tv_title, "发传单");
		screen.findViewById(R.id.tv_action).performClick();
		assertTrue(waitForToast("未认证用户不可接任务"));
		// The refusal happens without any server change, so the task stays at status 0.
		assertEquals(0, task.status);

		c.status = "2";
		switchTo(c, "task123");
		screen = open(TaskNotAcceptActivity_6.class, intent(TaskNotAcceptActivity_6.class, a.id, task));
		waitForText(screen, R.id.tv_title, "发传单");
		// Another helper takes the task on the server after the screen loaded it, so the screen
		// still offers to accept.
		post(Urls.ACCEPTTASK, "userId", b.id, "task_id", task.id);
		screen.findViewById(R.id.tv_action).performClick();
		assertTrue(waitForToast("任务已被人接受"));
		assertEquals(b.id, task.acceptId);
		// After the refusal the screen keeps its accept label, and the store still names the first
		// helper.
		assertEquals("接受任务", text(screen.getWindow().getDecorView(), R.id.tv_action));
	}

	@Test
	public void helperGivingUpOrExpiryEndsTheTaskAndReturnsTheReward() throws Exception {
		User a = verified("委托人", 1000);
		User b = verified("接单人", 0);
		// 1000 - 300 = 700 after publishing.
		Store.Task task = task(publish(a, "代购", 6, "", "", "300"));
		post(Urls.ACCEPTTASK, "userId", b.id, "task_id", task.id);
		logIn(a, "task123");
		TaskAcceptedActivity publisher = open(TaskAcceptedActivity.class, intent(TaskAcceptedActivity.class, a.id, task));
		waitForText(publisher, R.id.tv_task_finish, "确认\n完成");
		switchTo(b, "task123");
		TaskAcceptedActivity helper = open(TaskAcceptedActivity.class, intent(TaskAcceptedActivity.class, a.id, task));
		waitForText(helper, R.id.tv_task_cacel, "撤销");
		helper.findViewById(R.id.tv_task_cacel).performClick();
		// The helper's withdrawal ends the task with status 5 and refunds the publisher: 700 + 300
		// = 1000.
		assertTrue(waitForText(helper, R.id.tv_task_finish, "已失效"));
		assertEquals(5, task.status);
		assertEquals(1000, a.coin);
		publisher.findViewById(R.id.tv_task_finish).performClick();
		// The publisher's screen was opened before the withdrawal, so its confirm button is still
		// shown; the server refuses it and pays the helper nothing.
		assertTrue(waitForToast("该任务不能确认完成"));
		assertEquals(0, b.coin);

		Store.Task late = task(publish(a, "排队", 6, "", "", "100"));
		// An end time one second in the past makes the task expired when the screen loads it.
		late.end = System.currentTimeMillis() - 1000;
		TaskAcceptedActivity expired = open(TaskAcceptedActivity.class, intent(TaskAcceptedActivity.class, a.id, late));
		assertTrue(waitForText(expired, R.id.tv_task_cacel, "已失效\n（过期）"));
		// Loading an expired task sets status 4 and refunds its 100 coins; a later accept leaves
		// it at status 4.
		assertEquals(4, late.status);
		assertEquals(1000, a.coin);
		post(Urls.ACCEPTTASK, "userId", b.id, "task_id", late.id);
		assertEquals(4, late.status);
	}

	/** Shows the list's end and draws a finger up over its pull view, which loads the next page. */
	private static void nextPage(ListView list) {
		// Selecting the last row scrolls to the end, and idling the looper lays it out before the
		// drag.
		list.setSelection(list.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		// The drag is made on the list's parent pull view, upward (-300), which asks for the next
		// page.
		NoticesTest.drag((View) list.getParent(), -300);
	}

	/** Waits until the list shows n rows besides its header; whether it did, each task once. */
	private static boolean showsOnce(final ListView list, final int n) {
		return waitFor(new Check() {
			@Override
			public boolean done() {
				return list.getCount() - list.getHeaderViewsCount() == n;
			}
		}) && new HashSet<String>(titles(list, n)).size() == n;
	}

	/** Loads the next page while the server is down (a toast), then again after; the rows then shown. */
	private static void nextPageFailsThenLoads(ListView list, int rows) throws Exception {
		// Only the next request to the list path fails, so the second `nextPage` reaches the
		// server.
		failOnce("task/listV3");
		ShadowToast.reset();
		nextPage(list);
		assertTrue(waitFor(new Check() {
			@Override
			public boolean done() {
				return ShadowToast.getLatestToast() != null;
			}
		}));
		nextPage(list);
		assertTrue(showsOnce(list, rows));
	}

	@Test
	public void helpSectionRetriesAFailedPageAndShowsTheFirstOnceOnReturn() throws Exception {
		for (int i = 0; i < 11; i++) {
			publish(verified("求助" + i, 100), "求助" + i, 1, "", "", "100");
		}
		// Other tests' tasks stay in the store, so the expected total after two pages of 10 is
		// read from the server as the first 20 tasks: at least 11 here, at most 20.
		int twoPages = post(Urls.HOST + "task/listV3", "pageNum", "1", "pageSize", "20").getAsJsonObject("data").getAsJsonArray("list").size();
		locateAt(31.2304, 121.4737);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, logIn(verified("翻页", 0), "task123")).setup();
		openSection(controller.get(), controller.get().getString(R.string.help_other));
		ListView list = (ListView) controller.get().findViewById(R.id.helpother_list);
		assertTrue(showsOnce(list, 10));
		nextPageFailsThenLoads(list, twoPages);
		// Pausing and resuming reloads the list; it must go back to the first 10 rows with none
		// repeated.
		controller.pause().resume();
		assertTrue(showsOnce(list, 10));
	}

	@Test
	public void acceptedTasksRetryAFailedPageAndShowTheFirstOnceOnReturn() throws Exception {
		User b = verified("接了很多", 0);
		for (int i = 0; i < 11; i++) {
			// Each task has its own verified publisher holding 100 coins, enough to pay its
			// 100-coin reward.
			post(Urls.ACCEPTTASK, "userId", b.id, "task_id", task(publish(verified("托付" + i, 100), "托付" + i, 1, "", "", "100")).id);
		}
		logIn(b, "task123");
		ActivityController<MyAcceptTaskActivity> controller = Robolectric.buildActivity(MyAcceptTaskActivity.class).setup();
		ListView list = tab(controller.get(), 0, 3);
		assertTrue(showsOnce(list, 10));
		// 11 accepted tasks: 10 on the first page and 1 on the second.
		nextPageFailsThenLoads(list, 11);
		controller.pause().resume();
		assertTrue(showsOnce(list, 10));
	}

	@Test
	public void aFailedSubmitClosesTheDialogAndSaysSo() throws Exception {
		logIn(verified("断网", 500), "task123");
		CreateTaskActivity_6 create = Robolectric.buildActivity(CreateTaskActivity_6.class).setup().get();
		View root = create.getWindow().getDecorView();
		fill(root, R.id.create_task_title, "问路");
		chooseTypeAndPlace(create, 2);
		fill(root, R.id.create_task_money, "100");
		fill(root, R.id.create_task_detail, "去体育馆怎么走");
		// Only the release request fails; the form stays filled and the screen stays open.
		failOnce("task/releaseV3");
		create.findViewById(R.id.iv_submit).performClick();
		assertTrue(waitForToast("提交失败"));
		// The dialog shown while submitting must be dismissed after the failure, not just left
		// behind the toast.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(create.isFinishing());
	}

	@Test
	public void aTaskDetailThatFailedLeavesPhoneAndAddQuietAndNoNearTaskEndsTheMapsLoading() throws Exception {
		User a = verified("已删除", 100);
		logIn(verified("来晚了", 0), "task123");
		// Task id "0" is not in the store, so the detail request fails.
		TaskNotAcceptActivity_6 screen = open(TaskNotAcceptActivity_6.class, intent(TaskNotAcceptActivity_6.class).putExtra("id", a.id).putExtra("task_id", "0"));
		assertTrue(waitForToast("任务不存在"));
		// `tap` yields null for both the phone and add buttons once the task failed to load.
		assertEquals(null, tap(screen, R.id.iv_phone));
		assertEquals(null, tap(screen, R.id.iv_add));

		// No published task lies near 10°, 10°, so the map receives an empty result and must still
		// close its loading dialog.
		locateAt(10.0, 10.0);
		SharedPreferencesUtils.getInstance().saveInfo("currlat", "10.0");
		SharedPreferencesUtils.getInstance().saveInfo("currlon", "10.0");
		open(MapActivity_6.class, intent(MapActivity_6.class).putExtra("flag", 3333));
		assertTrue(waitFor(new Check() {
			@Override
			public boolean done() {
				return !ShadowDialog.getLatestDialog().isShowing();
			}
		}));
	}

	/** The marker views the map shows. */
	static List<View> markers(ViewGroup map) {
		List<View> markers = new ArrayList<View>();
		for (int i = 0; i < map.getChildCount(); i++) {
			// Only children tagged with a `Marker` count; the map's other child views are skipped.
			if (map.getChildAt(i).getTag() instanceof Marker) {
				markers.add(map.getChildAt(i));
			}
		}
		return markers;
	}
}
