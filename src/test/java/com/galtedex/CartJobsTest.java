/*
 * Drives the app's cart, ordering, payment, address, appointment and online-bill screens against
 * the backend, checking both the widgets and the backend records they change. Each test seeds or
 * edits backend lists, logs in through loginAtShop, opens screens with intents and chains them by
 * reading the next started intent. Each screen is built on its own, so results are handed back by
 * hand with receiveResult, and loads are awaited with waitFor before asserting. rec, copy and
 * cartItem read and grow the backend's JSON lists, which the asserts read back later.
 */
package com.galtedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.beltevan.yunhao.activity.AddAndUpdateAddressActivity_;
import com.beltevan.yunhao.activity.AddressManagerActivity_;
import com.beltevan.yunhao.activity.AppointmentActivity_;
import com.beltevan.yunhao.activity.BuyActivity_;
import com.beltevan.yunhao.activity.CreateBillActivity_;
import com.beltevan.yunhao.activity.LineConsumeActivity_;
import com.beltevan.yunhao.activity.MainActivity;
import com.beltevan.yunhao.activity.SelectAddressActivity_;
import com.beltevan.yunhao.activity.SelectShopActivity;
import com.beltevan.yunhao.activity.SendCommentActivity_;
import com.beltevan.yunhao.fragment.FragmentCart_;

import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import shopbackend.ShopBackend;

public class CartJobsTest extends ScreenTestBase {

	/** Logs in and picks the member card in that row (0: 云发型西湖店, 1: 丽颜美容会所); the intent that opens the main screen. */
	static Intent loginAtShop(int row) {
		SelectShopActivity s = open(SelectShopActivity.class, login(PHONE, PASSWORD));
		ListView l = s.findViewById(R.id.ll_shopList);
		// Clicks the row view the adapter builds rather than performing an item click, so the
		// row's own click listener picks the card; the started screen is returned, not opened.
		l.getAdapter().getView(row, null, l).performClick();
		return shadowOf(s).getNextStartedActivity();
	}

	/** Opens the bill, chooses the member card and pays, typing password in the card's dialog. */
	static BuyActivity_ payByCard(String billId, String password) {
		BuyActivity_ buy = open(BuyActivity_.class, new Intent(RuntimeEnvironment.getApplication(), BuyActivity_.class).putExtra("billId", billId));
		// Pay options are touched only after the bill's rows fill ll_content, so no choice is made
		// on an empty screen.
		waitFor("the bill", () -> ((LinearLayout) buy.findViewById(R.id.ll_content)).getChildCount() > 0);
		click(buy, R.id.ll_card);
		click(buy, R.id.bt_pay);
		confirmPassword(password);
		return buy;
	}

