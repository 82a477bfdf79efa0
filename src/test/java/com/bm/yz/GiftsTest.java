/*
 * Robolectric tests walk the gift shop from the list, through the detail screen, to the coin
 * exchange, against the harness server. `giftList` waits until the gifts have loaded, and
 * `openGift` follows the row's started intent and waits for the description HTML. `exchange`
 * confirms the dialog and waits for the expected toast. Tests combine the three and then check the
 * user's coins, the coin records and the store's exchange list.
 */
package com.bm.yz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;

import com.bm.yz.activity.PresentActivity;
import com.bm.yz.activity.PresentInfoActivity;
import com.bm.yz.activity.ShowBigImage;
import com.bm.yz.server.Store;
import com.bm.yz.server.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class GiftsTest extends AppHarness {

	/** The gift list as the personal centre opens it, loaded. */
	private static ListView giftList() {
		PresentActivity gifts = Robolectric.buildActivity(PresentActivity.class).setup().get();
		final ListView list = (ListView) gifts.findViewById(R.id.lv_present);
		assertTrue(waitFor(new Check() {
			@Override
			public boolean done() {
				// The wait ends once three rows are loaded. The tests use row 0 (price 50) and row
				// 1 (price 200).
				return list.getAdapter().getCount() == 3;
			}
		}));
		return list;
	}

	/** The detail screen that tapping the gift's row opens, its description loaded. */
	private static PresentInfoActivity openGift(ListView list, int position) {
		View row = row(list, position);
		row.performClick();
		Intent intent = shadowOf((Activity) list.getContext()).getNextStartedActivity();
		PresentInfoActivity info = open(PresentInfoActivity.class, intent);
		final WebView desc = (WebView) info.findViewById(R.id.wv_desc);
		assertTrue(waitFor(new Check() {
			@Override
			public boolean done() {
				// The description is loaded into the `WebView` as data with a base URL, and that
				// call's arguments are checked later.
				return shadowOf(desc).getLastLoadDataWithBaseURL() != null;
			}
		}));
		return info;
	}

	/** Taps 立即兑换 and confirms; waits for the toast. */
	private static void exchange(PresentInfoActivity info, final String toast) {
		info.findViewById(R.id.tv_recharge).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("您确认后将会扣除爱佑币", text(confirm.getWindow().getDecorView(), R.id.tv_title));
		confirm.findViewById(R.id.tv_queding).performClick();
		// The dialog is closed by the confirm tap itself, before the server's answer produces the
		// toast.
		assertFalse(confirm.isShowing());
		assertTrue(waitForToast(toast));
	}

	@Test
	public void giftListDetailAndExchangeTakesCoins() {
		User user = userWithCoins(120);
		ListView list = giftList();
		View first = row(list, 0);
		assertEquals("圆助笔记本", text(first, R.id.tv_present_name));
		assertEquals("50", text(first, R.id.tv_price));
		assertEquals("足够兑换", text(first, R.id.tv_canRecharge));
		int before;
		synchronized (server.store) {
			// The store's exchange count is taken first, so the new exchange can be found at index
			// `before`.
			before = server.store.exchanges.size();
		}
		String count = text(first, R.id.tv_count);

		PresentInfoActivity info = openGift(list, 0);
		assertEquals("圆助笔记本|足够兑换", text(info.getWindow().getDecorView(), R.id.tv_present_name) + "|" + text(info.getWindow().getDecorView(), R.id.tv_canExcharge));
		assertTrue(shadowOf((WebView) info.findViewById(R.id.wv_desc)).getLastLoadDataWithBaseURL().data.contains("笔记本"));
		info.findViewById(R.id.iv_present_image).performClick();
		Intent big = shadowOf(info).getNextStartedActivity();
		assertEquals(ShowBigImage.class.getName(), big.getComponent().getClassName());
		assertEquals(server.fileUrl("gifts/notebook.png"), big.getStringExtra("image"));

		exchange(info, "兑换成功");
		assertTrue(info.isFinishing());
		// 120 coins minus the notebook's price of 50 leaves 70. The record at index 1 is "-50";
		// index 0 is the starting grant, which is the only record when an exchange is refused.
		assertEquals(70, user.coin);
		assertEquals("-50", user.coinRecords.get(1).result);
		synchronized (server.store) {
			Store.Exchange done = server.store.exchanges.get(before);
			assertEquals(user.id, done.userId);
			assertEquals("1", done.giftId);
		}
		// The count reads like "N人兑换". After one exchange a reloaded list must show N + 1.
		int nums = Integer.parseInt(count.replace("人兑换", ""));
		ListView again = giftList();
		assertEquals((nums + 1) + "人兑换", text(row(again, 0), R.id.tv_count));
		assertTrue(((GridView) openGift(again, 0).findViewById(R.id.gv_photo)).getCount() > 0);
	}

	@Test
	public void exchangeRefusedWithoutEnoughCoinsOrLogin() {
		User user = userWithCoins(120);
		PresentInfoActivity info = openGift(giftList(), 1);
		assertEquals("200", text(info.getWindow().getDecorView(), R.id.tv_price));
		// 200 is more than the user's 120 coins, so the detail screen marks the gift unaffordable.
		// The server then refuses, leaving the coins and the single record untouched and the
		// screen open.
		assertEquals("不足兑换", text(info.getWindow().getDecorView(), R.id.tv_canExcharge));
		exchange(info, "爱佑币不足");
		assertFalse(info.isFinishing());
		assertEquals(120, user.coin);
		assertEquals(1, user.coinRecords.size());

		// With the static login flag cleared, even the affordable gift is refused with "请先登录", and
		// no coins move.
		YzApplication.isLogin = false;
		exchange(openGift(giftList(), 0), "请先登录");
		assertEquals(120, user.coin);
	}
}
