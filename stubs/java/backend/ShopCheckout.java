package backend;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import backend.ShopServer.Request;
import backend.ShopServer.Response;

/**
 * The checkout part of the shop stand-in: per member the delivery address or pickup store, the
 * carrier and its fee, the invoice choice, redeemed points, the voucher and the referrer; the
 * carriers, pickup stores, payment channels and staff ids come from stubs/data/shop-checkout.json.
 * Placing an order turns the member's cart into a record in the shared {@link Shop#orders} and
 * empties the cart. Paying never happens here: orders/checkout only hands out the data for the
 * pay stand-ins and leaves the order unpaid (CHECKED_VALID).
 */
public class ShopCheckout implements Shop.Area {

	/** What one member chose at checkout. */
	public static class State {
		public JsonObject address;
		public String mode;
		public double fee;
		public JsonObject store;
		public String contactName;
		public String contactNumber;
		public boolean needsTicket;
		public int points;
		public String voucher;
		public String referrer;
	}

	public final JsonObject data;
	/** member uid -> checkout choices */
	public final Map<String, State> states = new LinkedHashMap<String, State>();
	private int orderNumber = 8000000;
	/** How long placeorder waits before it answers (a slow network, for a test's own setting; 0 = at once). */
	public long placeOrderDelayMillis;

	public ShopCheckout() {
		data = new JsonParser().parse(new InputStreamReader(ShopCheckout.class.getResourceAsStream("/shop-checkout.json"),
				StandardCharsets.UTF_8)).getAsJsonObject();
	}

	public State state(String uid) {
		State s = states.get(uid);
		if (s == null) {
			s = new State();
			states.put(uid, s);
		}
		return s;
	}

	@Override
	public Response handle(Shop shop, Request r) {
		Response response = route(shop, r);
		String token = r.header("x-token");
		if (response != null && token != null && !token.isEmpty() && !shop.tokens.containsKey(token)) {
			return error(401, "InvalidTokenError", "token expired");
		}
		return response;
	}

	private Response route(Shop shop, Request r) {
		String p = r.path;
		String uid = shop.member(r);
		Map<String, String> q = r.params();
		if (p.endsWith("/cart/getDeliveryMethodAndShippingFee")) {
			JsonObject o = new JsonObject();
			o.add("deliveryMode", carriers(state(uid)));
			return ok(o);
		}
		if (p.endsWith("/cart/deliverymodes")) {
			return deliveryMode(shop, uid, q.get("code"));
		}
		if (p.endsWith("/cart/address/delivery")) {
			return deliveryAddress(shop, uid, r);
		}
		if (p.matches(".*/cart/address/storeid/[^/]+")) {
			return pickupStore(shop, uid, p.substring(p.lastIndexOf('/') + 1), q);
		}
		if (p.endsWith("/infinity/storelocatorarealist")) {
			return areaList();
		}
		if (p.endsWith("/infinity/stores")) {
			return stores(q);
		}
		if (p.endsWith("/cart/addRedeemPoints")) {
			return redeemPoints(shop, uid, q.get("redeemMoney"));
		}
		if (p.endsWith("/cart/setVoucher")) {
			return setVoucher(shop, uid, q.get("voucherCode"));
		}
		if (p.endsWith("/cart/releaseCoupon")) {
			if (state(uid).voucher == null || !state(uid).voucher.equalsIgnoreCase(q.get("voucherCode"))) {
				return error(400, "E150003", "not in the cart: " + q.get("voucherCode"));
			}
			state(uid).voucher = null;
			return ok(cartObject(shop, uid));
		}
		if (p.endsWith("/rest/memberId/checkMemberId")) {
			return checkMemberId(q.get("memberId"));
		}
		if (p.endsWith("/cart/placeorder")) {
			long until = System.currentTimeMillis() + placeOrderDelayMillis;
			for (long left = placeOrderDelayMillis; left > 0; left = until - System.currentTimeMillis()) {
				try {
					shop.wait(left); // the shop answers other requests meanwhile
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					break;
				}
			}
			return placeOrder(shop, uid);
		}
		if (p.endsWith("/rest/order/saveMemberOrder")) {
			return saveMemberOrder(shop, q.get("orderId"), q.get("memberId"));
		}
		if (p.matches(".*/rest/provision/content/\\w+")) {
			JsonObject o = new JsonObject();
			o.addProperty("content", data.getAsJsonObject("provisions").get(p.substring(p.lastIndexOf('/') + 1)).getAsString());
			return Response.json(200, Shop.envelope(0, "", o));
		}
		if (p.endsWith("/rest/payment/channels")) {
			return paymentChannels();
		}
		if (p.matches(".*/infinity/orders/checkout/[^/]+/(ALIPAY|UNIONPAY)")) {
			String[] parts = p.split("/");
			return orderCheckout(shop, uid, parts[parts.length - 2], parts[parts.length - 1]);
		}
		return null;
	}

