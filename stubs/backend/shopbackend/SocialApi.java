// Stand-in for the app's shop backend (http://api.shop.example), which can't be had here: circle, friends and blogs.
package shopbackend;

import static shopbackend.ShopBackend.fail;
import static shopbackend.ShopBackend.obj;
import static shopbackend.ShopBackend.ok;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class SocialApi {
	private SocialApi() {
	}

	static void register(final ShopBackend b) {
		b.route("/cus/circle/findFriendBlog.htm", true, r -> {
			JSONArray phones = new JSONArray(r.user.optJSONArray("friends").toString()).put(r.user.optString("phone"));
			JSONArray mine = new JSONArray();
			for (int i = 0; i < phones.length(); i++) {
				JSONArray some = b.where("blogs", "phone", phones.getString(i));
				for (int j = 0; j < some.length(); j++) {
					mine.put(some.get(j));
				}
			}
			return blogs(b, mine, r);
		});
		b.route("/cus/circle/findMyBlog.htm", true, r -> blogs(b, b.where("blogs", "phone", r.param("phone")), r));
		b.route("/cus/circle/findBlogById.htm", true, r -> {
			JSONObject blog = b.find("blogs", "id", r.param("blogId"));
			return blog == null ? fail("动态不存在") : ok().put("list", new JSONArray().put(view(b, blog)));
		});
		b.route("/cus/circle/addBlog.htm", true, r -> {
			if (r.param("content", "").trim().isEmpty()) {
				return fail("内容不能为空");
			}
			JSONArray imgs = new JSONArray();
			for (int i = 0; i < 9; i++) {
				if (r.file("img" + i) != null) {
					imgs.put(b.saveImage(r.file("img" + i)));
				}
			}
			JSONObject blog = obj("id", b.nextId("b"), "phone", r.user.optString("phone"), "content", r.param("content").trim(),
					"imgs", imgs, "createDate", System.currentTimeMillis(), "comments", new JSONArray());
			b.list("blogs").put(blog);
			return ok().put("list", new JSONArray().put(view(b, blog)));
		});
		b.route("/cus/circle/addBlogComment.htm", true, r -> {
			JSONObject blog = b.find("blogs", "id", r.param("blogId"));
			String referId = r.param("referId", "");
			if (blog == null) {
				return fail("动态不存在");
			}
			if (!referId.isEmpty() && comment(blog, referId) == null) {
				return fail("评论不存在");
			}
			if (r.param("content", "").isEmpty()) {
				return fail("评论内容不能为空");
			}
			blog.getJSONArray("comments").put(obj("id", b.nextId("bc"), "phone", r.user.optString("phone"), "content",
					r.param("content"), "referId", referId, "createDate", System.currentTimeMillis()));
			return ok();
		});
		b.route("/cus/circle/findFriends.htm", true, r -> {
			JSONArray phones = r.user.optJSONArray("friends"), out = new JSONArray();
			for (int i = 0; i < phones.length(); i++) {
				JSONObject a = b.find("accounts", "phone", phones.getString(i));
				if (a != null) {
					out.put(row(a));
				}
			}
			return ok().put("list", out);
		});
		b.route("/cus/circle/searchUnionCard.htm", true, r -> {
			JSONObject a = b.find("accounts", "phone", r.param("phoneNumber", "").trim());
			return ok().put("list", a == null ? new JSONArray() : new JSONArray().put(row(a)));
		});
		b.route("/cus/circle/addFriend.htm", true, r -> {
			JSONObject a = b.find("accounts", "unionCardId", r.param("unionCardId"));
			return a == null ? fail("用户不存在") : befriend(r.user, a);
		});
		b.route("/cus/circle/addFriendBothIm.htm", true, r -> {
			JSONObject a = b.find("accounts", "imUsername", r.param("imUsername"));
			if (a == null) {
				return fail("用户不存在");
			}
			JSONObject out = befriend(r.user, a);
			befriend(a, r.user);
			return out;
		});
		b.route("/cus/circle/deleteFriend.htm", true, r -> {
			JSONObject a = b.find("accounts", "unionCardId", r.param("unionCardId"));
			JSONArray friends = r.user.getJSONArray("friends");
			for (int i = 0; a != null && i < friends.length(); i++) {
				if (friends.getString(i).equals(a.optString("phone"))) {
					friends.remove(i);
					return ok("删除成功");
				}
			}
			return fail("对方不是您的好友");
		});
	}

	/** The records sorted by createDate, newest first. */
	static JSONArray newest(JSONArray a) throws JSONException {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (int i = 0; i < a.length(); i++) {
			l.add(a.getJSONObject(i));
		}
		l.sort((x, y) -> Long.compare(y.optLong("createDate"), x.optLong("createDate")));
		return new JSONArray(l);
	}

	private static JSONObject blogs(ShopBackend b, JSONArray some, ShopBackend.Req r) throws JSONException {
		JSONArray sorted = newest(some), out = new JSONArray();
		for (int i = 0; i < sorted.length(); i++) {
			out.put(view(b, sorted.getJSONObject(i)));
		}
		return ShopBackend.page(out, r.intParam("p", 1), r.intParam("pageSize", 10));
	}

	private static JSONObject befriend(JSONObject user, JSONObject a) throws JSONException {
		JSONArray friends = user.getJSONArray("friends");
		String phone = a.optString("phone");
		for (int i = 0; i < friends.length(); i++) {
			if (friends.getString(i).equals(phone)) {
				return fail("对方已经是您的好友");
			}
		}
		friends.put(phone);
		return ok("添加成功");
	}

	private static JSONObject row(JSONObject a) {
		return obj("id", a.optString("id"), "ownerName", a.optString("nickname"), "avatar", a.optString("avatar"), "phoneNumber",
				a.optString("phone"), "unionCardId", a.optString("unionCardId"), "imUsername", a.optString("imUsername"));
	}

	/** A blog as the app reads it: creator's name and avatar, image URLs, and its comments as a tree of replies. */
	private static JSONObject view(ShopBackend b, JSONObject blog) throws JSONException {
		JSONObject a = b.find("accounts", "phone", blog.optString("phone"));
		return obj("id", blog.optString("id"), "phone", blog.optString("phone"), "creatorName", a == null ? "" : a.optString("nickname"),
				"avatar", a == null ? "" : a.optString("avatar"), "content", blog.optString("content"), "createTime",
				blog.optLong("createDate"), "imgs", blog.optJSONArray("imgs"), "comments", replies(b, blog, "", ""));
	}

	private static JSONArray replies(ShopBackend b, JSONObject blog, String referId, String referName) throws JSONException {
		JSONArray all = blog.getJSONArray("comments"), out = new JSONArray();
		for (int i = 0; i < all.length(); i++) {
			JSONObject c = all.getJSONObject(i);
			if (c.optString("referId").equals(referId)) {
				JSONObject a = b.find("accounts", "phone", c.optString("phone"));
				String name = a == null ? "" : a.optString("nickname");
				out.put(obj("id", c.optString("id"), "creatorName", name, "content", c.optString("content"), "referCreatorName",
						referName, "subs", replies(b, blog, c.optString("id"), name)));
			}
		}
		return out;
	}

	private static JSONObject comment(JSONObject blog, String id) throws JSONException {
		JSONArray all = blog.getJSONArray("comments");
		for (int i = 0; i < all.length(); i++) {
			if (all.getJSONObject(i).optString("id").equals(id)) {
				return all.getJSONObject(i);
			}
		}
		return null;
	}
}
