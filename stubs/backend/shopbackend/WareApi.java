// Stand-in for the app's shop backend (http://api.shop.example), which can't be had here: promotions, wares, employees, works, bookings.
// appointments: {id, orgId, orgName, status "UNPAYED", statusDisplay, appointmentYmd "yyyyMMdd", appointmentHm "HHmm", empId, empName, empAvatar, workId, workName, workPicture, workPrice, price, creatorPhone, addressId, serviceAddress, servicerName, servicerPhone}
// cartItems: {id, creatorPhone, wareId, skuId, num}
package shopbackend;

import static shopbackend.ShopBackend.fail;
import static shopbackend.ShopBackend.obj;
import static shopbackend.ShopBackend.ok;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class WareApi {
	private WareApi() {
	}

	static void register(final ShopBackend b) {
		b.route("/cus/shop/findPromotions.htm", false, r -> ok().put("list", b.where("promotions", "shopId", r.param("shopId"))));
		b.route("/cus/shop/findPromotionById.htm", false, r -> ok().put("list", b.where("promotions", "id", r.param("id"))));
		b.route("/cus/shop/findWareById.htm", false, r -> ok().put("ware", b.find("wares", "id", r.param("wareId"))));
		b.route("/cus/micronet/findWareCats.htm", false, r -> ok().put("list", b.where("wareCats", "orgId", r.param("orgId"))));
		b.route("/cus/micronet/findWares.htm", false, r -> {
			JSONArray all = b.where("wares", "orgId", r.param("orgId")), out = new JSONArray();
			for (int i = 0; i < all.length(); i++) {
				if (r.param("catId") == null || r.param("catId").equals(all.getJSONObject(i).optString("catId"))) {
					out.put(all.getJSONObject(i));
				}
			}
			return ShopBackend.page(out, r.intParam("p", 1), r.intParam("pageSize", 10));
		});
		b.route("/cus/micronet/findWareById.htm", false, r -> {
			JSONObject w = b.find("wares", "id", r.param("id"));
			return w == null ? fail("商品不存在") : ok().put("ware", w).put("skus", w.optJSONArray("skus"));
		});
		b.route("/cus/micronet/addToCart.htm", true, r -> {
			JSONObject w = b.find("wares", "id", r.param("wareId")), sku = null;
			if (w == null) {
				return fail("商品不存在");
			}
			JSONArray skus = w.optJSONArray("skus");
			for (int i = 0; skus != null && i < skus.length(); i++) {
				if (skus.getJSONObject(i).optString("id").equals(r.param("skuId"))) {
					sku = skus.getJSONObject(i);
				}
			}
			if (r.param("skuId") != null && sku == null) {
				return fail("商品规格不存在");
			}
			String phone = r.user.optString("phone"), skuId = sku == null ? "" : sku.optString("id");
			int num = r.intParam("num", 1);
			JSONArray cart = b.list("cartItems");
			for (int i = 0; i < cart.length(); i++) {
				JSONObject c = cart.getJSONObject(i);
				if (c.optString("creatorPhone").equals(phone) && c.optString("wareId").equals(w.optString("id"))
						&& c.optString("skuId").equals(skuId)) {
					c.put("num", c.optInt("num") + num);
					return ok("添加成功");
				}
			}
			cart.put(obj("id", b.nextId("ci"), "creatorPhone", phone, "wareId", w.optString("id"), "skuId", skuId, "num", num));
			return ok("添加成功");
		});
		b.route("/cus/shop/findEmployees.htm", false, r -> {
			JSONArray all = b.where("employees", "orgId", r.param("shopId")), out = new JSONArray();
			for (int i = 0; i < all.length(); i++) {
				out.put(emp(b, all.getJSONObject(i)));
			}
			return ok().put("list", out);
		});
		b.route("/cus/shop/findEmployeeById.htm", false, r -> {
			JSONObject e = b.find("employees", "id", r.param("id"));
			return ok().put("list", e == null ? new JSONArray() : new JSONArray().put(emp(b, e)));
		});
		b.route("/cus/micronet/findEmpWorks.htm", false, r -> {
			JSONArray all = r.param("empId") != null ? b.where("empWorks", "empId", r.param("empId"))
					: b.where("empWorks", "orgId", r.param("orgId"));
			return ShopBackend.page(all, r.intParam("p", 1), r.intParam("pageSize", 10));
		});
		b.route("/cus/micronet/findEmpWorkDetail.htm", false, r -> {
			JSONObject w = b.find("empWorks", "id", r.param("id"));
			if (w == null) {
				return fail("作品不存在");
			}
			JSONObject e = b.find("employees", "id", w.optString("empId"));
			return ok().put("empWork", w).put("emp", e == null ? null : emp(b, e));
		});
		b.route("/cus/micronet/findLimitSettings.htm", false, r -> {
			JSONObject s = b.find("limitSettings", "orgId", r.param("orgId"));
			JSONArray hms = s == null ? new JSONArray() : s.getJSONArray("hms"), days = new JSONArray();
			for (int d = 0; d <= r.intParam("extend", 0); d++) {
				String ymd = LocalDate.now().plusDays(d).format(DateTimeFormatter.BASIC_ISO_DATE);
				JSONArray day = new JSONArray();
				for (int i = 0; i < hms.length(); i++) {
					day.put(obj("ymd", ymd, "startHm", hms.getString(i), "inUse", !taken(b, r.param("orgId"), ymd, hms.getString(i))));
				}
				days.put(day);
			}
			return ok().put("list", days);
		});
		b.route("/cus/micronet/createAppointment.htm", true, r -> {
			JSONObject w = b.find("empWorks", "id", r.param("empWorkId"));
			if (w == null) {
				return fail("作品不存在");
			}
			String org = w.optString("orgId"), ymd = r.param("ymd", ""), hm = r.param("hm", "");
			JSONObject s = b.find("limitSettings", "orgId", org), e = b.find("employees", "id", w.optString("empId"));
			if (s == null || !s.getJSONArray("hms").toString().contains("\"" + hm + "\"") || !ymd.matches("\\d{8}")) {
				return fail("该时段不可预约");
			}
			if (taken(b, org, ymd, hm)) {
				return fail("该时段已预约满，请选择其他时段");
			}
			JSONObject addr = r.param("addressId") == null ? null : b.find("addresses", "id", r.param("addressId"));
			if (r.param("addressId") != null && (addr == null || !addr.optString("phone").equals(r.user.optString("phone")))) {
				return fail("地址不存在");
			}
			JSONObject shop = b.find("shops", "id", org);
			JSONObject a = obj("id", b.nextId("ap"), "orgId", org, "orgName", shop == null ? "" : shop.optString("name"),
					"status", "UNPAYED", "statusDisplay", "未付款", "appointmentYmd", ymd, "appointmentHm", hm,
					"empId", w.optString("empId"), "empName", e == null ? "" : e.optString("name"),
					"empAvatar", e == null ? "" : e.optString("avatar"), "workId", w.optString("id"),
					"workName", w.optString("name"), "workPicture", w.optString("picture"), "workPrice", w.opt("price"),
					"price", w.opt("price"), "creatorPhone", r.user.optString("phone"), "addressId", r.param("addressId", ""),
					"serviceAddress", addr == null ? "" : addr.optString("receiverDistrictName") + addr.optString("receiverAddress"),
					"servicerName", addr == null ? "" : addr.optString("receiverName"),
					"servicerPhone", addr == null ? "" : addr.optString("receiverPhone"));
			b.list("appointments").put(a);
			return ok().put("appointment", a);
		});
		b.route("/cus/micronet/findEmpWorkComments.htm", false, r -> {
			JSONArray all = b.where("empWorkComments", "empWorkId", r.param("empWorkId")), out = new JSONArray();
			for (int i = all.length() - 1; i >= 0; i--) {
				out.put(all.get(i));
			}
			return ShopBackend.page(out, r.intParam("p", 1), r.intParam("pageSize", 10));
		});
		b.route("/cus/micronet/addEmpWorkComment.htm", true, r -> {
			JSONObject a = b.find("appointments", "id", r.param("appointmentId"));
			if (a == null || !a.optString("creatorPhone").equals(r.user.optString("phone"))
					|| !a.optString("workId").equals(r.param("empWorkId")) || !"COMPLETED".equals(a.optString("status"))) {
				return fail("该预约不能评价");
			}
			a.put("status", "COMMENTED").put("statusDisplay", "已评价");
			b.list("empWorkComments").put(obj("id", b.nextId("ec"), "empWorkId", a.optString("workId"), "appointmentId", a.optString("id"),
					"creatorName", r.user.optString("nickname"), "avatar", r.user.optString("avatar"), "content", r.param("content", ""),
					"score", r.intParam("score", 0), "createTime", System.currentTimeMillis()));
			return ok("评价成功");
		});
	}

	/** An employee with workNum (its works) and commentTimes (comments on them). */
	private static JSONObject emp(ShopBackend b, JSONObject e) throws JSONException {
		JSONArray works = b.where("empWorks", "empId", e.optString("id"));
		int comments = 0;
		for (int i = 0; i < works.length(); i++) {
			comments += b.where("empWorkComments", "empWorkId", works.getJSONObject(i).optString("id")).length();
		}
		return new JSONObject(e.toString()).put("workNum", works.length()).put("commentTimes", comments);
	}

	/** True when an appointment of the shop holds that hour. */
	private static boolean taken(ShopBackend b, String orgId, String ymd, String hm) throws JSONException {
		JSONArray all = b.where("appointments", "orgId", orgId);
		for (int i = 0; i < all.length(); i++) {
			if (all.getJSONObject(i).optString("appointmentYmd").equals(ymd) && all.getJSONObject(i).optString("appointmentHm").equals(hm)) {
				return true;
			}
		}
		return false;
	}
}
