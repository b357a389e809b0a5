package backend;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import backend.ShopServer.Request;
import backend.ShopServer.Response;

/**
 * The member account part of the shop backend stand-in: VIP login (card number or account and
 * password), SMS code login and registration of non-members, the profile, couriers, device tokens,
 * the member's points and coupons, orders (list, detail, cancel, returns and exchanges, return
 * shipment, logistics, reviews) and addresses; the wish lists are {@link ShopCart}'s. Seeded from
 * stubs/data/shop-account.json; orders go into the shared {@link Shop#orders}, addresses into
 * {@link Shop#addresses}.
 */
public class ShopAccount implements Shop.Area {

	private static final String ICWS = "/infinitycommercewebservices/v1/infinity/";

	public final JsonArray couriers;
	public final JsonArray regions;
	/** return and exchange requests: returnBillNo, code (the order), uid, statusDisplay, returnType, returnDate, returnShippingMtd, trackingCode, lines */
	public final List<JsonObject> returns = new ArrayList<JsonObject>();
	/** waybill -> [{time, context}] */
	public final JsonObject tracking;
	/** coupons of every member: uid, kind (evoucher | public), code, status, startTime, endTime, orderTotal, discountValue, description */
	public final List<JsonObject> coupons = new ArrayList<JsonObject>();
	/** the terms of a voucher won in a draw; the code and value are the draw's */
	private final JsonObject wonVoucher;
	/** reviews written: uid, product, comment, rating */
	public final List<JsonObject> reviews = new ArrayList<JsonObject>();
	/** uid (or phone of a non-member) -> push registration id the app reported */
	public final Map<String, String> deviceTokens = new LinkedHashMap<String, String>();
	/** phone -> the SMS code last "sent" to it */
	public final Map<String, String> smsCodes = new LinkedHashMap<String, String>();
	/** the SMS code last "sent" (also printed on the console, as a phone would show it) */
	public String lastSmsCode;
	/** the phone whose code was last checked: registration carries no phone of its own */
	private String checkedPhone;
	private final Random random = new Random();

	public ShopAccount(Shop shop) {
		JsonObject data = new JsonParser().parse(new InputStreamReader(ShopAccount.class.getResourceAsStream("/shop-account.json"),
				StandardCharsets.UTF_8)).getAsJsonObject();
		couriers = data.getAsJsonArray("couriers");
		regions = data.getAsJsonArray("regions");
		tracking = data.getAsJsonObject("tracking");
		wonVoucher = data.getAsJsonObject("wonVoucher");
		for (JsonElement o : data.getAsJsonArray("orders")) {
			shop.orders.add(o.getAsJsonObject());
		}
		for (JsonElement o : data.getAsJsonArray("returns")) {
			returns.add(o.getAsJsonObject());
		}
		for (JsonElement o : data.getAsJsonArray("coupons")) {
			coupons.add(o.getAsJsonObject());
		}
	}

