/*
 * Robolectric tests that log in through the real login screen against the backend seeded by
 * ScreenTestBase, then walk the shop side of the app: the home shop screen, member type and card
 * screens, the merchant tab with its city, category and district filters and paging, city choice,
 * search, shop detail and favourites. Helpers build list rows straight from adapters, flatten view
 * trees into text, and feed a device location so the merchant tab can load. Several tests change
 * backend lists before opening a screen, so that screen's first request already sees the changed
 * data.
 */
package com.galtedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

import com.beltevan.DemoApplication;
import com.beltevan.bll.LocationBLL;
import com.beltevan.sortlist.SideBar;
import com.beltevan.sortlist.SortModel;
import com.beltevan.yunhao.activity.Activity_showImages_;
import com.beltevan.yunhao.activity.BindActivity;
import com.beltevan.yunhao.activity.CollectActivity;
import com.beltevan.yunhao.activity.DaoHangFirst;
import com.beltevan.yunhao.activity.HYZHActivity;
import com.beltevan.yunhao.activity.HYZHDetailActivity;
import com.beltevan.yunhao.activity.MainActivity;
import com.beltevan.yunhao.activity.MemberTypeActivity_;
import com.beltevan.yunhao.activity.SearchActivity;
import com.beltevan.yunhao.activity.SearchCityActivity;
import com.beltevan.yunhao.activity.SearchResultActivity;
import com.beltevan.yunhao.activity.SelectShopActivity;
import com.beltevan.yunhao.activity.SendCommentActivity_;
import com.beltevan.yunhao.activity.ShopActivity;
import com.beltevan.yunhao.activity.ShopDetail;
import com.beltevan.yunhao.activity.ShopEmployeeActivity_;
import com.beltevan.yunhao.activity.ShopServiceActivity_;
import com.beltevan.yunhao.fragment.FragmentMerchant;
import com.beltevan.yunhao.social.JPushOpenNotification;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class ShopJobsTest extends ScreenTestBase {
	@Before
	public void noCityYet() {
		DemoApplication.cityData = new JSONObject();
	}

	private static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Unlike the base text(Activity, int), this reads from any view, so it also works on rows
	 * built by row() that belong to no activity.
	 */
	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Every text shown under v, one after another. */
	private static String texts(View v) {
		// A TextView, which includes buttons and edit fields, ends the descent: its text plus a
		// '|' separator, so a layout holding texts "A" then "B" yields "A|B|"; a view that is
		// neither TextView nor ViewGroup adds nothing.
		if (v instanceof TextView) {
			return ((TextView) v).getText() + "|";
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			sb.append(texts(((ViewGroup) v).getChildAt(i)));
		}
		return sb.toString();
	}

	/**
	 * Asks the adapter for a fresh row with no view to recycle, so a row exists even when the
	 * ListView has laid out no children; clicking it runs the row's own listeners, not the list's
	 * item click.
	 */
	private static View row(ListView l, int i) {
		return l.getAdapter().getView(i, null, l);
	}

	/**
	 * Takes the name field of every adapter row in order; the list's toString gives the "[a, b]"
	 * form the assertions compare.
	 */
	private static List<String> shopNames(ListView l) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < l.getAdapter().getCount(); i++) {
			out.add(text(row(l, i), R.id.name));
		}
		return out;
	}

	/**
	 * The popup most recently shown anywhere in the app, as Robolectric records it; callers must
	 * open their popup first or they read an older one.
	 */
	private static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/**
	 * Reads the backend's account record instead of the app's state, so tests see what the server
	 * stored; an account with no favorites key counts as an empty list.
	 */
	private JSONArray favorites() throws Exception {
		JSONArray f = backend.find("accounts", "phone", PHONE).optJSONArray("favorites");
		return f == null ? new JSONArray() : f;
	}

	/** Logs in as PHONE (two cards), picks the card in row i and returns the home screen showing that shop. */
	private static ActivityController<MainActivity> home(int i) {
		// login returns the intent for the shop chooser, so the chooser is opened with it;
		// clicking row i fires the row's own click handler, which starts the home screen.
		SelectShopActivity select = open(SelectShopActivity.class, login(PHONE, PASSWORD));
		row((ListView) select.findViewById(R.id.ll_shopList), i).performClick();
		// setup() drives create, start and resume; the controller is returned rather than the
		// activity so a test can later hand the running screen a new intent.
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, nextStarted(select)).setup();
		// The title stays empty until the shop query answers, so a non-empty title marks the home
		// screen as loaded.
		waitFor("the home shop", () -> !text(c.get(), R.id.tv_title).isEmpty());
		return c;
	}

	/** The device is at West Lake; the location service MainActivity starts takes the fix; then the merchant tab. */
	private static ListView merchantTab(MainActivity main, int rows) {
		Location at = new Location(LocationManager.NETWORK_PROVIDER);
		at.setLatitude(30.2741);
		at.setLongitude(120.1551);
		at.setTime(System.currentTimeMillis());
		// MainActivity only asks for LocationBLL to start; Robolectric does not run started
		// services by itself, so the test checks the intent and creates the service by hand before
		// the fix is fed in, or no listener would receive it.
		Intent service = shadowOf(main).getNextStartedService();
		assertStarts(LocationBLL.class, service);
		Robolectric.buildService(LocationBLL.class, service).create();
		shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(at);
		// The tab's shop query depends on the city that the service derives from the fix, so the
		// click waits until DemoApplication.city is set.
		waitFor("the located city", () -> "杭州".equals(DemoApplication.city));
		main.findViewById(R.id.merchane).performClick();
		// The fragment's view appears only after its transaction runs on the main looper, hence
		// the wait before reading the list.
		waitFor("the merchant tab", () -> merchant(main) != null);
		ListView l = (ListView) merchant(main).getView().findViewById(R.id.listView);
		// Waiting for an exact count, not just a non-empty list, keeps a partly filled list from
		// passing as loaded.
		waitFor("the city's shops", () -> l.getAdapter().getCount() == rows);
		return l;
	}

	/**
	 * Returns null until a FragmentMerchant has a view, which lets waitFor poll for it.
	 */
	private static Fragment merchant(MainActivity main) {
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof FragmentMerchant && f.getView() != null) {
				return f;
			}
		}
		return null;
	}

	/**
	 * Starts at row 1 because row 0 holds the current-city header; names are joined with single
	 * spaces, e.g. "北京 杭州 上海".
	 */
	private static String cities(ListView l) {
		StringBuilder sb = new StringBuilder();
		for (int i = 1; i < l.getAdapter().getCount(); i++) {
			sb.append(i > 1 ? " " : "").append(((SortModel) l.getAdapter().getItem(i)).getName());
		}
		return sb.toString();
	}

	/** Picks row i of the filter popup that tapping the given label opens. */
	private static void pick(View label, int i) {
		// performItemClick with a null view and i as both position and id fires the popup list's
		// item listener as a tap would.
		label.performClick();
		ListView l = (ListView) popup().getContentView().findViewById(R.id.listView);
		l.performItemClick(null, i, i);
	}

	/** The list reports that the user scrolled to its last row and stopped. */
	private static void scrollToEnd(AbsListView l) throws Exception {
		// The list keeps the app's scroll listener in AbsListView's private field, read by
		// reflection so the test can call it directly. With n rows it reports rows n-5 to n-1
		// visible: for 10 rows that is first 5, 5 visible, total 10, so the last row is on screen;
		// then it reports that scrolling stopped.
		Field f = AbsListView.class.getDeclaredField("mOnScrollListener");
		f.setAccessible(true);
		AbsListView.OnScrollListener s = (AbsListView.OnScrollListener) f.get(l);
		int n = l.getAdapter().getCount();
		s.onScroll(l, n - 5, 5, n);
		s.onScrollStateChanged(l, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	@Test
	public void job7_homeShowsTheShopGalleryBadgesAndEntries() {
		MainActivity main = home(0).get();
		assertEquals("云发型西湖店", text(main, R.id.tv_title));
		// Badges become visible only after their counts arrive, so the text checks below wait for
		// visibility first.
		waitFor("the badges", () -> main.findViewById(R.id.tv_activity_badge).getVisibility() == View.VISIBLE);
		assertEquals("2", text(main, R.id.tv_activity_badge));
		assertEquals("1", text(main, R.id.tv_ware_badge));
		// viewGroup holds one indicator per gallery image, matching the two images the viewer
		// receives below.
		assertEquals(2, ((ViewGroup) main.findViewById(R.id.viewGroup)).getChildCount());
		ViewGroup pager = (ViewGroup) main.findViewById(R.id.viewpager);
		waitFor("the gallery pages", () -> pager.getChildCount() > 0);
		// Gallery pages exist only once the pager's adapter has laid them out; tapping the first
		// opens the image viewer with every image and its description.
		pager.getChildAt(0).performClick();
		Intent show = shadowOf(main).getNextStartedActivity();
		assertStarts(Activity_showImages_.class, show);
		assertEquals(2, show.getStringArrayExtra("imgs").length);
		assertEquals("剪发区", show.getStringArrayExtra("descriptions")[1]);
		click(main, R.id.home_cargo);
		assertStarts(ShopServiceActivity_.class, shadowOf(main).getNextStartedActivity());
		// Opening the ware entry clears its badge by making it INVISIBLE, not GONE.
		assertEquals(View.INVISIBLE, main.findViewById(R.id.tv_ware_badge).getVisibility());
		click(main, R.id.home_activity);
		assertStarts(ShopActivity.class, shadowOf(main).getNextStartedActivity());
		click(main, R.id.home_employee);
		assertStarts(ShopEmployeeActivity_.class, shadowOf(main).getNextStartedActivity());
		click(main, R.id.iv_shopDetail);
		// The shop detail entry passes the home shop's id, s1, as the id extra.
		assertEquals("s1", shadowOf(main).getNextStartedActivity().getStringExtra("id"));
		click(main, R.id.iv_updateShop);
		assertStarts(SelectShopActivity.class, shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void job8_memberTypeWithConsoleTab() {
		// This account's login leads to the member type chooser instead of the shop chooser, so
		// the next intent is checked before opening it.
		Intent i = login("13900000000", PASSWORD);
		assertStarts(MemberTypeActivity_.class, i);
		MemberTypeActivity_ type = open(MemberTypeActivity_.class, i);
		assertEquals("普通会员", text(type, R.id.tv_ordinaryName));
		assertEquals("商家管理员", text(type, R.id.tv_qhtName));
		assertEquals(View.VISIBLE, type.findViewById(R.id.rl_qht).getVisibility());
		// Choosing the shop-admin role opens a home screen with the sencha console tab visible.
		click(type, R.id.rl_qht);
		MainActivity main = open(MainActivity.class, nextStarted(type));
		assertEquals(View.VISIBLE, main.findViewById(R.id.sencha).getVisibility());
	}

	@Test
	public void job8_chosenShopBecomesHomeShop() {
		// Row 1 is the second card; choosing it makes s3 the logged-in user's shop.
		MainActivity main = home(1).get();
		assertEquals("丽颜美容会所", text(main, R.id.tv_title));
		assertEquals("s3", DemoApplication.loginUser.getShopId());
	}

	@Test
	public void job8_cardsWithBalancesAndDetail() {
		// login is called for the app state it sets, such as the token and user; the intent it
		// returns is not used here.
		login(PHONE, PASSWORD);
		HYZHActivity cards = open(HYZHActivity.class);
		ListView l = (ListView) cards.findViewById(R.id.ll_shopList);
		assertEquals(2, l.getAdapter().getCount());
		View card = row(l, 0);
		assertEquals("YF0001", text(card, R.id.tv_shop_cardNumber));
		// The card row opens the detail screen, whose balances come from a further request, so
		// only the first balance is waited for.
		card.performClick();
		Intent next = shadowOf(cards).getNextStartedActivity();
		assertStarts(HYZHDetailActivity.class, next);
		HYZHDetailActivity detail = open(HYZHDetailActivity.class, next);
		waitFor("the card's balances", () -> text(detail, R.id.kajin).equals("500"));
		assertEquals("50", text(detail, R.id.zengjin));
		assertEquals("12", text(detail, R.id.yuhaobi));
		// The flattened detail shows each section heading, an empty text, then item name and
		// value, e.g. the service-count section with 洗剪吹 and 5.
		String all = texts(detail.findViewById(R.id.root));
		assertTrue(all, all.contains("服务次数||洗剪吹|5|定向金额||烫染|200|"));
	}

	@Test
	public void job8_boundShopsOpenTheirDetail() {
		login(PHONE, PASSWORD);
		BindActivity bind = open(BindActivity.class);
		ListView l = (ListView) bind.findViewById(R.id.listView);
		// The bound shop list fills asynchronously, hence the wait for exactly two rows.
		waitFor("the bound shops", () -> l.getAdapter().getCount() == 2);
		assertEquals("[云发型西湖店, 丽颜美容会所]", shopNames(l).toString());
		l.performItemClick(null, 1, 1);
		Intent next = nextStarted(bind);
		assertStarts(ShopDetail.class, next);
		// The detail screen receives the whole shop as JSON text in the data extra, checked here
		// by its id field.
		assertTrue(next.getStringExtra("data").contains("\"id\":\"s3\""));
	}

	@Test
	public void job9_merchantTabByCityCategoryAndDistrict() {
		MainActivity main = home(0).get();
		ListView l = merchantTab(main, 4);
		assertEquals("[云发型西湖店, 云发型湖滨店, 丽颜美容会所, 悦容美容上城店]", shopNames(l).toString());
		View first = row(l, 0);
		// The type line joins category and district with a run of spaces, so the spacing is part
		// of what is checked.
		assertEquals("2.5km", text(first, R.id.juli));
		assertEquals("美发     西湖区", text(first, R.id.type));
		View tab = merchant(main).getView();
		// Type row 2 narrows the list to the two beauty shops; area row 1 then narrows it to one,
		// showing both filters apply together.
		pick(tab.findViewById(R.id.txtType), 2);
		waitFor("the beauty shops", () -> ((ListView) tab.findViewById(R.id.listView)).getAdapter().getCount() == 2);
		pick(tab.findViewById(R.id.txtArea), 1);
		ListView filtered = (ListView) tab.findViewById(R.id.listView);
		waitFor("one district", () -> filtered.getAdapter().getCount() == 1);
		assertEquals("[丽颜美容会所]", shopNames(filtered).toString());
		// Tapping the single remaining row opens the shop detail for s3.
		filtered.performItemClick(null, 0, 0);
		Intent detail = shadowOf(main).getNextStartedActivity();
		assertStarts(ShopDetail.class, detail);
		assertTrue(detail.getStringExtra("data").contains("\"id\":\"s3\""));
	}

	@Test
	public void merchantNextPageLastPageAndEmptyCategory() throws Exception {
		// Eight copies of the shop at index 1, each with a new id and name, give twelve shops in
		// the located city, more than the first page of ten; the added category c3 has no shops.
		JSONArray shops = backend.list("shops");
		for (int i = 0; i < 8; i++) {
			shops.put(new JSONObject(shops.getJSONObject(1).toString()).put("id", "x" + i).put("name", "新店" + i));
		}
		backend.list("categories").put(new JSONObject().put("id", "c3").put("name", "美甲"));
		MainActivity main = home(0).get();
		ListView list = merchantTab(main, 10);
		View tab = merchant(main).getView();
		// A path listed in backend.down makes the backend fail that request, so the next-page
		// request ends in the network error toast; clearing the list lets the same scroll retry.
		backend.down.add("/cus/shop/searchShop.htm");
		scrollToEnd(list);
		waitForToast("请求失败，请检查网络");
		backend.down.clear();
		scrollToEnd(list);
		// The retried request brings the remaining two shops, 10 + 2 = 12.
		waitFor("the second page", () -> list.getAdapter().getCount() == 12);
		// A scroll past the last page must add nothing; the size and distinct-name checks together
		// show no page was appended twice.
		scrollToEnd(list);
		settle();
		List<String> names = shopNames(list);
		assertEquals(12, names.size());
		assertEquals(12, new java.util.HashSet<String>(names).size());
		// Category row 0 brings back the unfiltered query, starting again at page one with ten
		// rows.
		pick(tab.findViewById(R.id.txtType), 0);
		waitFor("the first page again", () -> list.getAdapter().getCount() == 10);
		// the next page is still on its way when another category is picked
		scrollToEnd(list);
		// Row 3 is the empty category c3; settle gives the earlier page request time to answer,
		// and the list must stay empty afterwards.
		pick(tab.findViewById(R.id.txtType), 3);
		waitFor("the empty prompt", () -> text(tab, R.id.txtPtompt).equals("没有数据"));
		settle();
		assertEquals(0, ((ListView) tab.findViewById(R.id.listView)).getAdapter().getCount());
	}

	@Test
	public void merchantTabOfACityTheServerDoesNotList() throws Exception {
		// With the first city record gone the tab finds no shops for the located city; scrolling
		// the empty list then reports first row -5 of 0, and settle checks that nothing fills it.
		backend.list("cities").remove(0);
		MainActivity main = home(0).get();
		ListView list = merchantTab(main, 0);
		settle();
		scrollToEnd(list);
		settle();
		assertEquals(0, list.getAdapter().getCount());
	}

	@Test
	public void homeOpenedByAPushWithoutTypeSwitchesShop() {
		// home(0) serves only to log in; the screen under test is a second MainActivity built from
		// a push intent made from an empty JSON object, which carries no type.
		home(0);
		MainActivity main = open(MainActivity.class, JPushOpenNotification.getIntent(app(), new JSONObject()));
		waitFor("the home shop", () -> !text(main, R.id.tv_title).isEmpty());
		click(main, R.id.iv_updateShop);
		Intent i = shadowOf(main).getNextStartedActivity();
		assertStarts(SelectShopActivity.class, i);
		SelectShopActivity select = open(SelectShopActivity.class, i);
		// Choosing card row 1 from this screen must still switch the home shop to s3.
		row((ListView) select.findViewById(R.id.ll_shopList), 1).performClick();
		assertStarts(MainActivity.class, nextStarted(select));
		assertEquals("s3", DemoApplication.loginUser.getShopId());
	}

	/** A member without cards gets the newcomer home, whose loading prompt waits for the shop query and the IM side. */
	@Test
	public void newcomerHomePromptClosesWithoutImOrShop() throws Exception {
		// find returns the backend's live record, so removing imUsername here affects the next
		// login's requests; this account has no cards, so login goes straight to the home screen.
		JSONObject a = backend.find("accounts", "phone", "13600000000");
		a.remove("imUsername");
		MainActivity main = open(MainActivity.class, login("13600000000", PASSWORD));
		waitFor("the home shop", () -> !text(main, R.id.tv_title).isEmpty());
		waitFor("the prompt closed", () -> !ShadowDialog.getLatestDialog().isShowing());
		// Second round: with orgId s9 the shop query fails, as the toast shows, and the prompt
		// must still close.
		a.put("orgId", "s9");
		open(MainActivity.class, login("13600000000", PASSWORD));
		waitForToast("获取店铺信息失败，请重新登陆");
		waitFor("the prompt closed", () -> !ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void job10_cityPickReloadsTheMerchantTab() {
		ActivityController<MainActivity> c = home(0);
		MainActivity main = c.get();
		merchantTab(main, 4);
		// The merchant tab's city button opens the city chooser.
		merchant(main).getView().findViewById(R.id.btn_city).performClick();
		Intent i = shadowOf(main).getNextStartedActivity();
		assertStarts(SearchCityActivity.class, i);
		SearchCityActivity city = open(SearchCityActivity.class, i);
		ListView l = (ListView) city.findViewById(R.id.country_lvcountry);
		// The adapter is set only once the cities arrive, hence the null check; four rows are the
		// current-city header plus three cities.
		waitFor("the cities", () -> l.getAdapter() != null && l.getAdapter().getCount() == 4);
		assertEquals("|杭州|", texts(row(l, 0)));
		assertEquals("北京 杭州 上海", cities(l));
		// Filtering with sh leaves only 上海, so row 1, the first after the header, is the one
		// clicked below.
		type(city, R.id.edit, "sh");
		assertEquals("上海", cities(l));
		l.performItemClick(null, 1, 1);
		waitForToast("切换成功");
		Intent back = nextStarted(city);
		// The chooser returns with action changeCity; handing that intent to the running home
		// screen through newIntent makes the merchant tab reload for the new city.
		assertEquals("changeCity", back.getAction());
		assertEquals("上海", DemoApplication.changeCity);
		c.newIntent(back);
		ListView shops = (ListView) merchant(main).getView().findViewById(R.id.listView);
		waitFor("Shanghai's shops", () -> shops.getAdapter().getCount() == 1);
		assertEquals("[云发型黄浦店]", shopNames(shops).toString());
	}

	@Test
	public void job10_cityScreenWithoutCitiesKeepsTheCity() throws Exception {
		login(PHONE, PASSWORD);
		// Appending a plain string where a city object is expected leaves no readable cities and
		// brings the not-found toast; typing and a sidebar touch must then run on the empty data
		// without failing.
		backend.list("cities").put("unreadable");
		SearchCityActivity city = open(SearchCityActivity.class);
		waitForToast("没有找到该城市");
		type(city, R.id.edit, "sh");
		SideBar bar = (SideBar) city.findViewById(R.id.sidrbar);
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		// Index 3 is the appended string, since the list held three cities, so the later search
		// runs on valid data.
		backend.list("cities").remove(3);
		type(city, R.id.edit, "纽约");
		click(city, R.id.btnSearch);
		ListView l = (ListView) city.findViewById(R.id.country_lvcountry);
		waitFor("the empty list", () -> l.getAdapter() != null);
		JSONObject before = DemoApplication.cityData;
		// Tapping row 0 of the empty result starts nothing, and assertSame shows cityData is still
		// the same object, not a replacement.
		l.performItemClick(null, 0, 0);
		settle();
		assertNull(shadowOf(city).getNextStartedActivity());
		assertSame(before, DemoApplication.cityData);
	}

	@Test
	public void job11_searchKeepsHistoryAndEnterSearchesOnce() {
		login(PHONE, PASSWORD);
		// A controller is kept so the screen can be destroyed, showing the search history outlives
		// the activity.
		ActivityController<SearchActivity> c = Robolectric.buildActivity(SearchActivity.class).setup();
		type(c.get(), R.id.edit, "云发型");
		click(c.get(), R.id.search);
		Intent result = shadowOf(c.get()).getNextStartedActivity();
		assertStarts(SearchResultActivity.class, result);
		assertEquals("云发型", result.getStringExtra("key"));
		c.pause().stop().destroy();
		SearchActivity again = open(SearchActivity.class);
		ListView history = (ListView) again.findViewById(R.id.listView);
		assertEquals("云发型|", texts(row(history, 0)));
		history.performItemClick(null, 0, 0);
		assertEquals("云发型", shadowOf(again).getNextStartedActivity().getStringExtra("key"));
		SearchResultActivity found = open(SearchResultActivity.class, result);
		ListView l = (ListView) found.findViewById(R.id.listView);
		waitFor("the matching shops", () -> l.getAdapter().getCount() == 3);
		assertEquals("[云发型西湖店, 云发型湖滨店, 云发型黄浦店]", shopNames(l).toString());
		TextView edit = (TextView) found.findViewById(R.id.edit);
		edit.setText("美容");
		// Enter is sent as a down and an up event; settle lets any second search answer before the
		// list is compared, so the exact two names show the search ran once.
		edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		ListView now = (ListView) found.findViewById(R.id.listView);
		waitFor("the new results", () -> now.getAdapter().getCount() >= 2);
		settle();
		assertEquals("[丽颜美容会所, 悦容美容上城店]", shopNames(now).toString());
		assertEquals("当前搜索：美容", text(found, R.id.txtCurrent));
	}

	@Test
	public void job12_shopDetailFavouriteCallNavigateAndComments() throws Exception {
		login(PHONE, PASSWORD);
		ShopDetail d = open(ShopDetail.class, new Intent(app(), ShopDetail.class).putExtra("id", "s1"));
		ImageView heart = (ImageView) d.findViewById(R.id.iv_favorited);
		// The heart becomes visible only after the shop loads, which marks the screen as ready.
		waitFor("the shop", () -> heart.getVisibility() == View.VISIBLE);
		ListView l = (ListView) d.findViewById(R.id.lv_list);
		// Row 0 of lv_list is the shop header with address and counts; comments follow from row 1.
		View head = row(l, 0);
		assertEquals("云发型西湖店", text(d, R.id.tv_title));
		assertEquals("杭州市西湖区文三路100号", text(head, R.id.tv_address));
		assertEquals("2人评论>", text(head, R.id.tv_shopCommentCount));
		assertEquals("3人评论", text(head, R.id.tv_commentCount));
		// Robolectric records the resource a drawable was made from, which tells the filled heart
		// from the empty one.
		assertEquals(R.drawable.notfavorited, shadowOf(heart.getDrawable()).getCreatedFromResId());
		click(d, R.id.iv_favorited);
		waitForToast("关注成功");
		assertEquals(R.drawable.favorited, shadowOf(heart.getDrawable()).getCreatedFromResId());
		assertEquals("[\"s1\"]", favorites().toString());
		click(d, R.id.iv_favorited);
		waitForToast("取消成功");
		assertEquals(0, favorites().length());
		assertEquals(R.drawable.notfavorited, shadowOf(heart.getDrawable()).getCreatedFromResId());

		// The phone entry opens a popup listing both numbers; the address entry opens navigation
		// with the shop as JSON.
		head.findViewById(R.id.ll_phone).performClick();
		assertTrue(popup().isShowing());
		assertEquals("0571-88880001|13811110001|", texts(popup().getContentView().findViewById(R.id.ll_phones)));
		head.findViewById(R.id.ll_address).performClick();
		Intent nav = shadowOf(d).getNextStartedActivity();
		assertStarts(DaoHangFirst.class, nav);
		assertEquals("云发型西湖店", new JSONObject(nav.getStringExtra("data")).optString("name"));

		// Row 3 holds a comment with one reply; replying through its popup adds a second reply
		// referring to cm1, counted in the backend.
		assertEquals("托尼老师剪得很用心，环境也好。", text(row(l, 3), R.id.tv_content));
		assertEquals("王大力:同感，下次还来。|", texts(row(l, 3).findViewById(R.id.ll_comment)));
		row(l, 3).findViewById(R.id.iv_createComment).performClick();
		View pop = popup().getContentView();
		((TextView) pop.findViewById(R.id.circle_pop_comment_et)).setText("谢谢推荐");
		pop.findViewById(R.id.circle_pop_comment_send).performClick();
		waitFor("the reply", () -> texts(row(l, 3).findViewById(R.id.ll_comment)).contains("小云:谢谢推荐|"));
		assertEquals(2, backend.where("shopComments", "referId", "cm1").length());

		click(d, R.id.tv_commentShop);
		Intent send = shadowOf(d).getNextStartedActivity();
		assertStarts(SendCommentActivity_.class, send);
		assertEquals("SHOP", send.getStringExtra("targetType"));
		SendCommentActivity_ s = open(SendCommentActivity_.class, send);
		type(s, R.id.et_msg, "服务周到");
		((RatingBar) s.findViewById(R.id.rb_start)).setRating(3);
		click(s, R.id.tv_right);
		waitFor("the comment sent", s::isFinishing);
		// Robolectric does not route the finished screen's result back by itself, so its result
		// code is handed to the detail screen, which reloads: the count goes from 3 to 4 and the
		// new comment shows at row 1.
		shadowOf(d).receiveResult(send, shadowOf(s).getResultCode(), null);
		waitFor("the comments reloaded", () -> text(head, R.id.tv_commentCount).equals("4人评论"));
		assertEquals("服务周到", text(row(l, 1), R.id.tv_content));
	}

	@Test
	public void job12_commentOnATargetWithoutAScreenOpensNothing() throws Exception {
		login(PHONE, PASSWORD);
		// A comment whose target type is PROMOTION, a kind the detail screen has no screen to open
		// for.
		backend.list("shopComments").put(new JSONObject().put("id", "cm9").put("targetType", "PROMOTION").put("targetId", "p1")
				.put("targetName", "会员日全场八折").put("shopId", "s1").put("creatorPhone", "13900000000").put("content", "很划算")
				.put("createTime", 1717700000000L));
		ShopDetail d = open(ShopDetail.class, new Intent(app(), ShopDetail.class).putExtra("id", "s1"));
		ListView l = (ListView) d.findViewById(R.id.lv_list);
		// Five rows: the header plus four comments, with the added one in row 1.
		waitFor("the comments", () -> l.getAdapter() != null && l.getAdapter().getCount() == 5);
		View r = row(l, 1);
		assertEquals("会员日全场八折", text(r, R.id.tv_targetName));
		r.findViewById(R.id.tv_targetName).performClick();
		assertEquals(null, shadowOf(d).getNextStartedActivity());
	}

	@Test
	public void job13_favouritesListAndUnfavourite() throws Exception {
		login(PHONE, PASSWORD);
		ShopDetail d = open(ShopDetail.class, new Intent(app(), ShopDetail.class).putExtra("id", "s3"));
		ImageView heart = (ImageView) d.findViewById(R.id.iv_favorited);
		waitFor("the shop", () -> heart.getVisibility() == View.VISIBLE);
		click(d, R.id.iv_favorited);
		waitForToast("关注成功");
		CollectActivity collect = open(CollectActivity.class);
		ListView l = (ListView) collect.findViewById(R.id.lv_list);
		waitFor("the favourites", () -> l.getAdapter() != null && l.getAdapter().getCount() == 1);
		assertEquals("[丽颜美容会所]", shopNames(l).toString());
		l.performItemClick(null, 0, 0);
		assertStarts(ShopDetail.class, shadowOf(collect).getNextStartedActivity());
		// The long-click listener is called directly for position 0, and the dialog's positive
		// button confirms the removal.
		l.getOnItemLongClickListener().onItemLongClick(l, null, 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitForToast("已取消收藏");
		waitFor("the emptied list", () -> l.getAdapter().getCount() == 0);
		assertEquals(0, favorites().length());
		// The shop page still shows the heart filled: its unfavourite is refused and the heart stays.
		click(d, R.id.iv_favorited);
		waitForToast("请求失败，尚未关注该店铺");
		assertEquals(R.drawable.favorited, shadowOf(heart.getDrawable()).getCreatedFromResId());
	}
}
