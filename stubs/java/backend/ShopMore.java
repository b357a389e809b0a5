package backend;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import backend.ShopServer.Request;
import backend.ShopServer.Response;

/**
 * The More tab and the slide menu's part of the shop (stands in for the shop's REST and commerce
 * services these screens call): counts, newest messages, arrival notices (the wish list), the
 * unpaid and shipped orders of {@link Shop#orders} (detail, cancel, checkout, express timeline),
 * FAQ, feedback, pay channels, promotion lists and messages, the phone VIP card (login, device
 * token, points, logout), the member area's encrypted parameter, static provisions and the app
 * download. Seeded from stubs/data/shop-more.json (class path /shop-more.json).
 */
public class ShopMore implements Shop.Area {

	/** member uid -> product codes on the wish list (arrival notices); its size is the wish-list count */
	public final Map<String, List<String>> wishLists = new LinkedHashMap<String, List<String>>();
	/** newest messages: BannerModel fields */
	public final List<JsonObject> promotions = new ArrayList<JsonObject>();
	public final List<JsonObject> problems = new ArrayList<JsonObject>();
	public final List<JsonObject> channels = new ArrayList<JsonObject>();
	/** promotion type "1".."5" -> items {imageUrl, originalPrice, promotionPrice, productName} */
	public final Map<String, List<JsonObject>> storePromotions = new LinkedHashMap<String, List<JsonObject>>();
	public final List<JsonObject> salesMessages = new ArrayList<JsonObject>();
	public final Map<String, String> provisions = new LinkedHashMap<String, String>();
	/** waybill -> tracking events {time, context, ftime}, newest first */
	public final Map<String, List<JsonObject>> express = new LinkedHashMap<String, List<JsonObject>>();
	/** feedback saved, oldest first: the form's fields */
	public final List<Map<String, String>> feedback = new ArrayList<Map<String, String>>();
	/** member uid -> {token, mobileToken, code} from deviceToken/save */
	public final Map<String, JsonObject> devices = new LinkedHashMap<String, JsonObject>();
	private final String aesKey;