	@Override
	public Response handle(Shop shop, Request r) {
		String p = r.path;
		String uid = shop.member(r);
		if (p.endsWith("/j_spring_security_check")) {
			return login(shop, r.params().get("j_username"), r.params().get("j_password"));
		}
		if (p.endsWith("/rest/deviceToken/save") || p.endsWith("/rest/userToken/save")) {
			Map<String, String> form = r.params();
			String key = form.containsKey("userId") && !"null".equals(form.get("userId")) ? form.get("userId") : form.get("phone");
			deviceTokens.put(key, form.get("token"));
			// the code the app keeps and puts before the uid in the member card's QR code
			return Response.json(200, "{\"code\":\"LV" + key + "\"}");
		}
		if (p.endsWith("/rest/sendMessage/getAuthCode")) {
			String code = String.format("%06d", random.nextInt(1000000));
			smsCodes.put(r.query.get("phone"), code);
			lastSmsCode = code;
			System.out.println("[shop] SMS code for " + r.query.get("phone") + ": " + code);
			return Response.json(200, Shop.envelope(0, "", null));
		}
		if (p.endsWith("/rest/sendMessage/checkAuthCode")) {
			return checkCode(shop, r.query.get("phone"), r.query.get("authCode"));
		}
		if (p.endsWith(ICWS + "customers/register")) {
			return register(shop);
		}
		if (p.endsWith("/v1/customers/current/logout")) {
			// the token the request carries; a logout without one (the phone VIP card's) ends every
			// session of the member last signed in
			if (shop.tokens.remove(r.header("x-token")) == null) {
				shop.tokens.values().removeAll(java.util.Collections.singleton(uid));
			}
			shop.lastUid = null;
			return Response.json(200, "{}");
		}
		if (p.endsWith(ICWS + "courierData")) {
			return Response.json(200, couriers.toString());
		}
		if (p.endsWith(ICWS + "regionsdistrictslist")) {
			return Response.json(200, regions.toString());
		}
		if (uid == null) {
			return null;
		}
		if (p.endsWith(ICWS + "customers/current/ecouponsEvouchers")) {
			JsonObject o = new JsonObject();
			JsonObject points = new JsonObject();
			points.addProperty("pointsToMoney", String.valueOf(Double.parseDouble(find(shop.members, "uid", uid).get("pointValue").getAsString()) / 10));
			o.add("loyaltyPoint", points);
			o.add("voucherData", coupons(uid, "evoucher"));
			// the vouchers won by the shake or by sharing, which ShopCart keeps as assigned, each worth the price its draw reported
			ShopCart cart = shop.area(ShopCart.class);
			for (String code : cart.vouchers.containsKey(uid) ? cart.vouchers.get(uid) : new ArrayList<String>()) {
				JsonObject won = wonVoucher.deepCopy();
				won.addProperty("code", code);
				for (Map<String, String> draw : cart.draws) {
					if (code.equals(draw.get("code"))) {
						won.addProperty("discountValue", Double.parseDouble(draw.get("price")));
					}
				}
				o.getAsJsonArray("voucherData").add(won);
			}
			return Response.json(200, o.toString());
		}
		if (p.endsWith("/rest/coupon/getCoupons")) {
			JsonObject o = new JsonObject();
			o.add("list", coupons(uid, "public"));
			return Response.json(200, o.toString());
		}
		if (p.contains(ICWS + "orders") && !p.contains(ICWS + "orders/checkout/")) {
			return orders(shop, r, uid);
		}
		if (p.endsWith(ICWS + "products/myReview")) {
			JsonObject review = new JsonParser().parse(r.bodyText()).getAsJsonObject().getAsJsonObject("reviewData");
			review.addProperty("uid", uid);
			review.addProperty("product", r.query.get("code"));
			reviews.add(review);
			return Response.json(200, "{\"resultFlag\":\"SUCCESS\"}");
		}
		if (p.endsWith("/rest/express/otsSingleLogistics")) {
			return logistics(r.query.get("express_code"), r.query.get("express_no"));
		}
		if (p.contains(ICWS + "customers/current/addresses")) {
			return addresses(shop, r, uid);
		}
		return null;
	}

	/** The record in the list whose field has the value, else null. */
	static JsonObject find(List<JsonObject> list, String field, String value) {
		for (JsonObject o : list) {
			if (o.has(field) && o.get(field).getAsString().equals(value)) {
				return o;
			}
		}
		return null;
	}

	private Response login(Shop shop, String name, String password) {
		for (JsonObject m : shop.members) {
			boolean named = name != null && (name.equals(m.get("uid").getAsString()) || m.has("cardNo") && name.equals(m.get("cardNo").getAsString()));
			if (named && m.has("password") && m.get("password").getAsString().equals(password)) {
				String uid = m.get("uid").getAsString();
				JsonObject o = new JsonObject();
				for (String field : new String[] {"uid", "firstName", "lastName", "email", "dateOfBirth", "mobile", "province", "town", "district", "line1", "pointValue"}) {
					o.add(field, m.get(field));
				}
				o.addProperty("mobiToken", newToken(shop, uid));
				return Response.json(200, o.toString());
			}
		}
		return Response.json(400, "{\"errorCode\":\"E110004\",\"message\":\"用户名或密码错误\"}");
	}

