/*
 * Drives the message tab and push notifications through real screens. Each test logs in, picks the
 * first shop and opens the main screen, then pages, deletes and opens messages, and checks the
 * three detail screens. Pushes are sent as application broadcasts carrying a JSON extra, and the
 * screen each one starts is read back from the application. Tests change backend lists and the
 * down set between steps, so each assertion reflects the data as edited just before it.
 * MainActivity.refreshMessage is the shared flag that a received push raises and a reload of the
 * tab clears.
 */
package com.galtedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.beltevan.DemoApplication;
import com.beltevan.yunhao.activity.CZJLActivity;
import com.beltevan.yunhao.activity.CargoDetailActivity_;
import com.beltevan.yunhao.activity.DetailInfoActivity;
import com.beltevan.yunhao.activity.LineConsumeActivity_;
import com.beltevan.yunhao.activity.LoginActivity;
import com.beltevan.yunhao.activity.MainActivity;
import com.beltevan.yunhao.activity.MessageDetailActivity;
import com.beltevan.yunhao.activity.MyExpenseActivity;
import com.beltevan.yunhao.activity.SelectShopActivity;
import com.beltevan.yunhao.activity.ShopMessageDetailActiivty;
import com.beltevan.yunhao.activity.SysMessageDetailActiivty;
import com.beltevan.yunhao.social.JPushOpenNotification;

import cn.jpush.android.api.JPushInterface;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import shopbackend.ShopBackend;

public class MessageJobsTest extends ScreenTestBase {
	/**
	 * Main screen of the current test. tab and messages act on it, so it must be set before they
	 * are called.
	 */
	private MainActivity main;

	/** The shop picker after login and the main screen its first card opens. */
	static Intent mainIntent(Intent afterLogin) {
		// Clicking the first shop card's view starts the main screen, and that started intent is
		// returned unopened.
		SelectShopActivity pick = open(SelectShopActivity.class, afterLogin);
		ListView l = pick.findViewById(R.id.ll_shopList);
		l.getAdapter().getView(0, null, l).performClick();
		return nextStarted(pick);
	}

	static MainActivity home(Intent afterLogin) {
		return open(MainActivity.class, mainIntent(afterLogin));
	}