	/** The member's cart object, as ShopCart makes it with the checkout's fields. */
	public JsonObject cartObject(Shop shop, String uid) {
		return shop.area(ShopCart.class).cart(shop, uid);
	}

	/** Adds the checkout's fields to a cart object and recomputes its totals with the fee, the points and the voucher. */
	public void addCheckoutFields(Shop shop, String uid, JsonObject cart) {
		State s = state(uid);
		double subTotal = Double.parseDouble(cart.get("orderSubTotal").getAsString());
		double itemDiscount = cart.has("totalDiscount") ? Double.parseDouble(cart.get("totalDiscount").getAsString()) : 0;
		JsonObject voucher = s.voucher == null ? null : voucher(shop, uid, s.voucher);
		double orderDiscount = voucher == null ? 0 : voucher.get("discountValue").getAsDouble();
		double fee = s.store != null ? 0 : s.fee;
		cart.addProperty("orderSubTotal", Shop.money(subTotal));
		cart.addProperty("orderDiscount", Shop.money(orderDiscount));
		cart.addProperty("totalDiscount", Shop.money(itemDiscount + orderDiscount + s.points));
		cart.addProperty("shippingFee", Shop.money(fee));
		cart.addProperty("orderTotal", Shop.money(subTotal - itemDiscount - orderDiscount - s.points + fee));
		cart.addProperty("needsTicket", s.needsTicket);
		cart.addProperty("pointsToRedeem", s.points);
		cart.addProperty("pointsRedemptionMoney", Shop.money(s.points));
		JsonObject mode = new JsonObject();
		mode.addProperty("code", s.store != null ? "pickup" : s.mode != null ? s.mode : data.getAsJsonArray("carriers").get(0).getAsJsonObject().get("code").getAsString());
		cart.add("deliveryMode", mode);
		if (s.store != null) {
			JsonObject address = new JsonObject();
			address.addProperty("lastName", s.contactName);
			address.addProperty("phone", s.contactNumber);
			address.addProperty("province", s.store.get("province").getAsString());
			address.addProperty("town", s.store.get("city").getAsString());
			address.addProperty("district", s.store.get("district").getAsString());
			address.addProperty("line1", s.store.getAsJsonObject("addressDetails").get("line1").getAsString());
			cart.add("deliveryAddress", address);
			JsonObject iwa = new JsonObject();
			iwa.addProperty("id", s.store.get("id").getAsString());
			iwa.addProperty("name", s.store.get("name").getAsString());
			iwa.addProperty("payCollect", "Y");
			cart.add("iwaStoreData", iwa);
		} else if (s.address != null) {
			cart.add("deliveryAddress", s.address);
		}
		if (s.store == null && s.mode != null) {
			cart.addProperty("infinityShipId", s.mode);
		}
		JsonArray used = new JsonArray();
		if (voucher != null) {
			JsonObject v = new JsonObject();
			v.addProperty("code", voucher.get("code").getAsString());
			used.add(v);
		}
		cart.add("usedVoucherDataList", used);
	}

	/** The carriers that deliver to the member's address, with their fee for it (remote outside the local province). */
	private JsonArray carriers(State s) {
		boolean local = s.address == null || data.get("localProvince").getAsString().equals(s.address.get("province").getAsString());
		JsonArray list = new JsonArray();
		for (JsonElement e : data.getAsJsonArray("carriers")) {
			JsonObject c = e.getAsJsonObject();
			JsonObject o = new JsonObject();
			o.addProperty("code", c.get("code").getAsString());
			o.addProperty("warehouseCode", c.get("warehouseCode").getAsString());
			o.addProperty("shippingFee", Shop.money(c.get(local ? "fee" : "remoteFee").getAsDouble()));
			list.add(o);
		}
		return list;
	}

	private Response deliveryMode(Shop shop, String uid, String code) {
		State s = state(uid);
		for (JsonElement e : carriers(s)) {
			if (e.getAsJsonObject().get("code").getAsString().equals(code)) {
				s.mode = code;
				s.fee = Double.parseDouble(e.getAsJsonObject().get("shippingFee").getAsString());
				s.store = null;
				return ok(cartObject(shop, uid));
			}
		}
		return error(400, "E130026", "no such delivery mode: " + code);
	}

