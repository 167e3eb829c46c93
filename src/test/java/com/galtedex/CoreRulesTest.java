/*
 * Exercises the app's shared rules from inside one plain Activity that is opened before each test.
 * It covers how a login reply picks the first screen, and how the response handler and request
 * helpers report success, token errors and network failures. It also covers the local price table,
 * pinyin sorting with section heads, distance text, and what the location service writes to
 * application-wide fields. Requests go through the post helper, whose success callback stores the
 * reply in a field that the tests poll. Several tests edit backend accounts in place, so later
 * steps in the same test see the changed data.
 */
package com.galtedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.android.volley.Volley;
import com.beltevan.BaseRequest;
import com.beltevan.DemoApplication;
import com.beltevan.Prompt;
import com.beltevan.bll.AMapUtil;
import com.beltevan.bll.Constants;
import com.beltevan.bll.DBHelper;
import com.beltevan.bll.FindWareByIdBLL;
import com.beltevan.bll.LocationBLL;
import com.beltevan.sortlist.HANziToPinyin;
import com.beltevan.sortlist.PinyinComparator;
import com.beltevan.sortlist.SortAdapter;
import com.beltevan.sortlist.SortModel;
import com.beltevan.yunhao.activity.LoginActivity;
import com.beltevan.yunhao.activity.MainActivity;
import com.beltevan.yunhao.activity.PersonalDealActivity;
import com.beltevan.yunhao.activity.SelectShopActivity;
import com.beltevan.yunhao.social.ResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zalmevik.domain.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class CoreRulesTest extends ScreenTestBase {
	/**
	 * Host for the requests, dialogs and started intents.
	 */
	private Activity activity;
	/**
	 * Last JSON handed to a success callback. post clears it first, so if it is still null after a
	 * request, the handler did not report success.
	 */
	private JSONObject got;

	@Before
	public void openActivity() {
		activity = open(Activity.class);
	}

	/**
	 * Takes key and value strings in pairs, so an odd count makes kv[i + 1] run past the end of
	 * the array and throw. The reply arrives asynchronously, so callers wait on got instead of
	 * reading it right away.
	 */
	private void post(String url, String... kv) {
		RequestParams p = new RequestParams();
		for (int i = 0; i < kv.length; i += 2) {
			p.put(kv[i], kv[i + 1]);
		}
		got = null;
		HttpclientUtil.post(url, p, new ResponseHandler(activity) {
			@Override
			public void successMethod(JSONObject json) {
				got = json;
			}
		});
	}

	/**
	 * Logs in with the shared password and waits until the success callback fills got. A refused
	 * login leaves got null, so the wait does not pass.
	 */
	private JSONObject loginReply(String phone) {
		post(Constants.URL_LOGIN, "phone", phone, "password", PASSWORD);
		waitFor("the login reply", () -> got != null);
		return got;
	}

	/**
	 * A fresh User is set first, so the fields the test reads from it afterwards cannot be left
	 * over from an earlier login.
	 */
	private Intent startIntent(String phone, Bundle extras) {
		JSONObject reply = loginReply(phone);
		DemoApplication.loginUser = new User();
		return Util.getInstance().getStartIntent(reply, extras, activity);
	}

	@Test
	public void startIntentGoesByNicknameAndShopsCarryingTheExtras() throws Exception {
		Bundle extras = new Bundle();
		extras.putString("push", "p1");
		extras.putBoolean("sencha", true);
		// The default account leads to the shop picker marked moreMember, and both extras are
		// copied onto the intent.
		Intent several = startIntent(PHONE, extras);
		assertStarts(SelectShopActivity.class, several);
		assertTrue(several.getBooleanExtra("moreMember", false));
		assertEquals("p1", several.getStringExtra("push"));
		assertTrue(several.getBooleanExtra("sencha", false));

		// With orgId set to s9, the reply still leads to the main screen, with shop s1 and that
		// shop's card number in shopData.
		backend.find("accounts", "phone", "13900000000").put("orgId", "s9");
		Intent one = startIntent("13900000000", extras);
		assertStarts(MainActivity.class, one);
		assertEquals("s1", DemoApplication.loginUser.getShopId());
		assertEquals("YF0002", DemoApplication.shopData.getString("cardNumber"));
		assertEquals("p1", one.getStringExtra("push"));

		// Here the orgId s2 does become the login user's shop.
		backend.find("accounts", "phone", "13600000000").put("orgId", "s2");
		assertStarts(MainActivity.class, startIntent("13600000000", extras));
		assertEquals("s2", DemoApplication.loginUser.getShopId());

		// An empty nickname wins over the shop count. The same account now lands on
		// PersonalDealActivity, still holding both shops and the push extra.
		backend.find("accounts", "phone", PHONE).put("nickname", "");
		Intent first = startIntent(PHONE, extras);
		assertStarts(PersonalDealActivity.class, first);
		assertEquals(2, DemoApplication.loginUser.getShops().length());
		assertEquals("p1", first.getStringExtra("push"));
	}

	@Test
	public void responseHandlerHandsOnSuccessAndToastsOtherFailures() {
		// The loading dialog shown here must be closed by the handler once the successful reply is
		// handed on.
		Prompt.showLoading(activity);
		assertTrue(loginReply(PHONE).optBoolean("success"));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// A wrong password gives the handler's error toast, no success callback and no new screen.
		post(Constants.URL_LOGIN, "phone", PHONE, "password", "000000");
		waitForToast("请求失败，手机号或密码错误");
		assertNull(got);
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void tokenErrorsOpenLogin() {
		// Both a missing token and an outdated token must send the user to LoginActivity without
		// calling successMethod.
		for (String token : new String[] {null, "stale"}) {
			DemoApplication.token = token;
			post(Constants.URL_LOGOUT);
			assertStarts(LoginActivity.class, nextStarted(activity));
			assertNull(got);
		}
	}

	@Test
	public void networkFailureAndRepliesThatAreNotJsonToastNetError() {
		// A path the server does not serve ends in the generic network-error toast.
		post(Constants.URLBASE + "/nowhere.htm");
		waitForToast(activity.getString(R.string.promptNetError));
		assertNull(got);

		// Toasts are cleared so that lastToast below can only be the one raised by BaseRequest.
		ShadowToast.reset();
		final boolean[] failed = {false};
		// The callback records true only when isError is set and no JSON arrived. The page is
		// requested with a valid token, so the error comes from the reply body.
		new BaseRequest(activity, Volley.newRequestQueue(activity)).requestJSON((isError, t) -> failed[0] = isError && t == null,
				Constants.URL_ABOUT + "?token=" + backend.login(PHONE), null);
		waitFor("the error callback", () -> failed[0]);
		assertEquals(activity.getString(R.string.promptNetError), lastToast());
	}

	@Test
	public void wareDetailsReachTheCaller() {
		DemoApplication.token = backend.login(PHONE);
		// A valid token must be in DemoApplication.token first. The callback stores whatever JSON
		// it receives.
		new FindWareByIdBLL(activity, null, Volley.newRequestQueue(activity)).findWareId((isError, t) -> got = t, 1, 1, 10);
		waitFor("the ware details", () -> got != null);
		assertTrue(got.optBoolean("success"));
	}

	@Test
	public void priceListIsKeptOnAFreshInstall() throws Exception {
		// A new DBHelper must accept a row, find it again, and update its price and count by id.
		DBHelper db = new DBHelper(activity);
		JSONObject ware = new JSONObject().put("id", "g1").put("title", "滋养洗发水").put("danjia", "68");
		db.addPrice(ware);
		assertTrue(db.checkPrice(ware));
		// updatePrice returns the rows as a JSON array, and the first row must show the new danjia
		// and count.
		JSONObject row = db.updatePrice("60", "2", "", "g1").getJSONObject(0);
		assertEquals("60", row.getString("danjia"));
		assertEquals("2", row.getString("count"));
	}

	/**
	 * Builds a row with its sort letter set directly, so the comparator and the adapter are tested
	 * without a pinyin lookup.
	 */
	private static SortModel model(String name, String letter) {
		SortModel m = new SortModel();
		m.setName(name);
		m.setSortLetters(letter);
		return m;
	}

	@Test
	public void pinyinSortPutsHashLastAndHeadsEachLetter() {
		// The first character is read as ZHONG, and the second and third tokens carry different
		// type values.
		ArrayList<HANziToPinyin.Token> tokens = HANziToPinyin.getInstance().get("重庆1");
		assertEquals("ZHONG", tokens.get(0).target);
		assertEquals(2, tokens.get(1).type);
		assertEquals(1, tokens.get(2).type);

		List<SortModel> list = new ArrayList<SortModel>();
		list.add(model("上海", "S"));
		list.add(model("123木头人", "#"));
		list.add(model("北京", "B"));
		list.add(model("杭州", "H"));
		list.add(model("宝鸡", "B"));
		// Letters sort A to Z, with # after every letter. The two B rows keep their insertion
		// order because Collections.sort is stable, which gives BBHS#.
		Collections.sort(list, new PinyinComparator());
		StringBuilder order = new StringBuilder();
		for (SortModel m : list) {
			order.append(m.getSortLetters());
		}
		assertEquals("BBHS#", order.toString());

		// getPositionForSection returns the first index with that letter: H first appears at 2, #
		// at 4, and Z nowhere, which gives -1.
		SortAdapter adapter = new SortAdapter(activity, list);
		assertEquals(2, adapter.getPositionForSection('H'));
		assertEquals(4, adapter.getPositionForSection('#'));
		assertEquals(-1, adapter.getPositionForSection('Z'));
		FrameLayout parent = new FrameLayout(activity);
		// Row 1 repeats row 0's letter B, so its catalog header is hidden. Row 2 is the first H
		// and shows the letter.
		assertEquals(View.GONE, adapter.getView(1, null, parent).findViewById(R.id.catalog).getVisibility());
		View head = adapter.getView(2, null, parent).findViewById(R.id.catalog);
		assertEquals(View.VISIBLE, head.getVisibility());
		assertEquals("H", ((TextView) head).getText().toString());
	}

	@Test
	public void distanceIsMetresUnderOneKmElseKm() {
		// 0.004 degrees of latitude is about 445 m, which is under 1 km, so it prints whole
		// metres. 0.1 degrees of longitude at latitude 30 is about 111.3 km × cos 30° × 0.1 ≈ 9.6
		// km, which prints in km with one decimal.
		LatLng here = new LatLng(30.0, 120.0);
		assertEquals("445m", AMapUtil.getDistance(here, new LatLng(30.004, 120.0)));
		assertEquals("9.6km", AMapUtil.getDistance(here, new LatLng(30.0, 120.1)));
	}

	private static Location fix(double lat, double lng) {
		Location l = new Location(LocationManager.NETWORK_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		l.setTime(System.currentTimeMillis());
		return l;
	}

	@Test
	public void locationServiceKeepsCityAndPositionWhileRunning() {
		LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		// The last known fix is set before the service is created, so creating the service is
		// enough to produce the first address.
		shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix(30.27, 120.15));
		// Cleared so the wait below cannot be satisfied by a value left from an earlier test.
		DemoApplication.address = null;
		ServiceController<LocationBLL> service = Robolectric.buildService(LocationBLL.class).create();
		waitFor("the address", () -> "浙江杭州".equals(DemoApplication.address));
		assertEquals("杭州", DemoApplication.city);
		// Coordinates are stored as strings, exactly as given.
		assertEquals("30.27", DemoApplication.geoLat);
		assertEquals("120.15", DemoApplication.geoLng);

		shadowOf(lm).simulateLocation(fix(31.23, 121.47));
		waitFor("the new city", () -> "上海".equals(DemoApplication.city));
		// After destroy, the later fix must no longer reach the shared fields, so geoLat keeps the
		// value 31.23.
		service.destroy();
		shadowOf(lm).simulateLocation(fix(39.9, 116.4));
		settle();
		assertEquals("31.23", DemoApplication.geoLat);
	}
}
