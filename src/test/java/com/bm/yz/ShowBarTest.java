/*
 * Drives the show-bar screens under Robolectric against the test server whose data sits in
 * server.store: the bar tab inside MainActivity, a bar's post list, the post editor with its album
 * picker, and a post's detail screen with praise and comments. Static helpers open each screen and
 * wait for its list to load, release posts straight through HttpPostUtil, and pull a list's
 * refresh view. Tests build their state through these helpers, then check both the views and
 * server.store. The tests that grow the showBars array keep a deep copy first and put it back in a
 * finally block, so later tests see the bars as they were.
 */
package com.bm.yz;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.provider.MediaStore.Images.Media;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bm.yz.activity.LoginRegistActivty;
import com.bm.yz.activity.MainActivity;
import com.bm.yz.activity.PhotoActivity;
import com.bm.yz.activity.PhotoAlbumActivity;
import com.bm.yz.bean.ShowBarBean;
import com.bm.yz.bean.ShowBarPostBean;
import com.bm.yz.constant.Urls;
import com.bm.yz.discovery.CreateShow_6;
import com.bm.yz.discovery.ShowBarActivity_6;
import com.bm.yz.discovery.ShowBarDetailActivity;
import com.bm.yz.discovery.ShowListActivity_6;
import com.bm.yz.server.User;
import com.bm.yz.utils.HttpPostUtil;
import com.bm.yz.utils.ImageCache;
import com.bm.yz.view.AutoScrollViewPager;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

public class ShowBarTest extends AppHarness {

