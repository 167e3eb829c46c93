// Stand-in for the app's shop backend (http://api.shop.example), which can't be had here: messages and the about page.
package shopbackend;

import static shopbackend.ShopBackend.fail;
import static shopbackend.ShopBackend.obj;
import static shopbackend.ShopBackend.ok;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class MessageApi {
	private MessageApi() {
	}

	static void register(final ShopBackend b) {
		b.route("/cus/message/messageList.htm", true, r -> {
			JSONArray own = SocialApi.newest(b.where("messages", "phone", r.user.optString("phone"))), out = new JSONArray();
			for (int i = 0; i < own.length(); i++) {
				out.put(view(own.getJSONObject(i)));
			}
			return ShopBackend.page(out, r.intParam("p", 1), r.intParam("pageSize", 10));
		});
		b.route("/cus/message/deleteMessage.htm", true, r -> {
			JSONArray all = b.list("messages");
			for (int i = 0; i < all.length(); i++) {
				JSONObject m = all.getJSONObject(i);
				if (m.optString("id").equals(r.param("id")) && m.optString("phone").equals(r.user.optString("phone"))) {
					all.remove(i);
					return ok("删除成功");
				}
			}
			return fail("消息不存在");
		});
		b.route("/cus/message/messageDetail.htm", true, r -> {
			JSONObject m = b.find("messages", "id", r.param("messageId"));
			// a message no longer there answers an empty list, as a list query does
			if (m == null) {
				return ok().put("list", new JSONArray());
			}
			if (!m.optString("phone").equals(r.user.optString("phone"))) {
				return fail("消息不存在");
			}
			return ok().put("list", new JSONArray().put(view(m)));
		});
		b.route("/cus/about.htm", true, r -> new ShopBackend.Html("<html><head><meta charset=\"utf-8\"><title>关于我们</title></head><body>"
				+ "<h3>关于示例平台</h3><p>找商家、约服务、会员卡消费，一个应用全搞定。</p><p>版本 "
				+ b.data().getJSONObject("version").optInt("value") + "</p><p>当前账号：" + r.user.optString("nickname") + " "
				+ r.user.optString("phone") + "</p></body></html>"));
	}

	/** A message as the app reads it: the text without tags in contentDisplay, the date in createYmd. */
	private static JSONObject view(JSONObject m) throws JSONException {
		long t = m.optLong("createDate");
		return obj("id", m.optString("id"), "type", m.optString("type"), "contentId", m.optString("contentId"), "platformName",
				m.optString("platformName"), "title", m.optString("title"), "content", m.optString("content"), "contentDisplay",
				m.optString("content").replaceAll("<[^>]*>", ""), "createTime", t, "createYmd",
				new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(t)));
	}
}