	private String newToken(Shop shop, String uid) {
		String token = "tk" + Long.toHexString(random.nextLong());
		shop.tokens.put(token, uid);
		shop.lastUid = uid;
		return token;
	}

	private Response checkCode(Shop shop, String phone, String code) {
		JsonObject o = new JsonObject();
		JsonObject error = new JsonObject();
		boolean right = code != null && code.equals(smsCodes.get(phone));
		error.addProperty("err_code", right ? "0" : "1");
		error.addProperty("err_msg", right ? "" : "验证码错误");
		o.add("error", error);
		if (right) {
			smsCodes.remove(phone);
			checkedPhone = phone;
			for (JsonObject m : shop.members) {
				if (m.has("guest") && phone.equals(m.get("mobile").getAsString())) {
					o.addProperty("token", newToken(shop, m.get("uid").getAsString()));
				}
			}
		}
		return Response.json(200, o.toString());
	}

	private Response register(Shop shop) {
		if (checkedPhone == null) {
			return Response.json(400, "{\"errorCode\":\"E110010\",\"message\":\"请先验证手机号\"}");
		}
		JsonObject m = new JsonObject();
		m.addProperty("uid", "G" + checkedPhone);
		m.addProperty("mobile", checkedPhone);
		m.addProperty("guest", true);
		m.addProperty("pointValue", "0");
		shop.members.add(m);
		checkedPhone = null;
		JsonObject o = new JsonObject();
		o.addProperty("token", newToken(shop, m.get("uid").getAsString()));
		JsonObject customer = new JsonObject();
		customer.addProperty("uid", m.get("uid").getAsString());
		o.add("customer", customer);
		return Response.json(200, o.toString());
	}

	private JsonArray coupons(String uid, String kind) {
		JsonArray list = new JsonArray();
		for (JsonObject c : coupons) {
			if (c.get("uid").getAsString().equals(uid) && c.get("kind").getAsString().equals(kind)) {
				list.add(c);
			}
		}
		return list;
	}

	// ---- orders

	private Response orders(Shop shop, Request r, String uid) {
		String p = r.path;
		String tail = p.substring(p.indexOf(ICWS + "orders") + (ICWS + "orders").length());
		if (tail.isEmpty()) {
			int page = Integer.parseInt(r.query.get("page"));
			int size = Integer.parseInt(r.query.get("pagesize"));
			List<JsonObject> rows = new ArrayList<JsonObject>();
			if ("RETURNING".equals(r.query.get("orderStatus"))) {
				for (int i = returns.size() - 1; i >= 0; i--) {
					if (returns.get(i).get("uid").getAsString().equals(uid)) {
						rows.add(returns.get(i));
					}
				}
			} else {
				for (int i = shop.orders.size() - 1; i >= 0; i--) {
					if (shop.orders.get(i).get("uid").getAsString().equals(uid)) {
						rows.add(listRow(shop, shop.orders.get(i)));
					}
				}
			}
			JsonArray results = new JsonArray();
			for (int i = page * size; i < Math.min(rows.size(), (page + 1) * size); i++) {
				results.add(rows.get(i));
			}
			JsonObject o = new JsonObject();
			o.add("results", results);
			return Response.json(200, o.toString());
		}
		if (tail.equals("/returnOrderTW")) {
			for (JsonObject ret : returns) {
				if (ret.get("returnBillNo").getAsString().equals(r.query.get("code")) && "APPROVED".equals(ret.get("statusDisplay").getAsString())) {
					ret.addProperty("returnShippingMtd", r.query.get("returnShippingMtd"));
					ret.addProperty("trackingCode", r.query.get("returnTrackingNo"));
					ret.addProperty("statusDisplay", "WAIT_STKIN");
					return Response.json(200, "{\"resultFlag\":\"SUCCESS\"}");
				}
			}
			return Response.json(400, "{\"errorCode\":\"E500000\",\"message\":\"退货单不可寄回\"}");
		}
		String[] parts = tail.substring(1).split("/");
		JsonObject order = find(shop.orders, "code", parts[parts.length - 1]);
		if (parts.length == 1) {
			return order == null ? Response.json(404, "{\"errorCode\":\"E140001\",\"message\":\"订单不存在\"}")
					: Response.json(200, detail(shop, order).toString());
		}
		if (parts[0].equals("cancelOrder")) {
			String status = order == null ? "" : order.get("status").getAsString();
			boolean cancellable = status.matches("PENDING2?|WAIT_STKOUT|EXCEPTION|PROCESSING|CHECKED_VALID|PAYMENT_CAPTURED");
			if (cancellable) {
				order.addProperty("status", "CANCELLED");
			}
			return Response.json(200, "{\"resultFlag\":\"" + (cancellable ? "SUCCESS\",\"resutlDesc\":\"" : "FAILED\",\"resutlDesc\":\"订单不可取消") + "\"}");
		}
		boolean exchange = parts[0].equals("orderExchange");
		String result = returnRequest(shop, order, r.query.get("arrayObj"), exchange ? "E" : "R");
		JsonObject o = new JsonObject();
		o.addProperty("resultFlag", result.startsWith("RT") ? "SUCCESS" : "FAILURE");
		o.addProperty("resultCode", result);
		if (exchange) {
			return Response.json(200, o.toString());
		}
		JsonObject wrap = new JsonObject();
		wrap.add("orderReturnData", o);
		return Response.json(200, wrap.toString());
	}