	/** The show bar tab in MainActivity, added as DiscoveryFragment adds it, once its bars are listed. */
	static ShowBarActivity_6 openShowBar(Intent mainIntent) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class, mainIntent).setup().get();
		ShowBarActivity_6 tab = new ShowBarActivity_6();
		// commit() is asynchronous; idling the main looper on the next line runs the transaction,
		// so getView() below returns the tab's view instead of null.
		main.getSupportFragmentManager().beginTransaction().add(R.id.content, tab).addToBackStack(null).commit();
		shadowOf(Looper.getMainLooper()).idle();
		final View root = tab.getView();
		assertTrue(waitFor(new Check() {
			@Override
			public boolean done() {
				// getCount includes header rows, and the tests read the first bar from child 1, so
				// a count above one is taken to mean that bar rows have arrived.
				return ((ListView) root.findViewById(R.id.lv_show)).getCount() > 1;
			}
		}));
		return tab;
	}

	/** The ids of the items of the list's adapter (header rows left out). */
	static List<String> ids(ListView list) {
		List<String> ids = new ArrayList<String>();
		// Starting at getHeaderViewsCount skips the header rows; getItemAtPosition works on
		// positions of the whole list, header rows included, so the index needs no shifting. Each
		// item must be a bar or a post, or the cast fails, which lets one helper serve both the
		// bar tab and a bar's post list.
		for (int i = list.getHeaderViewsCount(); i < list.getCount(); i++) {
			Object item = list.getItemAtPosition(i);
			ids.add(item instanceof ShowBarBean ? ((ShowBarBean) item).id : ((ShowBarPostBean) item).id);
		}
		return ids;
	}

	@Test
	public void barsAndBannersFromTheServerAndABarListsItsPosts() {
		ShowBarActivity_6 tab = openShowBar(null);
		View root = tab.getView();
		ListView bars = (ListView) root.findViewById(R.id.lv_show);
		// The list keeps the server's order of bars, ids 1 to 6.
		assertEquals("[1, 2, 3, 4, 5, 6]", ids(bars).toString());
		// Child 0 is the header, so the first bar row is child 1.
		assertEquals("摄影吧", text(bars.getChildAt(1), R.id.tv_title));
		final AutoScrollViewPager banner = (AutoScrollViewPager) root.findViewById(R.id.view_pager);
		// The banner loads apart from the bar list, so its three pages are waited for on their
		// own.
		assertTrue(waitFor(new Check() {
			@Override
			public boolean done() {
				return banner.getAdapter().getCount() == 3;
			}
		}));
		banner.getChildAt(0).performClick();
		// The started intent is only inspected, not launched; the first banner page carries id 2.
		assertEquals("2", shadowOf(tab.getActivity()).getNextStartedActivity().getStringExtra("id"));

		bars.getChildAt(1).performClick();
		Intent intent = shadowOf(tab.getActivity()).getNextStartedActivity();
		// The row's intent is replayed into ShowListActivity_6, so the title and bar id reach the
		// post list exactly as the tab sends them.
		final ShowListActivity_6 posts = open(ShowListActivity_6.class, intent);
		assertEquals("摄影吧", text(posts.getWindow().getDecorView(), R.id.info_center_tv));
		final ListView list = (ListView) posts.findViewById(R.id.lv_activity);
		// Posts come from a request made after setup, so the list is polled until it fills.
		assertTrue(waitFor(new Check() {
			@Override
			public boolean done() {
				return list.getCount() > 0;
			}
		}));
		assertEquals("图书馆的晚霞", text(list.getChildAt(0), R.id.tv_title));
	}

	/** A black PNG file. */
	static File picture(String name, int width, int height) throws IOException {
		// Each call makes its own temp directory, so two pictures with the same name don't
		// collide.
		File file = new File(Files.createTempDirectory("pictures").toFile(), name);
		// A new TYPE_INT_RGB image is all black; PNG keeps its exact size, which later checks read
		// back as bitmap widths.
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
		return file;
	}

	/** A picture of the device's gallery (PhotoAlbumTest's media provider). */
	private static void galleryPicture(String name, int width, int height) throws IOException {
		File file = picture(name, width, height);
		ContentValues values = new ContentValues();
		values.put(Media.DISPLAY_NAME, name);
		values.put(Media.DATA, file.getAbsolutePath());
		// Every picture goes into the same bucket, which is why the test below finds both pictures
		// in the first album.
		values.put(Media.BUCKET_ID, 7);
		values.put(Media.BUCKET_DISPLAY_NAME, "Camera");
		values.put(Media.DATE_ADDED, file.lastModified());
		RuntimeEnvironment.getApplication().getContentResolver().insert(Media.EXTERNAL_CONTENT_URI, values);
	}

	@Test
	public void newPostWithAlbumPicturesComesFirstInItsBar() throws Exception {
		User user = newUser("秀秀", "123456");
		// The poster must be logged in; a guest's tap on the create button starts the login screen
		// instead.
		logIn(user, "123456");
		Intent open = intent(ShowListActivity_6.class).putExtra("postBarId", "5").putExtra("title", "读书吧");
		ActivityController<ShowListActivity_6> controller = Robolectric.buildActivity(ShowListActivity_6.class, open).setup();
		ShowListActivity_6 posts = controller.get();
		posts.findViewById(R.id.tv_create_campaign).performClick();
		// The create button's intent is taken from the shadow and replayed, carrying the bar id to
		// the editor.
		final CreateShow_6 create = Robolectric.buildActivity(CreateShow_6.class, shadowOf(posts).getNextStartedActivity()).setup().get();
		View form = create.getWindow().getDecorView();
		fill(form, R.id.et_title, "新书推荐");
		fill(form, R.id.et_content, "这周读完了一本好书。");

		// The media provider is registered before the pictures are inserted, so the resolver has a
		// provider to take the rows.
		Robolectric.setupContentProvider(PhotoAlbumTest.MediaProvider.class, "media");
		galleryPicture("a.png", 1600, 1200);
		// One large and one small picture: the width sum checked below expects a's 1600 pixels to
		// be scaled to 800 while b's 60 stays as it is.
		galleryPicture("b.png", 60, 40);
		GridView grid = (GridView) create.findViewById(R.id.create_show_pic);
		// Cell 0 of the empty grid holds the add control; its tap opens a dialog whose item 1
		// starts the album picker.
		grid.getChildAt(0).findViewById(R.id.item_pic_des).performClick();
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_three_lv)).performItemClick(null, 1, 1);
		Intent albumIntent = shadowOf(create).getNextStartedActivity();
		PhotoAlbumActivity albums = Robolectric.buildActivity(PhotoAlbumActivity.class, albumIntent).setup().get();
		((ListView) albums.findViewById(R.id.album_gridview)).performItemClick(null, 0, 0);
		Intent photosIntent = shadowOf(albums).getNextStartedActivity();
		PhotoActivity photos = Robolectric.buildActivity(PhotoActivity.class, photosIntent).setup().get();
		((GridView) photos.findViewById(R.id.photo_gridview)).performItemClick(null, 0, 0);
		((GridView) photos.findViewById(R.id.photo_gridview)).performItemClick(null, 1, 1);
		// tv_right confirms the two ticked pictures and sets the photo screen's result.
		photos.findViewById(R.id.tv_right).performClick();
		// Robolectric doesn't pass results back by itself, so each result is handed to its caller
		// here, innermost first: photos to albums, then albums to the editor.
		shadowOf(albums).receiveResult(photosIntent, shadowOf(photos).getResultCode(), shadowOf(photos).getResultIntent());
		shadowOf(create).receiveResult(albumIntent, shadowOf(albums).getResultCode(), shadowOf(albums).getResultIntent());
		// The grid keeps one extra cell for the add control, so two pictures give a count of
		// three.
		assertEquals(2, ((GridView) create.findViewById(R.id.create_show_pic)).getAdapter().getCount() - 1);
		assertEquals(800 + 60, create.picbitmaplist.get(0).getWidth() + create.picbitmaplist.get(1).getWidth());

		create.findViewById(R.id.iv_submit).performClick();
		assertTrue(waitForFinish(create));
		// The toast tells the user the post is waiting for review; the editor has finished.
		assertEquals("后台正在审核，请耐心等待！", ShadowToast.getTextOfLatestToast());
		// Pausing and resuming makes the list reload page one, which brings the new post in.
		controller.pause().resume();
		final ListView list = (ListView) posts.findViewById(R.id.lv_activity);
		assertTrue(waitFor(new Check() {
			@Override
			public boolean done() {
				// The new post must be at position 0, since a bar's newest post comes first.
				return list.getCount() > 0 && "新书推荐".equals(((ShowBarPostBean) list.getItemAtPosition(0)).title);
			}
		}));
		ShowBarPostBean post = (ShowBarPostBean) list.getItemAtPosition(0);
		assertEquals(2, post.picList.size());
		for (int i = 0; i < 2; i++) {
			String url = post.picList.get(i).url;
			// Each uploaded picture must arrive byte for byte: the stored file is found by the
			// last segment of its URL and compared with the file path the editor kept in
			// picurllist.
			assertArrayEquals(Files.readAllBytes(new File(create.picurllist.get(i)).toPath()),
					server.store.files.get(url.substring(url.lastIndexOf('/') + 1)).bytes);
		}
	}

	/** A post released as CreateShow_6 sends it; its id. */
	static String release(User user, String barId, String title, File... pictures) throws Exception {
		// Sends the same multipart fields the editor sends, straight to Urls.SUBMITPOST, so tests
		// can make posts without driving the editor.
		HttpPostUtil u = new HttpPostUtil(Urls.SUBMITPOST);
		u.addTextParameter("userId", user.id);
		u.addTextParameter("postBarId", barId);
		u.addTextParameter("title", title);
		// The content is the title followed by 的内容, which the detail test checks word for word.
		u.addTextParameter("content", title + "的内容");
		for (int i = 0; i < pictures.length; i++) {
			// Pictures are named pic1, pic2 and so on, numbered from 1.
			u.addFileParameter("pic" + (i + 1), pictures[i]);
		}
		// The reply is read as UTF-8 JSON and data.id returned; a reply without a data object
		// throws instead of returning an id.
		return JsonParser.parseString(new String(u.send(), "UTF-8")).getAsJsonObject().getAsJsonObject("data").get("id").getAsString();
	}

	/** The post's detail screen once the post is shown. */
	static ShowBarDetailActivity openPost(String id) {
		Intent intent = intent(ShowBarDetailActivity.class).putExtra("id", id);
		final ShowBarDetailActivity detail = Robolectric.buildActivity(ShowBarDetailActivity.class, intent).setup().get();
		assertTrue(waitFor(new Check() {
			@Override
			public boolean done() {
				// The title stays empty until the post's request returns, so a non-empty title
				// marks the screen as loaded.
				return text(detail.getWindow().getDecorView(), R.id.tv_title).length() > 0;
			}
		}));
		return detail;
	}

	@Test
	public void aPostShowsItsPicturesAndTakesPraiseAndComments() throws Exception {
		// Widths of 60 and 70 let the detail check tell the two pictures apart.
		String id = release(newUser("作者", "123456"), "2", "周末包饺子", picture("p.png", 60, 40), picture("q.png", 70, 40));
		User fan = newUser("吃货", "123456");
		logIn(fan, "123456");
		// the bar's list shows the first picture, which is then cached
		final String first = ((ShowBarPostBean) ((ListView) openBar("2", 2).findViewById(R.id.lv_activity)).getItemAtPosition(0)).picList.get(0).url;
		assertTrue(waitFor(new Check() {
			@Override
			public boolean done() {
				// Waiting for the cache entry means the list's image load has finished before the
				// detail screen opens.
				return ImageCache.getInstance().getBitmapByPath(first) != null;
			}
		}));
		final ShowBarDetailActivity detail = openPost(id);
		final View root = detail.getWindow().getDecorView();
		assertEquals("周末包饺子的内容", text(root, R.id.tv_content));
		assertEquals("作者", text(root, R.id.tv_name));
		// A fresh post starts with no praise.
		assertEquals("0", text(root, R.id.tv_praise_num_float));
		final ListView pictures = (ListView) root.findViewById(R.id.header_listview);
		assertTrue(waitFor(new Check() {
			@Override
			public boolean done() {
				// width() gives 0 until a row's bitmap is set, so the check keeps polling while
				// images load.
				return pictures.getChildCount() == 2 && width(pictures.getChildAt(0)) == 60 && width(pictures.getChildAt(1)) == 70;
			}
		}));

		root.findViewById(R.id.iv_praisenum_float).performClick();
		assertTrue(waitForText(root, R.id.tv_praise_num_float, "1"));
		// A second detail screen loaded from the server also shows 1, so the praise was stored,
		// not only drawn.
		assertEquals("1", text(openPost(id).getWindow().getDecorView(), R.id.tv_praise_num_float));
		root.findViewById(R.id.iv_praisenum_float).performClick();
		// A second tap on the first screen withdraws the praise, back to 0.
		assertTrue(waitForText(root, R.id.tv_praise_num_float, "0"));

		root.findViewById(R.id.iv_reviewnum_float).performClick();
		// The comment button shows the bottom input bar; sending hides it again, checked at the
		// end.
		assertEquals(View.VISIBLE, root.findViewById(R.id.ll_bottom).getVisibility());
		fill(root, R.id.et_review, "看起来很好吃");
		root.findViewById(R.id.tv_send).performClick();
		final ListView comments = (ListView) root.findViewById(R.id.listview);
		// Two rows: one row ahead of the comments, plus the new comment.
		assertTrue(rows(comments, 2));
		// Selecting position 1 and idling lays the comment row out; it is read as the last child
		// on screen.
		comments.setSelection(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("看起来很好吃", text(comments.getChildAt(comments.getChildCount() - 1), R.id.tv_content));
		assertEquals("1", text(root, R.id.tv_review_num_float));
		assertEquals(View.GONE, root.findViewById(R.id.ll_bottom).getVisibility());
	}

	/** The width of the picture that the row shows; 0 while it shows none. */
	private static int width(View row) {
		ImageView image = (ImageView) row.findViewById(R.id.iv_image);
		return image.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() : 0;
	}

	private static void assertStarted(Activity from, Class<?> screen) {
		// getNextStartedActivity consumes the intent, so consecutive calls each check a separate
		// start.
		assertEquals(screen.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
	}

	/** The list of a bar's posts once it shows count of them. */
	private static ShowListActivity_6 openBar(String barId, final int count) {
		Intent intent = intent(ShowListActivity_6.class).putExtra("postBarId", barId).putExtra("title", "吧");
		ShowListActivity_6 posts = Robolectric.buildActivity(ShowListActivity_6.class, intent).setup().get();
		final ListView list = (ListView) posts.findViewById(R.id.lv_activity);
		assertTrue(waitFor(new Check() {
			@Override
			public boolean done() {
				// The count must match exactly, so a bar holding more posts than expected fails
				// here.
				return list.getCount() == count;
			}
		}));
		return posts;
	}

	@Test
	public void guestsAreSentToLogInToPraiseCommentOrPost() throws Exception {
		// The post belongs to another user and is viewed with no one logged in.
		String id = release(newUser("歌手", "123456"), "4", "新歌分享");
		ShowBarDetailActivity detail = openPost(id);
		View root = detail.getWindow().getDecorView();
		root.findViewById(R.id.iv_praisenum_float).performClick();
		assertStarted(detail, LoginRegistActivty.class);
		root.findViewById(R.id.iv_reviewnum_float).performClick();
		fill(root, R.id.et_review, "好听");
		root.findViewById(R.id.tv_send).performClick();
		// Sending a comment as a guest also starts the login screen rather than posting.
		assertStarted(detail, LoginRegistActivty.class);

		ShowListActivity_6 posts = openBar("4", 1);
		((ListView) posts.findViewById(R.id.lv_activity)).getChildAt(0).findViewById(R.id.tv_zan).performClick();
		// Praise from the list row is refused in the same way, as is creating a post below.
		assertStarted(posts, LoginRegistActivty.class);
		posts.findViewById(R.id.tv_create_campaign).performClick();
		assertStarted(posts, LoginRegistActivty.class);
		// The refused attempts must have stored neither a praise nor a comment.
		assertEquals(0, server.store.posts.get(id).getAsJsonArray("praisers").size());
		assertEquals(0, server.store.posts.get(id).getAsJsonArray("comments").size());
	}

	@Test
	public void aUserPraisesAPostOnceAndHotOrderFollowsPraise() throws Exception {
		User author = newUser("作者丙", "123456");
		String hot = release(author, "6", "热门");
		String quiet = release(author, "6", "冷门");
		logIn(newUser("点赞者", "123456"), "123456");
		View first = openPost(hot).getWindow().getDecorView();
		// Both screens open before any praise, so the second still shows 0 and its tap reaches the
		// server, which refuses the repeat.
		View second = openPost(hot).getWindow().getDecorView();
		first.findViewById(R.id.iv_praisenum_float).performClick();
		assertTrue(waitForText(first, R.id.tv_praise_num_float, "1"));
		second.findViewById(R.id.iv_praisenum_float).performClick();
		// The toast says the post was already praised; the second screen's count stays 0 and the
		// server keeps one praiser.
		assertTrue(waitForToast("您已经赞过了"));
		assertEquals("0", text(second, R.id.tv_praise_num_float));
		assertEquals(1, server.store.posts.get(hot).getAsJsonArray("praisers").size());

		ShowListActivity_6 posts = openBar("6", 2);
		final ListView list = (ListView) posts.findViewById(R.id.lv_activity);
		// The default order puts quiet first although it has less praise: quiet was released after
		// hot, and newer posts come first.
		assertEquals("[" + quiet + ", " + hot + "]", ids(list).toString());
		// tv_search switches the list to hot order, after which the praised post leads.
		posts.findViewById(R.id.tv_search).performClick();
		assertTrue(waitFor(new Check() {
			@Override
			public boolean done() {
				return ids(list).get(0).equals(hot);
			}
		}));
		View zan = list.getChildAt(0).findViewById(R.id.tv_zan);
		assertEquals("1", ((TextView) zan).getText().toString());
		// The list row's zan is tapped by the user who already praised the post, so it withdraws
		// the praise, on screen and in the store.
		zan.performClick();
		assertTrue(waitForText(list.getChildAt(0), R.id.tv_zan, "0"));
		assertEquals(0, server.store.posts.get(hot).getAsJsonArray("praisers").size());
	}

	@Test
	public void emptyPostsAndCommentsAreRefused() {
		logIn(newUser("空白", "123456"), "123456");
		Intent intent = intent(CreateShow_6.class).putExtra("postBarId", "6");
		CreateShow_6 create = Robolectric.buildActivity(CreateShow_6.class, intent).setup().get();
		// The count is noted so the end can prove no post was stored.
		int posts = server.store.posts.size();
		create.findViewById(R.id.iv_submit).performClick();
		assertEquals("请输入标题！", ShadowToast.getTextOfLatestToast());
		fill(create.getWindow().getDecorView(), R.id.et_title, "只有标题");
		// Content of only spaces counts as empty, so the content toast follows.
		fill(create.getWindow().getDecorView(), R.id.et_content, "  ");
		create.findViewById(R.id.iv_submit).performClick();
		assertEquals("请输入内容！", ShadowToast.getTextOfLatestToast());
		// The submit button stays enabled after a refusal, so the user can correct the form and
		// resend.
		assertTrue(create.findViewById(R.id.iv_submit).isEnabled());
		assertEquals(posts, server.store.posts.size());

		View root = openPost("1").getWindow().getDecorView();
		root.findViewById(R.id.iv_reviewnum_float).performClick();
		// An empty comment on post 1 is refused with the same content toast.
		root.findViewById(R.id.tv_send).performClick();
		assertEquals("请输入内容！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aReplyNamesTheCommenterAndNoOneRepliesToThemselves() throws Exception {
		User a = newUser("甲", "123456");
		User b = newUser("乙", "123456");
		final String id = release(a, "3", "今晚夜跑");
		logIn(b, "123456");
		View root = openPost(id).getWindow().getDecorView();
		root.findViewById(R.id.iv_reviewnum_float).performClick();
		fill(root, R.id.et_review, "带我一个");
		root.findViewById(R.id.tv_send).performClick();
		// The comment is waited for on the server before switching users, so a's screen loads it.
		assertTrue(waitFor(new Check() {
			@Override
			public boolean done() {
				return server.store.posts.get(id).getAsJsonArray("comments").size() == 1;
			}
		}));

		switchTo(a, "123456");
		final ShowBarDetailActivity detail = openPost(id);
		root = detail.getWindow().getDecorView();
		final ListView comments = (ListView) root.findViewById(R.id.listview);
		assertTrue(rows(comments, 2));
		// Position 1 is b's comment, after the leading row; clicking it sets the input's hint to a
		// reply to 乙.
		comments.performItemClick(null, 1, 1);
		assertEquals("回复乙", ((TextView) root.findViewById(R.id.et_review)).getHint().toString());
		fill(root, R.id.et_review, "好的");
		root.findViewById(R.id.tv_send).performClick();
		assertTrue(rows(comments, 3));
		comments.setSelection(1);
		shadowOf(Looper.getMainLooper()).idle();
		// The reply shows as 回复@ with the name, then its text; position 1 becomes a child index by
		// subtracting the first visible position, since the list may be scrolled.
		assertEquals("回复@乙好的", text(comments.getChildAt(1 - comments.getFirstVisiblePosition()), R.id.tv_content));
		// Comments are newest first, so position 1 is now a's own reply, and replying to it is
		// refused.
		comments.performItemClick(null, 1, 1);
		assertEquals("不能回复自己！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void anUnknownPostIsRefused() {
		Intent intent = intent(ShowBarDetailActivity.class).putExtra("id", "none");
		Robolectric.buildActivity(ShowBarDetailActivity.class, intent).setup();
		// The screen reports that the post does not exist.
		assertTrue(waitForToast("帖子不存在"));
	}

	@Test
	public void aPictureRemovedAfterThreeLeavesTheAddButtonShowingInTheReusedCell() {
		CreateShow_6 create = Robolectric.buildActivity(CreateShow_6.class, intent(CreateShow_6.class).putExtra("postBarId", "6")).setup().get();
		for (int i = 0; i < 3; i++) {
			create.picbitmaplist.add(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
			// Only the number of entries matters here, so placeholder path strings are enough.
			create.picurllist.add("p" + i);
		}
		GridView grid = (GridView) create.findViewById(R.id.create_show_pic);
		View fourth = row(grid, 3);
		// With three pictures the last cell hides item_pic_des, the control the album test taps to
		// add pictures.
		assertEquals(View.GONE, fourth.findViewById(R.id.item_pic_des).getVisibility());
		// Tapping item_pic_des on a picture cell removes that picture, leaving two, so position 2
		// becomes the add cell.
		row(grid, 0).findViewById(R.id.item_pic_des).performClick();
		// The hidden fourth view is passed back as convertView, so the adapter must set the
		// control visible again.
		View add = grid.getAdapter().getView(2, fourth, grid);
		assertEquals(View.VISIBLE, add.findViewById(R.id.item_pic_des).getVisibility());
	}

	/** Bars copied from the first one with ids up to n added to the data file's; the bars as they were. */
	private static JsonArray addBars(int n) {
		// Held on server.store, like every direct change to the store in these tests.
		synchronized (server.store) {
			JsonArray bars = server.store.data.getAsJsonArray("showBars");
			JsonArray old = bars.deepCopy();
			// New ids run from the current size plus one up to n: with six bars and n = 11 that
			// adds ids 7 to 11; if n isn't above the size, nothing is added.
			for (int i = bars.size() + 1; i <= n; i++) {
				JsonObject bar = bars.get(0).getAsJsonObject().deepCopy();
				bar.addProperty("id", String.valueOf(i));
				bars.add(bar);
			}
			return old;
		}
	}

	private static void setBars(JsonArray bars) {
		synchronized (server.store) {
			// null stores a JSON null instead of the array, which the tests use to make the next
			// bar request fail; a given array is deep-copied, so later changes to the store don't
			// reach the caller's copy.
			server.store.data.add("showBars", bars == null ? null : bars.deepCopy());
		}
	}

	/** Pulls the list's refresh view down (dy > 0) from the top or up from the bottom; whether its load then ends. */
	static boolean pull(View view, ListView list, int dy) {
		// dy above zero pulls down at the top to refresh, watched through ptr_id_spinner;
		// otherwise it pulls up at the bottom to load more, watched through pb_load_more.
		final View spinner = view.findViewById(dy > 0 ? R.id.ptr_id_spinner : R.id.pb_load_more);
		list.setSelection(dy > 0 ? 0 : list.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		// For a load-more the list is scrolled a full height further, so the last row sits at the
		// very bottom before the drag.
		list.scrollListBy(dy > 0 ? 0 : list.getHeight());
		NoticesTest.drag(view, dy);
		// The drag must show the spinner at once; the result then tells whether the spinner hid
		// again, that is, whether the load ended.
		assertEquals(View.VISIBLE, spinner.getVisibility());
		return waitFor(new Check() {
			@Override
			public boolean done() {
				return spinner.getVisibility() == View.GONE;
			}
		});
	}

	@Test
	public void aFailedPageOfBarsIsAskedForAgain() {
		// Eleven bars, more than the first page shows, so reaching all of them needs a load-more.
		JsonArray old = addBars(11);
		try {
			ShowBarActivity_6 tab = openShowBar(null);
			View pullView = tab.getView().findViewById(R.id.pullToRefreshView);
			ListView bars = (ListView) tab.getView().findViewById(R.id.lv_show);
			JsonArray eleven = server.store.data.getAsJsonArray("showBars");
			// With showBars set to null the load-more fails, but its spinner must still go away.
			setBars(null);
			assertTrue(pull(pullView, bars, -400));
			setBars(eleven);
			// After the array is restored, the next load-more asks for the same page again, so the
			// list ends with exactly eleven bars, none skipped or doubled.
			assertTrue(pull(pullView, bars, -400));
			assertEquals(11, ids(bars).size());
		} finally {
			setBars(old);
		}
	}

	@Test
	public void aBarsPostsStartAgainAtPageOneOnSortOrReturnAndAfterAFailedPull() throws Exception {
		// Adds bar 7, which has no posts yet.
		JsonArray old = addBars(7);
		try {
			Intent intent = intent(ShowListActivity_6.class).putExtra("postBarId", "7").putExtra("title", "新吧");
			ActivityController<ShowListActivity_6> controller = Robolectric.buildActivity(ShowListActivity_6.class, intent).setup();
			View pullView = controller.get().findViewById(R.id.pullToRefreshView);
			final ListView list = (ListView) controller.get().findViewById(R.id.lv_activity);
			assertTrue(waitFor(new Check() {
				@Override
				public boolean done() {
					// Setup shows a progress dialog during the first load; its closing means the
					// empty first page has arrived.
					return !ShadowDialog.getLatestDialog().isShowing();
				}
			}));
			// A pull-down on the empty bar must still end.
			assertTrue(pull(pullView, list, 400));
			User author = newUser("吧主", "123456");
			for (int i = 1; i <= 11; i++) {
				release(author, "7", "帖子" + i);
			}
			// Eleven posts are released outside the app; this pull-down brings in page one, and
			// the load-more adds page two.
			assertTrue(pull(pullView, list, 400));
			assertTrue(pull(pullView, list, -400));
			// Eleven rows after two pages, where sorting below gives ten, so a page holds ten
			// posts.
			assertEquals(11, list.getCount());
			controller.get().findViewById(R.id.tv_search).performClick();
			// Switching to hot order starts again at page one: ten rows, not eleven.
			assertTrue(rows(list, 10));
			assertTrue(pull(pullView, list, 400));
			// The old bars lack bar 7, so the next load-more is refused; adding bar 7 back lets
			// the retry fetch page two, giving eleven rows with no page skipped.
			setBars(old);
			assertTrue(pull(pullView, list, -400));
			addBars(7);
			assertTrue(pull(pullView, list, -400));
			assertEquals(11, list.getCount());
			// Pausing and resuming reloads page one, back to ten rows; a load-more then reaches
			// eleven again.
			controller.pause().resume();
			assertTrue(rows(list, 10));
			assertTrue(pull(pullView, list, -400));
			assertEquals(11, list.getCount());
		} finally {
			setBars(old);
		}
	}

	@Test
	public void aPostsCommentsStartAgainAtPageOneAfterACommentOrOnReturn() throws Exception {
		final String id = release(newUser("楼主", "123456"), "3", "十一条评论");
		User fan = newUser("评论者", "123456");
		for (int i = 1; i <= 11; i++) {
			// Eleven comments are posted straight to the server, bypassing the detail screen.
			post(Urls.POSTREVIEW, "id", id, "fromUserId", fan.id, "toUserId", "0", "commentId", "0", "content", "评论" + i);
		}
		logIn(fan, "123456");
		ActivityController<ShowBarDetailActivity> controller = Robolectric.buildActivity(ShowBarDetailActivity.class,
				intent(ShowBarDetailActivity.class).putExtra("id", id)).setup();
		View root = controller.get().getWindow().getDecorView();
		View pullView = root.findViewById(R.id.refreshview);
		final ListView comments = (ListView) root.findViewById(R.id.listview);
		// Eleven rows: one row ahead of the comments plus a first page of ten.
		assertTrue(rows(comments, 11));
		JsonObject post;
		synchronized (server.store) {
			// Removing the post makes the next load-more fail; it is taken out under the lock and
			// put back afterwards.
			post = server.store.posts.remove(id);
		}
		assertTrue(pull(pullView, comments, -400));
		synchronized (server.store) {
			server.store.posts.put(id, post);
		}
		assertTrue(pull(pullView, comments, -400));
		// The retried load-more fetches page two: the leading row plus all eleven comments.
		assertEquals(12, comments.getCount());

		root.findViewById(R.id.iv_reviewnum_float).performClick();
		fill(root, R.id.et_review, "第十二条");
		root.findViewById(R.id.tv_send).performClick();
		assertTrue(waitFor(new Check() {
			@Override
			public boolean done() {
				// Sending a comment reloads page one: eleven rows, with the new comment right
				// after the leading row.
				return comments.getCount() == 11 && "第十二条".equals(text(row(comments, 1), R.id.tv_content));
			}
		}));
		assertTrue(pull(pullView, comments, 400));
		assertTrue(pull(pullView, comments, -400));
		// A pull-down and a load-more then give the leading row plus twelve comments.
		assertEquals(13, comments.getCount());
		controller.pause().resume();
		// Returning to the screen also starts again at page one.
		assertTrue(rows(comments, 11));
	}

	@Test
	public void aRefusedPostShowsWhyAndCanBeSentAgain() {
		logIn(newUser("投稿人", "123456"), "123456");
		// Bar 99 is not in the server's data, so the server refuses the post.
		CreateShow_6 create = Robolectric.buildActivity(CreateShow_6.class, intent(CreateShow_6.class).putExtra("postBarId", "99")).setup().get();
		fill(create.getWindow().getDecorView(), R.id.et_title, "标题");
		fill(create.getWindow().getDecorView(), R.id.et_content, "内容");
		create.findViewById(R.id.iv_submit).performClick();
		// The toast gives the server's reason; the submit button is enabled again, the progress
		// dialog is closed and the editor stays open for another try.
		assertTrue(waitForToast("秀吧不存在"));
		assertTrue(create.findViewById(R.id.iv_submit).isEnabled());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(create.isFinishing());
	}
}
