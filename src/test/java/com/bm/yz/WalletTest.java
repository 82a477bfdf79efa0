/*
 * Checks the wallet screens against the coins and records held by server.store: balance, score and
 * their records, recharge history with paging, Alipay binding and the recharge dialog, with
 * payments answered through Billing. Each test starts from a user made by userWithCoins with the
 * amount it needs, then moves between screens by tapping and replaying the started intents.
 */
package com.bm.yz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.bm.yz.activity.RechargeHistoryActivity;
import com.bm.yz.activity.UserCenterMoneyActivity;
import com.bm.yz.personal.MyAlipayActivity_6;
import com.bm.yz.personal.MyScoreActivity_6;
import com.bm.yz.personal.MyWalletActivity_6;
import com.bm.yz.server.Store;
import com.bm.yz.server.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import billing.Billing;

public class WalletTest extends AppHarness {

	@Test
	public void walletShowsBalanceScoreRecordsAndHistory() {
		userWithCoins(15000);
		MyWalletActivity_6 wallet = Robolectric.buildActivity(MyWalletActivity_6.class).setup().get();
		// 15000 coins show as 1.5万 on the wallet, while 300 later shows as is.
		assertTrue(waitForText(wallet, R.id.tv_coin, "1.5万"));

		MyScoreActivity_6 score = open(MyScoreActivity_6.class, tap(wallet, R.id.rl_myScore));
		assertTrue(waitForText(score, R.id.tv_score, "15000"));
		assertEquals("完成任务奖励", text(row((ListView) score.findViewById(R.id.lv_records), 0), R.id.tv_status));
		// The single record is the reward for the starting coins, shown with its sign as +15000.
		assertEquals("+15000", text(row((ListView) score.findViewById(R.id.lv_records), 0), R.id.tv_count));

		RechargeHistoryActivity history = open(RechargeHistoryActivity.class, tap(wallet, R.id.tv_detail));
		assertEquals("充值记录", text(history.getWindow().getDecorView(), R.id.tv_center));
		final ListView list = (ListView) history.findViewById(R.id.lv_recharge_history);
		assertTrue(waitFor(new Check() {
			@Override
			public boolean done() {
				return list.getAdapter().getCount() == 1;
			}
		}));
		assertEquals("完成任务奖励", text(row(list, 0), R.id.tv_recharage_history_content));

		Intent older = intent(UserCenterMoneyActivity.class).putExtra("from", 1);
		// The money screen opened with a from extra of 1 shows the same balance, and its right
		// button leads to the recharge history.
		UserCenterMoneyActivity money = open(UserCenterMoneyActivity.class, older);
		assertTrue(waitForText(money, R.id.center_love_count, "15000"));
		assertEquals(RechargeHistoryActivity.class.getName(), tap(money, R.id.tv_right).getComponent().getClassName());
	}

	@Test
	public void alipayBindingIsKeptAndShownNextTime() {
		User user = userWithCoins(10);
		MyWalletActivity_6 wallet = Robolectric.buildActivity(MyWalletActivity_6.class).setup().get();
		final MyAlipayActivity_6 alipay = open(MyAlipayActivity_6.class, tap(wallet, R.id.rl_myAlipay));
		assertTrue(waitFor(new Check() {
			@Override
			public boolean done() {
				return alipay.findViewById(R.id.tv_alipay_tip).getVisibility() == View.VISIBLE;
			}
		}));
		// With no binding yet, the tip shows and the button reads 绑定 (bind).
		assertEquals("绑定", text(alipay.getWindow().getDecorView(), R.id.tv_alipay_bd));
		fill(alipay.getWindow().getDecorView(), R.id.et_alipay_name, "张三");
		fill(alipay.getWindow().getDecorView(), R.id.et_alipay_account, "zhangsan@example.com");
		alipay.findViewById(R.id.tv_alipay_bd).performClick();
		assertTrue(waitForToast("绑定成功"));
		assertEquals("修改", text(alipay.getWindow().getDecorView(), R.id.tv_alipay_bd));
		// After binding, the button reads 修改 (change) and the server's user holds the account.
		assertEquals("zhangsan@example.com", user.alipay);

		// A new screen loads the binding from the server, filling both fields and hiding the tip.
		MyAlipayActivity_6 again = Robolectric.buildActivity(MyAlipayActivity_6.class).setup().get();
		assertTrue(waitForText(again, R.id.tv_alipay_bd, "修改"));
		assertEquals("张三", text(again.getWindow().getDecorView(), R.id.et_alipay_name));
		assertEquals("zhangsan@example.com", text(again.getWindow().getDecorView(), R.id.et_alipay_account));
		assertEquals(View.VISIBLE, again.findViewById(R.id.ll_has_data).getVisibility());
		assertEquals(View.GONE, again.findViewById(R.id.tv_alipay_tip).getVisibility());
		fill(again.getWindow().getDecorView(), R.id.et_alipay_account, "13800000000");
		again.findViewById(R.id.tv_alipay_bd).performClick();
		assertTrue(waitForToast("修改成功"));
		assertEquals("13800000000", user.alipay);
	}