	private static void confirmPassword(String password) {
		// The latest dialog must hold editPass and be showing, so a different dialog that happens
		// to be latest, or one not yet shown, does not satisfy the wait.
		waitFor("the password dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.editPass) != null
				&& ShadowDialog.getLatestDialog().isShowing());
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.editPass)).setText(password);
		d.findViewById(R.id.confirm).performClick();
	}

	/**
	 * Presses the positive button of the latest AlertDialog, accepting the confirmation that
	 * delete and cancel taps raise.
	 */
	static void confirmAlert() {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	static void waitRows(AdapterView<?> l, int n) {
		// Waits for an exact count, so it also waits for a list to shrink after a delete, or to
		// empty when n is zero.
		waitFor(n + " rows", () -> l.getAdapter() != null && l.getAdapter().getCount() == n);
	}

	static View row(AdapterView<?> l, int i) {
		// Builds a new row for position i with no view to reuse, so it shows the adapter's current
		// data even when that row is off screen.
		return l.getAdapter().getView(i, null, l);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Drags the list upward, a slow finger at a time, till its last row shows. */
	static void scrollToEnd(ListView l) {
		// At most 30 drags; the count is read again each pass, so rows added by paging keep the
		// loop going until the last one is visible. Each drag runs from three quarters down to one
		// quarter: with a height of 800 the finger goes down at 600, makes ten moves 40 pixels
		// apart ending at 200, and lifts there.
		for (int i = 0; i < 30 && l.getLastVisiblePosition() < l.getAdapter().getCount() - 1; i++) {
			long t = SystemClock.uptimeMillis();
			int x = l.getWidth() / 2, y = l.getHeight() * 3 / 4;
			l.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
			for (int k = 1; k <= 10; k++) {
				// Moves are stamped a second apart, which keeps the drag's computed speed low.
				l.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000 * k, MotionEvent.ACTION_MOVE, x, y - k * l.getHeight() / 20, 0));
			}
			l.dispatchTouchEvent(MotionEvent.obtain(t, t + 11000, MotionEvent.ACTION_UP, x, y - l.getHeight() / 2, 0));
			// Runs posted main-looper work for 500 ms before the next check, so whatever the drag
			// set off can land.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		}
	}

	private JSONObject rec(String key, String id) {
		try {
			// Returns null when no record has that id, as the delete asserts rely on; a
			// JSONException becomes an AssertionError, so callers, including waitFor conditions,
			// need no throws clause.
			return backend.find(key, "id", id);
		} catch (JSONException e) {
			throw new AssertionError(e);
		}
	}

	private JSONObject copy(String key, String id, String newId) throws Exception {
		// Reparsing the record's text gives a separate object, so the puts that callers chain on
		// the copy leave the original unchanged; the copy goes to the end of the list.
		JSONObject o = new JSONObject(backend.find(key, "id", id).toString()).put("id", newId);
		backend.list(key).put(o);
		return o;
	}

	private void cartItem(String id, String wareId, String skuId, int num) throws Exception {
		// Each item is owned by PHONE, the same phone the login uses.
		backend.list("cartItems").put(new JSONObject().put("id", id).put("creatorPhone", PHONE).put("wareId", wareId).put("skuId", skuId).put("num", num));
	}

	private void address2() throws Exception {
		// Gives a second saved address; the tests pick row 1 of two and expect 李四 in it.
		copy("addresses", "a1", "a2").put("receiverName", "李四").put("receiverPhone", "13911112222");
	}

	/** Taps the address icon, picks row i of the n the address screen lists, and hands it back to the asker. */
	private static void pickAddress(Activity asker, int n, int i) {
		click(asker, R.id.iv_editor);
		Intent pick = nextStarted(asker);
		assertStarts(AddressManagerActivity_.class, pick);
		AddressManagerActivity_ am = open(AddressManagerActivity_.class, pick);
		ListView l = am.findViewById(R.id.lv_list);
		waitRows(l, n);
		// An item click at position i stands for the tap; the manager's result code and intent are
		// then delivered to the asker by hand.
		l.performItemClick(null, i, i);
		shadowOf(asker).receiveResult(pick, shadowOf(am).getResultCode(), shadowOf(am).getResultIntent());
	}

	/** Three wares of two shops in the cart (the first num times), shown in the cart tab. */
	private View cartOfTwoShops(int num) throws Exception {
		// ci1 and ci2 belong to the first shop and ci3 to the second: deleting ci3 alone later
		// leaves one group, whose two items then total four units.
		cartItem("ci1", "g1", "k1", num);
		cartItem("ci2", "g3", "", 1);
		cartItem("ci3", "g4", "k4", 1);
		View cart = cart(open(MainActivity.class, loginAtShop(0)));
		ExpandableListView l = cart.findViewById(R.id.lv_list);
		// Two groups, one per shop, must exist before callers index into them.
		waitFor("two shops", () -> l.getExpandableListAdapter() != null && l.getExpandableListAdapter().getGroupCount() == 2);
		return cart;
	}

	/**
	 * Waits until a FragmentCart_ among the main screen's fragments has a view; the one-slot array
	 * lets the lambda keep that view, and the last match wins.
	 */
	private static View cart(MainActivity main) {
		click(main, R.id.cart);
		View[] v = new View[1];
		waitFor("the cart tab", () -> {
			for (Object f : main.getSupportFragmentManager().getFragments()) {
				v[0] = f instanceof FragmentCart_ ? ((FragmentCart_) f).getView() : v[0];
			}
			return v[0] != null;
		});
		return v[0];
	}

	private static void tap(View root, int id) {
		root.findViewById(id).performClick();
	}

	private static void clickChild(ExpandableListView l, int g, int c, int id) {
		// Acts on a freshly built child row, so g and c name shop and item without any scrolling.
		l.getExpandableListAdapter().getChildView(g, c, false, null, l).findViewById(id).performClick();
	}

	/**
	 * With nothing checked the money reads 0, without decimals, as one test expects; otherwise it
	 * has two decimals.
	 */
	private static void assertTotal(View cart, String money, int count) {
		View bar = cart.findViewById(R.id.rl_buy);
		assertEquals("￥" + money, text(bar, R.id.tv_money));
		assertEquals("共计" + count + "件商品", text(bar, R.id.tv_count));
	}

	@Test
	public void cartChecksEditsDeletesAndBuys() throws Exception {
		View cart = cartOfTwoShops(2);
		MainActivity main = (MainActivity) cart.getContext();
		ExpandableListView l = cart.findViewById(R.id.lv_list);
		assertEquals("云发型西湖店", text(l.getExpandableListAdapter().getGroupView(0, true, null, l), R.id.tv_shopName));
		assertEquals("丽颜美容会所", text(l.getExpandableListAdapter().getGroupView(1, true, null, l), R.id.tv_shopName));
		// The first item at two units gives 136.00 for 2, so 68.00 each; checking the second
		// shop's item then gives 256.00 for 3, so that one costs 120.00.
		clickChild(l, 0, 0, R.id.cb_check);
		assertTotal(cart, "136.00", 2);
		clickChild(l, 1, 0, R.id.cb_check);
		assertTotal(cart, "256.00", 3);
		// Unchecking the first item leaves only ci3 checked: 120.00 for 1.
		clickChild(l, 0, 0, R.id.cb_check);
		assertTotal(cart, "120.00", 1);
		// In edit mode the plus button takes ci1 from 2 to 3; the wait after leaving edit mode
		// checks the new quantity reached the backend.
		tap(cart, R.id.tv_edit);
		clickChild(l, 0, 0, R.id.iv_add);
		tap(cart, R.id.tv_edit);
		waitFor("the quantity saved", () -> rec("cartItems", "ci1").optInt("num") == 3);
		// Delete removes the checked items, here only ci3, once confirmed, and its shop's group
		// disappears.
		tap(cart, R.id.tv_edit);
		tap(cart, R.id.tv_delete);
		confirmAlert();
		waitFor("one shop left", () -> l.getExpandableListAdapter().getGroupCount() == 1);
		tap(cart, R.id.tv_edit);
		assertEquals(null, rec("cartItems", "ci3"));
		// Checking the remaining group checks both its items: 3 × 68.00 + 45.00 = 249.00 for 4
		// units, so the second ware costs 45.00.
		l.getExpandableListAdapter().getGroupView(0, true, null, l).findViewById(R.id.cb_check).performClick();
		assertTotal(cart, "249.00", 4);
		// Buying makes a bill with the same total and empties the backend cart.
		tap(cart, R.id.buy);
		Intent next = nextStarted(main);
		assertStarts(BuyActivity_.class, next);
		JSONObject bill = rec("bills", next.getStringExtra("billId"));
		assertEquals("249.00", bill.optString("totalPrice"));
		assertEquals(0, backend.list("cartItems").length());
	}

	@Test
	public void cartTotalsFollowChecksAcrossReloads() throws Exception {
		View cart = cartOfTwoShops(1);
		ExpandableListView l = cart.findViewById(R.id.lv_list);
		tap(cart, R.id.cb_checkAll);
		// One unit of each: 68.00 + 45.00 + 120.00 = 233.00 for 3, and unchecking any item clears
		// check-all.
		assertTotal(cart, "233.00", 3);
		clickChild(l, 1, 0, R.id.cb_check);
		assertTotal(cart, "113.00", 2);
		assertTrue(!((android.widget.CheckBox) cart.findViewById(R.id.cb_checkAll)).isChecked());
		tap(cart, R.id.tv_edit);
		// This deletes the two checked first-shop items, leaving ci3 as group 0 with nothing
		// checked.
		tap(cart, R.id.tv_delete);
		confirmAlert();
		waitFor("one shop left", () -> l.getExpandableListAdapter().getGroupCount() == 1);
		assertTotal(cart, "0", 0);
		clickChild(l, 0, 0, R.id.cb_check);
		assertTotal(cart, "120.00", 1);
	}

	@Test
	public void editedQuantityStaysWithItsItemWhenRowsAreReused() throws Exception {
		View cart = cartOfTwoShops(2);
		ExpandableListView l = cart.findViewById(R.id.lv_list);
		tap(cart, R.id.tv_edit);
		// the row that showed the other shop's ware is reused for the first ware as the list scrolls back
		View reused = l.getExpandableListAdapter().getChildView(1, 0, true, null, l);
		// The second shop's row is handed in for reuse; ci1 must reach 3 while ci3 stays at 1, so
		// the plus button acts on the item bound last, not the one the view showed before.
		l.getExpandableListAdapter().getChildView(0, 0, false, reused, l).findViewById(R.id.iv_add).performClick();
		tap(cart, R.id.tv_edit);
		waitFor("the quantity saved", () -> rec("cartItems", "ci1").optInt("num") == 3);
		assertEquals(1, rec("cartItems", "ci3").optInt("num"));
	}

	@Test
	public void orderWareWithPickedAddress() throws Exception {
		address2();
		loginAtShop(0);
		JSONObject ware = rec("wares", "g1");
		// The ware and its second sku go in as JSON text extras; the first saved address loads by
		// itself.
		CreateBillActivity_ c = open(CreateBillActivity_.class, new Intent(RuntimeEnvironment.getApplication(), CreateBillActivity_.class)
				.putExtra("ware", ware.toString()).putExtra("data", ware.getJSONArray("skus").getJSONObject(1).toString()));
		waitFor("the first address", () -> "张云".equals(text(c, R.id.tv_name)));
		assertEquals("1000ml", text(c, R.id.tv_sku));
		// Two taps take the count from 1 to 3; 354.00 for 3 means 118.00 each for this sku.
		click(c, R.id.iv_add);
		click(c, R.id.iv_add);
		assertEquals("354.00元", text(c, R.id.tv_sumMoney));
		pickAddress(c, 2, 1);
		assertEquals("李四", text(c, R.id.tv_name));
		click(c, R.id.bt_createBill);
		Intent next = nextStarted(c);
		assertStarts(BuyActivity_.class, next);
		JSONObject bill = rec("bills", next.getStringExtra("billId"));
		assertEquals("354.00", bill.optString("totalPrice"));
		assertEquals("李四", bill.optString("receiverName"));
		assertEquals(3, bill.getJSONArray("items").getJSONObject(0).optInt("num"));
	}

	@Test
	public void payBillByCardAfterChangingAddress() throws Exception {
		address2();
		loginAtShop(0);
		BuyActivity_ buy = open(BuyActivity_.class, new Intent(RuntimeEnvironment.getApplication(), BuyActivity_.class).putExtra("billId", "b1"));
		waitFor("the bill", () -> "张云".equals(text(buy, R.id.tv_name)));
		assertEquals(2, ((LinearLayout) buy.findViewById(R.id.ll_content)).getChildCount());
		assertEquals(View.VISIBLE, buy.findViewById(R.id.ll_card).getVisibility());
		pickAddress(buy, 2, 1);
		assertEquals("李四", text(buy, R.id.tv_name));
		click(buy, R.id.ll_card);
		click(buy, R.id.bt_pay);
		// A wrong password is refused, yet the bill already holds the changed address, so the
		// refusal does not undo it.
		confirmPassword("000000");
		waitForToast("请求失败，会员卡密码错误");
		assertEquals("李四", rec("bills", "b1").optString("receiverName"));
		click(buy, R.id.bt_pay);
		// Paying 58.00 leaves 442 on the card, marks b1 ALL_PAYED, adds a consume bill and a
		// message for m1, and finishes the screen with result code 1.
		confirmPassword("888888");
		waitForToast("支付成功");
		assertTrue(buy.isFinishing());
		assertEquals(1, shadowOf(buy).getResultCode());
		assertEquals("ALL_PAYED", rec("bills", "b1").optString("status"));
		assertEquals(442, rec("members", "m1").optInt("balanceOfCash"));
		JSONArray consumed = backend.list("consumeBills");
		assertEquals("B20240601001", consumed.getJSONObject(consumed.length() - 1).optString("billNumber"));
		assertEquals("m1", backend.find("messages", "content", "<p>您在云发型西湖店消费<b>58.00</b>元，会员卡余额442.00元。</p>").optString("contentId"));
	}

	@Test
	public void cardPaymentRefusedAndAlipayUnpaid() throws Exception {
		loginAtShop(0);
		// With 10 on the card, b1 reaches the password step and is refused by the backend, while
		// its 590.00 copy b9 is refused with another toast and no password typed.
		rec("members", "m1").put("balanceOfCash", 10);
		payByCard("b1", "888888");
		waitForToast("请求失败，会员卡余额不足");
		copy("bills", "b1", "b9").put("totalPrice", "590.00");
		BuyActivity_ big = open(BuyActivity_.class, new Intent(RuntimeEnvironment.getApplication(), BuyActivity_.class).putExtra("billId", "b9"));
		waitFor("the bill", () -> "张云".equals(text(big, R.id.tv_name)));
		click(big, R.id.ll_card);
		click(big, R.id.bt_pay);
		waitForToast("卡上余额不足");
		// Alipay fails too and the screen stays open; b1 is still unpaid and the balance still 10.
		click(big, R.id.ll_zfb);
		click(big, R.id.bt_pay);
		waitForToast("支付失败");
		assertTrue(!big.isFinishing());
		assertEquals("NOT_PAYED", rec("bills", "b1").optString("status"));
		assertEquals(10, rec("members", "m1").optInt("balanceOfCash"));
	}

	@Test
	public void addressesAddEditDeleteAndPick() throws Exception {
		loginAtShop(0);
		AddressManagerActivity_ am = open(AddressManagerActivity_.class);
		ListView l = am.findViewById(R.id.lv_list);
		waitRows(l, 1);
		assertEquals("浙江省杭州西湖区文三路200号3幢501室", text(row(l, 0), R.id.tv_address));
		click(am, R.id.tv_add);
		Intent addIntent = nextStarted(am);
		AddAndUpdateAddressActivity_ add = open(AddAndUpdateAddressActivity_.class, addIntent);
		click(add, R.id.ll_area);
		SelectAddressActivity_ sel = open(SelectAddressActivity_.class, nextStarted(add));
		ListView areas = sel.findViewById(R.id.lv_list);
		// Areas go three levels deep: 3 rows, then 1, then 2, picking rows 1, 0 and 1; the last
		// pick sets result code 1.
		waitRows(areas, 3);
		areas.performItemClick(null, 1, 1);
		waitRows(areas, 1);
		areas.performItemClick(null, 0, 0);
		waitRows(areas, 2);
		areas.performItemClick(null, 1, 1);
		assertEquals(1, shadowOf(sel).getResultCode());
		// The chosen area shows run together, while the saved record keeps its parts
		// space-separated, as the backend check below shows.
		shadowOf(add).receiveResult(new Intent(add, SelectAddressActivity_.class), 1, shadowOf(sel).getResultIntent());
		assertEquals("上海市上海徐汇区", text(add, R.id.tv_area));
		type(add, R.id.et_name, "李四");
		type(add, R.id.et_phoneNo, "13911112222");
		type(add, R.id.et_address, "漕溪北路1号");
		click(add, R.id.tv_save);
		waitForToast("添加成功");
		// Handing the add screen's result to the manager makes it reload to two rows.
		shadowOf(am).receiveResult(addIntent, shadowOf(add).getResultCode(), null);
		waitRows(l, 2);
		assertEquals("上海市 上海 徐汇区", backend.list("addresses").getJSONObject(1).optString("receiverDistrictName"));
		row(l, 1).findViewById(R.id.iv_editor).performClick();
		AddAndUpdateAddressActivity_ edit = open(AddAndUpdateAddressActivity_.class, nextStarted(am));
		assertEquals("李四", text(edit, R.id.et_name));
		type(edit, R.id.et_name, "王五");
		click(edit, R.id.tv_save);
		waitForToast("修改成功");
		assertEquals("王五", backend.list("addresses").getJSONObject(1).optString("receiverName"));
		row(l, 0).findViewById(R.id.iv_editor).performClick();
		AddAndUpdateAddressActivity_ del = open(AddAndUpdateAddressActivity_.class, nextStarted(am));
		click(del, R.id.tv_delete);
		confirmAlert();
		waitForToast("删除成功");
		assertEquals(null, rec("addresses", "a1"));
		// With closeAble set the manager acts as a picker: a row tap returns result code 1 and the
		// address as JSON text in the address extra.
		AddressManagerActivity_ pick = open(AddressManagerActivity_.class, new Intent(am, AddressManagerActivity_.class).putExtra("closeAble", true));
		ListView pl = pick.findViewById(R.id.lv_list);
		waitRows(pl, 1);
		pl.performItemClick(null, 0, 0);
		assertEquals(1, shadowOf(pick).getResultCode());
		assertEquals("王五", new JSONObject(shadowOf(pick).getResultIntent().getStringExtra("address")).optString("receiverName"));
	}

	@Test
	public void noSavedAddressThenOnePicked() throws Exception {
		// a1 is removed before login, so both screens first see no address, and put back before
		// the pick so the manager lists one row.
		JSONObject a1 = backend.list("addresses").getJSONObject(0);
		backend.list("addresses").remove(0);
		loginAtShop(0);
		AddressManagerActivity_ am = open(AddressManagerActivity_.class);
		settle();
		assertEquals(0, ((ListView) am.findViewById(R.id.lv_list)).getAdapter().getCount());
		CreateBillActivity_ c = open(CreateBillActivity_.class, new Intent(am, CreateBillActivity_.class).putExtra("ware", rec("wares", "g3").toString()));
		settle();
		// With no address the name field stays empty.
		assertEquals("", text(c, R.id.tv_name));
		backend.list("addresses").put(a1);
		pickAddress(c, 1, 0);
		assertEquals("张云", text(c, R.id.tv_name));
		click(c, R.id.bt_createBill);
		assertEquals("张云", rec("bills", nextStarted(c).getStringExtra("billId")).optString("receiverName"));
	}

	@Test
	public void appointmentsPagePayCommentAndCancel() throws Exception {
		// Eleven copies join ap1, giving twelve unpaid appointments, each with its own picture;
		// the first page shows ten.
		for (int i = 2; i <= 12; i++) {
			copy("appointments", "ap1", "ap" + i).put("status", "UNPAYED").put("statusDisplay", "未付款")
					.put("workPicture", ShopBackend.img("ap" + i + ".png"));
		}
		loginAtShop(0);
		AppointmentActivity_ a = open(AppointmentActivity_.class);
		ListView l = a.findViewById(R.id.lv_list);
		waitRows(l, 10);
		// The tenth row's pay button opens payment; the status checks after paying show this row
		// is ap3.
		row(l, 9).findViewById(R.id.tv_payAppointment).performClick();
		Intent pay = nextStarted(a);
		BuyActivity_ buy = open(BuyActivity_.class, pay);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals("￥ 88.00", text(buy, R.id.tv_sumMoney));
		assertEquals("6月1日 10点", text(buy, R.id.tv_time));
		click(buy, R.id.ll_card);
		click(buy, R.id.bt_pay);
		// Paying without an address is refused until one is picked.
		waitForToast("请选择地址");
		pickAddress(buy, 1, 0);
		click(buy, R.id.bt_pay);
		confirmPassword("888888");
		waitForToast("支付成功");
		assertEquals("PAYED", rec("appointments", "ap3").optString("status"));
		assertEquals("张云", rec("appointments", "ap3").optString("servicerName"));
		// Result code 1 handed back reloads the list, and row 9 then reads paid.
		shadowOf(a).receiveResult(pay, 1, null);
		waitFor("the list reloaded", () -> "已付款".equals(text(row(l, 9), R.id.tv_status)));
		// Scrolling to the end loads the last two; the complete tab then lists ap1 alone, whose
		// comment action passes its id and whose delete removes it.
		scrollToEnd(l);
		waitRows(l, 12);
		click(a, R.id.rb_complete);
		waitRows(l, 1);
		assertEquals("已完成", text(row(l, 0), R.id.tv_status));
		row(l, 0).findViewById(R.id.tv_comment).performClick();
		Intent comment = nextStarted(a);
		assertStarts(SendCommentActivity_.class, comment);
		assertEquals("ap1", comment.getStringExtra("appointmentId"));
		row(l, 0).findViewById(R.id.tv_deleteAppointment).performClick();
		confirmAlert();
		waitRows(l, 0);
		assertEquals(null, rec("appointments", "ap1"));
	}

	@Test
	public void onlineBillsPageFilterPayAndDelete() throws Exception {
		for (int i = 3; i <= 12; i++) {
			// b3 to b12 copy b1 with rising createTime; with b1 and b2 that is twelve bills, and
			// b12, the newest, tops the list as "B2024070100" + 12 = B202407010012.
			copy("bills", "b1", "b" + i).put("billNumber", "B2024070100" + i).put("createTime", 1719800000000L + i);
		}
		loginAtShop(0);
		LineConsumeActivity_ a = open(LineConsumeActivity_.class);
		ListView l = a.findViewById(R.id.lv_list);
		waitRows(l, 10);
		assertEquals("B202407010012", text(row(l, 0), R.id.tv_billNo));
		scrollToEnd(l);
		waitRows(l, 12);
		// The sent filter leaves one shipped bill, and refresh brings back ten rows.
		click(a, R.id.rb_sent);
		waitRows(l, 1);
		assertEquals("已发货", text(row(l, 0), R.id.tv_status));
		click(a, R.id.ll_refreshBut);
		waitRows(l, 10);
		// Pay on the top row opens payment for b12; cancel, once confirmed, deletes b12, leaving
		// nine rows.
		row(l, 0).findViewById(R.id.tv_pay).performClick();
		Intent pay = nextStarted(a);
		assertStarts(BuyActivity_.class, pay);
		assertEquals("b12", pay.getStringExtra("billId"));
		row(l, 0).findViewById(R.id.tv_cancel).performClick();
		confirmAlert();
		waitRows(l, 9);
		assertEquals(null, rec("bills", "b12"));
	}
}
