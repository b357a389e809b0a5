package backend;

import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import backend.ShopServer.Request;
import backend.ShopServer.Response;

/**
 * The in-memory shop behind the backend stand-in: catalogue, members, tokens, carts and the
 * start-up settings, seeded from stubs/data/shop.json (on the class path as /shop.json). Every
 * answer is computed from this state and the request. Tests change the state through the public
 * fields (for example {@link #startPage} = null: no promotion).
 */
public class Shop {


	public JsonObject version;
	public JsonObject startPage;
	public JsonObject popup;
	public final List<JsonObject> members = new ArrayList<JsonObject>();
	public final Map<String, JsonObject> products = new LinkedHashMap<String, JsonObject>();
	/** token -> member uid */
	public final Map<String, String> tokens = new LinkedHashMap<String, String>();
	/** member uid -> (product code -> quantity) */
	public final Map<String, Map<String, Integer>> carts = new LinkedHashMap<String, Map<String, Integer>>();
	/** the member last signed in: calls that carry no token act for that member */
	public String lastUid;
	/** what each request path was asked, newest last (for a person or a test to read) */
	public final List<String> log = new ArrayList<String>();
	/**
	 * Orders of every member, oldest first. Each is one record that every screen's answer is made
	 * from: code, uid, status, created (millis), entries [{product, quantity, price}], subTotal,
	 * deliveryCost, discount, total, address, deliveryMode; areas may add fields, none renames one.
	 */
	public final List<JsonObject> orders = new ArrayList<JsonObject>();
	/** member uid -> addresses (the form's fields, plus id and defaultAddress) */
	public final Map<String, List<JsonObject>> addresses = new LinkedHashMap<String, List<JsonObject>>();

	/** The parts of the shop, one per area of the app; each answers the paths it knows, else null. */
	public interface Area {
		Response handle(Shop shop, Request r);
	}

	public final List<Area> areas = new ArrayList<Area>();

	/** The area of the given type. */
	public <T extends Area> T area(Class<T> type) {
		for (Area area : areas) {
			if (type.isInstance(area)) {
				return type.cast(area);
			}
		}
		return null;
	}

	public Shop() {
		Reader in = new InputStreamReader(Shop.class.getResourceAsStream("/shop.json"), StandardCharsets.UTF_8);
		JsonObject data = new JsonParser().parse(in).getAsJsonObject();
		version = data.getAsJsonObject("version");
		startPage = data.getAsJsonObject("startPage");
		popup = data.get("popup").isJsonNull() ? null : data.getAsJsonObject("popup");
		for (JsonElement m : data.getAsJsonArray("members")) {
			members.add(m.getAsJsonObject());
		}
		for (JsonElement p : data.getAsJsonArray("products")) {
			products.put(p.getAsJsonObject().get("code").getAsString(), p.getAsJsonObject());
		}
		areas.add(new ShopMore());
		areas.add(new ShopHome());
		areas.add(new ShopAccount(this));
		areas.add(new ShopCart());
		areas.add(new ShopCheckout());
	}

	synchronized Response handle(Request r) {
		log.add(r.method + " " + r.path);
		String p = r.path;
		if (p.endsWith("/rest/activity/startPage")) {
			return startPage();
		}
		if (p.startsWith("/images/")) {
			return image(p);
		}
		if (p.endsWith(".html")) {
			return page(r);
		}
		if (p.endsWith("/rest/version/latest/android")) {
			return Response.json(200, envelope(0, "", version));
		}
		if (p.endsWith("/rest/blocks/popups")) {
			JsonObject o = new JsonObject();
			o.addProperty("popups", popup == null ? "" : popup.toString());
			return Response.json(200, o.toString());
		}
		for (Area area : areas) {
			Response response = area.handle(this, r);
			if (response != null) {
				return response;
			}
		}
		if (p.endsWith("/infinity/cart") && "true".equals(r.query.get("isMini"))) {
			JsonObject o = new JsonObject();
			o.addProperty("itemCount", String.valueOf(itemCount(member(r))));
			return Response.json(200, o.toString());
		}
		return Response.json(404, "{\"errorCode\":\"E404\",\"message\":\"no such path: " + p + "\"}");
	}

