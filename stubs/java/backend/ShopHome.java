package backend;

import java.io.InputStreamReader;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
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
 * The shop's home part: product search and lists (keyword, category, brand), the category tree,
 * the brand lists, hot keywords, special offers, stores by region, barcode look-up, the login
 * check and the shake draw. Seeded from stubs/data/shop-home.json (/shop-home.json).
 */
public class ShopHome implements Shop.Area {

	public JsonArray categories;
	/** home channels (new in, ...) -> the categories they show */
	public JsonObject channels;
	public JsonArray brands;
	public JsonArray ownBrands;
	public final List<String> hotKeys = new ArrayList<String>();
	public JsonArray specialOffers;
	public JsonArray stores;
	/** barcode -> product code */
	public final Map<String, String> barcodes = new LinkedHashMap<String, String>();

	public ShopHome() {
		JsonObject data = new JsonParser().parse(new InputStreamReader(ShopHome.class.getResourceAsStream("/shop-home.json"),
				StandardCharsets.UTF_8)).getAsJsonObject();
		categories = data.getAsJsonArray("categories");
		channels = data.getAsJsonObject("channels");
		brands = data.getAsJsonArray("brands");
		ownBrands = data.getAsJsonArray("ownBrands");
		for (JsonElement k : data.getAsJsonArray("hotKeys")) {
			hotKeys.add(k.getAsString());
		}
		specialOffers = data.getAsJsonArray("specialOffers");
		stores = data.getAsJsonArray("stores");
		for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("barcodes").entrySet()) {
			barcodes.put(e.getKey(), e.getValue().getAsString());
		}
	}

	@Override
	public Response handle(Shop shop, Request r) {
		String p = r.path;
		String last = decode(p.substring(p.lastIndexOf('/') + 1));
		if (p.endsWith("/infinity/products") && r.query.containsKey("query")) {
			String q = r.query.get("query");
			List<JsonObject> found = new ArrayList<JsonObject>();
			for (JsonObject product : shop.products.values()) {
				if (product.get("name").getAsString().contains(q) || product.get("code").getAsString().equals(q)) {
					found.add(product);
				}
			}
			return page(shop, found, r);
		}
		if (p.contains("/infinity/products/") && "CAT".equals(r.query.get("type"))) {
			List<String> leaves = new ArrayList<String>();
			for (JsonElement id : channels.has(last) ? channels.getAsJsonArray(last) : new JsonArray()) {
				collect(categories, id.getAsString(), false, leaves);
			}
			collect(categories, last, false, leaves);
			List<JsonObject> found = new ArrayList<JsonObject>();
			for (JsonObject product : shop.products.values()) {
				if (leaves.contains(product.get("category").getAsString())) {
					found.add(product);
				}
			}
			return page(shop, found, r);
		}
		if (p.contains("/infinity/products/") && "BRAND".equals(r.query.get("type"))) {
			List<JsonObject> found = new ArrayList<JsonObject>();
			for (JsonArray list : new JsonArray[] {brands, ownBrands}) {
				for (JsonElement b : list) {
					if (b.getAsJsonObject().get("code").getAsString().equals(last)) {
						for (JsonElement code : b.getAsJsonObject().getAsJsonArray("products")) {
							if (shop.products.containsKey(code.getAsString())) {
								found.add(shop.products.get(code.getAsString()));
							}
						}
					}
				}
			}
			return page(shop, found, r);
		}
		if (p.endsWith("/categories/app_category")) {
			JsonObject o = new JsonObject();
			o.addProperty("id", "app_category");
			o.add("subcategories", categories);
			return Response.json(200, o.toString());
		}
		if (p.endsWith("/brand/brandlist")) {
			return Response.json(200, letters(r.query.containsKey("componentUid") ? ownBrands : brands).toString());
		}
		if (p.endsWith("/rest/hotkey/keys")) {
			JsonArray keys = new JsonArray();
			for (String k : hotKeys) {
				keys.add(k);
			}
			return Response.json(200, Shop.envelope(0, "", keys));
		}
		if (p.endsWith("/rest/activity/specialOffers")) {
			JsonArray list = new JsonArray();
			for (int i = 0; i < specialOffers.size(); i++) {
				JsonObject banner = specialOffers.get(i).getAsJsonObject().deepCopy();
				banner.addProperty("url_android", "http://app.example:20000/images/offer-" + i + "-640x240.png");
				list.add(banner);
			}
			return Response.json(200, Shop.envelope(0, "", list));
		}
		if (p.endsWith("/infinity/stores") && !r.query.containsKey("type")) {
			JsonArray found = new JsonArray();
			for (JsonElement s : stores) {
				JsonObject store = s.getAsJsonObject();
				if (store.get("province").getAsString().equals(r.query.get("province")) && store.get("city").getAsString().equals(r.query.get("city"))
						&& store.get("district").getAsString().equals(r.query.get("district"))) {
					found.add(store);
				}
			}
			JsonObject o = new JsonObject();
			o.add("stores", found);
			return Response.json(200, o.toString());
		}
		if (p.contains("/rest/productCode/")) {
			String code = barcodes.get(last);
			return Response.json(200, code == null ? Shop.envelope(2, "没有找到该商品", null) : Shop.envelope(0, "", new com.google.gson.JsonPrimitive(code)));
		}
		return null;
	}

	/** The leaf category ids at or under the category id (all of them when inside is true). */
	private static void collect(JsonArray level, String id, boolean inside, List<String> into) {
		for (JsonElement e : level) {
			JsonObject c = e.getAsJsonObject();
			boolean in = inside || c.get("id").getAsString().equals(id);
			if (c.has("subcategories") && c.getAsJsonArray("subcategories").size() > 0) {
				collect(c.getAsJsonArray("subcategories"), id, in, into);
			} else if (in) {
				into.add(c.get("id").getAsString());
			}
		}
	}

	/** [[letter, [{name, code}, ...]], ...] in letter order. */
	private static JsonArray letters(JsonArray list) {
		Map<String, JsonArray> byLetter = new java.util.TreeMap<String, JsonArray>();
		for (JsonElement e : list) {
			JsonObject b = e.getAsJsonObject();
			if (!byLetter.containsKey(b.get("letter").getAsString())) {
				byLetter.put(b.get("letter").getAsString(), new JsonArray());
			}
			JsonObject item = new JsonObject();
			item.add("name", b.get("name"));
			item.add("code", b.get("code"));
			byLetter.get(b.get("letter").getAsString()).add(item);
		}
		JsonArray out = new JsonArray();
		for (Map.Entry<String, JsonArray> e : byLetter.entrySet()) {
			JsonArray pair = new JsonArray();
			pair.add(e.getKey());
			pair.add(e.getValue());
			out.add(pair);
		}
		return out;
	}

	/** One page of products, sorted as asked: {products: [...]}. */
	private Response page(final Shop shop, List<JsonObject> found, Request r) {
		String sort = r.query.get("sort");
		if ("price-asc".equals(sort) || "price-desc".equals(sort)) {
			Collections.sort(found, new Comparator<JsonObject>() {
				public int compare(JsonObject a, JsonObject b) {
					return Double.compare(a.get("price").getAsDouble(), b.get("price").getAsDouble());
				}
			});
		}
		if ("hotSale".equals(sort)) {
			Collections.sort(found, new Comparator<JsonObject>() {
				public int compare(JsonObject a, JsonObject b) {
					return sold(shop, b) - sold(shop, a);
				}
			});
		}
		if ("price-desc".equals(sort) || "newPro".equals(sort)) {
			Collections.reverse(found);
		}
		int size = Integer.parseInt(r.query.containsKey("pageSize") ? r.query.get("pageSize") : "20");
		int from = size * Integer.parseInt(r.query.containsKey("currentPage") ? r.query.get("currentPage") : "0");
		JsonArray products = new JsonArray();
		for (int i = from; i < Math.min(found.size(), from + size); i++) {
			JsonObject product = found.get(i);
			JsonObject o = new JsonObject();
			o.add("code", product.get("code"));
			o.add("name", product.get("name"));
			JsonObject image = new JsonObject();
			image.addProperty("url", "//www.shop.example/images/p-" + product.get("code").getAsString() + "-240x240.png");
			JsonArray images = new JsonArray();
			images.add(image);
			o.add("images", images);
			o.add("price", value(product.get("price")));
			if (product.has("memberPrice")) {
				o.add("memberPrice", value(product.get("memberPrice")));
			}
			o.add("potentialPromotions", shop.area(ShopCart.class).potentialPromotions(product.get("code").getAsString()));
			JsonObject stock = new JsonObject();
			String status = product.get("stock").getAsInt() > 0 ? "inStock" : "outOfStock";
			stock.addProperty("code", status);
			stock.addProperty("codeLowerCase", status);
			o.add("stockLevelStatus", stock);
			products.add(o);
		}
		JsonObject o = new JsonObject();
		o.add("products", products);
		return Response.json(200, o.toString());
	}

	private static JsonObject value(JsonElement v) {
		JsonObject o = new JsonObject();
		o.add("value", v);
		return o;
	}

	/** How many of the product the shop's orders hold. */
	private static int sold(Shop shop, JsonObject product) {
		int n = 0;
		for (JsonObject order : shop.orders) {
			for (JsonElement e : order.getAsJsonArray("entries")) {
				JsonObject entry = e.getAsJsonObject();
				JsonElement p = entry.get("product");
				if ((p.isJsonObject() ? p.getAsJsonObject().get("code") : p).getAsString().equals(product.get("code").getAsString())) {
					n += entry.get("quantity").getAsInt();
				}
			}
		}
		return n;
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}
}
