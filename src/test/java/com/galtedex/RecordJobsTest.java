/*
 * Checks the record screens reached after logging in at a shop: expenses and recharges grouped by
 * shop, and the gift draw with its prize list, daily limit and records. Helpers from CartJobsTest
 * log in at a given shop, pay by card and read text from a view, so a payment made here shows up
 * in the expense list. The draw screen delays its answer on the main looper. The draw tests
 * therefore advance the looper clock in 200 ms steps inside the waits, then 3 s more before
 * reading the result. Backend lists are edited between steps to stand for draws made elsewhere.
 */
package com.galtedex;

import static com.galtedex.CartJobsTest.loginAtShop;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beltevan.yunhao.activity.BuyActivity_;
import com.beltevan.yunhao.activity.CZJLActivity;
import com.beltevan.yunhao.activity.GetGiftActivity_;
import com.beltevan.yunhao.activity.GiftListActivity_;
import com.beltevan.yunhao.activity.GiftRecordActivity_;
import com.beltevan.yunhao.activity.MyExpenseActivity;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class RecordJobsTest extends ScreenTestBase {

	/** Opens group g of the shop-grouped list as a tap does, and waits for its n records. */
	private static ExpandableListAdapter expand(ExpandableListView l, int g, int n) {
		// The click goes to the flat position of the group header, where a tap would land. The
		// wait also covers records that arrive after the group opens.
		l.performItemClick(null, l.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(g)), 0);
		waitFor(n + " records", () -> l.isGroupExpanded(g) && l.getExpandableListAdapter().getChildrenCount(g) == n);
		return l.getExpandableListAdapter();
	}

	private static View child(ExpandableListView l, int g, int c) {
		// Builds a child view with no recycled view, so it reflects the adapter's data for that
		// record.
		return l.getExpandableListAdapter().getChildView(g, c, false, null, l);
	}

	@Test
	public void expensesAndRechargesPerShop() throws Exception {
		loginAtShop(0);
		// Pays with card b1 at shop 0. The screen finishes once the payment is accepted.
		BuyActivity_ buy = CartJobsTest.payByCard("b1", "888888");
		waitFor("the payment", buy::isFinishing);
		MyExpenseActivity e = open(MyExpenseActivity.class);
		ExpandableListView l = e.findViewById(R.id.listView);
		// Two shops have expenses, and group 1 is the second shop.
		assertEquals(2, l.getExpandableListAdapter().getGroupCount());
		assertEquals("丽颜美容会所", CartJobsTest.text(l.getExpandableListAdapter().getGroupView(1, false, null, l), R.id.tv_title));
		// Shop 0 holds two records, and the first one is 58.00.
		expand(l, 0, 2);
		assertEquals("修护护发素", CartJobsTest.text(child(l, 0, 0), R.id.tv_summary));
		assertEquals("58.00", CartJobsTest.text(child(l, 0, 0), R.id.tv_allCost));
		assertEquals("精剪造型", CartJobsTest.text(child(l, 0, 1), R.id.tv_summary));
		// The expected date uses the same pattern in the default time zone, so the check holds in
		// whatever zone the test runs.
		assertEquals(new SimpleDateFormat("yyyy年MM月dd日").format(new Date(1717200000000L)), CartJobsTest.text(child(l, 0, 1), R.id.tv_billDate));
		expand(l, 1, 1);
		assertEquals("LY0101", CartJobsTest.text(child(l, 1, 0), R.id.tv_cardNumber));
		CZJLActivity c = open(CZJLActivity.class);
		ExpandableListView cl = c.findViewById(R.id.listView);
		expand(cl, 0, 1);
		// Recharges are grouped the same way, one record per shop, showing the amount and the
		// balance after.
		assertEquals("500.00", CartJobsTest.text(child(cl, 0, 0), R.id.tv_rechargeOfMemberCash));
		assertEquals(new SimpleDateFormat("yyyy年MM月dd日").format(new Date(1714500000000L)), CartJobsTest.text(child(cl, 0, 0), R.id.tv_createTime));
		expand(cl, 1, 1);
		assertEquals("398.00", CartJobsTest.text(child(cl, 1, 0), R.id.tv_balanceOfMemberCashAfter));
	}

	@Test
	public void drawGiftOnceAndSeeRecords() throws Exception {
		loginAtShop(0);
		GetGiftActivity_ g = open(GetGiftActivity_.class);
		waitFor("the event", () -> g.findViewById(R.id.get_btn).getVisibility() == View.VISIBLE);
		assertEquals("今天还有1次机会哦!", text(g, R.id.tv_change));
		click(g, R.id.tv_gift);
		GiftListActivity_ list = open(GiftListActivity_.class, nextStarted(g));
		LinearLayout gifts = list.findViewById(R.id.ll_content);
		// The prize list has four entries, one TextView each.
		assertEquals(4, gifts.getChildCount());
		assertEquals("哑光发蜡", ((TextView) gifts.getChildAt(3)).getText().toString());
		click(g, R.id.get_btn);
		// the screen holds the answer until 2 s after the tap, on the looper's clock
		waitFor("the draw answered", () -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			return "今天的次数已用完".equals(text(g, R.id.get_btn));
		});
		// Advances the clock past the hold so the prize name is shown.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		// The new draw is stored after the one the backend already held, at index 1. Its shown
		// name is content for SELF_DEFINED prizes and targetName otherwise.
		JSONObject won = backend.list("redEnvelopes").getJSONObject(1);
		String name = won.optString("type").equals("SELF_DEFINED") ? won.optString("content") : won.optString("targetName");
		assertEquals(name, text(g, R.id.tv_giftName));
		click(g, R.id.tv_giftRecord);
		GiftRecordActivity_ r = open(GiftRecordActivity_.class, nextStarted(g));
		ExpandableListView l = r.findViewById(R.id.listView);
		// The record screen expands the first shop by itself. That shop holds two records, with
		// the new draw first.
		waitFor("the records", () -> l.getExpandableListAdapter() != null && l.isGroupExpanded(0));
		assertEquals("云发型西湖店", CartJobsTest.text(l.getExpandableListAdapter().getGroupView(0, true, null, l), R.id.tv_title));
		assertEquals(2, l.getExpandableListAdapter().getChildrenCount(0));
		assertEquals(name, CartJobsTest.text(child(l, 0, 0), R.id.tv_name));
	}

	@Test
	public void refusedDrawAfterAWinShowsNoPrize() throws Exception {
		loginAtShop(0);
		// Two draws a day leave one chance after the first win.
		backend.find("redEnvelopeSettings", "id", "rs1").put("timesPerDay", 2);
		GetGiftActivity_ g = open(GetGiftActivity_.class);
		waitFor("the event", () -> g.findViewById(R.id.get_btn).getVisibility() == View.VISIBLE);
		click(g, R.id.get_btn);
		waitFor("the win", () -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			return "今天还有1次机会哦!".equals(text(g, R.id.tv_change));
		});
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		// the last chance goes elsewhere (a second device), so the server refuses the next draw
		JSONArray drawn = backend.list("redEnvelopes");
		drawn.put(new JSONObject(drawn.getJSONObject(1).toString()));
		click(g, R.id.get_btn);
		waitFor("the refusal", () -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			return "今天的次数已用完".equals(text(g, R.id.get_btn));
		});
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		// A refused draw hides the result panel instead of showing a prize.
		assertEquals(View.GONE, g.findViewById(R.id.result_view).getVisibility());
	}

	@Test
	public void noEventAndSecondDrawRefused() throws Exception {
		// Shop 1 has no event, so the unready views show and the draw button stays hidden.
		loginAtShop(1);
		GetGiftActivity_ none = open(GetGiftActivity_.class);
		waitFor("no event", () -> none.findViewById(R.id.bt_unReady).getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, none.findViewById(R.id.rl_unReady).getVisibility());
		assertEquals(View.GONE, none.findViewById(R.id.get_btn).getVisibility());
		loginAtShop(0);
		GetGiftActivity_ g = open(GetGiftActivity_.class);
		waitFor("the event", () -> g.findViewById(R.id.get_btn).getVisibility() == View.VISIBLE);
		JSONArray drawn = backend.list("redEnvelopes");
		// A copy of the first draw, tagged with setting rs1 and the current time, uses up the one
		// daily chance before the tap.
		drawn.put(new JSONObject(drawn.getJSONObject(0).toString()).put("settingId", "rs1").put("createTime", System.currentTimeMillis()));
		click(g, R.id.get_btn);
		settle();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals("今天的次数已用完", text(g, R.id.get_btn));
		// The refusal shows no prize name and stores no new draw, so the list keeps its 2 entries.
		assertEquals("", text(g, R.id.tv_giftName));
		assertEquals(2, backend.list("redEnvelopes").length());
		// Reopening the screen starts in the used-up state, with the remaining-chances line
		// hidden.
		GetGiftActivity_ again = open(GetGiftActivity_.class);
		waitFor("the event", () -> again.findViewById(R.id.get_btn).getVisibility() == View.VISIBLE);
		assertEquals("今天的次数已用完", text(again, R.id.get_btn));
		assertTrue(again.findViewById(R.id.tv_change).getVisibility() != View.VISIBLE);
	}
}