	/** Files a return (R) or exchange (E): seq@qty@@reason@sku,…; answers the bill number, else an error code. */
	private String returnRequest(Shop shop, JsonObject order, String arrayObj, String type) {
		if (order == null) {
			return "5009";
		}
		JsonArray lines = new JsonArray();
		int[] left = returnable(order);
		for (String segment : arrayObj.split(",")) {
			String[] f = segment.split("@", -1);
			int seq = Integer.parseInt(f[0]);
			int qty = Integer.parseInt(f[1]);
			if (seq < 1 || seq > left.length || qty > left[seq - 1]) {
				return "3108";
			}
			JsonObject line = new JsonObject();
			line.addProperty("sequenceNo", seq);
			line.addProperty("sku", f[4]);
			line.addProperty("quantity", qty);
			line.addProperty("reason", f[3]);
			lines.add(line);
		}
		JsonObject ret = new JsonObject();
		ret.addProperty("returnBillNo", String.format("RT%04d", returns.size() + 1));
		ret.addProperty("code", order.get("code").getAsString());
		ret.addProperty("uid", order.get("uid").getAsString());
		ret.addProperty("statusDisplay", "PENDING");
		ret.addProperty("returnType", type);
		ret.addProperty("returnDate", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
		ret.addProperty("returnShippingMtd", "");
		ret.addProperty("trackingCode", "");
		ret.add("lines", lines);
		returns.add(ret);
		return ret.get("returnBillNo").getAsString();
	}

	/** What is left to return of each entry: ordered less what earlier returns asked for. */
	private int[] returnable(JsonObject order) {
		JsonArray entries = order.getAsJsonArray("entries");
		int[] left = new int[entries.size()];
		for (int i = 0; i < left.length; i++) {
			left[i] = entries.get(i).getAsJsonObject().get("quantity").getAsInt();
		}
		for (JsonObject ret : returns) {
			if (ret.get("code").getAsString().equals(order.get("code").getAsString()) && "R".equals(ret.get("returnType").getAsString())) {
				for (JsonElement line : ret.getAsJsonArray("lines")) {
					left[line.getAsJsonObject().get("sequenceNo").getAsInt() - 1] -= line.getAsJsonObject().get("quantity").getAsInt();
				}
			}
		}
		return left;
	}

	private static JsonObject money(double value) {
		JsonObject o = new JsonObject();
		o.addProperty("value", String.format("%.2f", value));
		o.addProperty("formattedValue", String.format("￥%.2f", value));
		return o;
	}

	private static JsonObject product(Shop shop, String code) {
		JsonObject product = new JsonObject();
		product.addProperty("code", code);
		product.addProperty("name", shop.products.get(code).get("name").getAsString());
		JsonObject image = new JsonObject();
		image.addProperty("format", "lorrevoThumbnail");
		image.addProperty("url", "//app.shop.example:20000/images/product-" + code + ".png");
		JsonArray images = new JsonArray();
		images.add(image);
		product.add("images", images);
		return product;
	}

	private static JsonArray entries(Shop shop, JsonObject order) {
		JsonArray list = new JsonArray();
		int n = 0;
		for (JsonElement e : order.getAsJsonArray("entries")) {
			JsonObject entry = e.getAsJsonObject();
			JsonObject o = new JsonObject();
			o.addProperty("entryNumber", n++);
			o.addProperty("quantity", entry.get("quantity").getAsInt());
			o.add("basePrice", money(entry.get("price").getAsDouble()));
			o.add("totalPrice", money(entry.get("price").getAsDouble() * entry.get("quantity").getAsInt()));
			o.add("product", product(shop, entry.get("product").getAsString()));
			list.add(o);
		}
		return list;
	}

	private static int items(JsonObject order) {
		int n = 0;
		for (JsonElement e : order.getAsJsonArray("entries")) {
			n += e.getAsJsonObject().get("quantity").getAsInt();
		}
		return n;
	}

	private JsonObject listRow(Shop shop, JsonObject order) {
		JsonObject o = new JsonObject();
		o.addProperty("code", order.get("code").getAsString());
		JsonObject status = new JsonObject();
		status.addProperty("code", order.get("status").getAsString());
		o.add("status", status);
		o.addProperty("splitStatus", order.has("subOrders") ? "Y" : "N");
		o.addProperty("splitOrderCount", order.has("subOrders") ? order.getAsJsonArray("subOrders").size() : 1);
		o.addProperty("totalItems", items(order));
		o.addProperty("totalPrice", order.get("total").getAsDouble());
		o.addProperty("deliveryCost", order.get("deliveryCost").getAsDouble());
		o.addProperty("infinityDeliveryMode", order.get("deliveryMode").getAsString());
		o.add("entries", entries(shop, order));
		return o;
	}

	private JsonObject detail(Shop shop, JsonObject order) {
		JsonObject o = new JsonObject();
		o.addProperty("code", order.get("code").getAsString());
		o.addProperty("created", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(order.get("created").getAsLong())));
		o.addProperty("orderStatus", order.get("status").getAsString());
		o.add("totalDiscounts", money(order.get("discount").getAsDouble()));
		o.add("orderDiscounts", money(order.get("discount").getAsDouble()));
		o.add("deliveryCost", money(order.get("deliveryCost").getAsDouble()));
		o.addProperty("shippingFee", String.format("%.2f", order.get("deliveryCost").getAsDouble()));
		o.add("totalPrice", money(order.get("total").getAsDouble()));
		JsonArray entries = entries(shop, order);
		o.add("entries", entries);
		int[] left = returnable(order);
		boolean returnable = false;
		JsonArray datas = new JsonArray();
		for (int i = 0; i < left.length; i++) {
			JsonObject entry = order.getAsJsonArray("entries").get(i).getAsJsonObject();
			JsonObject d = new JsonObject();
			d.addProperty("sequenceNo", i + 1);
			d.addProperty("sku", entry.get("product").getAsString());
			d.addProperty("canReturnQty", left[i]);
			d.addProperty("aportionAmount", entry.get("price").getAsDouble() * left[i]);
			datas.add(d);
			returnable |= left[i] > 0;
		}
		o.add("returnOrderDatas", datas);
		boolean shipped = order.get("status").getAsString().matches("SHIPPING|CLOSE");
		o.addProperty("canReturnFlag", shipped && returnable);
		o.addProperty("canExchangeFlag", shipped && returnable);
		o.addProperty("infinityShippId", order.has("courier") ? order.get("courier").getAsString() : "");
		o.addProperty("infinityShippDescription", order.has("waybill") ? order.get("waybill").getAsString() : "");
		if (order.has("subOrders")) {
			JsonArray subs = new JsonArray();
			JsonArray numbers = new JsonArray();
			for (JsonElement e : order.getAsJsonArray("subOrders")) {
				JsonObject sub = e.getAsJsonObject();
				JsonObject s = new JsonObject();
				s.addProperty("code", sub.get("code").getAsString());
				JsonObject status = new JsonObject();
				status.addProperty("code", sub.get("status").getAsString());
				s.add("status", status);
				JsonArray subEntries = new JsonArray();
				for (JsonElement index : sub.getAsJsonArray("entries")) {
					subEntries.add(entries.get(index.getAsInt()));
				}
				s.add("entries", subEntries);
				subs.add(s);
				JsonArray number = new JsonArray();
				number.add(sub.get("code").getAsString());
				number.add(sub.get("waybill").getAsString());
				numbers.add(number);
				o.addProperty("infinityShippId", sub.get("courier").getAsString());
			}
			o.add("omsSubOrderList", subs);
			o.addProperty("shippingNoMap", numbers.toString());
		}
		return o;
	}

