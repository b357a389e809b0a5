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
 * Stand-in for the shop's product and cart services: product detail and reviews, the member's
 * cart (add, change, delete, buy-now basket), wish lists, the share template and share lottery,
 * recommended products. Seeded from /shop-cart.json (product details, share settings) and the
 * catalogue in /shop.json; every answer is computed from this state and the request.
 */
public class ShopCart implements Shop.Area {

	/** product code -> detail fields: averageRating, reviews, delivery flags, promotion, specs */
	public final Map<String, JsonObject> details = new LinkedHashMap<String, JsonObject>();
	/** member uid -> the buy-now basket, while one is open; the cart calls act on it then */
	public final Map<String, Map<String, Integer>> buyNow = new LinkedHashMap<String, Map<String, Integer>>();
	/** member uid -> wish lists, each {code, name, entries:[{product:{code, name}}]} */
	public final Map<String, List<JsonObject>> wishlists = new LinkedHashMap<String, List<JsonObject>>();
	/** member uid -> voucher codes won by sharing or the shake and assigned; ShopAccount lists them among the member's coupons */
	public final Map<String, List<String>> vouchers = new LinkedHashMap<String, List<String>>();
	/** the draws recorded: the query of each rest/shake/d */
	public final List<Map<String, String>> draws = new ArrayList<Map<String, String>>();
	/** the share activity: ongoing, prize (money; 0 = no prize) */
	public JsonObject shareActivity;
	public JsonObject shareTemplate;
	private int serial = 1000;