	@Test
	public void alipayEmptyFieldsAreRefusedWithToasts() {
		User user = userWithCoins(10);
		MyAlipayActivity_6 alipay = Robolectric.buildActivity(MyAlipayActivity_6.class).setup().get();
		assertTrue(waitForText(alipay, R.id.tv_alipay_bd, "绑定"));
		alipay.findViewById(R.id.tv_alipay_bd).performClick();
		assertEquals("请输入支付宝姓名", ShadowToast.getTextOfLatestToast());
		fill(alipay.getWindow().getDecorView(), R.id.et_alipay_name, "  李四 ");
		// An account of only spaces is refused like an empty one.
		fill(alipay.getWindow().getDecorView(), R.id.et_alipay_account, "   ");
		alipay.findViewById(R.id.tv_alipay_bd).performClick();
		assertEquals("请输入支付宝账号", ShadowToast.getTextOfLatestToast());
		fill(alipay.getWindow().getDecorView(), R.id.et_alipay_account, " lisi@example.com ");
		alipay.findViewById(R.id.tv_alipay_bd).performClick();
		assertTrue(waitForToast("绑定成功"));
		// Three toasts in all: two refusals and one success.
		assertEquals(3, ShadowToast.shownToastCount());
		// The stored name and account have their surrounding spaces trimmed.
		assertEquals("李四", user.alipayname);
		assertEquals("lisi@example.com", user.alipay);
	}

	/** Taps 充值 on a screen, answers the dialog with an amount; the dialog. */
	private static Dialog recharge(Activity screen, int button, String amount) {
		screen.findViewById(button).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		((EditText) dialog.findViewById(R.id.et_money)).setText(amount);
		dialog.findViewById(R.id.tv_queding).performClick();
		// The dialog is returned even after the confirm tap, so callers can check whether it
		// closed.
		return dialog;
	}

	@Test
	public void rechargeAsksForAnAmountAndLeavesTheBalanceAsItWas() {
		User user = userWithCoins(300);
		MyWalletActivity_6 wallet = Robolectric.buildActivity(MyWalletActivity_6.class).setup().get();
		assertTrue(waitForText(wallet, R.id.tv_coin, "300"));
		Dialog dialog = recharge(wallet, R.id.tv_cz, "");
		assertEquals("请输入充值金额", ShadowToast.getTextOfLatestToast());
		// An empty amount is refused and the dialog stays open for another try.
		assertTrue(dialog.isShowing());
		// The payment count is noted, so the next request is found at that index.
		int asked = Billing.payments().size();

		dialog = recharge(wallet, R.id.tv_cz, "50");
		// Without answerNextPaid the payment is left unfinished: the app reports this, closes the
		// dialog, and Billing records one payment of 50.
		assertTrue(waitForToast("支付未完成"));
		assertFalse(dialog.isShowing());
		assertEquals(asked + 1, Billing.payments().size());
		assertEquals(50, Billing.payments().get(asked).amount);

		UserCenterMoneyActivity money = Robolectric.buildActivity(UserCenterMoneyActivity.class).setup().get();
		// answerNextPaid makes the next payment succeed, and the money screen reports success.
		Billing.answerNextPaid();
		dialog = recharge(money, R.id.user_center_love_set, "20");
		assertTrue(waitForToast("支付成功"));
		assertFalse(dialog.isShowing());

		// Neither recharge changes the balance or adds a coin record: the server keeps 300 and its
		// one record, and a new wallet screen still shows 300.
		assertEquals(300, user.coin);
		assertEquals(1, user.coinRecords.size());
		assertTrue(waitForText(Robolectric.buildActivity(MyWalletActivity_6.class).setup().get(), R.id.tv_coin, "300"));
	}