	private Response logistics(String courier, String waybill) {
		JsonObject o = new JsonObject();
		JsonArray events = tracking.has(waybill) ? tracking.getAsJsonArray(waybill) : new JsonArray();
		o.addProperty("success", tracking.has(waybill));
		o.addProperty("errorCode", tracking.has(waybill) ? 0 : 404);
		String name = "";
		for (JsonElement c : couriers) {
			if (waybill.startsWith(c.getAsJsonObject().get("code").getAsString())) {
				name = c.getAsJsonObject().get("name").getAsString();
			}
		}
		o.addProperty("express_name", name);
		o.addProperty("express_no", waybill);
		o.addProperty("status", events.size() > 1 ? 3 : 1);
		o.add("express_info", events);
		return Response.json(200, o.toString());
	}

	// ---- addresses

	private List<JsonObject> addressBook(Shop shop, String uid) {
		List<JsonObject> book = shop.addresses.get(uid);
		if (book == null) {
			book = new ArrayList<JsonObject>();
			shop.addresses.put(uid, book);
		}
		return book;
	}

	private Response addresses(Shop shop, Request r, String uid) {
		List<JsonObject> book = addressBook(shop, uid);
		String tail = r.path.substring(r.path.indexOf("addresses") + "addresses".length());
		if (tail.isEmpty() && "GET".equals(r.method)) {
			JsonArray list = new JsonArray();
			List<JsonObject> defaultFirst = new ArrayList<JsonObject>(book);
			defaultFirst.sort((a, b) -> Boolean.compare(b.get("defaultAddress").getAsBoolean(), a.get("defaultAddress").getAsBoolean()));
			for (JsonObject a : defaultFirst) {
				JsonObject o = new JsonObject();
				for (String field : new String[] {"id", "lastName", "phone", "province", "district", "line1", "defaultAddress"}) {
					o.add(field, a.get(field));
				}
				o.add("postalCode", a.get("postcode"));
				o.add("town", a.get("townCity"));
				list.add(o);
			}
			JsonObject o = new JsonObject();
			o.add("addresses", list);
			return Response.json(200, o.toString());
		}
		if (tail.startsWith("/default/")) {
			for (JsonObject a : book) {
				a.addProperty("defaultAddress", a.get("id").getAsString().equals(tail.substring("/default/".length())));
			}
			return Response.json(200, "{}");
		}
		JsonObject address = tail.isEmpty() ? null : find(book, "id", tail.substring(1));
		if ("DELETE".equals(r.method)) {
			book.remove(address);
			return Response.json(200, "{}");
		}
		JsonObject form = new JsonParser().parse(r.bodyText()).getAsJsonObject().getAsJsonObject("addressForm");
		if (address == null) {
			address = new JsonObject();
			address.addProperty("id", "A" + (System.nanoTime() % 1000000));
			address.addProperty("defaultAddress", book.isEmpty());
			book.add(address);
		}
		for (Map.Entry<String, JsonElement> e : form.entrySet()) {
			address.add(e.getKey(), e.getValue());
		}
		return Response.json(200, address.toString());
	}
}
