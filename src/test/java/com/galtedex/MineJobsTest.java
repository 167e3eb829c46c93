/*
 * Covers the Mine tab and the screens around it: the profile header, the screen each entry opens,
 * renaming from the profile screen, and sharing to the timeline. It also covers the About page
 * behind settings, and the console tab with its WebView bridge, link routing and file chooser. The
 * first test builds the main screen through an ActivityController so the same instance can be
 * paused and resumed around the rename. The console test logs in with the account that reaches the
 * member-type picker. Choosing ordinary hides the console tab, and choosing the other type shows
 * it.
 */
package com.galtedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.beltevan.DemoApplication;
import com.beltevan.bll.Constants;
import com.beltevan.yunhao.activity.AboutActivity_;
import com.beltevan.yunhao.activity.AppointmentActivity_;
import com.beltevan.yunhao.activity.CZJLActivity;
import com.beltevan.yunhao.activity.CollectActivity;
import com.beltevan.yunhao.activity.GiftRecordActivity_;
import com.beltevan.yunhao.activity.HYZHActivity;
import com.beltevan.yunhao.activity.LineConsumeActivity_;
import com.beltevan.yunhao.activity.MainActivity;
import com.beltevan.yunhao.activity.MemberTypeActivity_;
import com.beltevan.yunhao.activity.MyExpenseActivity;
import com.beltevan.yunhao.activity.PersonInfoActivity_;
import com.beltevan.yunhao.activity.SettingActivity;
import com.beltevan.yunhao.fragment.FragmentSencha_;
import com.galtedex.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.IWXAPI;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

public class MineJobsTest extends ScreenTestBase {
	/**
	 * Looks up a public no-argument method by name. A bridge method that takes parameters or is
	 * not public is not found, and getMethod throws.
	 */
	private static Object call(Object bridge, String name) throws Exception {
		Method m = bridge.getClass().getMethod(name);
		m.setAccessible(true);
		return m.invoke(bridge);
	}

