/*
 * Robolectric screen tests that drive account flows against a fake backend: the start-up version
 * check, login routing, registration, SMS password reset, password and profile changes, first
 * profile setup with avatars from gallery, camera and cloud pickers, and refused requests. Each
 * test drives screens by typing and clicking, then reads the backend's records to check what was
 * stored.
 */
package com.galtedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.beltevan.DemoApplication;
import com.beltevan.yunhao.activity.ForgetPasswordActivity;
import com.beltevan.yunhao.activity.LoginActivity;
import com.beltevan.yunhao.activity.MainActivity;
import com.beltevan.yunhao.activity.MemberTypeActivity_;
import com.beltevan.yunhao.activity.PersonInfoActivity_;
import com.beltevan.yunhao.activity.PersonalDealActivity;
import com.beltevan.yunhao.activity.ProtocolActivity;
import com.beltevan.yunhao.activity.RegisterActivity;
import com.beltevan.yunhao.activity.ResetPasswordActivity;
import com.beltevan.yunhao.activity.SelectShopActivity;
import com.beltevan.yunhao.activity.SetNewPasswordActivity;
import com.beltevan.yunhao.activity.StartActivity_;
import com.beltevan.yunhao.activity.UpdatePasswordActivity_;
import com.beltevan.yunhao.activity.UpdateSignActivity_;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;

public class AccountJobsTest extends ScreenTestBase {
	/**
	 * An unregistered number used for new accounts; registration creates its row.
	 */
	private static final String NEW_PHONE = "13500000000";