	public ShopMore() {
		JsonObject data = new JsonParser().parse(new InputStreamReader(ShopMore.class.getResourceAsStream("/shop-more.json"),
				StandardCharsets.UTF_8)).getAsJsonObject();
		for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("wishLists").entrySet()) {
			List<String> codes = new ArrayList<String>();
			for (JsonElement c : e.getValue().getAsJsonArray()) {
				codes.add(c.getAsString());
			}
			wishLists.put(e.getKey(), codes);
		}
		addAll(data.getAsJsonArray("promotions"), promotions);
		addAll(data.getAsJsonArray("problems"), problems);
		addAll(data.getAsJsonArray("channels"), channels);
		addAll(data.getAsJsonArray("salesMessages"), salesMessages);
		for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("storePromotions").entrySet()) {
			storePromotions.put(e.getKey(), addAll(e.getValue().getAsJsonArray(), new ArrayList<JsonObject>()));
		}
		for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("express").entrySet()) {
			express.put(e.getKey(), addAll(e.getValue().getAsJsonArray(), new ArrayList<JsonObject>()));
		}
		for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("provisions").entrySet()) {
			provisions.put(e.getKey(), e.getValue().getAsString());
		}
		aesKey = data.get("aesKey").getAsString();
	}

	private static List<JsonObject> addAll(JsonArray from, List<JsonObject> to) {
		for (JsonElement e : from) {
			to.add(e.getAsJsonObject());
		}
		return to;
	}

	@Override
	public Response handle(Shop shop, Request r) {
		String p = r.path;
		String uid = shop.member(r);
		if (p.contains("/rest/unpaidOrders/")) {
			JsonArray list = new JsonArray();
			for (JsonObject o : orders(shop, last(p), "CHECKED_VALID")) {
				list.add(o.get("code"));
			}
			return ok(Shop.envelope(0, "", list));
		}
		if (p.contains("/rest/wishList/count/")) {
			JsonObject o = new JsonObject();
			o.addProperty("count", wishList(last(p)).size());
			return ok(Shop.envelope(0, "", o));
		}
		if (p.contains("/rest/wishList/delete/")) {
			wishList(last(p)).removeAll(Arrays.asList(r.query.get("ids").split(",")));
			return ok(Shop.envelope(0, "", null));
		}
		if (p.contains("/rest/wishList/")) {
			JsonArray list = new JsonArray();
			for (String code : wishList(last(p))) {
				list.add(code);
			}
			return ok(Shop.envelope(0, "", list));
		}
		if (p.endsWith("/infinity/products/special") && r.query.get("query").startsWith(":code:")) {
			return products(shop, r.query.get("query"));
		}
		if (p.endsWith("/rest/activity/promotions")) {
			return ok(Shop.envelope(0, "", list(promotions)));
		}
		if (p.endsWith("/rest/problems/getMenu")) {
			JsonObject o = new JsonObject();
			o.add("object", list(problems));
			return ok(o.toString());
		}
		if (p.endsWith("/rest/feedback/save")) {
			feedback.add(r.params());
			return ok(Shop.envelope(0, "", null));
		}
		if (p.endsWith("/rest/payment/channels")) {
			return ok(Shop.envelope(0, "", list(channels)));
		}
		if (p.contains("/rest/storePromotion/promotions/")) {
			List<JsonObject> all = storePromotions.get(last(p));
			int size = Integer.parseInt(r.query.get("page_size"));
			int from = Math.min(all.size(), Integer.parseInt(r.query.get("page_no")) * size);
			return ok(Shop.envelope(0, "", list(all.subList(from, Math.min(all.size(), from + size)))));
		}
		if (p.endsWith("/rest/salesMessage/messages")) {
			return ok(Shop.envelope(0, "", list(salesMessages)));
		}
		if (p.contains("/rest/provision/content/")) {
			JsonObject o = new JsonObject();
			o.addProperty("content", provisions.get(last(p)));
			return ok(Shop.envelope(0, "", o));
		}
		if (p.endsWith("/rest/express/getDetail")) {
			JsonObject o = null;
			if (express.containsKey(r.query.get("number"))) {
				o = new JsonObject();
				o.add("data", list(express.get(r.query.get("number"))));
			}
			JsonObject answer = new JsonObject();
			answer.add("object", o);
			return ok(answer.toString());
		}
		if (p.endsWith("/rest/aes/encrypt")) {
			return ok(Shop.envelope(0, "", new com.google.gson.JsonPrimitive(encrypt(r.query.get("content")))));
		}
		if (p.endsWith("/rest/deviceToken/save")) {
			Map<String, String> form = r.params();
			JsonObject device = new JsonObject();
			device.addProperty("token", form.get("token"));
			device.addProperty("mobileToken", form.get("mobileToken"));
			device.addProperty("code", "LV" + form.get("userId"));
			devices.put(form.get("userId"), device);
			return ok(device.toString());
		}
		if (p.endsWith("/j_spring_security_check")) {
			return login(shop, r.params());
		}
		if (p.endsWith("/customers/current/logout")) {
			shop.tokens.values().removeAll(Arrays.asList(uid));
			return ok("{}");
		}
		if (p.endsWith("/infinity/customers/current/ecouponsEvouchers")) {
			if (uid == null || !shop.tokens.containsValue(uid)) {
				return Response.json(401, "{\"errorCode\":\"E401\",\"message\":\"not signed in\"}");
			}
			JsonObject points = new JsonObject();
			points.addProperty("pointsToMoney", String.valueOf(Integer.parseInt(member(shop, uid).get("pointValue").getAsString()) / 10.0));
			JsonObject o = new JsonObject();
			o.add("loyaltyPoint", points);
			o.add("voucherData", new JsonArray());
			return ok(o.toString());
		}
		if (p.endsWith(".apk")) {
			byte[] apk = new byte[64 * 1024];
			Arrays.fill(apk, (byte) 'A');
			return new Response(200, "application/vnd.android.package-archive", apk);
		}
		if (p.contains("/infinity/orders")) {
			return orders(shop, r, uid);
		}
		return null;
	}

	/** The order screens: the member's list, one order, cancel and checkout. */
	private Response orders(Shop shop, Request r, String uid) {
		String p = r.path;
		if (uid == null || !shop.tokens.containsValue(uid)) {
			return Response.json(401, "{\"errorCode\":\"E401\",\"message\":\"not signed in\"}");
		}
		if (p.endsWith("/infinity/orders")) {
			JsonArray results = new JsonArray();
			for (JsonObject o : orders(shop, uid, null)) {
				results.add(listItem(shop, o));
			}
			JsonObject answer = new JsonObject();
			answer.add("results", results);
			return ok(answer.toString());
		}
		JsonObject order = null;
		String code = p.contains("/orders/checkout/") ? last(p.substring(0, p.lastIndexOf('/'))) : last(p);
		for (JsonObject o : orders(shop, uid, null)) {
			if (o.get("code").getAsString().equals(code)) {
				order = o;
			}
		}
		if (order == null) {
			return Response.json(400, "{\"errorCode\":\"E200000\",\"message\":\"no such order\"}");
		}
		if (p.contains("/orders/cancelOrder/")) {
			boolean open = "CHECKED_VALID".equals(order.get("status").getAsString());
			if (open) {
				order.addProperty("status", "CANCELLED");
			}
			JsonObject answer = new JsonObject();
			answer.addProperty("resultFlag", open ? "SUCCESS" : "FAILED");
			answer.addProperty("resutlDesc", open ? "" : "订单不可取消");
			return ok(answer.toString());
		}
		if (p.contains("/orders/checkout/")) {
			if (!"CHECKED_VALID".equals(order.get("status").getAsString())) {
				return Response.json(400, "{\"errorCode\":\"E130011\",\"message\":\"order is not open\"}");
			}
			String channel = last(p);
			order.addProperty("payChannel", channel);
			JsonObject answer = new JsonObject();
			if ("UNIONPAY".equals(channel)) {
				answer.addProperty("unionpayTxId", "TN" + order.get("code").getAsString());
			} else {
				String[] fields = {"_input_charset", "utf-8", "body", "lorrevo", "it_b_pay", "30m", "notify_url",
						"http://app.shop.example:20000/rest/alipay/notify", "out_trade_no", order.get("code").getAsString(), "partner",
						"2088000000000000", "payment_type", "1", "seller_id", "pay@shop.example", "service", "mobile.securitypay.pay",
						"sign", "c2lnbg==", "sign_type", "RSA", "subject", "订单" + order.get("code").getAsString(), "total_fee",
						money(order.get("total").getAsDouble())};
				for (int i = 0; i < fields.length; i += 2) {
					answer.addProperty(fields[i], fields[i + 1]);
				}
			}
			return ok(answer.toString());
		}
		JsonObject detail = listItem(shop, order);
		detail.addProperty("created", new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new java.util.Date(order.get("created").getAsLong())));
		detail.add("orderDiscounts", price(order.get("discount").getAsDouble()));
		detail.addProperty("shippingFee", money(order.get("deliveryCost").getAsDouble()));
		detail.add("deliveryCost", price(order.get("deliveryCost").getAsDouble()));
		detail.add("totalPrice", price(order.get("total").getAsDouble()));
		if (order.has("carrier")) {
			detail.addProperty("infinityShippId", order.get("carrier").getAsString());
			detail.addProperty("infinityShippDescription", order.get("waybill").getAsString());
		}
		return ok(detail.toString());
	}

	private List<JsonObject> orders(Shop shop, String uid, String status) {
		List<JsonObject> mine = new ArrayList<JsonObject>();
		for (JsonObject o : shop.orders) {
			if (o.get("uid").getAsString().equals(uid) && (status == null || status.equals(o.get("status").getAsString()))) {
				mine.add(o);
			}
		}
		return mine;
	}

	private JsonObject listItem(Shop shop, JsonObject order) {
		JsonObject item = new JsonObject();
		item.addProperty("code", order.get("code").getAsString());
		JsonObject status = new JsonObject();
		status.addProperty("code", order.get("status").getAsString());
		status.addProperty("codeLowerCase", order.get("status").getAsString().toLowerCase());
		item.add("status", status);
		item.addProperty("totalPrice", order.get("total").getAsDouble());
		item.addProperty("deliveryCost", order.get("deliveryCost").getAsDouble());
		JsonArray entries = new JsonArray();
		for (JsonElement e : order.getAsJsonArray("entries")) {
			JsonObject entry = e.getAsJsonObject();
			JsonObject product = shop.products.get(entry.get("product").getAsString());
			JsonObject out = new JsonObject();
			out.addProperty("entryNumber", entries.size());
			out.addProperty("quantity", entry.get("quantity").getAsInt());
			out.add("basePrice", price(entry.get("price").getAsDouble()));
			out.add("totalPrice", price(entry.get("price").getAsDouble() * entry.get("quantity").getAsInt()));
			out.add("product", product(product));
			entries.add(out);
		}
		item.add("entries", entries);
		return item;
	}

	/** Products by code, as the arrival-notice list reads them. */
	private Response products(Shop shop, String query) {
		JsonArray products = new JsonArray();
		String[] parts = query.split(":");
		for (int i = 1; i < parts.length; i++) {
			JsonObject product = "code".equals(parts[i - 1]) ? shop.products.get(parts[i]) : null;
			if (product != null) {
				JsonObject out = product(product);
				out.add("price", price(product.get("price").getAsDouble()));
				out.add("memberPrice", price(product.get("memberPrice").getAsDouble()));
				out.add("potentialPromotions", new JsonArray());
				products.add(out);
			}
		}
		JsonObject answer = new JsonObject();
		if (products.size() > 0) {
			answer.add("products", products);
		}
		return ok(answer.toString());
	}

	private Response login(Shop shop, Map<String, String> form) {
		for (JsonObject m : shop.members) {
			if (m.get("cardNo").getAsString().equals(form.get("j_username"))) {
				if (!m.get("password").getAsString().equals(form.get("j_password"))) {
					return Response.json(400, "{\"errorCode\":\"E110004\",\"message\":\"密码错误\"}");
				}
				String uid = m.get("uid").getAsString();
				String token = "token-" + uid + "-" + shop.tokens.size();
				shop.tokens.put(token, uid);
				shop.lastUid = uid;
				JsonObject answer = new JsonObject();
				for (String field : new String[] {"uid", "firstName", "lastName", "email", "dateOfBirth", "mobile", "province", "town", "district", "line1"}) {
					answer.add(field, m.get(field));
				}
				answer.addProperty("mobiToken", token);
				return ok(answer.toString());
			}
		}
		return Response.json(400, "{\"errorCode\":\"E110001\",\"message\":\"卡号不存在\"}");
	}

	private static JsonObject member(Shop shop, String uid) {
		for (JsonObject m : shop.members) {
			if (m.get("uid").getAsString().equals(uid)) {
				return m;
			}
		}
		return null;
	}

	private static JsonObject product(JsonObject product) {
		String code = product.get("code").getAsString();
		JsonObject out = new JsonObject();
		out.addProperty("code", code);
		out.addProperty("name", product.get("name").getAsString());
		JsonArray images = new JsonArray();
		JsonObject image = new JsonObject();
		image.addProperty("url", "//app.shop.example:20000/images/product-" + code + ".png");
		images.add(image);
		out.add("images", images);
		return out;
	}

	private List<String> wishList(String uid) {
		if (!wishLists.containsKey(uid)) {
			wishLists.put(uid, new ArrayList<String>());
		}
		return wishLists.get(uid);
	}

	private String encrypt(String content) {
		try {
			Cipher aes = Cipher.getInstance("AES/ECB/PKCS5Padding");
			aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(aesKey.getBytes(StandardCharsets.UTF_8), "AES"));
			return java.util.Base64.getEncoder().encodeToString(aes.doFinal(content.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static JsonObject price(double value) {
		JsonObject o = new JsonObject();
		o.addProperty("value", money(value));
		o.addProperty("formattedValue", "￥" + money(value));
		return o;
	}

	static String money(double value) {
		return String.format(java.util.Locale.ROOT, "%.2f", value);
	}

	private static JsonArray list(List<JsonObject> items) {
		JsonArray a = new JsonArray();
		for (JsonObject o : items) {
			a.add(o);
		}
		return a;
	}

	private static String last(String path) {
		return path.substring(path.lastIndexOf('/') + 1);
	}

	private static Response ok(String json) {
		return Response.json(200, json);
	}
}