	@Test
	public void mineTabShowsTheProfileOpensEachEntryAndShares() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		// Built with a controller instead of open, so the same instance can be paused and resumed
		// later.
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class,
				MessageJobsTest.mainIntent(login(PHONE, PASSWORD))).setup();
		MainActivity main = c.get();
		click(main, R.id.mine);
		waitFor("the nickname", () -> text(main, R.id.nick).equals("小云"));
		// ids and screens pair up by index, so both arrays must keep the same length and order.
		int[] ids = {R.id.btn_userinfo, R.id.btn_myexpense, R.id.btn_appointment, R.id.btn_lineConsume, R.id.btn_czjl, R.id.btn_hyzh,
				R.id.btn_collect, R.id.rl_gift, R.id.btn_setting};
		Class<?>[] screens = {PersonInfoActivity_.class, MyExpenseActivity.class, AppointmentActivity_.class, LineConsumeActivity_.class,
				CZJLActivity.class, HYZHActivity.class, CollectActivity.class, GiftRecordActivity_.class, SettingActivity.class};
		for (int i = 0; i < ids.length; i++) {
			click(main, ids[i]);
			assertStarts(screens[i], nextStarted(main));
		}

		// Paused while the profile screen renames the user and resumed afterwards. The header is
		// expected to show the new nickname once resumed.
		c.pause();
		PersonInfoActivity_ info = open(PersonInfoActivity_.class);
		click(info, R.id.bt_nickName);
		// The confirm button is taken from the latest dialog, which is the one the rename click
		// just showed.
		View dialog = ShadowDialog.getLatestDialog().findViewById(R.id.bt_config);
		((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.et_msg)).setText("云朵");
		dialog.performClick();
		waitForToast("修改成功");
		c.resume();
		assertEquals("云朵", text(main, R.id.nick));

		click(main, R.id.iv_share);
		// The share popup's circle entry must send a timeline request. It must carry the share
		// title, a link made of share_url plus the phone and type=android, and a non-empty
		// thumbnail.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ll_circle).performClick();
		SendMessageToWX.Req req = (SendMessageToWX.Req) IWXAPI.lastReq;
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
		assertEquals(main.getString(R.string.share_title), req.message.title);
		assertTrue(req.message.mediaObject.webpageUrl.startsWith(main.getString(R.string.share_url) + "?phone=" + PHONE + "&type=android"));
		assertTrue(req.message.thumbData.length > 0);
		// The share callback screen closes itself as soon as it opens.
		assertTrue(open(WXEntryActivity.class, new Intent()).isFinishing());
	}

	@Test
	public void settingsOpenAboutWithTheTokensPage() throws Exception {
		login(PHONE, PASSWORD);
		SettingActivity s = open(SettingActivity.class);
		click(s, R.id.tv_about);
		Intent about = nextStarted(s);
		assertStarts(AboutActivity_.class, about);
		AboutActivity_ a = open(AboutActivity_.class, about);
		String url = shadowOf((WebView) a.findViewById(R.id.webView)).getLastLoadedUrl();
		// About loads URL_ABOUT with the current token. Fetching that URL directly must return a
		// page naming the logged-in nickname and phone.
		assertEquals(Constants.URL_ABOUT + "?token=" + DemoApplication.token, url);
		try (InputStream in = new URL(url).openStream()) {
			assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("当前账号：小云 " + PHONE));
		}
	}

	@Test
	public void consoleTabLoadsTheConsoleAndItsBridgeAnswers() throws Exception {
		// This account lands on the member-type picker after login, and the ordinary choice leaves
		// the console tab hidden.
		MemberTypeActivity_ types = open(MemberTypeActivity_.class, login("13900000000", PASSWORD));
		click(types, R.id.rl_ordinary);
		MainActivity plain = open(MainActivity.class, nextStarted(types));
		assertEquals(View.GONE, plain.findViewById(R.id.sencha).getVisibility());

		types = open(MemberTypeActivity_.class, login("13900000000", PASSWORD));
		click(types, R.id.rl_qht);
		MainActivity main = open(MainActivity.class, nextStarted(types));
		assertEquals(View.VISIBLE, main.findViewById(R.id.sencha).getVisibility());
		click(main, R.id.sencha);
		settle();
		// The console fragment is found by type among the fragments the activity holds after the
		// tab click.
		FragmentSencha_ console = (FragmentSencha_) main.getSupportFragmentManager().getFragments().stream()
				.filter(f -> f instanceof FragmentSencha_).findFirst().get();
		assertEquals("管理区", ((TextView) console.getView().findViewById(R.id.tv_title)).getText().toString());
		WebView web = console.getView().findViewById(R.id.wv_content);
		assertEquals("http://manage.example", shadowOf(web).getLastLoadedUrl());
		// The bridge is registered under the name T and answers the current token, the shop id and
		// a JSON array of certifications.
		Object bridge = shadowOf(web).getJavascriptInterface("T");
		assertEquals(DemoApplication.token, call(bridge, "getToken"));
		assertEquals("s1", call(bridge, "getOrgId"));
		JSONArray certs = new JSONArray((String) call(bridge, "getCertifications"));
		assertEquals("QHT_ORG", certs.getJSONObject(1).getString("type"));

		// Links on the console's own host stay in the WebView. A link to any other host is handed
		// out as an ACTION_VIEW intent.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://manage.example/shop/list");
		assertEquals("http://manage.example/shop/list", shadowOf(web).getLastLoadedUrl());
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://other.example/a");
		Intent out = nextStarted(main);
		assertEquals(Intent.ACTION_VIEW, out.getAction());
		assertEquals("http://other.example/a", out.getDataString());

		Uri[][] picked = new Uri[1][];
		// Showing the chooser returns true and starts a picker for result with
		// FILECHOOSER_RESULTCODE. The picked Uri comes back to the page's callback as a
		// one-element array.
		assertTrue(shadowOf(web).getWebChromeClient().onShowFileChooser(web, v -> picked[0] = v, null));
		ShadowActivity.IntentForResult chooser = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(MainActivity.FILECHOOSER_RESULTCODE, chooser.requestCode);
		Uri file = Uri.parse("content://media/external/images/media/1");
		shadowOf(main).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(file));
		assertEquals(file, picked[0][0]);
	}
}
