// Stand-in for the app's shop backend (http://api.shop.example), which can't be had here: member card records and red envelopes.
package shopbackend;

import static shopbackend.ShopBackend.fail;
import static shopbackend.ShopBackend.obj;
import static shopbackend.ShopBackend.ok;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class RecordApi {
	private RecordApi() {
	}

	static void register(final ShopBackend b) {
		b.route("/cus/qht/findMemberConsumeBill.htm", true, r -> ok().put("list", cardRecords(b, "consumeBills", r)));
		b.route("/cus/qht/findMemberRechargeCashRecord.htm", true, r -> ok().put("list", cardRecords(b, "rechargeRecords", r)));
		b.route("/cus/micronet/redEnvelopeSetting.htm", true, r -> {
			JSONObject s = running(b, r.param("orgId"));
			if (s == null) {
				return ok().put("total", 0).put("list", new JSONArray());
			}
			return ok().put("total", 1).put("list", new JSONArray().put(s)).put("gifts", s.getJSONArray("gifts")).put("left", left(b, s, r));
		});
		b.route("/cus/micronet/pickRedEnvelope.htm", true, r -> {
			JSONObject s = running(b, r.param("orgId"));
			if (s == null) {
				return fail("该店铺暂无红包活动");
			}
			if (left(b, s, r) <= 0) {
				return fail("今天的次数已用完，明天再来吧");
			}
			JSONArray gifts = s.getJSONArray("gifts");
			JSONObject g = gifts.getJSONObject(ThreadLocalRandom.current().nextInt(gifts.length()));
			JSONObject rec = obj("id", b.nextId("re"), "phone", r.user.optString("phone"), "orgId", s.optString("orgId"),
					"orgName", CartApi.shopName(b, s.optString("orgId")), "settingId", s.optString("id"), "type", g.optString("type"),
					"content", g.optString("content"), "targetId", g.optString("targetId"), "targetName", g.optString("targetName"),
					"createTime", System.currentTimeMillis());
			b.list("redEnvelopes").put(rec);
			return ok().put("list", new JSONArray().put(new JSONObject(rec.toString()).put("win", true)));
		});
		b.route("/cus/micronet/findRedEnvelopes.htm", true, r -> {
			JSONArray mine = b.where("redEnvelopes", "phone", r.user.optString("phone")), out = new JSONArray();
			Map<String, JSONObject> byShop = new LinkedHashMap<String, JSONObject>();
			for (int i = mine.length() - 1; i >= 0; i--) {
				JSONObject e = mine.getJSONObject(i);
				if (!byShop.containsKey(e.optString("orgName"))) {
					byShop.put(e.optString("orgName"), obj("orgName", e.optString("orgName"), "list", new JSONArray()));
					out.put(byShop.get(e.optString("orgName")));
				}
				byShop.get(e.optString("orgName")).getJSONArray("list").put(e);
			}
			return ok().put("list", out);
		});
	}

	/** The records under key of the user's member cards at shopId, newest first. */
	private static JSONArray cardRecords(ShopBackend b, String key, ShopBackend.Req r) throws JSONException {
		JSONArray cards = b.where("members", "mobilePhone", r.user.optString("phone")), all = b.list(key), out = new JSONArray();
		for (int i = all.length() - 1; i >= 0; i--) {
			for (int j = 0; j < cards.length(); j++) {
				JSONObject c = cards.getJSONObject(j), o = all.getJSONObject(i);
				if (c.optString("shopId").equals(r.param("shopId")) && c.optString("id").equals(o.optString("memberId"))) {
					out.put(o);
				}
			}
		}
		return out;
	}

	/** The shop's red-envelope event in use today, or null. */
	private static JSONObject running(ShopBackend b, String orgId) throws JSONException {
		JSONArray all = b.where("redEnvelopeSettings", "orgId", orgId);
		LocalDate d = LocalDate.now();
		int today = d.getYear() * 10000 + d.getMonthValue() * 100 + d.getDayOfMonth();
		for (int i = 0; i < all.length(); i++) {
			JSONObject s = all.getJSONObject(i);
			if (s.optBoolean("inUse") && s.optInt("startYmd") <= today && today <= s.optInt("endYmd")) {
				return s;
			}
		}
		return null;
	}

	/** The draws the user has left today at the event. */
	private static int left(ShopBackend b, JSONObject s, ShopBackend.Req r) throws JSONException {
		JSONArray drawn = b.where("redEnvelopes", "settingId", s.optString("id"));
		int n = s.optInt("timesPerDay");
		for (int i = 0; i < drawn.length(); i++) {
			JSONObject e = drawn.getJSONObject(i);
			if (e.optString("phone").equals(r.user.optString("phone"))
					&& Instant.ofEpochMilli(e.optLong("createTime")).atZone(ZoneId.systemDefault()).toLocalDate().equals(LocalDate.now())) {
				n--;
			}
		}
		return n;
	}
}
