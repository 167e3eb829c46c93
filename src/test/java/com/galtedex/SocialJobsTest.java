/*
 * Robolectric tests for the social side: the friend circle with paging, comments, replies and a
 * new post with a photo; the contact list with its letter sidebar, filter, add and delete; tab
 * fragments across recreation; the add-post screen across recreation with a camera photo; the
 * member page; and the chat login that caches contacts. Helpers read popup views and list rows,
 * and friends() reads an account's friend list from the backend data, so assertions check what the
 * server stored rather than what a screen shows.
 */
package com.galtedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.beltevan.DemoApplication;
import com.beltevan.bll.DBHelper;
import com.beltevan.sortlist.SideBar;
import com.beltevan.yunhao.activity.AddContactsActivity;
import com.beltevan.yunhao.activity.ContactInfoActivity;
import com.beltevan.yunhao.activity.MainActivity;
import com.beltevan.yunhao.activity.MemberInfoActivity_;
import com.beltevan.yunhao.activity.SocialActivity;
import com.beltevan.yunhao.social.AddBlogActivity;
import com.beltevan.yunhao.social.FragmentContacts;
import com.easemob.chat.EMChatManager;
import com.zalmevik.activity.ChatActivity;
import com.zalmevik.activity.LoginActivity2;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

public class SocialJobsTest extends ScreenTestBase {
	/**
	 * The IM user id passed as userId to the member and chat screens and added as a chat contact;
	 * the tests expect it to resolve to 李小花 with phone 13900000000.
	 */
	private static final String LI_IM = "46eec3f33e3d86a40c914a591922f420";

	private JSONArray friends(String phone) throws Exception {
		// getJSONArray throws JSONException when the account has no friends key, which fails the
		// test.
		return backend.find("accounts", "phone", phone).getJSONArray("friends");
	}

	private static View popup(int id) {
		PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// Asserting the popup is showing keeps a test from reading an older, closed popup.
		assertTrue(p.isShowing());
		return p.getContentView().findViewById(id);
	}

	private static String[] texts(ListView l, int id) {
		String[] out = new String[l.getAdapter().getCount()];
		for (int i = 0; i < out.length; i++) {
			TextView t = l.getAdapter().getView(i, null, l).findViewById(id);
			// A hidden view counts as an empty string, so the array keeps one entry per row and
			// positions line up with the list.
			out[i] = t.getVisibility() == View.VISIBLE ? t.getText().toString() : "";
		}
		return out;
	}

	private static String[] comments(View row) {
		LinearLayout l = row.findViewById(R.id.circle_item_layout);
		String[] out = new String[l.getChildCount()];
		for (int i = 0; i < out.length; i++) {
			// Each child of the comment layout is cast to TextView, so any other child type fails
			// the test.
			out[i] = ((TextView) l.getChildAt(i)).getText().toString();
		}
		return out;
	}

	private static void send(String text) {
		EditText et = (EditText) popup(R.id.circle_pop_comment_et);
		et.setText(text);
		// The send key action on the comment field submits, as the keyboard's send button would.
		et.onEditorAction(EditorInfo.IME_ACTION_SEND);
		waitForToast("评论提交成功");
	}

	private static ListView contacts(SocialActivity s, int count) {
		ListView l = (ListView) s.findViewById(R.id.contacts_listview);
		waitFor(count + " contacts", () -> l.getAdapter().getCount() == count);
		return l;
	}