	/** The member a request acts for: its X-Token, else the member last signed in. */
	public String member(Request r) {
		String token = r.header("x-token");
		if (token != null && tokens.containsKey(token)) {
			return tokens.get(token);
		}
		return lastUid;
	}

	public Map<String, Integer> cart(String uid) {
		Map<String, Integer> cart = carts.get(uid);
		if (cart == null) {
			cart = new LinkedHashMap<String, Integer>();
			carts.put(uid, cart);
		}
		return cart;
	}

	int itemCount(String uid) {
		int n = 0;
		for (int q : cart(uid).values()) {
			n += q;
		}
		return n;
	}

	/** An amount as the shop writes it: two decimals. */
	static String money(double value) {
		return String.format(java.util.Locale.ROOT, "%.2f", value);
	}

	static String envelope(int errCode, String errMsg, JsonElement object) {
		JsonObject o = new JsonObject();
		JsonObject error = new JsonObject();
		error.addProperty("err_code", errCode);
		error.addProperty("err_msg", errMsg);
		o.add("error", error);
		if (object != null) {
			o.add(object.isJsonArray() ? "list" : "object", object);
		}
		return o.toString();
	}

	private Response startPage() {
		if (startPage == null) {
			return Response.json(200, envelope(2, "没有启动页", null));
		}
		JsonObject urls = new JsonObject();
		for (JsonElement size : startPage.getAsJsonArray("sizes")) {
			String s = size.getAsString();
			urls.addProperty(s, "http://app.shop.example:20000/images/start-" + s.replace('*', 'x') + ".png");
		}
		JsonObject o = new JsonObject();
		o.add("startPageImageUrls", urls);
		o.addProperty("type", startPage.get("type").getAsString());
		o.addProperty("typeValue", startPage.get("typeValue").getAsString());
		return Response.json(200, envelope(0, "", o));
	}

	/** A plain placeholder picture, sized as its name says (…-WIDTHxHEIGHT.png), else 120x120. */
	private Response image(String path) {
		int w = 120;
		int h = 120;
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("(\\d+)x(\\d+)\\.png$").matcher(path);
		if (m.find()) {
			w = Integer.parseInt(m.group(1));
			h = Integer.parseInt(m.group(2));
		}
		return new Response(200, "image/png", png(w, h, path.hashCode()));
	}

	private Response page(Request r) {
		String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + r.path + "</title></head><body><h1>"
				+ r.path + "</h1></body></html>";
		return new Response(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
	}

	static byte[] png(int w, int h, int seed) {
		byte r = (byte) (0x40 + (seed & 0x7f));
		byte g = (byte) (0x40 + ((seed >> 8) & 0x7f));
		byte b = (byte) (0x40 + ((seed >> 16) & 0x7f));
		byte[] raw = new byte[(w * 3 + 1) * h];
		for (int y = 0; y < h; y++) {
			int row = y * (w * 3 + 1);
			for (int x = 0; x < w; x++) {
				raw[row + 1 + x * 3] = r;
				raw[row + 2 + x * 3] = g;
				raw[row + 3 + x * 3] = b;
			}
		}
		Deflater deflater = new Deflater();
		deflater.setInput(raw);
		deflater.finish();
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		while (!deflater.finished()) {
			z.write(buf, 0, deflater.deflate(buf));
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'}, 0, 8);
		chunk(out, "IHDR", new byte[] {(byte) (w >> 24), (byte) (w >> 16), (byte) (w >> 8), (byte) w,
				(byte) (h >> 24), (byte) (h >> 16), (byte) (h >> 8), (byte) h, 8, 2, 0, 0, 0});
		chunk(out, "IDAT", z.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		int n = data.length;
		out.write(new byte[] {(byte) (n >> 24), (byte) (n >> 16), (byte) (n >> 8), (byte) n}, 0, 4);
		out.write(t, 0, 4);
		out.write(data, 0, n);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		long c = crc.getValue();
		out.write(new byte[] {(byte) (c >> 24), (byte) (c >> 16), (byte) (c >> 8), (byte) c}, 0, 4);
	}
}