	private Response deliveryAddress(Shop shop, String uid, Request r) {
		JsonObject form = new JsonParser().parse(r.bodyText()).getAsJsonObject().getAsJsonObject("addressRequestForm");
		JsonObject f = form.getAsJsonObject("addressForm");
		State s = state(uid);
		String id = "";
		for (JsonObject saved : shop.addresses.containsKey(uid) ? shop.addresses.get(uid) : new ArrayList<JsonObject>()) {
			if (saved.get("line1").getAsString().equals(str(f, "line1")) && saved.get("phone").getAsString().equals(str(f, "phone"))) {
				id = saved.get("id").getAsString();
			}
		}
		s.address = shown(f, id);
		s.store = null;
		s.needsTicket = "true".equals(str(form, "needTicket"));
		if (s.mode != null) {
			deliveryMode(shop, uid, s.mode);
		}
		return ok(cartObject(shop, uid));
	}

	private Response pickupStore(Shop shop, String uid, String storeId, Map<String, String> q) {
		JsonObject store = null;
		for (JsonElement e : data.getAsJsonArray("stores")) {
			if (e.getAsJsonObject().get("id").getAsString().equals(storeId) && e.getAsJsonObject().get("payCollect").getAsBoolean()) {
				store = e.getAsJsonObject();
			}
		}
		String name = q.get("contactName");
		String number = q.get("contactNumber");
		if (store == null) {
			return error(400, "E130026", "store does not collect: " + storeId);
		}
		if (name == null || name.trim().isEmpty()) {
			return error(400, "E130027", "contact name");
		}
		if (number == null || !number.matches("1\\d{10}")) {
			return error(400, "E130028", "contact number");
		}
		for (String code : shop.cart(uid).keySet()) {
			JsonObject p = shop.products.get(code);
			if (p.has("isClickCollectAllowed") && !p.get("isClickCollectAllowed").getAsBoolean()) {
				return error(400, "E130026", "not for pickup: " + code);
			}
		}
		State s = state(uid);
		s.store = store;
		s.contactName = name;
		s.contactNumber = number;
		if (q.containsKey("needTicket")) {
			s.needsTicket = "true".equals(q.get("needTicket"));
		}
		return ok(cartObject(shop, uid));
	}

	private Response areaList() {
		Map<String, Map<String, JsonArray>> provinces = new LinkedHashMap<String, Map<String, JsonArray>>();
		for (JsonElement e : data.getAsJsonArray("stores")) {
			JsonObject st = e.getAsJsonObject();
			if (!st.get("payCollect").getAsBoolean()) {
				continue;
			}
			Map<String, JsonArray> cities = provinces.get(st.get("province").getAsString());
			if (cities == null) {
				cities = new LinkedHashMap<String, JsonArray>();
				provinces.put(st.get("province").getAsString(), cities);
			}
			JsonArray districts = cities.get(st.get("city").getAsString());
			if (districts == null) {
				districts = new JsonArray();
				cities.put(st.get("city").getAsString(), districts);
			}
			JsonObject d = new JsonObject();
			d.addProperty("name", st.get("district").getAsString());
			if (!districts.contains(d)) {
				districts.add(d);
			}
		}
		JsonArray list = new JsonArray();
		for (Map.Entry<String, Map<String, JsonArray>> pe : provinces.entrySet()) {
			JsonObject province = new JsonObject();
			province.addProperty("name", pe.getKey());
			JsonArray cities = new JsonArray();
			for (Map.Entry<String, JsonArray> ce : pe.getValue().entrySet()) {
				JsonObject city = new JsonObject();
				city.addProperty("name", ce.getKey());
				city.add("districts", ce.getValue());
				cities.add(city);
			}
			province.add("cities", cities);
			list.add(province);
		}
		JsonObject o = new JsonObject();
		o.add("provinces", list);
		return ok(o);
	}

	/** The pickup stores (type=PayCollect); the store map's stores are ShopHome's. */
	private Response stores(Map<String, String> q) {
		JsonArray list = new JsonArray();
		for (JsonElement e : data.getAsJsonArray("stores")) {
			JsonObject st = e.getAsJsonObject();
			if (("PayCollect".equals(q.get("type")) && !st.get("payCollect").getAsBoolean())
					|| (q.get("province") != null && !q.get("province").equals(st.get("province").getAsString()))
					|| (q.get("city") != null && !q.get("city").equals(st.get("city").getAsString()))
					|| (q.get("district") != null && !q.get("district").equals(st.get("district").getAsString()))) {
				continue;
			}
			list.add(st);
		}
		JsonObject o = new JsonObject();
		o.add("stores", list);
		return ok(o);
	}

