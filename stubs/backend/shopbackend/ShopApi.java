// Stand-in for the app's shop backend (http://api.shop.example), which can't be had here: shops, cities, favourites and comments.
package shopbackend;

import static shopbackend.ShopBackend.fail;
import static shopbackend.ShopBackend.ok;
import static shopbackend.ShopBackend.page;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class ShopApi {
	private ShopApi() {
	}

	static void register(final ShopBackend b) {
		b.route("/cus/user/findOpenShop.htm", true, r -> {
			JSONObject s = b.find("shops", "id", r.param("shopId"));
			return s == null ? fail("店铺不存在")
					: ok().put("list", new JSONArray().put(row(b, s, r.user).put("galleries", s.optJSONArray("galleries"))));
		});
		b.route("/cus/shop/findBadge.htm", true, r -> {
			JSONObject s = b.find("shops", "id", r.param("shopId"));
			return s == null ? fail("店铺不存在") : badges(ok(), s);
		});
		b.route("/cus/user/findBindedShop.htm", true, r -> {
			JSONArray cards = b.where("members", "mobilePhone", r.user.optString("phone")), out = new JSONArray();
			Set<String> listed = new HashSet<String>();
			for (int i = 0; i < cards.length(); i++) {
				JSONObject s = b.find("shops", "id", cards.getJSONObject(i).optString("shopId"));
				if (s != null && listed.add(s.optString("id"))) {
					out.put(row(b, s, r.user));
				}
			}
			return ok().put("list", out);
		});
		b.route("/cus/user/memberDetail.htm", true, r -> {
			JSONObject c = b.find("members", "id", r.param("memberId"));
			if (c == null || !c.optString("mobilePhone").equals(r.user.optString("phone"))) {
				return fail("会员卡不存在");
			}
			return ok().put("balanceOfCash", c.opt("balanceOfCash")).put("balanceOfBonus", c.opt("balanceOfBonus"))
					.put("balanceOfUnionCurrency", c.opt("balanceOfUnionCurrency")).put("times", c.optJSONArray("times"))
					.put("directs", c.optJSONArray("directs"));
		});
		b.route("/cus/shop/searchShop.htm", false, r -> {
			String cat = r.param("businessCategoryId", ""), code = r.param("districtCode", ""), q = r.param("query", "");
			JSONArray all = b.list("shops"), out = new JSONArray();
			for (int i = 0; i < all.length(); i++) {
				JSONObject s = all.getJSONObject(i);
				if ((cat.isEmpty() || cat.equals(s.optString("businessCategoryId")))
						&& (code.isEmpty() || code.equals(s.optString("districtCode")) || code.equals(s.optString("cityCode")))
						&& (q.isEmpty() || (s.optString("name") + s.optString("businessCategoryName") + s.optString("address")).contains(q))) {
					out.put(row(b, s, null));
				}
			}
			return page(out, r.intParam("p", 1), r.intParam("pageSize", 10));
		});
		b.route("/cus/common/findBusinessCategory.htm", false, r -> ok().put("list", b.list("categories")));
		b.route("/cus/common/findDistrict.htm", false, r -> ok().put("list", b.where("districts", "cityCode", r.param("cityCode"))));
		b.route("/cus/common/findCity.htm", false, r -> {
			String q = r.param("query", "").trim();
			JSONArray all = b.list("cities"), out = new JSONArray();
			for (int i = 0; i < all.length(); i++) {
				JSONObject c = all.getJSONObject(i);
				if ((c.optString("name") + " " + c.optString("provinceName")).contains(q) || c.optString("pinyin").startsWith(q.toLowerCase())) {
					out.put(c);
				}
			}
			return ok().put("list", out);
		});
		b.route("/cus/shop/findShopDetail.htm", true, r -> {
			JSONObject s = b.find("shops", "id", r.param("shopId"));
			if (s == null) {
				return fail("店铺不存在");
			}
			JSONObject shop = row(b, s, r.user);
			return badges(ok(), s).put("shop", shop).put("galleries", s.optJSONArray("galleries"))
					.put("summary", ShopBackend.obj("score", shop.opt("score"), "commentTimes", shop.opt("commentTimes"),
							"signature", s.optString("signature")));
		});
		b.route("/cus/shop/favorite.htm", true, r -> {
			JSONArray f = favorites(r.user);
			if (b.find("shops", "id", r.param("shopId")) == null) {
				return fail("店铺不存在");
			}
			if (f.toString().contains("\"" + r.param("shopId") + "\"")) {
				return fail("已经关注过该店铺");
			}
			f.put(r.param("shopId"));
			return ok("关注成功");
		});
		b.route("/cus/shop/unfavorite.htm", true, r -> {
			JSONArray f = favorites(r.user);
			for (int i = 0; i < f.length(); i++) {
				if (f.getString(i).equals(r.param("shopId"))) {
					f.remove(i);
					return ok("取消成功");
				}
			}
			return fail("尚未关注该店铺");
		});
		b.route("/cus/user/findFavoritedShop.htm", true, r -> {
			JSONArray f = favorites(r.user), out = new JSONArray();
			for (int i = f.length() - 1; i >= 0; i--) {
				JSONObject s = b.find("shops", "id", f.getString(i));
				if (s != null) {
					out.put(row(b, s, r.user));
				}
			}
			return page(out, r.intParam("p", 1), r.intParam("pageSize", 10));
		});
		b.route("/cus/shop/findComment.htm", false, r -> {
			String type = r.param("targetType", ""), id = r.param("targetId", "");
			if (!r.param("wareId", "").isEmpty()) {
				type = "WARE";
				id = r.param("wareId");
			}
			JSONArray all = b.list("shopComments"), out = new JSONArray();
			for (int i = all.length() - 1; i >= 0; i--) {
				JSONObject c = all.getJSONObject(i);
				if (c.optString("referId").isEmpty() && (id.isEmpty() ? c.optString("shopId").equals(r.param("shopId"))
						: type.equals(c.optString("targetType")) && id.equals(c.optString("targetId")))) {
					out.put(comment(b, c));
				}
			}
			return page(out, r.intParam("p", 1), r.intParam("pageSize", 10));
		});
		b.route("/cus/shop/createComment.htm", true, r -> {
			String content = r.param("content", "").trim(), type = r.param("targetType"), id = r.param("targetId");
			if (content.isEmpty()) {
				return fail("评论内容不能为空");
			}
			JSONObject c = ShopBackend.obj("id", b.nextId("cm"), "creatorPhone", r.user.optString("phone"), "content", content,
					"createTime", System.currentTimeMillis(), "score", r.intParam("score", 0));
			if (r.param("referId") != null) {
				JSONObject to = b.find("shopComments", "id", r.param("referId"));
				if (to == null) {
					return fail("评论不存在");
				}
				for (String k : new String[] {"targetType", "targetId", "targetName", "shopId"}) {
					c.put(k, to.opt(k));
				}
				c.put("referId", to.optString("id"));
			} else {
				if (r.param("wareId") != null) {
					type = "WARE";
					id = r.param("wareId");
					c.put("goodBad", r.param("goodBad", "GOOD")).put("anonymous", "true".equals(r.param("anonymous")));
				}
				JSONObject t = b.find("SHOP".equals(type) ? "shops" : "WARE".equals(type) ? "wares" : "EMPLOYEE".equals(type)
						? "employees" : "none", "id", id);
				if (t == null) {
					return fail("评论对象不存在");
				}
				c.put("targetType", type).put("targetId", id).put("targetName", t.optString("name"))
						.put("shopId", "SHOP".equals(type) ? id : t.optString("orgId"));
			}
			b.list("shopComments").put(c);
			return ok("评论成功").put("comment", comment(b, c));
		});
	}

	/** A shop as the lists show it: its record without galleries and badges, with score and comment count from its comments. */
	private static JSONObject row(ShopBackend b, JSONObject s, JSONObject user) throws JSONException {
		JSONObject o = new JSONObject(s.toString());
		o.remove("galleries");
		o.remove("badges");
		int n = 0, sum = 0;
		JSONArray all = b.where("shopComments", "targetId", s.optString("id"));
		for (int i = 0; i < all.length(); i++) {
			JSONObject c = all.getJSONObject(i);
			if ("SHOP".equals(c.optString("targetType")) && c.optString("referId").isEmpty()) {
				n++;
				sum += c.optInt("score");
			}
		}
		o.put("commentTimes", n).put("score", n == 0 ? s.optDouble("score") : (double) sum / n);
		return user == null ? o : o.put("isFavorited", favorites(user).toString().contains("\"" + s.optString("id") + "\""));
	}

	private static JSONObject badges(JSONObject o, JSONObject s) throws JSONException {
		JSONObject g = s.getJSONObject("badges");
		return o.put("employeeBadge", g.optInt("employeeBadge")).put("promotionBadge", g.optInt("promotionBadge"))
				.put("wareBadge", g.optInt("wareBadge"));
	}

	private static JSONArray favorites(JSONObject user) throws JSONException {
		if (user.optJSONArray("favorites") == null) {
			user.put("favorites", new JSONArray());
		}
		return user.getJSONArray("favorites");
	}

	/** A shopComments record (targetType, targetId, targetName, shopId, creatorPhone, content, score, createTime, referId of a reply)
	 * as the app reads it: with its author and its replies (subs, each with theirs). */
	private static JSONObject comment(ShopBackend b, JSONObject c) throws JSONException {
		JSONObject o = new JSONObject(c.toString()), a = b.find("accounts", "phone", c.optString("creatorPhone"));
		String name = a == null || c.optBoolean("anonymous") ? "匿名用户" : a.optString("nickname");
		JSONObject to = b.find("shopComments", "id", c.optString("referId"));
		JSONObject ta = to == null ? null : b.find("accounts", "phone", to.optString("creatorPhone"));
		JSONArray subs = new JSONArray(), replies = b.where("shopComments", "referId", c.optString("id"));
		for (int i = 0; i < replies.length(); i++) {
			subs.put(comment(b, replies.getJSONObject(i)));
		}
		o.remove("creatorPhone");
		return o.put("creatorId", c.optString("creatorPhone")).put("creatorName", name).put("unionCardOwner", name)
				.put("creatorAvatar", a == null ? "" : a.optString("avatar")).put("referCreatorName", ta == null ? "" : ta.optString("nickname"))
				.put("createYmd", new SimpleDateFormat("yyyyMMdd").format(new Date(c.optLong("createTime")))).put("subs", subs);
	}
}
