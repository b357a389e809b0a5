/*
 * Answers the More tab's and slide menu's requests from data read once from /shop-more.json and
 * from the shared Shop state. handle tests the path in a fixed order and returns null when no
 * route matches. The order matters: /rest/wishList/count/ and /rest/wishList/delete/ must be
 * tested before the wider /rest/wishList/ prefix. Unpaid order codes come from Shop.orders
 * filtered by uid and CHECKED_VALID. Express events come from ShopAccount.tracking, copied with
 * ftime added. Store promotions page from page_no 0, and both ends are clamped to the list size:
 * 15 items, page_no 1 and page_size 10 give items 10 to 14.
 */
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
 * services these screens call): counts, newest messages, arrival notices (the products on the
 * member's wish lists, kept by {@link ShopCart}), the unpaid orders' checkout and the express
 * timeline (from {@link ShopAccount#tracking}), FAQ, feedback, pay channels, promotion lists and
 * messages, the member area's encrypted parameter, static provisions and the app download. Login,
 * device token, points, logout and the orders themselves are {@link ShopAccount}'s. Seeded from
 * stubs/data/shop-more.json (class path /shop-more.json).
 */
public class ShopMore implements Shop.Area {

	/** newest messages: BannerModel fields */
	public final List<JsonObject> promotions = new ArrayList<JsonObject>();
	public final List<JsonObject> problems = new ArrayList<JsonObject>();
	/** promotion type "1".."5" -> items {imageUrl, originalPrice, promotionPrice, productName} */
	public final Map<String, List<JsonObject>> storePromotions = new LinkedHashMap<String, List<JsonObject>>();
	public final List<JsonObject> salesMessages = new ArrayList<JsonObject>();
	public final Map<String, String> provisions = new LinkedHashMap<String, String>();
	/** feedback saved, oldest first: the form's fields */
	public final List<Map<String, String>> feedback = new ArrayList<Map<String, String>>();
	private final String aesKey;

	public ShopMore() {
		JsonObject data = new JsonParser().parse(new InputStreamReader(ShopMore.class.getResourceAsStream("/shop-more.json"),
				StandardCharsets.UTF_8)).getAsJsonObject();
		addAll(data.getAsJsonArray("promotions"), promotions);
		addAll(data.getAsJsonArray("problems"), problems);
		addAll(data.getAsJsonArray("salesMessages"), salesMessages);
		for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("storePromotions").entrySet()) {
			storePromotions.put(e.getKey(), addAll(e.getValue().getAsJsonArray(), new ArrayList<JsonObject>()));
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
			o.addProperty("count", wishList(shop, last(p)).size());
			return ok(Shop.envelope(0, "", o));
		}
		if (p.contains("/rest/wishList/delete/")) {
			List<String> ids = Arrays.asList(r.query.get("ids").split(","));
			for (JsonObject list : shop.area(ShopCart.class).wishlists(last(p))) {
				for (int i = list.getAsJsonArray("entries").size() - 1; i >= 0; i--) {
					if (ids.contains(list.getAsJsonArray("entries").get(i).getAsJsonObject().getAsJsonObject("product").get("code").getAsString())) {
						list.getAsJsonArray("entries").remove(i);
					}
				}
			}
			return ok(Shop.envelope(0, "", null));
		}
		if (p.contains("/rest/wishList/")) {
			JsonArray list = new JsonArray();
			for (String code : wishList(shop, last(p))) {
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
			JsonObject tracking = shop.area(ShopAccount.class).tracking;
			JsonObject o = null;
			if (tracking.has(r.query.get("number"))) {
				JsonArray data = new JsonArray();
				for (JsonElement e : tracking.getAsJsonArray(r.query.get("number"))) {
					JsonObject event = e.getAsJsonObject().deepCopy();
					event.add("ftime", event.get("time"));
					data.add(event);
				}
				o = new JsonObject();
				o.add("data", data);
			}
			JsonObject answer = new JsonObject();
			answer.add("object", o);
			return ok(answer.toString());
		}
		if (p.endsWith("/rest/aes/encrypt")) {
			return ok(Shop.envelope(0, "", new com.google.gson.JsonPrimitive(encrypt(r.query.get("content")))));
		}
		if (p.endsWith(".apk")) {
			// The download is 64 KiB of the letter A sent with the Android package type, not a
			// package a device could install.
			byte[] apk = new byte[64 * 1024];
			Arrays.fill(apk, (byte) 'A');
			return new Response(200, "application/vnd.android.package-archive", apk);
		}
		return null;
	}

	private List<JsonObject> orders(Shop shop, String uid, String status) {
		List<JsonObject> mine = new ArrayList<JsonObject>();
		for (JsonObject o : shop.orders) {
			if (o.get("uid").getAsString().equals(uid) && status.equals(o.get("status").getAsString())) {
				mine.add(o);
			}
		}
		return mine;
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
				if (product.has("memberPrice")) {
					out.add("memberPrice", price(product.get("memberPrice").getAsDouble()));
				}
				out.add("potentialPromotions", shop.area(ShopCart.class).potentialPromotions(parts[i]));
				products.add(out);
			}
		}
		JsonObject answer = new JsonObject();
		if (products.size() > 0) {
			answer.add("products", products);
		}
		return ok(answer.toString());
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

	/** The products on the member's wish lists, each once: what arrival notices are sent for. */
	private static List<String> wishList(Shop shop, String uid) {
		List<String> codes = new ArrayList<String>();
		for (JsonObject list : shop.area(ShopCart.class).wishlists(uid)) {
			for (JsonElement e : list.getAsJsonArray("entries")) {
				String code = e.getAsJsonObject().getAsJsonObject("product").get("code").getAsString();
				if (!codes.contains(code)) {
					codes.add(code);
				}
			}
		}
		return codes;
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
		o.addProperty("value", Shop.money(value));
		o.addProperty("formattedValue", "￥" + Shop.money(value));
		return o;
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