	@Test
	public void rechargeHistoryPagesTenAtATimeNewestFirst() throws Exception {
		User user = userWithCoins(1);
		synchronized (server.store) {
			for (int i = 2; i <= 12; i++) {
				// Eleven more changes, 2 to 12, on top of the first reward make twelve records,
				// the newest, 奖励12, first.
				server.store.changeCoin(user, i, "奖励" + i);
			}
		}
		RechargeHistoryActivity history = Robolectric.buildActivity(RechargeHistoryActivity.class).setup().get();
		final ListView list = (ListView) history.findViewById(R.id.lv_recharge_history);
		assertTrue(waitFor(new Check() {
			@Override
			public boolean done() {
				return list.getAdapter().getCount() == 10;
			}
		}));
		assertEquals("奖励12", text(row(list, 0), R.id.tv_recharage_history_content));
		// Row 9 is selected and laid out so the list sits at its bottom before the pull-up.
		list.setSelection(9);
		shadowOf(Looper.getMainLooper()).idle();
		View pull = history.findViewById(R.id.lv_comment_campaign_list_refresh);
		CampaignsTest.dragWhileDown(pull, -600, "person/coinlist");
		int[] drag = { MotionEvent.ACTION_DOWN, 400, MotionEvent.ACTION_MOVE, 300, MotionEvent.ACTION_MOVE, 100, MotionEvent.ACTION_UP, 100 };
		for (int i = 0; i < drag.length; i += 2) {
			long t = SystemClock.uptimeMillis();
			// A raw gesture at x 100: down at y 400, moves to 300 and 100, up at 100, an upward
			// drag of 300 pixels on the refresh view.
			pull.dispatchTouchEvent(MotionEvent.obtain(t, t, drag[i], 100, drag[i + 1], 0));
		}
		assertTrue(waitFor(new Check() {
			@Override
			public boolean done() {
				// Page two brings the last two records, twelve in all, with the first reward last.
				return list.getAdapter().getCount() == 12;
			}
		}));
		assertEquals("完成任务奖励", text(row(list, 11), R.id.tv_recharage_history_content));
	}

	@Test
	public void aRechargeShowsItsResultAndACoinRecordInTheReusedRowShowsNone() {
		User user = userWithCoins(5);
		synchronized (server.store) {
			Store.CoinRecord recharge = new Store.CoinRecord();
			recharge.content = "充值10元";
			recharge.type = "0";
			recharge.status = "1";
			// A recharge record with type 0 and status 1 is added straight into the user's records
			// under the store's lock.
			user.coinRecords.add(recharge);
		}
		RechargeHistoryActivity history = Robolectric.buildActivity(RechargeHistoryActivity.class).setup().get();
		final ListView list = (ListView) history.findViewById(R.id.lv_recharge_history);
		assertTrue(waitFor(new Check() {
			@Override
			public boolean done() {
				return list.getAdapter().getCount() == 2;
			}
		}));
		View row = row(list, 0);
		// The recharge comes first and shows its status text, 交易成功 (success).
		assertEquals("充值10元|交易成功", text(row, R.id.tv_recharage_history_content) + "|" + text(row, R.id.tv_recharage_history_statue));
		assertEquals(View.VISIBLE, row.findViewById(R.id.tv_recharage_history_statue).getVisibility());
		list.getAdapter().getView(1, row, list);
		// Binding the coin record at position 1 into the same row view must hide the status again,
		// so a reused row doesn't keep a recharge status.
		assertEquals(View.INVISIBLE, row.findViewById(R.id.tv_recharage_history_statue).getVisibility());
	}
}