	public ShopCart() {
		JsonObject data = new JsonParser().parse(new InputStreamReader(ShopCart.class.getResourceAsStream("/shop-cart.json"),
				StandardCharsets.UTF_8)).getAsJsonObject();
		for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("details").entrySet()) {
			details.put(e.getKey(), e.getValue().getAsJsonObject());
		}
		shareActivity = data.getAsJsonObject("shareActivity");
		shareTemplate = data.getAsJsonObject("shareTemplate");
	}

	@Override
	public Response handle(Shop shop, Request r) {
		String p = r.path;
		String uid = shop.member(r);
		boolean post = "POST".equals(r.method);
		if (p.endsWith("/infinity/cart") && !"true".equals(r.query.get("isMini"))) {
			String token = r.header("x-token");
			boolean expired = token != null && !token.isEmpty() && !"nodata".equals(token) && !shop.tokens.containsKey(token);
			return expired ? error(401, "InvalidTokenError") : ok(cart(shop, uid));
		}
		if (p.endsWith("/infinity/cart/entry") && post) {
			String code = r.query.get("code");
			int qty = Integer.parseInt(r.query.get("qty"));
			Map<String, Integer> basket = basket(shop, uid);
			Integer had = basket.get(code);
			Response error = check(shop, code, qty + (had == null ? 0 : had));
			if (error != null) {
				return error;
			}
			basket.put(code, qty + (had == null ? 0 : had));
			return ok(cart(shop, uid));
		}
		if (p.contains("/infinity/cart/entry/")) {
			List<String> codes = new ArrayList<String>(basket(shop, uid).keySet());
			int n = Integer.parseInt(p.substring(p.lastIndexOf('/') + 1));
			if (n >= codes.size()) {
				return error(400, "E200000");
			}
			if ("DELETE".equals(r.method)) {
				basket(shop, uid).remove(codes.get(n));
			} else {
				int qty = Integer.parseInt(r.query.get("qty"));
				Response error = check(shop, codes.get(n), qty);
				if (error != null) {
					return error;
				}
				basket(shop, uid).put(codes.get(n), qty);
			}
			return ok(cart(shop, uid));
		}
		if (p.endsWith("/infinity/cart/buynow") && post) {
			int qty = Integer.parseInt(r.query.get("qty"));
			Response error = check(shop, r.query.get("code"), qty);
			if (error != null) {
				return error;
			}
			Map<String, Integer> basket = new LinkedHashMap<String, Integer>();
			basket.put(r.query.get("code"), qty);
			buyNow.put(uid, basket);
			return ok(cart(shop, uid));
		}
		if (p.endsWith("/infinity/cart/cancelBuynow")) {
			buyNow.remove(uid);
			return ok(cart(shop, uid));
		}
		if (p.contains("/products/dlProduct/")) {
			String code = p.substring(p.lastIndexOf('/') + 1);
			if (!shop.products.containsKey(code)) {
				return error(400, "E200000");
			}
			JsonObject o = product(shop, code, uid);
			for (Map.Entry<String, JsonElement> field : details(code).entrySet()) {
				if (!field.getKey().equals("promotion")) {
					o.add(field.getKey(), field.getValue());
				}
			}
			if (!o.has("reviews")) {
				o.add("reviews", new JsonArray());
			}
			return ok(o);
		}
		if (p.contains("/rest/image/details/")) {
			String code = p.substring(p.lastIndexOf('/') + 1);
			JsonArray list = new JsonArray();
			JsonElement n = details(code).get("detailImages");
			for (int i = 1; n != null && i <= n.getAsInt(); i++) {
				list.add("http://app.shop.example:20000/images/" + code + "-detail-" + i + "-300x600.png");
			}
			JsonObject o = new JsonObject();
			o.add("list", list);
			return ok(o);
		}
		Response share = share(shop, r);
		return share != null ? share : wishlist(shop, r, uid);
	}

	/**
	 * The share activity: its state, the share template, the login check, and the lottery a
	 * member draws when sharing while the activity runs (one prize per member: a voucher, which
	 * the app then assigns and reports).
	 */
	private Response share(Shop shop, Request r) {
		String p = r.path;
		String uid = r.query.get("a");
		if (p.endsWith("/rest/shake/getActivityState") && "Share".equals(r.query.get("type"))) {
			JsonObject o = new JsonObject();
			o.add("ongoing", shareActivity.get("ongoing"));
			return ok(o);
		}
		if (p.endsWith("/rest/share/template/ANDROID")) {
			return Response.json(200, Shop.envelope(0, "", shareTemplate));
		}
		if (p.endsWith("/customers/isLogin")) {
			return shop.tokens.containsKey(r.header("x-token")) ? ok(new JsonObject()) : error(401, "E100001");
		}
		if (p.endsWith("/rest/shake/s")) {
			boolean wins = shareActivity.get("ongoing").getAsBoolean() && !vouchers.containsKey(uid);
			JsonObject o = new JsonObject();
			o.add("error", new JsonParser().parse(Shop.envelope(0, wins ? "中奖" : "未中奖", null)).getAsJsonObject().get("error"));
			if (wins) {
				vouchers.put(uid, new ArrayList<String>());
				JsonObject price = new JsonObject();
				price.addProperty("price", shareActivity.get("prize").getAsString());
				price.addProperty("code", "V" + (++serial));
				o.add("price", price);
				o.addProperty("time", String.valueOf(System.currentTimeMillis()));
				o.addProperty("activeId", shareActivity.get("actId").getAsString());
			}
			return ok(o);
		}
		if (p.endsWith("/infinity/voucher/assign")) {
			String member = shop.tokens.get(r.header("x-token"));
			if (member == null) {
				return error(401, "E100001");
			}
			if (!vouchers.containsKey(member)) {
				vouchers.put(member, new ArrayList<String>());
			}
			vouchers.get(member).add(r.query.get("code"));
			return ok(new JsonObject());
		}
		if (p.endsWith("/rest/shake/d")) {
			draws.add(new LinkedHashMap<String, String>(r.query));
			List<String> won = vouchers.get(r.query.get("memberId"));
			boolean assigned = won != null && won.contains(r.query.get("code"));
			return Response.json(200, Shop.envelope(assigned ? 0 : 1, assigned ? "" : "未领取", null));
		}
		return null;
	}

	/**
	 * Wish lists: list them (each entry with its price and a thumbnail, as the account's pages read
	 * them), make one, delete one, add a product to one, remove a product from one.
	 */
	private Response wishlist(Shop shop, Request r, String uid) {
		String p = r.path;
		if (p.endsWith("/products/wishlist")) {
			JsonArray all = new JsonArray();
			for (JsonObject list : wishlists(uid)) {
				JsonObject copy = list.deepCopy();
				for (JsonElement e : copy.getAsJsonArray("entries")) {
					JsonObject product = e.getAsJsonObject().getAsJsonObject("product");
					e.getAsJsonObject().add("basePrice", product.has("memberPrice") ? product.get("memberPrice") : product.get("price"));
					JsonObject thumbnail = new JsonObject();
					thumbnail.addProperty("format", "lorrevoThumbnail");
					thumbnail.addProperty("url", "//app.shop.example:20000/images/product-" + product.get("code").getAsString() + ".png");
					product.getAsJsonArray("images").add(thumbnail);
				}
				all.add(copy);
			}
			return ok(all);
		}
		if (p.endsWith("/customers/addWishList") && r.query.containsKey("wishlistName")) {
			JsonObject list = new JsonObject();
			list.addProperty("code", String.valueOf(++serial));
			list.addProperty("name", r.query.get("wishlistName"));
			list.add("entries", new JsonArray());
			wishlists(uid).add(list);
			return ok(list);
		}
		JsonObject list = null;
		for (JsonObject l : wishlists(uid)) {
			if (l.get("code").getAsString().equals(r.query.get("pk"))) {
				list = l;
			}
		}
		if (p.endsWith("/customers/shoppingListDelete")) {
			wishlists(uid).remove(list);
			return ok(new JsonObject());
		}
		String code = r.query.get("codeVariant");
		boolean add = p.endsWith("/customers/addWishList");
		if (!add && !p.endsWith("/customers/shoppingListRemoveProduct")) {
			return null;
		}
		if (list == null || !shop.products.containsKey(code)) {
			return error(400, "E200000");
		}
		JsonArray entries = list.getAsJsonArray("entries");
		for (int i = entries.size() - 1; i >= 0; i--) {
			if (entries.get(i).getAsJsonObject().getAsJsonObject("product").get("code").getAsString().equals(code)) {
				entries.remove(i);
			}
		}
		if (add) {
			JsonObject entry = new JsonObject();
			entry.add("product", product(shop, code, uid));
			entries.add(entry);
		}
		return ok(list);
	}

	public List<JsonObject> wishlists(String uid) {
		if (!wishlists.containsKey(uid)) {
			wishlists.put(uid, new ArrayList<JsonObject>());
		}
		return wishlists.get(uid);
	}

	/** The basket the cart calls act on: the open buy-now basket, else the member's cart. */
	public Map<String, Integer> basket(Shop shop, String uid) {
		return buyNow.containsKey(uid) ? buyNow.get(uid) : shop.cart(uid);
	}

	/**
	 * The cart object, made from the member's basket: entries (gifts after the products that bring
	 * them), the promotions applied, the totals, and the member's checkout fields. A member pays
	 * the member price; otherwise a fixed-price promotion gives the adjusted unit price.
	 */
	public JsonObject cart(Shop shop, String uid) {
		JsonObject o = new JsonObject();
		JsonArray entries = new JsonArray();
		JsonArray promotions = new JsonArray();
		List<String> gifts = new ArrayList<String>();
		double subTotal = 0;
		double total = 0;
		int units = 0;
		for (Map.Entry<String, Integer> item : basket(shop, uid).entrySet()) {
			JsonObject product = shop.products.get(item.getKey());
			int qty = item.getValue();
			double base = product.get("price").getAsDouble();
			double unit = base;
			JsonObject promotion = details(item.getKey()).getAsJsonObject("promotion");
			if (uid != null && product.has("memberPrice")) {
				unit = product.get("memberPrice").getAsDouble();
			} else if (promotion != null && promotion.has("price")) {
				unit = promotion.get("price").getAsDouble();
				promotions.add(applied(promotion, entries.size(), qty, unit));
			}
			if (promotion != null && promotion.has("gift")) {
				gifts.add(promotion.get("gift").getAsString());
				promotions.add(applied(promotion, -1, 1, 0));
			}
			entries.add(entry(shop, uid, entries.size(), item.getKey(), qty, base, unit * qty));
			subTotal += base * qty;
			total += unit * qty;
			units += qty;
		}
		int next = 0;
		for (JsonElement applied : promotions) {
			JsonObject consumed = applied.getAsJsonObject().getAsJsonArray("consumedEntries").get(0).getAsJsonObject();
			if (consumed.get("orderEntryNumber").getAsInt() < 0) {
				consumed.addProperty("orderEntryNumber", entries.size());
				entries.add(entry(shop, uid, entries.size(), gifts.get(next++), 1, 0, 0));
				units++;
			}
		}
		o.addProperty("totalUnitCount", units);
		o.add("entries", entries);
		o.add("appliedProductPromotions", promotions);
		o.add("appliedOrderPromotions", new JsonArray());
		o.addProperty("orderSubTotal", String.format("%.2f", subTotal));
		o.addProperty("totalDiscount", String.format("%.2f", subTotal - total));
		shop.area(ShopCheckout.class).addCheckoutFields(shop, uid, o);
		if (entries.size() == 0) {
			o.remove("orderTotal");
		}
		return o;
	}

	private JsonObject entry(Shop shop, String uid, int number, String code, int qty, double base, double total) {
		JsonObject e = new JsonObject();
		e.addProperty("entryNumber", number);
		e.addProperty("quantity", qty);
		e.add("basePrice", price(base));
		e.add("totalPrice", price(total));
		e.add("product", product(shop, code, uid));
		return e;
	}

	private static JsonObject applied(JsonObject promotion, int entryNumber, int qty, double unit) {
		JsonObject consumed = new JsonObject();
		consumed.addProperty("orderEntryNumber", entryNumber);
		consumed.addProperty("quantity", qty);
		consumed.addProperty("adjustedUnitPrice", unit);
		JsonArray list = new JsonArray();
		list.add(consumed);
		JsonObject applied = new JsonObject();
		applied.addProperty("description", promotion.get("description").getAsString());
		applied.add("consumedEntries", list);
		return applied;
	}

	/** A product as lists and the cart show it; the member price only for a member. */
	public JsonObject product(Shop shop, String code, String uid) {
		JsonObject product = shop.products.get(code);
		JsonObject detail = details(code);
		JsonObject o = new JsonObject();
		o.addProperty("code", code);
		o.addProperty("name", product.get("name").getAsString());
		JsonArray images = new JsonArray();
		for (int i = 1; i <= 2; i++) {
			for (String format : new String[] {"lorrevoProduct", "lorrevoZoom"}) {
				JsonObject image = new JsonObject();
				image.addProperty("imageType", "GALLERY");
				image.addProperty("format", format);
				image.addProperty("url", "//app.shop.example:20000/images/" + code + "-" + i + (format.endsWith("Zoom") ? "-800x800.png" : "-300x300.png"));
				images.add(image);
			}
		}
		o.add("images", images);
		o.add("price", price(product.get("price").getAsDouble()));
		if (uid != null && product.has("memberPrice")) {
			o.add("memberPrice", price(product.get("memberPrice").getAsDouble()));
		}
		o.add("potentialPromotions", potentialPromotions(code));
		JsonObject stock = new JsonObject();
		String level = product.get("stock").getAsInt() > 0 ? "inStock" : "outOfStock";
		stock.addProperty("code", level);
		stock.addProperty("codeLowerCase", level.toLowerCase());
		o.add("stockLevelStatus", stock);
		o.addProperty("isHomeDeliveryAllowed", !detail.has("isHomeDeliveryAllowed") || detail.get("isHomeDeliveryAllowed").getAsBoolean());
		o.addProperty("isClickCollectAllowed", detail.has("isClickCollectAllowed") && detail.get("isClickCollectAllowed").getAsBoolean());
		return o;
	}

	/** The product's promotion as every product list sends it: [] or [{promotionType, description, specificAttrs}] (its price, else the attrs it is given). */
	public JsonArray potentialPromotions(String code) {
		JsonArray potential = new JsonArray();
		JsonObject promotion = details(code).getAsJsonObject("promotion");
		if (promotion != null) {
			JsonObject potentialPromotion = new JsonObject();
			potentialPromotion.addProperty("promotionType", promotion.get("promotionType").getAsString());
			potentialPromotion.addProperty("description", promotion.get("description").getAsString());
			if (promotion.has("price")) {
				JsonArray attrs = new JsonArray();
				attrs.add(String.valueOf(promotion.get("price").getAsDouble()));
				potentialPromotion.add("specificAttrs", attrs);
			} else if (promotion.has("specificAttrs")) {
				potentialPromotion.add("specificAttrs", promotion.get("specificAttrs"));
			}
			potential.add(potentialPromotion);
		}
		return potential;
	}

	/** E200000 for an unknown product, E130002 when the stock is short of the quantity. */
	private static Response check(Shop shop, String code, int qty) {
		JsonObject product = shop.products.get(code);
		if (product == null) {
			return error(400, "E200000");
		}
		return qty > product.get("stock").getAsInt() ? error(400, "E130002") : null;
	}

	private JsonObject details(String code) {
		return details.containsKey(code) ? details.get(code) : new JsonObject();
	}


	static JsonObject price(double value) {
		JsonObject o = new JsonObject();
		o.addProperty("value", value);
		o.addProperty("formattedValue", String.format("¥%.2f", value));
		return o;
	}

	static Response ok(JsonElement body) {
		return Response.json(200, body.toString());
	}

	static Response error(int status, String code) {
		return Response.json(status, "{\"errorCode\":\"" + code + "\"}");
	}
}
