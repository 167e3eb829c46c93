/*
 * Robolectric tests that sign in, drive the shop screens through intents, clicks and scroll
 * callbacks, and then check both what the screens render and what the in-process backend stored in
 * backend.data(). Each test opens an activity, waits for its adapter to fill, clicks a row, takes
 * the intent that click started and opens that intent as the next screen, so one test follows a
 * whole path from listing to detail to cart, booking or comment. The helpers read list contents
 * straight from the adapters rather than from laid-out rows, and where filters backend JSON
 * records so assertions see only the records they care about.
 */
package com.galtedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.beltevan.yunhao.activity.BuyActivity_;
import com.beltevan.yunhao.activity.CargoDetailActivity_;
import com.beltevan.yunhao.activity.CreateBillActivity_;
import com.beltevan.yunhao.activity.CreatePingLunActivity;
import com.beltevan.yunhao.activity.DetailInfoActivity;
import com.beltevan.yunhao.activity.EmployeeCommentActivity_;
import com.beltevan.yunhao.activity.EmployeeDetailActivity_;
import com.beltevan.yunhao.activity.PingLunListActivity;
import com.beltevan.yunhao.activity.SendCommentActivity_;
import com.beltevan.yunhao.activity.ShopActivity;
import com.beltevan.yunhao.activity.ShopEmployeeActivity_;
import com.beltevan.yunhao.activity.ShopServiceActivity_;
import com.beltevan.yunhao.activity.WorksDetailActivity_;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class WareJobsTest extends ScreenTestBase {

	@Before
	public void signIn() {
		// Runs before every test, so each screen opens as the PHONE account; the cart and comment
		// checks later pick out that account's records by the same PHONE.
		login(PHONE, PASSWORD);
	}

	private static Adapter adapter(Activity a, int id) {
		// The id must name an AdapterView or the cast throws; the result is null until the screen
		// sets an adapter, which waitCount checks before reading the count.
		return ((AdapterView<?>) a.findViewById(id)).getAdapter();
	}

	private static void waitCount(Activity a, int id, int n) {
		// Matches an exact count, not a minimum, so waiting for 6 after a page load fails if the
		// list skips past 6.
		waitFor(n + " rows", () -> adapter(a, id) != null && adapter(a, id).getCount() == n);
	}

	/** The text a row of the list shows in its view id. */
	private static String rowText(Activity a, int list, int row, int id) {
		AdapterView<?> v = a.findViewById(list);
		// Builds a fresh row view with a null convertView, so rows that are not on screen can be
		// read too; the id must name a TextView inside that row.
		return ((TextView) v.getAdapter().getView(row, null, v).findViewById(id)).getText().toString();
	}

	/** The ware page's header: the ware, its SKUs and the comment count. */
	private static View head(Activity a) {
		ListView l = a.findViewById(R.id.lv_list);
		// Position 0 of lv_list is taken as the header; the comment-page test relies on this,
		// since its counts are one higher than the number of comments shown.
		return l.getAdapter().getView(0, null, l);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static void clickRow(Activity a, int list, int row) {
		AdapterView<?> v = a.findViewById(list);
		// Passes a null view and uses the position as the id, so this only works where the
		// screen's item listener never touches the clicked view.
		v.performItemClick(null, row, row);
	}

	private static JSONArray where(JSONArray all, String field, String value) {
		JSONArray out = new JSONArray();
		for (int i = 0; i < all.length(); i++) {
			// optString gives an empty string for a missing field, so such records never match a
			// non-empty value.
			if (value.equals(all.optJSONObject(i).optString(field))) {
				// The matching records themselves go into the result, not copies, so reading them
				// shows the backend's current state.
				out.put(all.optJSONObject(i));
			}
		}
		return out;
	}

	// Job 14
	@Test
	public void promotionsOfAShopOpenTheirDetail() {
		// Shop s1 has two promotions; clicking row 1 must start DetailInfoActivity, which then
		// loads the second promotion with the "店铺活动" header.
		ShopActivity shop = open(ShopActivity.class, new Intent().putExtra("id", "s1"));
		waitCount(shop, R.id.lv_list, 2);
		assertEquals("会员日全场八折", rowText(shop, R.id.lv_list, 0, R.id.tv_title));
		clickRow(shop, R.id.lv_list, 1);
		Intent next = nextStarted(shop);
		assertStarts(DetailInfoActivity.class, next);
		DetailInfoActivity detail = open(DetailInfoActivity.class, next);
		waitFor("promotion title", () -> "新客首单立减20元".equals(text(detail, R.id.tv_info_title)));
		assertEquals("店铺活动", text(detail, R.id.tv_title));

		// The type extra picks what the same screen loads: WARE puts the name in tv_info_title,
		// EMPLOYEE puts it in tv_title, and an ACTIVITY id the backend lacks ends in a toast.
		DetailInfoActivity ware = open(DetailInfoActivity.class, new Intent().putExtra("id", "g1").putExtra("type", "WARE"));
		waitFor("ware name", () -> "滋养洗发水".equals(text(ware, R.id.tv_info_title)));
		DetailInfoActivity emp = open(DetailInfoActivity.class, new Intent().putExtra("id", "e2").putExtra("type", "EMPLOYEE"));
		waitFor("employee name", () -> "凯文".equals(text(emp, R.id.tv_title)));
		open(DetailInfoActivity.class, new Intent().putExtra("id", "p9").putExtra("type", "ACTIVITY"));
		waitForToast("没有该活动");
	}

	// Job 15, and the categories of the shop shown rather than the login user's
	@Test
	public void waresPagedByCategoryThenSkuPriceCartAndBuy() throws Exception {
		// Opens shop s3 first so the category list can be checked against that shop, which has one
		// category and one ware.
		ShopServiceActivity_ other = open(ShopServiceActivity_.class, new Intent().putExtra("id", "s3"));
		waitCount(other, R.id.lv_type, 1);
		assertEquals("护肤品", ((JSONObject) adapter(other, R.id.lv_type).getItem(0)).optString("name"));
		waitCount(other, R.id.lv_list, 1);

		ShopServiceActivity_ s = open(ShopServiceActivity_.class, new Intent().putExtra("id", "s1"));
		waitCount(s, R.id.lv_list, 5);
		waitCount(s, R.id.lv_type, 2);
		ListView list = s.findViewById(R.id.lv_list);
		// These calls imitate the list reaching its end (first 0 + 5 visible = 5 total) and then
		// coming to rest; together they load the next page, which adds the sixth ware.
		s.onScroll(list, 0, 5, 5);
		s.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitCount(s, R.id.lv_list, 6);
		// End reached again (1 + 5 = 6 of 6); no further ware exists, so the screen reports that
		// all data is loaded instead of adding rows.
		s.onScroll(list, 1, 5, 6);
		s.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitForToast("数据已经加载完毕");
		clickRow(s, R.id.lv_type, 1);
		// Category 1 replaces the list with its own three wares rather than appending them.
		waitCount(s, R.id.lv_list, 3);
		assertEquals("哑光发蜡", rowText(s, R.id.lv_list, 0, R.id.tv_name));
		clickRow(s, R.id.lv_type, 0);
		// Waits on the first name rather than on a count, because only the row contents show that
		// the first category has been loaded again.
		waitFor("first category", () -> "滋养洗发水".equals(rowText(s, R.id.lv_list, 0, R.id.tv_name)));
		assertEquals("68元", rowText(s, R.id.lv_list, 0, R.id.tv_price));
		// Passes a real row view, unlike clickRow.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Intent next = nextStarted(s);
		assertStarts(CargoDetailActivity_.class, next);

		CargoDetailActivity_ c = open(CargoDetailActivity_.class, next);
		// The header view is taken once and then polled, so these waits pass only if the adapter
		// fills this same view object after the data arrives.
		View head = head(c);
		waitFor("ware name", () -> "滋养洗发水".equals(text(head, R.id.tv_name)));
		assertEquals("68元", text(head, R.id.tv_money));
		waitFor("comment count", () -> "1人评论".equals(text(head, R.id.tv_commentCount)));
		((ViewGroup) head.findViewById(R.id.fl_skus)).getChildAt(1).performClick();
		// Selecting the second SKU chip changes the price from 68元 to 118元 immediately, without
		// waiting for a request.
		assertEquals("118元", text(head, R.id.tv_money));
		click(c, R.id.ll_addCart);
		waitForToast("添加成功");
		// Filtered by creatorPhone so that only this account's cart items are counted: one item
		// for the selected SKU k2, with num 1.
		JSONArray cart = where(backend.data().getJSONArray("cartItems"), "creatorPhone", PHONE);
		assertEquals(1, cart.length());
		assertEquals("k2", cart.getJSONObject(0).getString("skuId"));
		assertEquals(1, cart.getJSONObject(0).getInt("num"));
		click(c, R.id.ll_buy);
		Intent bill = nextStarted(c);
		assertStarts(CreateBillActivity_.class, bill);
		// Buying passes the selected SKU and the ware as JSON strings in the "data" and "ware"
		// extras.
		assertEquals("k2", new JSONObject(bill.getStringExtra("data")).getString("id"));
		assertEquals("g1", new JSONObject(bill.getStringExtra("ware")).getString("id"));
	}

	// Job 15: scrolling the ware's comments fetches the next page, and stops at the last one
	@Test
	public void wareCommentsPageOnToTheLast() throws Exception {
		JSONArray comments = backend.data().getJSONArray("shopComments");
		// Adds eleven WARE comments on g1, bringing the total to 12 with the one already there;
		// createTime grows with i so no two share a time.
		for (int i = 1; i <= 11; i++) {
			comments.put(new JSONObject().put("id", "x" + i).put("targetType", "WARE").put("targetId", "g1").put("shopId", "s1")
					.put("creatorPhone", "13900000000").put("content", "评论" + i).put("score", 4).put("createTime", 1718000000000L + i));
		}
		CargoDetailActivity_ c = open(CargoDetailActivity_.class, new Intent().putExtra("id", "g1"));
		waitFor("first page", () -> "12人评论".equals(text(head(c), R.id.tv_commentCount)));
		ListView list = c.findViewById(R.id.lv_list);
		// 11 rows are the header plus a first page of ten comments.
		waitFor("ten comments", () -> list.getAdapter().getCount() == 11);
		// 1 + 10 = 11 reaches the end; the second page brings the last two comments (13 rows), and
		// row 12 holds the comment the data already had.
		c.onScroll(list, 1, 10, 11);
		c.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitFor("second page", () -> list.getAdapter().getCount() == 13);
		assertEquals("洗完头发很顺。", ((JSONObject) list.getAdapter().getItem(12)).optString("content"));
		// At the end again (3 + 10 = 13), but all 12 comments are shown, so after settling the
		// count must stay at 13.
		c.onScroll(list, 3, 10, 13);
		c.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		settle();
		assertEquals(13, list.getAdapter().getCount());
	}

	// Job 16: the viewed shop's employees and works, an employee, a work booked in its own shop
	@Test
	public void employeesWorksAndBooking() throws Exception {
		ShopEmployeeActivity_ s = open(ShopEmployeeActivity_.class, new Intent().putExtra("id", "s3"));
		// Shop s3 has one employee, with one work.
		waitCount(s, R.id.lv_employee, 1);
		assertEquals("小美", rowText(s, R.id.lv_employee, 0, R.id.tv_name));
		assertEquals("作品1个", rowText(s, R.id.lv_employee, 0, R.id.tv_workNum));
		click(s, R.id.rb_works);
		waitCount(s, R.id.gv_works, 1);
		clickRow(s, R.id.lv_employee, 0);
		Intent next = nextStarted(s);
		assertStarts(EmployeeDetailActivity_.class, next);

		EmployeeDetailActivity_ e = open(EmployeeDetailActivity_.class, next);
		assertEquals("小美", text(e, R.id.tv_title));
		GridView grid = e.findViewById(R.id.gv_list);
		waitFor("works grid", () -> grid.getAdapter() != null && grid.getAdapter().getCount() > 2);
		// Grid position 2 opens work w4.
		grid.performItemClick(null, 2, 2);
		next = nextStarted(e);
		assertStarts(WorksDetailActivity_.class, next);
		assertEquals("w4", next.getStringExtra("id"));

		WorksDetailActivity_ w = open(WorksDetailActivity_.class, next);
		waitFor("work price", () -> "￥ 198.00".equals(text(w, R.id.tv_price)));
		assertEquals("小美", text(w, R.id.tv_name));
		click(w, R.id.ll_address);
		// The intent is captured only so the picked address can be handed back as its result with
		// request code 1.
		Intent pick = shadowOf(w).getNextStartedActivity();
		JSONObject addr = backend.data().getJSONArray("addresses").getJSONObject(0);
		shadowOf(w).receiveResult(pick, 1, new Intent().putExtra("address", addr.toString()));
		// The picked address is shown as its parts joined by spaces.
		assertEquals("浙江省 杭州 西湖区文三路200号3幢501室", text(w, R.id.tv_address));
		// Tab rb_2 is the day after tomorrow (plusDays(2) below). Its nine hourly slots start at
		// 10点, so position 3 is 13点.
		GridView hours = pickDay(w, R.id.rb_2);
		assertEquals(9, hours.getAdapter().getCount());
		hours.performItemClick(null, 3, 3);
		LocalDate day = LocalDate.now().plusDays(2);
		// Month and day come from int getters, so they are not zero-padded, for example 7月5日 13点.
		assertEquals(day.getMonthValue() + "月" + day.getDayOfMonth() + "日 13点", text(w, R.id.tv_date));
		click(w, R.id.ll_config);
		Intent buy = nextStarted(w);
		assertStarts(BuyActivity_.class, buy);
		@SuppressWarnings("unchecked")
		Map<String, String> emp = (Map<String, String>) buy.getSerializableExtra("employee");
		assertEquals("小美", emp.get("empName"));
		assertEquals("198", emp.get("price"));
		// Confirming already stored the appointment: its orgId is s3, the work's shop, and its
		// status is UNPAYED until payment.
		JSONObject a = where(backend.data().getJSONArray("appointments"), "id", emp.get("id")).getJSONObject(0);
		assertEquals("s3", a.getString("orgId"));
		assertEquals("UNPAYED", a.getString("status"));
		// BASIC_ISO_DATE gives yyyyMMdd, so the stored date and time join into yyyyMMdd1300 for
		// the 13点 slot.
		assertEquals(day.format(DateTimeFormatter.BASIC_ISO_DATE) + "1300", a.getString("appointmentYmd") + a.getString("appointmentHm"));
		assertEquals("a1", a.getString("addressId"));
	}

	/** Opens the hour picker and shows the day of the given tab. */
	private static GridView pickDay(Activity w, int tab) {
		click(w, R.id.rl_time);
		waitFor("hours", () -> hoursGrid() != null && hoursGrid().getAdapter() != null);
		// The tab buttons sit in the popup, so they are found from the grid's root view rather
		// than from the activity.
		hoursGrid().getRootView().findViewById(tab).performClick();
		// Looks the grid up again after the tab click instead of returning the earlier reference.
		return hoursGrid();
	}

	private static GridView hoursGrid() {
		PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// Returns null when no popup has been shown or the latest one is dismissed, so the wait in
		// pickDay keeps polling until the popup is open.
		return p == null || !p.isShowing() ? null : (GridView) p.getContentView().findViewById(R.id.gv_schedule);
	}

	// Job 16: a taken hour shows as booked on the first tab, tomorrow, and the server refuses an hour taken meanwhile
	@Test
	public void takenHourIsRefused() throws Exception {
		String ymd = LocalDate.now().plusDays(1).format(DateTimeFormatter.BASIC_ISO_DATE);
		// Another phone books 10点 tomorrow in shop s1; tab rb_1 shows tomorrow, and 10点 is slot 0.
		backend.data().getJSONArray("appointments").put(new JSONObject().put("id", "apx").put("orgId", "s1")
				.put("appointmentYmd", ymd).put("appointmentHm", "1000").put("creatorPhone", "13900000000").put("status", "UNPAYED"));
		WorksDetailActivity_ w = open(WorksDetailActivity_.class, new Intent().putExtra("id", "w1"));
		waitFor("work", () -> "精剪造型".equals(text(w, R.id.tv_title)));
		GridView hours = pickDay(w, R.id.rb_1);
		// The taken slot's inUse flag still reads false, yet clicking it is refused with a toast
		// and no date is filled in.
		assertFalse(((JSONObject) hours.getAdapter().getItem(0)).optBoolean("inUse"));
		hours.performItemClick(null, 0, 0);
		assertEquals("该时段已预约满，请选择其他时段", lastToast());
		assertEquals("", text(w, R.id.tv_date));
		pickDay(w, R.id.rb_1).performItemClick(null, 1, 1);
		// 11点 was picked, but another booking takes it before confirming, so the refusal has to
		// come from the server.
		backend.data().getJSONArray("appointments").put(new JSONObject().put("id", "apy").put("orgId", "s1")
				.put("appointmentYmd", ymd).put("appointmentHm", "1100").put("creatorPhone", "13900000000").put("status", "UNPAYED"));
		int booked = backend.data().getJSONArray("appointments").length();
		click(w, R.id.ll_config);
		waitForToast("请求失败，该时段已预约满，请选择其他时段");
		assertNull(shadowOf(w).getNextStartedActivity());
		// The refused request must neither open the pay screen nor add an appointment.
		assertEquals(booked, backend.data().getJSONArray("appointments").length());
	}

	// Job 16: a completed appointment's work gets a scored comment, which then shows
	@Test
	public void workCommentIsPostedAndShown() throws Exception {
		EmployeeCommentActivity_ list = open(EmployeeCommentActivity_.class, new Intent().putExtra("empWorkId", "w1"));
		waitCount(list, R.id.lv_list, 1);
		// isAppointment with an appointmentId makes this a work comment tied to appointment ap1.
		SendCommentActivity_ send = open(SendCommentActivity_.class, new Intent().putExtra("isAppointment", true)
				.putExtra("targetId", "w1").putExtra("appointmentId", "ap1"));
		type(send, R.id.et_msg, "很满意");
		((RatingBar) send.findViewById(R.id.rb_start)).setRating(4);
		click(send, R.id.tv_right);
		waitFor("sent", send::isFinishing);
		// After a successful send the screen finishes with result code 1, and the appointment
		// moves to COMMENTED.
		assertEquals(1, shadowOf(send).getResultCode());
		assertEquals("COMMENTED", where(backend.data().getJSONArray("appointments"), "id", "ap1").getJSONObject(0).getString("status"));

		EmployeeCommentActivity_ again = open(EmployeeCommentActivity_.class, new Intent().putExtra("empWorkId", "w1"));
		waitCount(again, R.id.lv_list, 2);
		// The new comment comes first, under the account's nickname 小云, with the 4 from the
		// RatingBar stored as its score.
		assertEquals("很满意", rowText(again, R.id.lv_list, 0, R.id.tv_content));
		assertEquals("小云", rowText(again, R.id.lv_list, 0, R.id.tv_name));
		JSONObject c = (JSONObject) adapter(again, R.id.lv_list).getItem(0);
		assertEquals(4, c.getInt("score"));

		// A second comment on the now-COMMENTED appointment is refused by the server, so the
		// screen stays open.
		SendCommentActivity_ twice = open(SendCommentActivity_.class, new Intent().putExtra("isAppointment", true)
				.putExtra("targetId", "w1").putExtra("appointmentId", "ap1"));
		type(twice, R.id.et_msg, "再评一次");
		click(twice, R.id.tv_right);
		waitForToast("请求失败，该预约不能评价");
		assertFalse(twice.isFinishing());
	}

	// Job 17
	@Test
	public void wareCommentsListedAndPosted() throws Exception {
		CreatePingLunActivity create = open(CreatePingLunActivity.class,
				new Intent().putExtra("data", new JSONObject().put("wareId", "g2").toString()));
		// The rating buttons are found through the parent group of pinglunZan.
		RadioGroup rating = (RadioGroup) create.findViewById(R.id.pinglunZan).getParent();
		rating.getChildAt(1).performClick();
		click(create, R.id.btnCommen);
		// Sending with empty text is refused by the screen with a toast, before any request is
		// sent.
		assertEquals("请输入评论内容", lastToast());
		click(create, R.id.pinglunZan);
		type(create, R.id.editCommen, "护发素不错");
		click(create, R.id.btnCommen);
		waitForToast("评论成功");
		assertTrue(create.isFinishing());
		// Filtering first by ware and then by phone isolates the comment just posted, which
		// pinglunZan marked GOOD.
		JSONArray mine = where(where(backend.data().getJSONArray("shopComments"), "targetId", "g2"), "creatorPhone", PHONE);
		assertEquals("GOOD", mine.getJSONObject(0).getString("goodBad"));

		// a failed first page hides the loading prompt and is asked for again at the end of the list
		backend.down.add("/cus/shop/findComment.htm");
		PingLunListActivity list = open(PingLunListActivity.class, new Intent().putExtra("id", "s1"));
		waitForToast(list.getString(R.string.promptNetError));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		backend.down.clear();
		// With the path working again, reaching the end of the list requests the failed first page
		// once more.
		MessageJobsTest.scrollToEnd(list.findViewById(R.id.listView));
		waitFor("comments", () -> adapter(list, R.id.listView).getCount() > 0);
		assertEquals("护发素不错", rowText(list, R.id.listView, 0, R.id.content));
		assertEquals("小云", rowText(list, R.id.listView, 0, R.id.nick));
		// The time shows as today's date in yyyy-MM-dd form, which is what LocalDate.toString
		// gives.
		assertEquals(LocalDate.now().toString(), rowText(list, R.id.listView, 0, R.id.time));
	}
}