	private JSONObject account(String phone) {
		try {
			// Returns null for an unknown phone, which the refusal test relies on; JSONException
			// becomes an AssertionError, so callers need not declare it.
			return backend.find("accounts", "phone", phone);
		} catch (JSONException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Submits the login form without waiting, for tests that expect a refusal.
	 */
	private static LoginActivity tryLogin(String phone, String password) {
		LoginActivity login = open(LoginActivity.class);
		type(login, R.id.eAccount, phone);
		type(login, R.id.ePass, password);
		click(login, R.id.login);
		return login;
	}

	private static AlertDialog versionDialog() {
		// Waits for a dialog, then checks that it is the version offer with a 下载 button.
		waitFor("the version dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("检测到新版本，是否下载？", shadowOf(d).getMessage().toString());
		assertEquals("下载", d.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		return d;
	}

	/** The SMS gateway's message reaching the phone: a GSM deliver PDU from 10086 whose UCS2 body is the text. */
	private static void receiveSms(String body) {
		// The body goes as UTF-16BE bytes, and the header's last byte holds that byte count.
		byte[] text = body.getBytes(StandardCharsets.UTF_16BE);
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		pdu.write(new byte[] {0, 4, 5, (byte) 0x81, 0x01, (byte) 0x80, (byte) 0xf6, 0, 8, 0x42, 0x10, 0x10, 0x21, 0x43, 0x65, 0,
				(byte) text.length}, 0, 17);
		pdu.write(text, 0, text.length);
		RuntimeEnvironment.getApplication().sendBroadcast(
				new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", new Object[] {pdu.toByteArray()}));
	}

	private static File png(File f) throws Exception {
		// Writes a black 8 by 8 PNG so that image decoding succeeds.
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", f);
		return f;
	}

	private static View popup(int id) {
		// Fails unless the latest popup is showing, then finds the view inside it.
		PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(p.isShowing());
		return p.getContentView().findViewById(id);
	}

	@Test
	public void startGoesToLoginOrOffersTheNewVersion() throws Exception {
		// With the backend's current version, the start screen goes straight to login.
		assertStarts(LoginActivity.class, nextStarted(open(StartActivity_.class)));

		// A version value of 2 makes the start screen offer the download.
		backend.data().getJSONObject("version").put("value", 2);
		StartActivity_ start = open(StartActivity_.class);
		AlertDialog offer = versionDialog();
		// The optional offer's decline button reads 不用，谢谢 and leads on to login.
		assertEquals("不用，谢谢", offer.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		offer.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertStarts(LoginActivity.class, nextStarted(start));

		backend.data().getJSONObject("version").put("forceUpdate", true);
		// Reset so that versionDialog waits for the new dialog, not the earlier one.
		ShadowAlertDialog.reset();
		start = open(StartActivity_.class);
		AlertDialog forced = versionDialog();
		assertEquals(View.GONE, forced.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
		// The forced offer has no decline button, and nothing starts while it waits.
		settle();
		assertNull(shadowOf(start).getNextStartedActivity());

		// the package is not to be had: the loading goes, the user is told and offered the download again
		forced.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitForToast("下载失败");
		assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
		// After the failure a new dialog, not the forced one, is shown again.
		assertTrue(versionDialog() != forced && versionDialog().isShowing());
	}

	@Test
	public void loginGoesByCertificationsAndCards() throws Exception {
		// Two shops lead to shop selection with moreMember set.
		Intent pick = login(PHONE, PASSWORD);
		assertStarts(SelectShopActivity.class, pick);
		assertTrue(pick.getBooleanExtra("moreMember", false));
		assertEquals(2, DemoApplication.loginUser.getShops().length());
		// The push token reaches the server after login, so the test waits for it.
		waitFor("the push token", () -> !account(PHONE).optString("pushToken").isEmpty());

		Intent types = login("13900000000", PASSWORD);
		// This account goes to the member-type choice, whose qht row reads 商家管理员; picking it opens
		// the main screen with sencha set and shop s1 in use.
		assertStarts(MemberTypeActivity_.class, types);
		MemberTypeActivity_ type = open(MemberTypeActivity_.class, types);
		assertEquals("商家管理员", text(type, R.id.tv_qhtName));
		click(type, R.id.rl_qht);
		Intent main = nextStarted(type);
		assertStarts(MainActivity.class, main);
		assertTrue(main.getBooleanExtra("sencha", false));
		assertEquals("s1", DemoApplication.loginUser.getShopId());

		LoginActivity login = tryLogin(PHONE, "654321");
		waitForToast("手机号或密码错误");
		// An empty password is refused with a toast, and nothing starts.
		login = tryLogin(PHONE, "");
		// Checked at once: this refusal toast needs no wait.
		assertEquals("请输入完整的登陆信息", lastToast());
		settle();
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void registerWithTheSentCodeReadsTheTermsAndEntersTheReferrersShop() throws Exception {
		RegisterActivity reg = open(RegisterActivity.class);
		type(reg, R.id.et_phoneNo, NEW_PHONE);
		click(reg, R.id.bt_getCode);
		waitForToast("验证码已发送");
		// The code is read from the backend's record of the sent code.
		type(reg, R.id.et_code, backend.lastCode(NEW_PHONE));
		type(reg, R.id.et_password, "abc123");
		// The referrer decides the shop: the new user ends with shop s1 and a single shop.
		type(reg, R.id.et_reference, "13900000000");
		// The first clickable span in the tv_tip text opens the protocol screen.
		TextView terms = reg.findViewById(R.id.tv_tip);
		((Spanned) terms.getText()).getSpans(0, terms.length(), ClickableSpan.class)[0].onClick(terms);
		Intent protocol = nextStarted(reg);
		assertStarts(ProtocolActivity.class, protocol);
		assertEquals("用户注册协议", text(open(ProtocolActivity.class, protocol), R.id.tv_title));
		((CheckBox) reg.findViewById(R.id.cb_tip)).setChecked(true);
		click(reg, R.id.bt_next);
		assertStarts(MainActivity.class, nextStarted(reg));
		assertEquals("注册成功", lastToast());
		assertEquals("abc123", account(NEW_PHONE).getString("password"));
		assertEquals("s1", DemoApplication.loginUser.getShopId());
		assertEquals(1, DemoApplication.loginUser.getShops().length());
	}

	@Test
	public void forgottenPasswordIsResetWithTheSmsCode() throws Exception {
		ForgetPasswordActivity forget = open(ForgetPasswordActivity.class);
		type(forget, R.id.et_phoneNo, PHONE);
		click(forget, R.id.bt_getCode);
		waitForToast("验证码已发送");
		// The SMS broadcast alone fills the code box; the test never types the code.
		receiveSms(backend.lastCode(PHONE));
		waitFor("the code from the SMS", () -> text(forget, R.id.et_code).equals(backend.lastCode(PHONE)));
		click(forget, R.id.bt_next);
		Intent next = nextStarted(forget);
		assertStarts(SetNewPasswordActivity.class, next);
		assertEquals(PHONE, next.getStringExtra("phoneNo"));
		SetNewPasswordActivity set = open(SetNewPasswordActivity.class, next);
		// A matching five-character password is refused with the tip shown; six characters pass.
		type(set, R.id.et_newPass, "12345");
		type(set, R.id.et_configNewPass, "12345");
		click(set, R.id.bt_next);
		assertEquals(View.VISIBLE, set.findViewById(R.id.tv_tip).getVisibility());
		type(set, R.id.et_newPass, "654321");
		type(set, R.id.et_configNewPass, "654321");
		click(set, R.id.bt_next);
		waitFor("the reset", set::isFinishing);
		assertEquals("修改成功", lastToast());
		// After the reset the old password fails and the new one logs in.
		tryLogin(PHONE, PASSWORD);
		waitForToast("手机号或密码错误");
		assertStarts(SelectShopActivity.class, login(PHONE, "654321"));

		// The reset screen, opened on its own, is titled 重置密码.
		assertEquals("重置密码", text(open(ResetPasswordActivity.class), R.id.tv_title));
	}

	@Test
	public void passwordIsChangedFromTheProfile() throws Exception {
		login(PHONE, PASSWORD);
		PersonInfoActivity_ info = open(PersonInfoActivity_.class);
		click(info, R.id.bt_updatePass);
		Intent next = nextStarted(info);
		assertStarts(UpdatePasswordActivity_.class, next);
		UpdatePasswordActivity_ upd = open(UpdatePasswordActivity_.class, next);
		assertEquals("原密码", text(upd, R.id.tv_oldPassword));
		// In this screen et_newPass takes the current password and et_configNewPass the new one,
		// as the 原密码 label and the stored abcdef show.
		type(upd, R.id.et_newPass, PASSWORD);
		type(upd, R.id.et_configNewPass, "abcdef");
		click(upd, R.id.bt_next);
		// Success sends the user back to login.
		assertStarts(LoginActivity.class, nextStarted(upd));
		assertEquals("修改成功,请重新登陆", lastToast());
		assertEquals("abcdef", account(PHONE).getString("password"));
	}

	@Test
	public void profileShowsAndChangesWhatTheServerHolds() throws Exception {
		login(PHONE, PASSWORD);
		final PersonInfoActivity_ info = open(PersonInfoActivity_.class);
		// The profile arrives from the server, so the test waits for the nickname.
		waitFor("the profile", () -> text(info, R.id.tv_nickName).equals("小云"));
		assertEquals("男", text(info, R.id.tv_gender));
		assertEquals("每天进步一点点", text(info, R.id.tv_sign));

		// The nickname dialog's text field and confirm button send the new name, and both the
		// screen and the account then show it.
		click(info, R.id.bt_nickName);
		((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.et_msg)).setText("云朵");
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_config).performClick();
		waitForToast("修改成功");
		assertEquals("云朵", text(info, R.id.tv_nickName));
		assertEquals("云朵", account(PHONE).getString("nickname"));

		click(info, R.id.bt_gender);
		// Female is sent as FEMALE and shown as 女.
		popup(R.id.bt_female).performClick();
		waitFor("the gender", () -> text(info, R.id.tv_gender).equals("女"));
		assertEquals("FEMALE", account(PHONE).getString("gender"));

		click(info, R.id.bt_sign);
		Intent signIntent = nextStarted(info);
		assertStarts(UpdateSignActivity_.class, signIntent);
		final UpdateSignActivity_ sign = open(UpdateSignActivity_.class, signIntent);
		assertEquals("每天进步一点点", text(sign, R.id.et_msg));
		type(sign, R.id.et_msg, "");
		// With the box cleared, bt_try fills it with one of the backend's stored signatures.
		click(sign, R.id.bt_try);
		waitFor("a suggestion", () -> !text(sign, R.id.et_msg).isEmpty());
		assertTrue(backend.list("signatures").toString().contains(text(sign, R.id.et_msg)));
		type(sign, R.id.et_msg, "慢慢来，比较快");
		click(sign, R.id.bt_config);
		waitFor("the signature saved", sign::isFinishing);
		assertEquals("慢慢来，比较快", account(PHONE).getString("signature"));
		// The sign screen's result is fed back by hand, to show that it updates the profile
		// screen.
		shadowOf(info).receiveResult(signIntent, shadowOf(sign).getResultCode(), shadowOf(sign).getResultIntent());
		assertEquals("慢慢来，比较快", text(info, R.id.tv_sign));

		click(info, R.id.headIcon);
		Intent pick = nextStarted(info);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		File image = png(File.createTempFile("avatar", ".png"));
		// The pick returns a file URI to a small PNG; its upload stores an /img/up avatar path.
		shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
		waitFor("the avatar upload", () -> account(PHONE).optString("avatar").contains("/img/up"));

		final Intent[] logout = new Intent[1];
		// Catches the LOGOUT broadcast that logout sends.
		RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent i) {
				logout[0] = i;
			}
		}, new IntentFilter("LOGOUT"));
		click(info, R.id.bt_logout);
		assertStarts(LoginActivity.class, nextStarted(info));
		assertNotNull(logout[0]);
		// After logout, the profile screen sends the user straight to login.
		PersonInfoActivity_ again = open(PersonInfoActivity_.class);
		assertStarts(LoginActivity.class, nextStarted(again));
		// a session the server no longer knows still logs out
		logout[0] = null;
		click(again, R.id.bt_logout);
		// This time the broadcast is waited for, not checked at once.
		waitFor("the logout broadcast", () -> logout[0] != null);
	}

	@Test
	public void firstProfileSetupSendsNicknameGenderAndAvatar() throws Exception {
		// A blank nickname routes login to the personal setup screen.
		account("13700000000").put("nickname", "");
		Intent next = login("13700000000", PASSWORD);
		assertStarts(PersonalDealActivity.class, next);
		PersonalDealActivity deal = open(PersonalDealActivity.class, next);
		type(deal, R.id.et_nickname, "大力");
		click(deal, R.id.tv_sex);
		popup(R.id.bt_female).performClick();
		click(deal, R.id.ni_avatar);
		popup(R.id.bt_gallery).performClick();
		// The gallery button starts an ACTION_PICK, which is answered below with the MediaStore
		// URI.
		Intent pick = nextStarted(deal);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		ContentValues row = new ContentValues();
		row.put(MediaStore.MediaColumns.DISPLAY_NAME, "photo.png");
		row.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
		// A MediaStore row gives the image a DATA path, where the PNG is then written, so the
		// picked URI reads back.
		Uri photo = deal.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
		try (Cursor c = deal.getContentResolver().query(photo, new String[] {MediaStore.MediaColumns.DATA}, null, null, null)) {
			c.moveToFirst();
			File f = new File(c.getString(0));
			f.getParentFile().mkdirs();
			png(f);
		}
		shadowOf(deal).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
		click(deal, R.id.bt_next);
		assertStarts(SelectShopActivity.class, nextStarted(deal));
		JSONObject a = account("13700000000");
		assertEquals("大力", a.getString("nickname"));
		assertEquals("FEMALE", a.getString("gender"));
		assertTrue(a.getString("avatar").contains("/img/up"));

		// a member of one shop goes on with that card as the shop in use, as after login
		account("13600000000").put("nickname", "");
		// A single member row in shop s3 gives this account exactly one card, so setup ends on the
		// main screen with that card as shopData.
		backend.list("members").put(new JSONObject().put("id", "m9").put("shopId", "s3").put("mobilePhone", "13600000000"));
		PersonalDealActivity one = open(PersonalDealActivity.class, login("13600000000", PASSWORD));
		type(one, R.id.et_nickname, "阿杰");
		click(one, R.id.bt_next);
		assertStarts(MainActivity.class, nextStarted(one));
		assertEquals("m9", DemoApplication.shopData.optString("id"));
	}

	@Test
	@Config(shadows = ShadowScan.class)
	public void avatarFromCameraAfterRecreationAndFromCloudPicker() throws Exception {
		// an image that can't be read decodes to nothing, as on a device
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		account("13700000000").put("nickname", "");
		ActivityController<PersonalDealActivity> c = Robolectric.buildActivity(PersonalDealActivity.class,
				login("13700000000", PASSWORD)).setup();
		click(c.get(), R.id.ni_avatar);
		popup(R.id.bt_camera).performClick();
		Intent camera = nextStarted(c.get());
		// the screen is recreated while the camera is in front; the camera answers with no data URI
		PersonalDealActivity deal = c.recreate().get();
		// The PNG is written to the output path the camera intent named before recreation; the
		// recreated screen must still read it.
		png(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		shadowOf(deal).receiveResult(camera, Activity.RESULT_OK, new Intent());
		// A drawable shows that the captured image was read after recreation.
		assertNotNull(((ImageView) deal.findViewById(R.id.ni_avatar)).getDrawable());

		// a cloud provider serves the picked image but no file path
		click(deal, R.id.ni_avatar);
		popup(R.id.bt_gallery).performClick();
		Intent pick = nextStarted(deal);
		Uri cloud = Uri.parse("content://docs.example/document/7");
		byte[] image = Files.readAllBytes(png(File.createTempFile("cloud", ".png")).toPath());
		// The content URI serves only a stream, with no file behind it.
		shadowOf(deal.getContentResolver()).registerInputStreamSupplier(cloud, () -> new ByteArrayInputStream(image));
		shadowOf(deal).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(cloud));
		click(deal, R.id.bt_next);
		// Setup then uploads the cloud image and goes on to shop selection.
		assertStarts(SelectShopActivity.class, nextStarted(deal));
		assertTrue(account("13700000000").getString("avatar").contains("/img/up"));
	}

	@Test
	public void wrongCodeTakenPhoneAndWrongOldPasswordAreRefused() throws Exception {
		RegisterActivity reg = open(RegisterActivity.class);
		type(reg, R.id.et_phoneNo, PHONE);
		click(reg, R.id.bt_getCode);
		waitForToast("请求失败，该手机号已注册");
		// A number that is already registered gets no code sent.
		assertNull(backend.lastCode(PHONE));

		type(reg, R.id.et_phoneNo, NEW_PHONE);
		click(reg, R.id.bt_getCode);
		waitForToast("验证码已发送");
		String code = backend.lastCode(NEW_PHONE);
		// Changing the first digit, to 0 if it was 9 and to 9 otherwise, always gives a wrong
		// code.
		type(reg, R.id.et_code, (code.charAt(0) == '9' ? "0" : "9") + code.substring(1));
		type(reg, R.id.et_password, "abc123");
		((CheckBox) reg.findViewById(R.id.cb_tip)).setChecked(true);
		click(reg, R.id.bt_next);
		waitForToast("请求失败，验证码错误");
		// The refused registration leaves no account and starts nothing.
		assertNull(account(NEW_PHONE));
		assertNull(shadowOf(reg).getNextStartedActivity());

		login(PHONE, PASSWORD);
		UpdatePasswordActivity_ upd = open(UpdatePasswordActivity_.class);
		// 000000 is typed as the current password; it is wrong, so the stored password stays.
		type(upd, R.id.et_newPass, "000000");
		type(upd, R.id.et_configNewPass, "abcdef");
		click(upd, R.id.bt_next);
		waitForToast("请求失败，原密码错误");
		assertNull(shadowOf(upd).getNextStartedActivity());
		assertEquals(PASSWORD, account(PHONE).getString("password"));
	}
}