	private int pointsToMoney(Shop shop, String uid) {
		for (JsonObject m : shop.members) {
			if (m.get("uid").getAsString().equals(uid)) {
				return Integer.parseInt(m.get("pointValue").getAsString()) / data.get("pointsPerYuan").getAsInt();
			}
		}
		return 0;
	}

	private Response redeemPoints(Shop shop, String uid, String redeemMoney) {
		int money = Integer.parseInt(redeemMoney);
		State s = state(uid);
		int before = s.points;
		s.points = 0;
		JsonObject cart = cartObject(shop, uid);
		if (money > pointsToMoney(shop, uid) || money > data.get("maxRedeemMoney").getAsInt()) {
			s.points = before;
			return error(400, "E150015", "over the points limit");
		}
		if (money > Double.parseDouble(cart.get("orderTotal").getAsString()) - Double.parseDouble(cart.get("shippingFee").getAsString())) {
			s.points = before;
			return error(400, "E150005", "over the order total");
		}
		s.points = money;
		return ok(cartObject(shop, uid));
	}

	/** A code anyone may type, or one of the member's own coupons (ShopAccount's). */
	private JsonObject voucher(Shop shop, String uid, String code) {
		for (JsonElement e : data.getAsJsonArray("vouchers")) {
			if (e.getAsJsonObject().get("code").getAsString().equalsIgnoreCase(code)) {
				return e.getAsJsonObject();
			}
		}
		for (JsonObject c : shop.area(ShopAccount.class).coupons) {
			if (c.get("uid").getAsString().equals(uid) && c.get("code").getAsString().equalsIgnoreCase(code)) {
				return c;
			}
		}
		return null;
	}

	private Response setVoucher(Shop shop, String uid, String code) {
		JsonObject v = code == null ? null : voucher(shop, uid, code);
		if (v == null) {
			return error(400, "E150003", "no such voucher: " + code);
		}
		State s = state(uid);
		String before = s.voucher;
		s.voucher = null;
		JsonObject cart = cartObject(shop, uid);
		if (Double.parseDouble(cart.get("orderSubTotal").getAsString()) < Double.parseDouble(v.get("orderTotal").getAsString())) {
			s.voucher = before;
			return error(400, "E150003", "voucher needs a larger order");
		}
		s.voucher = v.get("code").getAsString();
		return ok(cartObject(shop, uid));
	}

