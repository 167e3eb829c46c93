// Stand-in for the app's shop backend (http://api.shop.example), which can't be had here: cart, bills, card payment, addresses, appointments.
package shopbackend;

import static shopbackend.ShopBackend.fail;
import static shopbackend.ShopBackend.obj;
import static shopbackend.ShopBackend.ok;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ThreadLocalRandom;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class CartApi {
	private static final String[] RECEIVER = {"receiverName", "receiverPhone", "receiverDistrictName", "receiverAddress"};

	private CartApi() {
	}

	static void register(final ShopBackend b) {
		b.route("/cus/micronet/findShoppingCartItems.htm", true, r -> {
			JSONArray mine = b.where("cartItems", "creatorPhone", phone(r)), groups = new JSONArray();
			Map<String, JSONObject> byShop = new LinkedHashMap<String, JSONObject>();
			for (int i = 0; i < mine.length(); i++) {
				JSONObject c = mine.getJSONObject(i), line = line(b, c.optString("wareId"), c.optString("skuId"), c.optInt("num"));
				if (line == null) {
					continue;
				}
				String org = line.optString("orgId");
				if (!byShop.containsKey(org)) {
					byShop.put(org, obj("wareOrgId", org, "wareOrgName", shopName(b, org), "items", new JSONArray()));
					groups.put(byShop.get(org));
				}
				byShop.get(org).getJSONArray("items").put(line.put("id", c.optString("id")));
			}
			return ok().put("list", groups);
		});
		b.route("/cus/micronet/updateShoppingCartItems.htm", true, r -> {
			JSONArray data = new JSONArray(r.param("data", "[]"));
			for (int i = 0; i < data.length(); i++) {
				JSONObject d = data.getJSONObject(i), c = own(b, "cartItems", d.optString("id"), r);
				if (c == null || d.optInt("num") < 1) {
					return fail("购物车商品不存在或数量不正确");
				}
				c.put("num", d.optInt("num"));
			}
			return ok();
		});
		b.route("/cus/micronet/deleteShoppingCartItemByIds.htm", true, r -> {
			if (r.param("data") == null) {
				return fail("请选择要删除的商品");
			}
			removeOwn(b, "cartItems", ids(new JSONArray(r.param("data"))), r);
			return ok();
		});
		b.route("/cus/micronet/createBill.htm", true, r -> {
			JSONArray data = new JSONArray(r.param("data", "[]")), items = new JSONArray();
			JSONObject address = own(b, "addresses", r.param("addressId"), r);
			if (r.param("addressId") != null && address == null) {
				return fail("地址不存在");
			}
			String org = null;
			BigDecimal total = BigDecimal.ZERO;
			Set<String> cartIds = new HashSet<String>();
			for (int i = 0; i < data.length(); i++) {
				JSONObject d = data.getJSONObject(i), line = line(b, d.optString("wareId"), d.optString("skuId"), d.optInt("num"));
				if (line == null || d.optInt("num") < 1) {
					return fail("商品不存在或数量不正确");
				}
				if (org != null && !org.equals(line.optString("orgId"))) {
					return fail("一次只能购买同一店铺的商品");
				}
				org = line.optString("orgId");
				total = total.add(new BigDecimal(line.getString("itemPrice")));
				line.remove("itemPrice");
				line.remove("orgId");
				items.put(line);
				cartIds.add(d.optString("shoppingCartItemId"));
			}
			if (org == null) {
				return fail("请选择商品");
			}
			String id = b.nextId("b");
			JSONObject bill = obj("id", id, "billNumber", new SimpleDateFormat("'B'yyyyMMdd").format(new Date()) + id.substring(1),
					"phone", phone(r), "orgId", org, "orgName", shopName(b, org), "status", "NOT_PAYED", "totalPrice", total.toString(),
					"createTime", System.currentTimeMillis(), "items", items);
			for (String f : RECEIVER) {
				bill.put(f, address == null ? "" : address.optString(f));
			}
			b.list("bills").put(bill);
			removeOwn(b, "cartItems", cartIds, r);
			return ok(id);
		});
		b.route("/cus/micronet/findBillById.htm", true, r -> {
			JSONObject bill = own(b, "bills", r.param("id"), r);
			return bill == null ? fail("订单不存在") : ok().put("total", 1).put("list", new JSONArray().put(bill));
		});
		b.route("/cus/micronet/findBills.htm", true, r -> {
			JSONArray out = new JSONArray();
			for (JSONObject o : newest(b.where("bills", "phone", phone(r)))) {
				if (r.param("status") == null || r.param("status").equals(o.optString("status"))) {
					out.put(o);
				}
			}
			return ShopBackend.page(out, r.intParam("p", 1), 10);
		});
		b.route("/cus/micronet/deleteBillById.htm", true, r -> {
			JSONObject bill = own(b, "bills", r.param("id"), r);
			if (bill == null) {
				return fail("订单不存在");
			}
			if (!"NOT_PAYED".equals(bill.optString("status"))) {
				return fail("已付款的订单不能取消");
			}
			removeOwn(b, "bills", java.util.Collections.singleton(bill.optString("id")), r);
			return ok();
		});
		b.route("/cus/micronet/updateBillAddress.htm", true, r -> {
			JSONObject bill = own(b, "bills", r.param("billId"), r), a = own(b, "addresses", r.param("addressId"), r);
			if (bill == null || a == null) {
				return fail(bill == null ? "订单不存在" : "地址不存在");
			}
			for (String f : RECEIVER) {
				bill.put(f, a.optString(f));
			}
			return ok();
		});
		b.route("/cus/micronet/updateAppointmentAddress.htm", true, r -> {
			JSONObject ap = own(b, "appointments", r.param("id"), r), a = own(b, "addresses", r.param("addressId"), r);
			if (ap == null || a == null) {
				return fail(ap == null ? "预约不存在" : "地址不存在");
			}
			ap.put("addressId", a.optString("id")).put("remark", r.param("remark", "")).put("servicerName", a.optString("receiverName"))
					.put("servicerPhone", a.optString("receiverPhone"))
					.put("serviceAddress", a.optString("receiverDistrictName") + a.optString("receiverAddress"));
			return ok();
		});
		b.route("/cus/micronet/createBillPayItemByCardBalance.htm", true, r -> pay(b, r));
		b.route("/cus/micronet/findAddressItems.htm", true, r -> {
			JSONArray list = b.where("addresses", "phone", phone(r));
			return ok().put("total", list.length()).put("list", list);
		});
		b.route("/cus/micronet/createAddressItem.htm", true, r -> {
			JSONObject a = obj("id", b.nextId("a"), "phone", phone(r));
			String error = fill(b, a, r);
			if (error == null) {
				b.list("addresses").put(a);
			}
			return error == null ? ok() : fail(error);
		});
		b.route("/cus/micronet/editAddressItem.htm", true, r -> {
			JSONObject a = own(b, "addresses", r.param("id"), r);
			if (a == null) {
				return fail("地址不存在");
			}
			JSONObject edited = new JSONObject(a.toString());
			String error = fill(b, edited, r);
			if (error == null) {
				for (String f : RECEIVER) {
					a.put(f, edited.get(f));
				}
				a.put("receiverDistrictCode", edited.get("receiverDistrictCode"));
			}
			return error == null ? ok() : fail(error);
		});
		b.route("/cus/micronet/deleteAddressItemById.htm", true, r -> {
			if (own(b, "addresses", r.param("id"), r) == null) {
				return fail("地址不存在");
			}
			removeOwn(b, "addresses", java.util.Collections.singleton(r.param("id")), r);
			return ok();
		});
		b.route("/cus/common/findProvinces.htm", false, r -> ok().put("list", b.list("provinces")));
		b.route("/cus/common/findCities.htm", false, r -> ok().put("list", b.where("cities", "provinceCode", r.param("provinceCode"))));
		b.route("/cus/shop/findAppointments.htm", true, r -> {
			JSONArray out = new JSONArray();
			for (JSONObject o : newest(b.where("appointments", "creatorPhone", phone(r)))) {
				if (r.param("status") == null || r.param("status").equals(o.optString("status"))) {
					out.put(o);
				}
			}
			return ShopBackend.page(out, r.intParam("p", 1), 10);
		});
		b.route("/cus/micronet/deleteAppointmentByCreator.htm", true, r -> {
			JSONObject ap = own(b, "appointments", r.param("id"), r);
			if (ap == null) {
				return fail("预约不存在");
			}
			if ("PAYED".equals(ap.optString("status"))) {
				return fail("已付款的预约不能取消");
			}
			removeOwn(b, "appointments", java.util.Collections.singleton(ap.optString("id")), r);
			return ok();
		});
	}

	/** Pays a bill (or an appointment, whose id also comes as billId) from the user's member card at its shop. */
	private static JSONObject pay(ShopBackend b, ShopBackend.Req r) throws JSONException {
		JSONObject m = b.find("members", "id", r.param("memberId"));
		JSONObject bill = own(b, "bills", r.param("billId"), r);
		JSONObject ap = bill == null ? own(b, "appointments", r.param("billId"), r) : null, o = bill != null ? bill : ap;
		if (m == null || !m.optString("mobilePhone").equals(phone(r))) {
			return fail("会员卡不存在");
		}
		if (o == null) {
			return fail("订单不存在");
		}
		if (!o.optString("status").equals(bill != null ? "NOT_PAYED" : "UNPAYED")) {
			return fail("该订单已付款");
		}
		if (!m.optString("shopId").equals(o.optString("orgId"))) {
			return fail("该会员卡不能在此店铺使用");
		}
		if (!m.optString("password").isEmpty() && !m.optString("password").equals(r.param("password"))) {
			return fail("会员卡密码错误");
		}
		BigDecimal amount = money(bill != null ? bill.opt("totalPrice") : ap.opt("price")), balance = money(m.opt("balanceOfCash"));
		if (balance.compareTo(amount) < 0) {
			return fail("会员卡余额不足");
		}
		balance = balance.subtract(amount);
		long now = System.currentTimeMillis();
		m.put("balanceOfCash", balance.doubleValue()).put("lastConsumeDate", now);
		String summary = "";
		if (bill != null) {
			bill.put("status", "ALL_PAYED");
			for (int i = 0; i < bill.getJSONArray("items").length(); i++) {
				summary += (i > 0 ? "、" : "") + bill.getJSONArray("items").getJSONObject(i).optString("wareName");
			}
		} else {
			ap.put("status", "PAYED").put("statusDisplay", "已付款")
					.put("consumeCode", String.format("%08d", ThreadLocalRandom.current().nextInt(100000000)));
			summary = ap.optString("workName");
		}
		String shop = shopName(b, m.optString("shopId"));
		b.list("consumeBills").put(obj("id", b.nextId("cb"), "memberId", m.optString("id"), "shopId", m.optString("shopId"),
				"billNumber", o.optString("billNumber", o.optString("id")), "employeeNames", bill != null ? "" : ap.optString("empName"),
				"memberName", m.optString("name"), "cardNumber", m.optString("cardNumber"), "allCost", amount.toString(),
				"totalCost", amount.toString(), "totalDiscount", "0.00", "creatorName", r.user.optString("nickname"), "summary", summary,
				"createTime", now));
		b.list("messages").put(obj("id", b.nextId("msg"), "phone", phone(r), "type", "CONSUME", "contentId", m.optString("id"),
				"platformName", "qht", "title", "消费提醒", "content", "<p>您在" + shop + "消费<b>" + amount + "</b>元，会员卡余额"
						+ balance + "元。</p>", "createDate", now));
		return ok("支付成功");
	}

	/** A cart or bill line for the ware (and SKU): names, picture, unit and line price; null if the ware or SKU is unknown. */
	private static JSONObject line(ShopBackend b, String wareId, String skuId, int num) throws JSONException {
		JSONObject w = b.find("wares", "id", wareId), sku = null;
		if (w == null) {
			return null;
		}
		JSONArray skus = w.optJSONArray("skus");
		for (int i = 0; skus != null && i < skus.length(); i++) {
			if (skus.getJSONObject(i).optString("id").equals(skuId)) {
				sku = skus.getJSONObject(i);
			}
		}
		if (!skuId.isEmpty() && sku == null) {
			return null;
		}
		BigDecimal price = money(sku == null ? w.opt("price") : sku.opt("price"));
		return obj("wareId", wareId, "skuId", skuId, "skuName", sku == null ? "" : sku.optString("name"), "wareName", w.optString("name"),
				"picture", w.optString("picture"), "orgId", w.optString("orgId"), "skuPrice", price.toString(), "num", num,
				"itemPrice", price.multiply(new BigDecimal(num)).toString());
	}

	/** Sets the receiver fields from the request; the error message, or null. */
	private static String fill(ShopBackend b, JSONObject a, ShopBackend.Req r) throws JSONException {
		JSONObject d = b.find("districts", "code", r.param("receiverDistrictCode"));
		JSONObject c = d == null ? null : b.find("cities", "code", d.optString("cityCode"));
		JSONObject p = c == null ? null : b.find("provinces", "code", c.optString("provinceCode"));
		if (p == null) {
			return "请选择区域";
		}
		for (String f : new String[] {"receiverName", "receiverPhone", "receiverAddress"}) {
			if (r.param(f, "").trim().isEmpty()) {
				return "请填写收货人、电话和详细地址";
			}
			a.put(f, r.param(f).trim());
		}
		a.put("receiverDistrictCode", d.getInt("code")).put("receiverDistrictName",
				p.optString("fullName") + " " + c.optString("name") + " " + d.optString("name"));
		return null;
	}

	private static String phone(ShopBackend.Req r) {
		return r.user.optString("phone");
	}

	/** The user's record of that id under key, or null. */
	private static JSONObject own(ShopBackend b, String key, String id, ShopBackend.Req r) throws JSONException {
		JSONObject o = b.find(key, "id", id);
		return o != null && o.optString(owner(key)).equals(phone(r)) ? o : null;
	}

	private static void removeOwn(ShopBackend b, String key, Set<String> ids, ShopBackend.Req r) throws JSONException {
		JSONArray all = b.list(key);
		for (int i = all.length() - 1; i >= 0; i--) {
			if (ids.contains(all.getJSONObject(i).optString("id")) && all.getJSONObject(i).optString(owner(key)).equals(phone(r))) {
				all.remove(i);
			}
		}
	}

	/** The field naming the user a record of key belongs to. */
	private static String owner(String key) {
		return key.equals("cartItems") || key.equals("appointments") ? "creatorPhone" : "phone";
	}

	private static Set<String> ids(JSONArray a) {
		Set<String> s = new HashSet<String>();
		for (int i = 0; i < a.length(); i++) {
			s.add(a.optString(i));
		}
		return s;
	}

	/** Newest first: by createTime, and later-added first among equals. */
	private static List<JSONObject> newest(JSONArray a) throws JSONException {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (int i = a.length() - 1; i >= 0; i--) {
			l.add(a.getJSONObject(i));
		}
		l.sort((x, y) -> Long.compare(y.optLong("createTime"), x.optLong("createTime")));
		return l;
	}

	static String shopName(ShopBackend b, String id) throws JSONException {
		JSONObject s = b.find("shops", "id", id);
		return s == null ? "" : s.optString("name");
	}

	private static BigDecimal money(Object v) {
		return new BigDecimal(String.valueOf(v)).setScale(2, java.math.RoundingMode.HALF_UP);
	}
}
