// Stand-in for the app's shop backend (http://api.shop.example), which can't be had here: version check and accounts.
package shopbackend;

import static shopbackend.ShopBackend.fail;
import static shopbackend.ShopBackend.obj;
import static shopbackend.ShopBackend.ok;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class AccountApi {
	private AccountApi() {
	}

	static void register(final ShopBackend b) {
		b.route("/cus/version/check.htm", false, r -> {
			JSONObject v = b.data().getJSONObject("version");
			return ok().put("value", v.optInt("value")).put("url", v.optString("url"))
					.put("forceUpdate", v.optBoolean("forceUpdate"));
		});
		b.route("/cus/passport/login.htm", false, r -> {
			JSONObject a = b.find("accounts", "phone", r.param("phone"));
			if (a == null || !a.optString("password").equals(r.param("password"))) {
				return fail("手机号或密码错误");
			}
			return session(b, a);
		});
		b.route("/cus/passport/logout.htm", true, r -> {
			b.logout(r.token);
			return ok();
		});
		b.route("/cus/passport/setPushToken.htm", true, r -> {
			r.user.put("pushToken", r.param("pushToken", ""));
			return ok();
		});
		b.route("/cus/passport/sendVerifyCode.htm", false, r -> {
			String phone = r.param("phone", "");
			boolean known = b.find("accounts", "phone", phone) != null;
			if (!phone.matches("1\\d{10}")) {
				return fail("手机号格式不正确");
			}
			if (known && "REGISTER".equals(r.param("type"))) {
				return fail("该手机号已注册");
			}
			if (!known && "FORGETPASSWORD".equals(r.param("type"))) {
				return fail("该手机号未注册");
			}
			b.sendCode(phone);
			return ok("验证码已发送");
		});
		b.route("/cus/passport/register.htm", false, r -> {
			String phone = r.param("phone", ""), password = r.param("password", "");
			JSONObject referrer = b.find("accounts", "phone", r.param("recommendPhone", ""));
			if (phone.isEmpty() || password.isEmpty()) {
				return fail("请填写手机号和密码");
			}
			if (b.find("accounts", "phone", phone) != null) {
				return fail("该手机号已注册");
			}
			if (!r.param("recommendPhone", "").isEmpty() && referrer == null) {
				return fail("推荐人不存在");
			}
			if (!b.takeCode(phone, r.param("verifyCode"))) {
				return fail("验证码错误");
			}
			JSONObject a = new JSONObject(b.data().getJSONObject("accountTemplate").toString());
			a.put("id", b.nextId("u")).put("phone", phone).put("password", password).put("imUsername", ShopBackend.md5(phone))
					.put("unionCardId", b.nextId("uc")).put("recommendPhone", r.param("recommendPhone", ""));
			if (referrer != null) {
				a.put("orgId", referrer.optString("orgId"));
			}
			b.list("accounts").put(a);
			return session(b, a);
		});
		b.route("/cus/passport/verifyForgetCode.htm", false, r -> {
			JSONObject a = b.find("accounts", "phone", r.param("phone"));
			if (a == null) {
				return fail("该手机号未注册");
			}
			if (!b.takeCode(a.optString("phone"), r.param("verifyCode"))) {
				return fail("验证码错误");
			}
			a.put("resetAllowed", true);
			return ok();
		});
		b.route("/cus/passport/resetPassword.htm", false, r -> {
			JSONObject a = b.find("accounts", "phone", r.param("phone"));
			if (a == null || !a.optBoolean("resetAllowed")) {
				return fail("请先验证手机号");
			}
			if (r.param("newPassword", "").isEmpty()) {
				return fail("请输入新密码");
			}
			a.put("password", r.param("newPassword")).remove("resetAllowed");
			return ok("密码已重置");
		});
		b.route("/cus/passport/updatePassword.htm", true, r -> {
			if (!r.user.optString("password").equals(r.param("oldPassword"))) {
				return fail("原密码错误");
			}
			if (r.param("newPassword", "").isEmpty()) {
				return fail("请输入新密码");
			}
			r.user.put("password", r.param("newPassword"));
			return ok();
		});
		b.route("/cus/user/info.htm", true, r -> ok().put("list", new JSONArray().put(profile(r.user))));
		b.route("/cus/passport/findProfile.htm", true, r -> {
			JSONObject a = b.find("accounts", "phone", r.param("phone"));
			return a == null ? fail("用户不存在") : ok().put("list", new JSONArray().put(profile(a)));
		});
		b.route("/cus/passport/updateProfile.htm", true, r -> {
			for (String n : new String[] {"nickname", "gender", "signature"}) {
				if (r.param(n) != null) {
					r.user.put(n, r.param(n));
				}
			}
			if (r.file("file") != null) {
				r.user.put("avatar", b.saveImage(r.file("file")));
			}
			return ok();
		});
		b.route("/cus/user/editAvatar.htm", true, r -> {
			if (r.file("file") == null) {
				return fail("请选择头像图片");
			}
			r.user.put("avatar", b.saveImage(r.file("file")));
			return ok(r.user.optString("avatar"));
		});
		b.route("/cus/passport/randomSignature.htm", true, r -> {
			JSONArray s = b.list("signatures");
			return ok(s.optString((int) (Math.random() * s.length())));
		});
	}

	/** The login and register reply: the token in msg, profile, certifications, cards own and referred, orgId. */
	private static JSONObject session(ShopBackend b, JSONObject a) throws JSONException {
		JSONArray referred = new JSONArray();
		JSONObject referrer = b.find("accounts", "phone", a.optString("recommendPhone"));
		if (referrer != null) {
			JSONArray cards = cards(b, referrer.optString("phone"));
			for (int i = 0; i < cards.length(); i++) {
				JSONObject c = cards.getJSONObject(i);
				referred.put(obj("isRefer", true, "shopId", c.optString("shopId"), "shopName", c.optString("shopName"),
						"name", referrer.optString("nickname")));
			}
		}
		return ok(b.login(a.optString("phone"))).put("profile", profile(a))
				.put("certifications", a.optJSONArray("certifications")).put("qhtMembers", cards(b, a.optString("phone")))
				.put("recommendMembers", referred).put("orgId", a.optString("orgId"));
	}

	/** The member cards whose mobilePhone is the phone, without the card password; hasPassword tells if one is set. */
	private static JSONArray cards(ShopBackend b, String phone) throws JSONException {
		JSONArray own = b.where("members", "mobilePhone", phone), out = new JSONArray();
		for (int i = 0; i < own.length(); i++) {
			JSONObject c = new JSONObject(own.getJSONObject(i).toString());
			JSONObject shop = b.find("shops", "id", c.optString("shopId"));
			c.put("hasPassword", !c.optString("password").isEmpty()).put("shopName", shop == null ? "" : shop.optString("name"));
			c.remove("password");
			out.put(c);
		}
		return out;
	}

	private static JSONObject profile(JSONObject a) {
		return obj("imUsername", a.optString("imUsername"), "nickname", a.optString("nickname"), "avatar",
				a.optString("avatar"), "gender", a.optString("gender"), "signature", a.optString("signature"));
	}
}