	private JsonObject staff(String memberId) {
		for (JsonElement e : data.getAsJsonArray("staff")) {
			if (e.getAsJsonObject().get("memberId").getAsString().equalsIgnoreCase(memberId)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	private Response checkMemberId(String memberId) {
		JsonObject staff = staff(memberId);
		if (staff == null) {
			return Response.json(200, Shop.envelope(1, "员工不存在", null));
		}
		JsonObject o = new JsonParser().parse(Shop.envelope(0, "", null)).getAsJsonObject();
		o.addProperty("memberState", staff.get("memberState").getAsString());
		return ok(o);
	}

	private Response placeOrder(Shop shop, String uid) {
		Map<String, Integer> items = shop.area(ShopCart.class).basket(shop, uid);
		if (items.isEmpty()) {
			return error(400, "E130001", "cart is empty");
		}
		for (String code : items.keySet()) {
			if (shop.products.get(code).get("stock").getAsInt() < items.get(code)) {
				return error(400, "E130002", "out of stock: " + code);
			}
		}
		State s = state(uid);
		JsonObject cart = cartObject(shop, uid);
		JsonObject order = new JsonObject();
		order.addProperty("code", String.valueOf(++orderNumber));
		order.addProperty("uid", uid);
		order.addProperty("status", "CHECKED_VALID");
		order.addProperty("created", System.currentTimeMillis());
		JsonArray entries = new JsonArray();
		for (JsonElement e : cart.getAsJsonArray("entries")) {
			JsonObject entry = new JsonObject();
			entry.addProperty("product", e.getAsJsonObject().getAsJsonObject("product").get("code").getAsString());
			entry.addProperty("quantity", e.getAsJsonObject().get("quantity").getAsInt());
			entry.addProperty("price", e.getAsJsonObject().getAsJsonObject("basePrice").get("value").getAsDouble());
			entries.add(entry);
		}
		order.add("entries", entries);
		order.addProperty("subTotal", cart.get("orderSubTotal").getAsDouble());
		order.addProperty("deliveryCost", cart.get("shippingFee").getAsDouble());
		order.addProperty("discount", cart.get("totalDiscount").getAsDouble());
		order.addProperty("total", cart.get("orderTotal").getAsDouble());
		order.add("address", cart.get("deliveryAddress"));
		order.addProperty("deliveryMode", cart.getAsJsonObject("deliveryMode").get("code").getAsString());
		order.addProperty("needsTicket", s.needsTicket);
		order.addProperty("pointsRedeemed", s.points);
		order.addProperty("voucher", s.voucher);
		if (s.store != null) {
			order.addProperty("pickupStore", s.store.get("id").getAsString());
		}
		shop.orders.add(order);
		items.clear();
		shop.area(ShopCart.class).buyNow.remove(uid);
		states.remove(uid);
		JsonObject o = new JsonObject();
		o.addProperty("code", order.get("code").getAsString());
		return ok(o);
	}

	private JsonObject order(Shop shop, String code) {
		for (JsonObject o : shop.orders) {
			if (o.get("code").getAsString().equals(code)) {
				return o;
			}
		}
		return null;
	}

	private Response saveMemberOrder(Shop shop, String orderId, String memberId) {
		JsonObject order = order(shop, orderId);
		if (order == null || staff(memberId) == null) {
			return Response.json(200, Shop.envelope(1, "订单不存在", null));
		}
		order.addProperty("referrer", memberId);
		return Response.json(200, Shop.envelope(0, "", null));
	}

	private Response paymentChannels() {
		JsonObject o = new JsonObject();
		o.add("list", data.getAsJsonArray("channels"));
		return ok(o);
	}

	private Response orderCheckout(Shop shop, String uid, String code, String channel) {
		JsonObject order = order(shop, code);
		if (order == null || !order.get("uid").getAsString().equals(uid)) {
			return error(400, "E200000", "no such order: " + code);
		}
		if (!"CHECKED_VALID".equals(order.get("status").getAsString())) {
			return error(400, "E130011", "order is not waiting for payment: " + code);
		}
		order.addProperty("payChannel", channel);
		String total = Shop.money(order.get("total").getAsDouble());
		JsonObject o = new JsonObject();
		o.addProperty("status", "success");
		o.addProperty("orderNo", code);
		o.addProperty("total_fee", total);
		if ("ALIPAY".equals(channel)) {
			o.addProperty("_input_charset", "utf-8");
			o.addProperty("body", "订单" + code);
			o.addProperty("it_b_pay", "30m");
			o.addProperty("notify_url", "https://www.shop.example/notify/alipay");
			o.addProperty("out_trade_no", code);
			o.addProperty("partner", "2088000000000000");
			o.addProperty("payment_type", "1");
			o.addProperty("seller_id", "pay@shop.example");
			o.addProperty("service", "mobile.securitypay.pay");
			// The sign value here is only the hex hashCode of the order code joined with the
			// total, not the RSA signature that sign_type RSA names under Alipay's mobile pay
			// protocol, so Alipay itself would not accept this order string.
			o.addProperty("sign", Integer.toHexString((code + total).hashCode()));
			o.addProperty("sign_type", "RSA");
			o.addProperty("subject", "订单" + code);
		} else {
			o.addProperty("unionpayTxId", "tn" + code);
		}
		return ok(o);
	}

	/** An address as answers show it, from the fields of the address form. */
	private static JsonObject shown(JsonObject form, String id) {
		JsonObject o = new JsonObject();
		o.addProperty("id", id);
		o.addProperty("lastName", str(form, "lastName"));
		o.addProperty("phone", str(form, "phone"));
		o.addProperty("postalCode", str(form, "postcode"));
		o.addProperty("province", str(form, "province"));
		o.addProperty("town", str(form, "townCity"));
		o.addProperty("district", str(form, "district"));
		o.addProperty("line1", str(form, "line1"));
		return o;
	}

	private static JsonObject find(List<JsonObject> list, String id) {
		for (JsonObject a : list) {
			if (a.get("id").getAsString().equals(id)) {
				return a;
			}
		}
		return null;
	}

	private static String str(JsonObject o, String key) {
		return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
	}

	private static JsonObject price(double value) {
		JsonObject o = new JsonObject();
		o.addProperty("value", value);
		o.addProperty("formattedValue", "¥" + Shop.money(value));
		return o;
	}

	private static Response ok(JsonObject o) {
		return Response.json(200, o.toString());
	}

	private static Response error(int status, String code, String message) {
		JsonObject o = new JsonObject();
		o.addProperty("errorCode", code);
		o.addProperty("message", message);
		o.addProperty("class", "CheckoutException");
		return Response.json(status, o.toString());
	}
}
