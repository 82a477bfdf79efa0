/*
 * Drives the campaign detail, comment list and applicant review screens against the shared server,
 * with campaigns and users made through CampaignsTest. Each scenario acts through taps and filled
 * fields, then checks screen text, toasts and started intents. It also reads the server store's
 * activity JSON to confirm what was kept. openDetail returns a controller whose screen already
 * shows the title, so later steps see loaded data; pause and resume on that controller make the
 * screen load again. switchTo swaps the logged-in user, so one scenario can act as applicant and
 * then as creator.
 */
package com.bm.yz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.bm.yz.activity.CommentCampaignActivity;
import com.bm.yz.activity.JoinCampaignActivity;
import com.bm.yz.activity.LoginRegistActivty;
import com.bm.yz.activity.UserInfoActivity_6;
import com.bm.yz.constant.Urls;
import com.bm.yz.discovery.CampaignDetailActivity;
import com.bm.yz.discovery.ReviewCamActivity;
import com.bm.yz.server.User;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class CampaignDetailTest extends AppHarness {

	/** The campaign's detail screen once it shows the campaign. */
	static ActivityController<CampaignDetailActivity> openDetail(String id) {
		// The "width" and "height" extras are passed as given; the helper only needs the title
		// filled. The returned controller lets callers pause and resume the same screen.
		Intent intent = intent(CampaignDetailActivity.class).putExtra("id", id).putExtra("width", 30)
				.putExtra("height", 20);
		ActivityController<CampaignDetailActivity> controller = Robolectric.buildActivity(CampaignDetailActivity.class, intent).setup();
		final View root = controller.get().getWindow().getDecorView();
		assertTrue(waitFor(new Check() {
			@Override
			public boolean done() {
				// A non-empty title is the sign that the server's reply arrived and was bound to
				// the views; the assert fails if that takes longer than waitFor's ten seconds.
				return text(root, R.id.tv_title).length() > 0;
			}
		}));
		return controller;
	}

	/**
	 * Unlike the harness's tap(Activity, int), this one takes a root view and asserts the toast
	 * rather than returning a started intent. Because waitForToast reads only the latest toast,
	 * back-to-back calls here always expect a different text from the one before, so each wait
	 * sees a new toast.
	 */
	static void tap(View root, int id, final String toast) {
		root.findViewById(id).performClick();
		assertTrue(waitForToast(toast));
	}

	@Test
	public void aMemberJoinsOncePraisesAndFavoursAndTheScreenAndServerFollow() throws Exception {
		User a = CampaignsTest.student("读书会长", "301");
		String id = CampaignsTest.add(a, "读书会", "0", 5);
		User b = CampaignsTest.student("书友", "301");
		logIn(b, "123456");
		View root = openDetail(id).get().getWindow().getDecorView();
		// Before anyone applies, the count reads 0 and the button offers to join.
		assertEquals("0人已参加|参加活动|运动健身", text(root, R.id.tv_number) + "|" + text(root, R.id.tv_is_join) + "|" + text(root, R.id.tv_cam_type));
		tap(root, R.id.tv_is_join, "申请已提交");
		// The count becomes 1 as soon as the apply is submitted, without the creator agreeing
		// first.
		assertEquals("1人已参加|已参加", text(root, R.id.tv_number) + "|" + text(root, R.id.tv_is_join));
		tap(root, R.id.tv_is_join, "已参加过了哦~亲");
		tap(root, R.id.iv_praisenum_float, "点赞成功！");
		assertEquals("1", text(root, R.id.tv_praise_num_float));
		tap(root, R.id.iv_praisenum_float, "取消赞成功！");
		assertEquals("0", text(root, R.id.tv_praise_num_float));
		tap(root, R.id.iv_share_float, "收藏成功！");
		tap(root, R.id.iv_share_float, "取消收藏成功！");
		tap(root, R.id.iv_share_float, "收藏成功！");
		assertEquals("1", text(root, R.id.tv_collect_num_float));

		JsonObject kept = server.store.activities.get(id);
		// Praise went on then off, so praisers is empty; favour went on, off, on, so only b is
		// kept; the second join was refused, so applies holds one entry.
		assertEquals("[]|[\"" + b.id + "\"]|1", kept.get("praisers") + "|" + kept.get("favorites") + "|" + kept.getAsJsonArray("applies").size());
		// A fresh screen proves the counts come back from the server, not only from views updated
		// in place.
		root = openDetail(id).get().getWindow().getDecorView();
		assertEquals("1人已参加|已参加|1|0", text(root, R.id.tv_number) + "|" + text(root, R.id.tv_is_join) + "|"
				+ text(root, R.id.tv_collect_num_float) + "|" + text(root, R.id.tv_praise_num_float));
	}

	@Test
	public void aCommentWrittenOnItsOwnScreenIsListedAndTheCreatorRepliesOnce() throws Exception {
		User a = CampaignsTest.student("主持人", "302");
		String id = CampaignsTest.add(a, "诗歌朗诵", "0", 5);
		User b = CampaignsTest.student("听众", "302");
		logIn(b, "123456");
		ActivityController<CampaignDetailActivity> detail = openDetail(id);
		View root = detail.get().getWindow().getDecorView();
		root.findViewById(R.id.iv_reviewnum_float).performClick();
		Intent write = shadowOf(detail.get()).getNextStartedActivity();
		final ReviewCamActivity review = open(ReviewCamActivity.class, write);
		review.findViewById(R.id.iv_submit).performClick();
		// Submitting with nothing typed shows the prompt and does not close the screen.
		assertEquals("说点什么呗", ShadowToast.getTextOfLatestToast());
		fill(review.getWindow().getDecorView(), R.id.et_review, "几点开始？");
		tap(review.getWindow().getDecorView(), R.id.iv_submit, "评论成功");
		assertTrue(review.isFinishing());
		// Pausing and resuming the detail makes it load the comments again; the count of 2 is the
		// header row plus the one comment.
		detail.pause().resume();
		final ListView comments = (ListView) root.findViewById(R.id.listview);
		assertTrue(waitFor(new Check() {
			@Override
			public boolean done() {
				return comments.getCount() == 2;
			}
		}));
		assertEquals("几点开始？", text(CampaignsTest.rowInView(comments, 1), R.id.tv_content));

		switchTo(a, "123456");
		root = openDetail(id).get().getWindow().getDecorView();
		final ListView list = (ListView) root.findViewById(R.id.listview);
		assertTrue(waitFor(new Check() {
			@Override
			public boolean done() {
				return list.getCount() == 2;
			}
		}));
		// Position 1 is the first comment under the header; clicking it puts the commenter's name
		// into the input's hint.
		list.performItemClick(null, 1, 1);
		assertEquals("回复听众", ((android.widget.TextView) root.findViewById(R.id.et_review)).getHint().toString());
		fill(root, R.id.et_review, "晚上七点");
		root.findViewById(R.id.tv_send).performClick();
		assertTrue(waitFor(new Check() {
			@Override
			public boolean done() {
				return CampaignsTest.rowInView(list, 1).findViewById(R.id.rl_reply).getVisibility() == View.VISIBLE;
			}
		}));
		View row = CampaignsTest.rowInView(list, 1);
		assertEquals("主持人|回复@听众晚上七点", text(row, R.id.tv_name_reply) + "|" + text(row, R.id.tv_content_reply));
		// Clicking the same comment after it has a reply gives the once-only toast instead of a
		// new hint.
		list.performItemClick(null, 1, 1);
		assertEquals("一条评论只能被回复一次！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void returningAfterALaterPageReloadsTheCommentsFromTheFirst() throws Exception {
		User a = CampaignsTest.student("领唱", "306");
		String id = CampaignsTest.add(a, "合唱", "0", 5);
		for (int i = 1; i <= 11; i++) {
			// Eleven comments are posted straight to the server, so the first load cannot show
			// them all.
			post(Urls.CAMPAIGNDETAILS_COMMENT, "userId", a.id, "activityId", id, "content", "评论" + i);
		}
		ActivityController<CampaignDetailActivity> detail = openDetail(id);
		ListView comments = (ListView) detail.get().findViewById(R.id.listview);
		// 11 rows means the header plus 10 comments, with comment 11 as the newest at row 1.
		comments(comments, 11, "评论11");
		CampaignsTest.rowInView(comments, 10);
		// Dragging the refresh view loads the next page: 12 rows, the header plus all 11 comments.
		NoticesTest.drag(detail.get().findViewById(R.id.refreshview), -600);
		comments(comments, 12, "评论11");
		post(Urls.CAMPAIGNDETAILS_COMMENT, "userId", a.id, "activityId", id, "content", "评论12");
		detail.pause().resume();
		// After comment 12 is posted and the screen resumes, the list starts again from the first
		// page: 11 rows again, with comment 12 now on top.
		comments(comments, 11, "评论12");
	}

	/** Waits until the detail's list holds count rows (the header with the comments), the newest first. */
	private static void comments(final ListView list, final int count, final String newest) {
		assertTrue(waitFor(new Check() {
			@Override
			public boolean done() {
				return list.getCount() == count && newest.equals(text(row(list, 1), R.id.tv_content));
			}
		}));
	}

	@Test
	public void theCreatorAgreesToOneApplicantAndRefusesAnotherWhoMayApplyAgain() throws Exception {
		User a = CampaignsTest.student("领队", "303");
		final String id = CampaignsTest.add(a, "登山", "0", 5);
		User b = CampaignsTest.student("队员乙", "303");
		User c = CampaignsTest.student("队员丙", "303");
		// Both students apply by posting straight to the server, so the creator meets them as
		// pending applicants.
		post(Urls.CAMPAIGNDETAILS_JOIN, "activityId", id, "userId", b.id);
		post(Urls.CAMPAIGNDETAILS_JOIN, "activityId", id, "userId", c.id);
		logIn(a, "123456");
		CampaignDetailActivity detail = openDetail(id).get();
		// The count includes pending applies, so it reads 2 before anyone is agreed.
		assertEquals("2人已参加", text(detail.getWindow().getDecorView(), R.id.tv_number));
		detail.findViewById(R.id.tv_number).performClick();
		Intent open = shadowOf(detail).getNextStartedActivity();
		final JoinCampaignActivity join = open(JoinCampaignActivity.class, open);
		final ListView waiting = applicants(join, 2);
		assertEquals("队员乙|队员丙", text(waiting.getChildAt(0), R.id.join_line_name) + "|" + text(waiting.getChildAt(1), R.id.join_line_name));
		waiting.getChildAt(0).findViewById(R.id.join_line_ok).performClick();
		assertEquals("已同意", ShadowToast.getTextOfLatestToast());
		waiting.getChildAt(1).findViewById(R.id.join_line_no).performClick();
		assertEquals("已拒绝", ShadowToast.getTextOfLatestToast());
		// Both rows hide their agree and refuse buttons once the answer is handled.
		assertTrue(waitFor(new Check() {
			@Override
			public boolean done() {
				return waiting.getChildAt(1).findViewById(R.id.join_line_ll).getVisibility() == View.GONE
						&& waiting.getChildAt(0).findViewById(R.id.join_line_ll).getVisibility() == View.GONE;
			}
		}));
		join.findViewById(R.id.join_ok_ll).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The agreed tab lists only b, marked as agreed; the refused tab then holds no rows.
		ListView agreed = applicants(join, 1);
		assertEquals("队员乙|已同意", text(agreed.getChildAt(0), R.id.join_line_name) + "|" + text(agreed.getChildAt(0), R.id.join_line_result));
		join.findViewById(R.id.join_no_ll).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		applicants(join, 0);

		switchTo(c, "123456");
		View root = openDetail(id).get().getWindow().getDecorView();
		// After the refusal, c is no longer counted and may apply again.
		assertEquals("1人已参加|参加活动", text(root, R.id.tv_number) + "|" + text(root, R.id.tv_is_join));
		tap(root, R.id.tv_is_join, "申请已提交");
		switchTo(b, "123456");
		root = openDetail(id).get().getWindow().getDecorView();
		// The count is 2 again: b's agreed apply plus c's new one.
		assertEquals("2人已参加|已参加", text(root, R.id.tv_number) + "|" + text(root, R.id.tv_is_join));
		// The first apply is b's, since b applied first, and the server marked it with status "1".
		assertTrue(server.store.activities.get(id).getAsJsonArray("applies").get(0).getAsJsonObject().get("status").equals(new JsonPrimitive("1")));
	}

	@Test
	public void theCommentListTakesCommentsAndTheCreatorAnswersThemThere() throws Exception {
		User a = CampaignsTest.student("策划", "305");
		String id = CampaignsTest.add(a, "电影夜", "0", 5);
		logIn(CampaignsTest.student("影迷", "305"), "123456");
		Intent open = intent(CommentCampaignActivity.class).putExtra("activityId", id);
		CommentCampaignActivity comments = Robolectric.buildActivity(CommentCampaignActivity.class, open).setup().get();
		View root = comments.getWindow().getDecorView();
		// Whitespace-only input is refused with the same prompt as empty input.
		fill(root, R.id.ed_camp_pinglun, "  ");
		root.findViewById(R.id.verif_b).performClick();
		assertEquals("说点什么呗", ShadowToast.getTextOfLatestToast());
		fill(root, R.id.ed_camp_pinglun, "带爆米花");
		tap(root, R.id.verif_b, "评论成功");
		assertEquals("带爆米花", text(comment(comments), R.id.tv_comment_cam_content));

		switchTo(a, "123456");
		// The same intent, now also with "from" "isYou", opens the list for the creator, where the
		// input panel stays hidden until a reply button is tapped.
		final CommentCampaignActivity own = Robolectric.buildActivity(CommentCampaignActivity.class, open.putExtra("from", "isYou")).setup().get();
		root = own.getWindow().getDecorView();
		assertEquals(View.GONE, root.findViewById(R.id.comment_camp_ll).getVisibility());
		comment(own).findViewById(R.id.bn_comment_cam_reply).performClick();
		assertEquals(View.VISIBLE, root.findViewById(R.id.comment_camp_ll).getVisibility());
		fill(root, R.id.ed_camp_pinglun, "欢迎");
		tap(root, R.id.verif_b, "回复成功");
		assertTrue(waitFor(new Check() {
			@Override
			public boolean done() {
				return "回复:欢迎".equals(text(comment(own), R.id.tv_comment_cam_reply));
			}
		}));
		// After one reply, the row shows it and drops its reply button.
		assertEquals(View.GONE, comment(own).findViewById(R.id.bn_comment_cam_reply).getVisibility());
	}

	@Test
	public void theCommentListOfAGoneCampaignSaysSoAndStopsLoading() {
		Robolectric.buildActivity(CommentCampaignActivity.class, intent(CommentCampaignActivity.class).putExtra("activityId", "gone")).setup();
		assertTrue(waitForToast("活动不存在"));
		// The dialog shown last is no longer showing, so a missing campaign does not leave loading
		// on screen.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	/** The one comment row of the comment list, once shown. */
	private static View comment(final CommentCampaignActivity comments) {
		// Each caller's list holds exactly one comment, so the wait is on one child view.
		final ListView list = (ListView) comments.findViewById(R.id.lv_comment_campaign_list);
		assertTrue(waitFor(new Check() {
			@Override
			public boolean done() {
				return list.getChildCount() == 1;
			}
		}));
		return list.getChildAt(0);
	}

	@Test
	public void joiningIsRefusedForOnesOwnOrAFullCampaignAndAnUnverifiedUserIsAskedToFinishTheProfile() throws Exception {
		User a = CampaignsTest.student("馆长", "304");
		String id = CampaignsTest.add(a, "茶话会", "0", 1);
		CampaignDetailActivity guest = openDetail(id).get();
		guest.findViewById(R.id.iv_praisenum_float).performClick();
		// Praising while nobody is logged in opens the login and register screen instead.
		assertEquals(LoginRegistActivty.class.getName(), shadowOf(guest).getNextStartedActivity().getComponent().getClassName());
		logIn(a, "123456");
		tap(openDetail(id).get().getWindow().getDecorView(), R.id.tv_is_join, "这是你发起的活动");

		User unverified = CampaignsTest.student("访客", "304");
		// Setting status "0" on the user before logging in makes joining show the prompt to finish
		// the profile rather than send an apply.
		unverified.status = "0";
		switchTo(unverified, "123456");
		CampaignDetailActivity detail = openDetail(id).get();
		detail.findViewById(R.id.tv_is_join).performClick();
		PopupWindow prompt = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(prompt.isShowing());
		prompt.getContentView().findViewById(R.id.login_popu_queren).performClick();
		assertEquals(UserInfoActivity_6.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
		// The direct post's reply has status "0"; after this one apply, the campaign made with 1
		// shows as full to the next user.
		assertEquals("0", post(Urls.CAMPAIGNDETAILS_JOIN, "activityId", id, "userId", CampaignsTest.student("先到", "304").id).get("status").getAsString());

		switchTo(CampaignsTest.student("后到", "304"), "123456");
		View root = openDetail(id).get().getWindow().getDecorView();
		assertEquals("已满员", text(root, R.id.tv_is_join));
		tap(root, R.id.tv_is_join, "参与人数已满");
		// The full campaign's refused tap leaves the store with the single apply made before.
		assertEquals(1, server.store.activities.get(id).getAsJsonArray("applies").size());
	}

	@Test
	public void anUnknownCampaignIsRefused() {
		Intent intent = intent(CampaignDetailActivity.class).putExtra("id", "none");
		Robolectric.buildActivity(CampaignDetailActivity.class, intent).setup();
		assertTrue(waitForToast("活动不存在"));
	}

	/** The applicants' list of the tab shown once it holds count rows. */
	private static ListView applicants(final JoinCampaignActivity join, final int count) {
		assertTrue(waitFor(new Check() {
			@Override
			public boolean done() {
				ListView list = (ListView) join.findViewById(R.id.join_list);
				// Both the adapter count and the laid-out child count must match, because callers
				// read rows through getChildAt.
				return list != null && list.getAdapter() != null && list.getCount() == count && list.getChildCount() == count;
			}
		}));
		return (ListView) join.findViewById(R.id.join_list);
	}

	@Test
	public void aRowReusedAfterAnAgreementOffersTheNextApplicantItsButtons() throws Exception {
		User a = CampaignsTest.student("社长", "306");
		String id = CampaignsTest.add(a, "远足", "0", 5);
		post(Urls.CAMPAIGNDETAILS_JOIN, "activityId", id, "userId", CampaignsTest.student("社员甲", "306").id);
		post(Urls.CAMPAIGNDETAILS_JOIN, "activityId", id, "userId", CampaignsTest.student("社员乙", "306").id);
		logIn(a, "123456");
		ListView waiting = applicants(open(JoinCampaignActivity.class, intent(JoinCampaignActivity.class).putExtra("acId", id)), 2);
		final View first = waiting.getChildAt(0);
		first.findViewById(R.id.join_line_ok).performClick();
		assertTrue(waitFor(new Check() {
			@Override
			public boolean done() {
				return first.getVisibility() == View.GONE;
			}
		}));
		// Passing the hidden first row as the reused view checks that the adapter sets visibility
		// again for each applicant: the second applicant must show, with its agree button, even in
		// a row hidden after an agreement.
		View reused = waiting.getAdapter().getView(1, first, waiting);
		assertEquals("社员乙", text(reused, R.id.join_line_name));
		assertEquals(View.VISIBLE, reused.getVisibility());
		assertEquals(View.VISIBLE, reused.findViewById(R.id.join_line_ok).getVisibility());
	}
}