	/** Scrolls the list to its last row and lets it come to rest. */
	static void scrollToEnd(AbsListView l) {
		// The list keeps its scroll listener in a private field, read here by reflection.
		// Reporting first row 0 with n of n rows visible tells the listener the end is on screen,
		// and the idle state that follows is when it asks for the next page.
		AbsListView.OnScrollListener s = ReflectionHelpers.getField(l, "mOnScrollListener");
		int n = l.getAdapter().getCount();
		s.onScroll(l, 0, n, n);
		s.onScrollStateChanged(l, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	private void tab(int id) {
		// Tab buttons live inside R.id.group, so the search starts there.
		main.findViewById(R.id.group).findViewById(id).performClick();
	}

	private ListView messages() {
		tab(R.id.message);
		// Right after the tab click, the list may not exist yet or may have no adapter, so the
		// wait checks both.
		waitFor("the messages", () -> main.findViewById(R.id.listView) != null
				&& ((ListView) main.findViewById(R.id.listView)).getAdapter() != null);
		return main.findViewById(R.id.listView);
	}

	private static String row(ListView l, int i) {
		// Builds a fresh row view with no recycled view, so the text comes straight from the
		// adapter's data at index i.
		return ((TextView) l.getAdapter().getView(i, null, l).findViewById(R.id.message)).getText().toString();
	}

	private static Intent push(String action, String payload) {
		// Sent to the whole application, so any receiver registered for the action sees it. The
		// returned intent is null when no screen was started.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(action).putExtra(JPushInterface.EXTRA_EXTRA, payload));
		settle();
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void messagesTabPagesDeletesAndOpensByType() throws Exception {
		main = home(login(PHONE, PASSWORD));
		ListView l = messages();
		// The first page holds 10 messages and the second page one more, making 11.
		assertEquals(10, l.getAdapter().getCount());
		assertEquals("您在云发型西湖店消费88元,会员卡余额500元。", row(l, 0));
		scrollToEnd(l);
		waitFor("page 2", () -> l.getAdapter().getCount() == 11);
		assertEquals("您在丽颜美容会所消费198元。", row(l, 10));

		// Deleting row 1 removes msg2 on the server and from the list, so the next message moves
		// up to index 1.
		l.getAdapter().getView(1, null, l).findViewById(R.id.iv_delete).performClick();
		waitForToast("删除成功");
		assertEquals(10, l.getAdapter().getCount());
		assertNull(backend.find("messages", "id", "msg2"));
		assertEquals("滋养洗发水上架了,温和清洁,滋养发根。", row(l, 1));

		// Item 0 opens the expense screen, and item 1 opens the ware detail with contentId g1
		// passed as id.
		shadowOf(l).performItemClick(0);
		assertStarts(MyExpenseActivity.class, nextStarted(main));
		shadowOf(l).performItemClick(1);
		Intent ware = nextStarted(main);
		assertStarts(CargoDetailActivity_.class, ware);
		assertEquals("g1", ware.getStringExtra("id"));
	}

	@Test
	public void aFailedPageIsAskedForAgain() throws Exception {
		String list = "/cus/message/messageList.htm";
		// With the list path failing, opening the tab shows the network-error toast and leaves an
		// empty list. An idle scroll event on that list must not crash.
		backend.down.add(list);
		main = home(login(PHONE, PASSWORD));
		tab(R.id.message);
		waitForToast(main.getString(R.string.promptNetError));
		ListView empty = main.findViewById(R.id.listView);
		AbsListView.OnScrollListener fling = ReflectionHelpers.getField(empty, "mOnScrollListener");
		fling.onScrollStateChanged(empty, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);

		backend.down.clear();
		// The received push marks the tab for refresh, so leaving the tab and opening it again
		// reloads page 1.
		push("cn.jpush.android.intent.NOTIFICATION_RECEIVED", "{}");
		tab(R.id.home);
		ListView l = messages();
		assertEquals(10, l.getAdapter().getCount());
		backend.down.add(list);
		// The same toast text may already have been counted, so the failure is judged by the toast
		// count rising.
		int toasts = ShadowToast.shownToastCount();
		scrollToEnd(l);
		waitFor("the failed page", () -> ShadowToast.shownToastCount() > toasts);
		backend.down.clear();
		// After a failed page, the next scroll to the end must ask for that page again instead of
		// skipping it, which gives row 10.
		scrollToEnd(l);
		waitFor("page 2", () -> l.getAdapter().getCount() == 11);
		assertEquals("您在丽颜美容会所消费198元。", row(l, 10));
	}

	@Test
	public void detailScreensShowOneMessage() {
		login(PHONE, PASSWORD);
		// The title comes from the extra, and the body comes from the server, loaded into the
		// WebView as data.
		MessageDetailActivity d = open(MessageDetailActivity.class, new Intent().putExtra("data", "{\"id\":\"msg3\",\"title\":\"新品上架\"}"));
		assertEquals("新品上架", text(d, R.id.tv_title));
		WebView web = d.findViewById(R.id.webView);
		waitFor("the content", () -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		assertEquals("滋养洗发水上架了，温和清洁，滋养发根。", shadowOf(web).getLastLoadDataWithBaseURL().data);
		// a message deleted meanwhile answers an empty list
		MessageDetailActivity gone = open(MessageDetailActivity.class, new Intent().putExtra("data", "{\"id\":\"msg99\",\"title\":\"旧消息\"}"));
		// An id with no stored message answers an empty list. Once the loading dialog closes,
		// nothing has been loaded.
		waitFor("the reply", () -> !ShadowDialog.getLatestDialog().isShowing());
		assertNull(shadowOf((WebView) gone.findViewById(R.id.webView)).getLastLoadDataWithBaseURL());

		ShopMessageDetailActiivty shop = open(ShopMessageDetailActiivty.class,
				new Intent().putExtra("data", "{\"id\":\"msg4\",\"createYmd\":\"2024-05-31 20:56\"}"));
		// The time is shown straight from the extra, while the content arrives later from the
		// server.
		assertEquals("2024-05-31 20:56", text(shop, R.id.time));
		waitFor("the content", () -> text(shop, R.id.message).equals("会员日全场八折，每周三不见不散。"));

		SysMessageDetailActiivty sys = open(SysMessageDetailActiivty.class,
				new Intent().putExtra("data", "{\"id\":\"msg2\",\"title\":\"充值提醒\",\"createYmd\":\"2024-05-31 20:00\"}"));
		// The system detail shows the title and time from the extra only.
		assertEquals("充值提醒", text(sys, R.id.message));
		assertEquals("2024-05-31 20:00", text(sys, R.id.time));
	}

	@Test
	public void pushRefreshesTheTabAndOpensItsScreenOrLoginFirst() throws Exception {
		main = home(login(PHONE, PASSWORD));
		ListView l = messages();
		// A newer message for the same phone is added on the server, so the reload can be seen at
		// row 0.
		backend.list("messages").put(ShopBackend.obj("id", "msg99", "phone", PHONE, "type", "WARE", "contentId", "g2", "title", "特价",
				"content", "修护护发素限时特价。", "createDate", System.currentTimeMillis()));
		// A received notification starts no screen and only sets the flag.
		assertNull(push("cn.jpush.android.intent.NOTIFICATION_RECEIVED", "{}"));
		assertTrue(MainActivity.refreshMessage);
		tab(R.id.home);
		tab(R.id.message);
		waitFor("the new message", () -> row(l, 0).equals("修护护发素限时特价。"));
		assertFalse(MainActivity.refreshMessage);

		// An opened notification with a JSON payload routes by type. A payload that is not JSON
		// falls back to MainActivity.
		Intent ware = push("cn.jpush.android.intent.NOTIFICATION_OPENED", "{\"type\":\"WARE\",\"contentId\":\"g2\"}");
		assertStarts(CargoDetailActivity_.class, ware);
		assertEquals("g2", ware.getStringExtra("id"));
		assertStarts(MainActivity.class, push("cn.jpush.android.intent.NOTIFICATION_OPENED", "新消息"));

		// With no logged-in user, the opened push goes to LoginActivity first. After logging in
		// and picking the shop, the main screen forwards to CZJLActivity for the RECHARGE type.
		DemoApplication.loginUser = null;
		Intent first = push("cn.jpush.android.intent.NOTIFICATION_OPENED", "{\"type\":\"RECHARGE\"}");
		assertStarts(LoginActivity.class, first);
		LoginActivity login = open(LoginActivity.class, first);
		type(login, R.id.eAccount, PHONE);
		type(login, R.id.ePass, PASSWORD);
		click(login, R.id.login);
		main = home(nextStarted(login));
		assertStarts(CZJLActivity.class, nextStarted(main));
	}

	@Test
	public void getIntentRoutesByType() throws Exception {
		Context c = RuntimeEnvironment.getApplication();
		// JSONObject's lenient parser accepts these unquoted names and values. CONSUME goes to
		// MyExpenseActivity when platformName is present, and to LineConsumeActivity_ otherwise.
		assertStarts(MyExpenseActivity.class, JPushOpenNotification.getIntent(c, new JSONObject("{type:CONSUME,platformName:qht}")));
		assertStarts(LineConsumeActivity_.class, JPushOpenNotification.getIntent(c, new JSONObject("{type:CONSUME}")));
		assertStarts(CZJLActivity.class, JPushOpenNotification.getIntent(c, new JSONObject("{type:RECHARGE}")));
		Intent ware = JPushOpenNotification.getIntent(c, new JSONObject("{type:WARE,contentId:g1}"));
		assertStarts(CargoDetailActivity_.class, ware);
		assertEquals("g1", ware.getStringExtra("id"));
		// A type not handled above goes to DetailInfoActivity with both id and type. An object
		// with no type opens MainActivity.
		Intent other = JPushOpenNotification.getIntent(c, new JSONObject("{type:EMPLOYEE,contentId:e1}"));
		assertStarts(DetailInfoActivity.class, other);
		assertEquals("e1", other.getStringExtra("id"));
		assertEquals("EMPLOYEE", other.getStringExtra("type"));
		assertStarts(MainActivity.class, JPushOpenNotification.getIntent(c, new JSONObject()));
	}
}