	@Test
	public void circleShowsPostsPagesCommentsRepliesAndNewPosts() throws Exception {
		MainActivity main = MessageJobsTest.home(login(PHONE, PASSWORD));
		// The entry button is clicked again on each poll until a screen start is recorded;
		// peekNextStartedActivity leaves that intent in place for nextStarted to take.
		waitFor("the chat login", () -> {
			click(main, R.id.home_galtedex);
			return shadowOf(main).peekNextStartedActivity() != null;
		});
		Intent im = nextStarted(main);
		assertStarts(LoginActivity2.class, im);
		SocialActivity s = open(SocialActivity.class, nextStarted(open(LoginActivity2.class, im)));
		click(s, R.id.friendcircle);
		// circle_listview exists only once the circle fragment's view is made, hence the null
		// check before counting rows.
		waitFor("the posts", () -> s.findViewById(R.id.circle_listview) != null
				&& ((ListView) s.findViewById(R.id.circle_listview)).getChildCount() > 0);
		ListView lv = (ListView) s.findViewById(R.id.circle_listview);
		assertEquals(5, lv.getAdapter().getCount());
		View first = lv.getChildAt(0);
		assertEquals("李小花", ((TextView) first.findViewById(R.id.circle_name)).getText().toString());
		assertEquals(2, ((GridView) first.findViewById(R.id.circle_gridView)).getAdapter().getCount());
		assertEquals("[小云:很好看呀！, 李小花回复小云:谢谢夸奖～]", Arrays.toString(comments(first)));
		JSONObject b1 = backend.find("blogs", "id", "b1");
		Object kept = b1.remove("comments"); // the stand-in answers 500 while a blog lacks its comments
		// With b1's comments removed the next-page request fails and shows the error toast; after
		// restoring them the same scroll loads page 2, taking five posts to six.
		MessageJobsTest.scrollToEnd(lv);
		waitForToast(s.getString(R.string.promptNetError));
		b1.put("comments", kept);
		MessageJobsTest.scrollToEnd(lv);
		waitFor("page 2", () -> lv.getAdapter().getCount() == 6);

		// The comment icon opens a popup whose comment option opens the comment entry.
		lv.getChildAt(0).findViewById(R.id.circle_item_icon).performClick();
		popup(R.id.circle_pop_comment).performClick();
		send("真是漂亮的发型");
		((LinearLayout) lv.getChildAt(0).findViewById(R.id.circle_item_layout)).getChildAt(1).performClick();
		assertEquals("回复李小花", ((EditText) popup(R.id.circle_pop_comment_et)).getHint().toString());
		send("下次一起去做");
		waitFor("the new comments", () -> comments(lv.getChildAt(0)).length == 4);
		assertEquals("[小云:很好看呀！, 李小花回复小云:谢谢夸奖～, 小云回复李小花:下次一起去做, 小云:真是漂亮的发型]",
				Arrays.toString(comments(lv.getChildAt(0))));
		assertEquals(4, backend.find("blogs", "id", "b1").getJSONArray("comments").length());

		click(s, R.id.circle_addBlog);
		Intent toAdd = nextStarted(s);
		assertStarts(AddBlogActivity.class, toAdd);
		AddBlogActivity add = open(AddBlogActivity.class, toAdd);
		GridView grid = add.findViewById(R.id.addBlog_gridView);
		// Before any photo, item 0 of the grid is the slot that opens the photo source popup.
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.image).performClick();
		popup(R.id.bt_gallery).performClick();
		Intent gallery = nextStarted(add);
		// The picked image is a media store row; its DATA path is read back and an 8 by 8 JPEG
		// written there so a real file lies behind the uri.
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DISPLAY_NAME, "photo.jpg");
		Uri picked = add.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		try (Cursor c = add.getContentResolver().query(picked, new String[] {MediaStore.Images.Media.DATA}, null, null, null)) {
			c.moveToFirst();
			File photo = new File(c.getString(0));
			photo.getParentFile().mkdirs();
			ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", photo);
		}
		shadowOf(add).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
		assertEquals(2, grid.getAdapter().getCount());
		// Surrounding spaces are typed on purpose; the post later shows the text trimmed.
		type(add, R.id.addBlog_msg, "  新开的店不错  ");
		click(add, R.id.addBlog_send);
		waitFor("the post", add::isFinishing);
		// Robolectric does not deliver results itself, so the post screen's result intent goes
		// back to the social screen with result code 1, which puts the new post first.
		shadowOf(s).receiveResult(toAdd, 1, shadowOf(add).getResultIntent());
		waitFor("the new post first", () -> ((TextView) lv.getChildAt(0).findViewById(R.id.circle_message)).getText().toString()
				.equals("新开的店不错"));
		JSONObject blog = new JSONObject(shadowOf(add).getResultIntent().getStringExtra("blog"));
		assertTrue(blog.getJSONArray("imgs").getString(0).startsWith("http://api.shop.example/img/"));
		assertEquals(blog.getString("id"), backend.find("blogs", "content", "新开的店不错").getString("id"));
	}

	@Test
	public void contactsSortJumpFilterAddAndDelete() throws Exception {
		login(PHONE, PASSWORD);
		// FragmentContacts.refresh is a static flag set before the screen opens; the list is
		// checked on the first screen and again after recreate.
		FragmentContacts.refresh = true;
		ActivityController<SocialActivity> c = Robolectric.buildActivity(SocialActivity.class).setup();
		contacts(c.get(), 3);
		SocialActivity s = c.recreate().get();
		ListView l = contacts(s, 3);
		assertEquals("[阿杰, 李小花, 123木头人]", Arrays.toString(texts(l, R.id.title)));
		assertEquals("[A, L, #]", Arrays.toString(texts(l, R.id.catalog)));
		SideBar bar = (SideBar) s.findViewById(R.id.contacts_sidrbar);
		// The sidebar is split into 27 equal bands; 11.5/27 of its height lands in the twelfth
		// band, which the test shows is L, selecting row 1. The MOVE below at 26.5/27 lands in the
		// last band, #, selecting row 2.
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, bar.getHeight() * 11.5f / 27, 0));
		assertEquals("L", text(s, R.id.contacts_dialog));
		assertEquals(1, l.getSelectedItemPosition());
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 1, bar.getHeight() * 26.5f / 27, 0));
		assertEquals(2, l.getSelectedItemPosition());

		// Filtering with li leaves one row, the contact 李小花.
		type(s, R.id.contacts_edit, "li");
		assertEquals(1, l.getAdapter().getCount());
		shadowOf(l).performItemClick(0);
		Intent info = nextStarted(s);
		assertEquals("李小花", info.getStringExtra("name"));
		ContactInfoActivity li = open(ContactInfoActivity.class, info);
		assertEquals(View.VISIBLE, li.findViewById(R.id.deleteContact).getVisibility());
		click(li, R.id.deleteContact);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitForToast("删除成功");
		// After the delete only the two other phones remain in the backend's friend list.
		assertEquals("[\"13600000000\",\"13300000000\"]", friends(PHONE).toString());
		assertStarts(SocialActivity.class, nextStarted(li));

		click(s, R.id.contacts_addContacts);
		AddContactsActivity add = open(AddContactsActivity.class, nextStarted(s));
		type(add, R.id.phoneNo, "13100000000");
		// A phone with no account gives the not-found toast; 13700000000 opens that member's
		// contact page.
		click(add, R.id.searchContacts);
		waitForToast("没有找到对应的联系人");
		type(add, R.id.phoneNo, "13700000000");
		click(add, R.id.searchContacts);
		ContactInfoActivity wang = open(ContactInfoActivity.class, nextStarted(add));
		assertEquals("王大力", text(wang, R.id.name));
		click(wang, R.id.addContact);
		waitForToast("添加成功");
		assertTrue(friends(PHONE).toString().contains("13700000000"));
		SocialActivity again = open(SocialActivity.class, nextStarted(wang));
		assertEquals("[阿杰, 王大力, 123木头人]", Arrays.toString(texts(contacts(again, 3), R.id.title)));
	}

	/** The screen's tab fragments in the order added, the shown one marked with *. */
	private static String tabs(SocialActivity s) {
		// Idling the looper first commits pending fragment transactions, so the list reflects the
		// last click.
		shadowOf(Looper.getMainLooper()).idle();
		StringBuilder sb = new StringBuilder();
		for (Fragment f : s.getSupportFragmentManager().getFragments()) {
			// The shown fragment gets "*" right after its name, e.g. "FragmentContacts
			// FragmentCircle*" once the trailing space is trimmed.
			sb.append(f.getClass().getSimpleName()).append(f.isHidden() ? " " : "* ");
		}
		return sb.toString().trim();
	}

	@Test
	public void turnedScreenKeepsOneFragmentPerTab() {
		login(PHONE, PASSWORD);
		ActivityController<SocialActivity> c = Robolectric.buildActivity(SocialActivity.class).setup();
		click(c.get(), R.id.friendcircle);
		// After recreate the screen must still hold exactly one fragment per tab, with the circle
		// tab still shown.
		c.recreate();
		assertEquals("FragmentContacts FragmentCircle*", tabs(c.get()));
		click(c.get(), R.id.contacts);
		assertEquals("FragmentContacts* FragmentCircle", tabs(c.get()));
	}

	@Test
	@Config(shadows = ShadowScan.class)
	public void addBlogTakesTheCameraPhotoAfterRecreationAndPostsPastAnUnreadablePick() throws Exception {
		login(PHONE, PASSWORD);
		ActivityController<AddBlogActivity> c = Robolectric.buildActivity(AddBlogActivity.class).setup();
		GridView grid = c.get().findViewById(R.id.addBlog_gridView);
		// a picked photo that the media store no longer holds
		Uri gone = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "999");
		// Request code 1 carries both results here: one with the gone uri as data, and after the
		// camera one with an empty intent.
		shadowOf(c.get()).callOnActivityResult(1, Activity.RESULT_OK, new Intent().setData(gone));
		grid.getAdapter().getView(1, null, grid).findViewById(R.id.image).performClick();
		popup(R.id.bt_camera).performClick();
		// The camera intent names the output uri in EXTRA_OUTPUT; an 8 by 8 JPEG is written at its
		// path as the taken photo.
		Uri photo = nextStarted(c.get()).getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", new File(photo.getPath()));
		// The second result's intent carries no data, so the recreated screen must still know the
		// camera's output uri.
		AddBlogActivity add = c.recreate().get();
		shadowOf(add).callOnActivityResult(1, Activity.RESULT_OK, new Intent());
		GridView again = add.findViewById(R.id.addBlog_gridView);
		assertEquals(photo.toString(), again.getAdapter().getItem(0));
		assertEquals(gone.toString(), again.getAdapter().getItem(1));
		type(add, R.id.addBlog_msg, "刚拍的");
		click(add, R.id.addBlog_send);
		waitFor("the post", add::isFinishing);
		// Only one image is stored with the post: the photo, not the gone pick.
		assertEquals(1, backend.find("blogs", "content", "刚拍的").getJSONArray("imgs").length());
	}

	@Test
	public void memberPageShowsProfileAndPostsAddsFriendAndOpensChat() throws Exception {
		// xhdpi fixes the density so pixel sizes below are the same on every run.
		RuntimeEnvironment.setQualifiers("+xhdpi");
		login(PHONE, PASSWORD);
		MemberInfoActivity_ m = open(MemberInfoActivity_.class, new Intent().putExtra("phone", "13700000000").putExtra("type", "add"));
		// the header image takes two fifths of the screen below the navigation bar
		int below = m.getResources().getDisplayMetrics().heightPixels - m.getResources().getDimensionPixelSize(R.dimen.navgation_height);
		// Integer division runs first: a height of 1004 below the bar gives 200 * 2 = 400, where
		// 1004 * 2 / 5 would give 401.
		assertEquals(below / 5 * 2, m.findViewById(R.id.iv_img).getLayoutParams().height);
		waitFor("the profile", () -> text(m, R.id.tv_nickName).equals("王大力"));
		assertEquals("男", text(m, R.id.tv_info));
		// With type add the button offers to add a friend, and adding updates both accounts'
		// friend lists.
		assertEquals("添加好友", text(m, R.id.tv_addFriend));
		ListView lv = m.findViewById(R.id.lv_list);
		waitFor("the posts", () -> lv.getAdapter().getCount() == 2);
		assertEquals("健身第一天", ((TextView) lv.getAdapter().getView(1, null, lv).findViewById(R.id.circle_message)).getText().toString());
		click(m, R.id.ll_addFriend);
		waitForToast("添加成功");
		assertTrue(friends(PHONE).toString().contains("13700000000"));
		assertTrue(friends("13700000000").toString().contains(PHONE));

		// With type chat and a userId the same button offers to send a message and opens the chat
		// screen.
		MemberInfoActivity_ chat = open(MemberInfoActivity_.class, new Intent().putExtra("phone", "13900000000").putExtra("type", "chat")
				.putExtra("userId", LI_IM).putExtra("nickname", "李小花"));
		assertEquals("发送信息", text(chat, R.id.tv_addFriend));
		click(chat, R.id.ll_addFriend);
		Intent toChat = nextStarted(chat);
		assertStarts(ChatActivity.class, toChat);
		assertEquals(LI_IM, toChat.getStringExtra("userId"));
		// The member page finishes itself after starting the chat.
		assertTrue(chat.isFinishing());
	}

	@Test
	public void homeLogsInToChatSavesContactsAndChatSends() {
		// The contact is added to the chat manager before login, and userList is cleared so the
		// wait below sees it filled anew.
		EMChatManager.getInstance().addContact(LI_IM);
		DemoApplication.userList = null;
		MessageJobsTest.home(login(PHONE, PASSWORD));
		waitFor("the chat contacts", () -> DemoApplication.userList != null);
		assertEquals("李小花", DemoApplication.userList.get(LI_IM).getNick());
		assertEquals("13900000000", DemoApplication.userList.get(LI_IM).getPhoneNo());
		// The contact's nick is also saved to the users table of the app's database.
		try (Cursor c = new DBHelper(RuntimeEnvironment.getApplication()).getReadableDatabase()
				.rawQuery("select nick from users where username = ?", new String[] {LI_IM})) {
			assertTrue(c.moveToFirst());
			assertEquals("李小花", c.getString(0));
		}

		ChatActivity chat = open(ChatActivity.class, new Intent().putExtra("userId", LI_IM).putExtra("nickname", "李小花"));
		type(chat, R.id.et_msg, "明天见");
		click(chat, R.id.bt_send);
		ListView l = chat.findViewById(R.id.lv_list);
		// The sent message is the last adapter item right after the click, without waiting on the
		// looper.
		assertEquals("我：明天见", l.getAdapter().getItem(l.getAdapter().getCount() - 1));
	}
}
