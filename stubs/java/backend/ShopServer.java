/*
 * Serves HTTP on the loopback address from a daemon accept thread, with one daemon thread per
 * connection. Each connection stays open for further requests until an empty line or the end of
 * the stream. A CONNECT request gets a 200 reply, and the same socket is then wrapped in
 * server-side TLS from the PKCS12 store named by shop.stub.keystore or the trust-store property,
 * with the tunnel's host. Header names are lower-cased and repeated headers are joined with
 * commas, and a body is read by Content-Length or chunked coding. Shop.handle builds each answer,
 * and a RuntimeException becomes a 500 JSON error.
 */
package backend;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

/**
 * Stand-in for the shop backend (no such server can be had here). It listens on this machine
 * only and is reached through the JVM's proxy settings: plain HTTP arrives as proxy requests
 * with absolute URIs, HTTPS as CONNECT, which is tunnelled into TLS with the certificate made at
 * build time (target/shop-stub.p12, every HTTPS host name the app uses). Requests are routed by
 * path whatever the host; {@link Shop} computes every answer from its in-memory state.
 */
public class ShopServer {

	/** One request as the routes see it. */
	public static class Request {
		public String method;
		public String host;
		public String path;
		public Map<String, String> query = new LinkedHashMap<String, String>();
		public Map<String, String> headers = new LinkedHashMap<String, String>();
		public byte[] body = new byte[0];

		public String header(String name) {
			return headers.get(name.toLowerCase(Locale.ROOT));
		}

		public String bodyText() {
			return new String(body, StandardCharsets.UTF_8);
		}

		/** Query and form-encoded body parameters together. */
		public Map<String, String> params() {
			Map<String, String> all = new LinkedHashMap<String, String>(query);
			String type = header("content-type");
			if (type != null && type.contains("x-www-form-urlencoded")) {
				parse(bodyText(), all);
			}
			return all;
		}
	}

	/** One answer. */
	public static class Response {
		public final int status;
		public final String type;
		public final byte[] body;

		public Response(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}

		public static Response json(int status, String json) {
			return new Response(status, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
		}
	}

	private static ShopServer running;

	private final ServerSocket server;
	private final SSLContext tls;
	private final Shop shop;

	private ShopServer(int port, Shop shop) throws Exception {
		this.shop = shop;
		this.server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		this.tls = tls();
		Thread accept = new Thread(new Runnable() {
			@Override
			public void run() {
				acceptLoop();
			}
		}, "shop-stub");
		accept.setDaemon(true);
		accept.start();
	}

	/** Starts the stand-in once, on the port that the JVM's http.proxyPort names. */
	public static synchronized Shop start() {
		if (running == null) {
			try {
				running = new ShopServer(Integer.parseInt(System.getProperty("http.proxyPort", "18080")), new Shop());
			} catch (Exception e) {
				throw new IllegalStateException("shop stand-in cannot start", e);
			}
		}
		return running.shop;
	}

	private static SSLContext tls() throws Exception {
		String path = System.getProperty("shop.stub.keystore", System.getProperty("javax.net.ssl.trustStore"));
		char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
		KeyStore store = KeyStore.getInstance("PKCS12");
		FileInputStream in = new FileInputStream(path);
		try {
			store.load(in, password);
		} finally {
			in.close();
		}
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(store, password);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(keys.getKeyManagers(), null, null);
		return context;
	}

	private void acceptLoop() {
		while (true) {
			try {
				final Socket socket = server.accept();
				Thread t = new Thread(new Runnable() {
					@Override
					public void run() {
						serve(socket, null);
					}
				}, "shop-stub-conn");
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				return;
			}
		}
	}

	/** Serves one connection; tunnelHost is set inside a CONNECT tunnel. */
	private void serve(Socket socket, String tunnelHost) {
		try {
			InputStream in = new BufferedInputStream(socket.getInputStream());
			OutputStream out = socket.getOutputStream();
			while (true) {
				String line = readLine(in);
				if (line == null || line.isEmpty()) {
					break;
				}
				String[] parts = line.split(" ");
				Request request = new Request();
				request.method = parts[0];
				String target = parts[1];
				String h;
				while ((h = readLine(in)) != null && !h.isEmpty()) {
					int colon = h.indexOf(':');
					String name = h.substring(0, colon).trim().toLowerCase(Locale.ROOT);
					String value = h.substring(colon + 1).trim();
					String old = request.headers.get(name);
					request.headers.put(name, old == null ? value : old + ", " + value);
				}
				if ("CONNECT".equals(request.method)) {
					out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
					out.flush();
					SSLSocket ssl = (SSLSocket) tls.getSocketFactory().createSocket(socket, null, socket.getPort(), true);
					ssl.setUseClientMode(false);
					serve(ssl, target.split(":")[0]);
					return;
				}
				String length = request.header("content-length");
				if (length != null) {
					request.body = readFully(in, Integer.parseInt(length));
				} else if ("chunked".equalsIgnoreCase(request.header("transfer-encoding"))) {
					request.body = readChunked(in);
				}
				URI uri = URI.create(target.replace(" ", "%20").replace("|", "%7C"));
				request.host = uri.getHost() != null ? uri.getHost() : tunnelHost != null ? tunnelHost : request.header("host");
				request.path = uri.getRawPath();
				parse(uri.getRawQuery(), request.query);
				Response response;
				try {
					response = shop.handle(request);
				} catch (RuntimeException e) {
					e.printStackTrace();
					response = Response.json(500, "{\"errorCode\":\"E200000\",\"message\":\"" + e + "\"}");
				}
				String head = "HTTP/1.1 " + response.status + " " + (response.status < 400 ? "OK" : "Error") + "\r\n"
						+ "Content-Type: " + response.type + "\r\n"
						+ "Content-Length: " + response.body.length + "\r\n"
						+ session(request)
						+ "Cache-Control: no-store\r\n\r\n";
				out.write(head.getBytes(StandardCharsets.US_ASCII));
				if (!"HEAD".equals(request.method)) {
					out.write(response.body);
				}
				out.flush();
			}
		} catch (IOException e) {
			// the client went away
		} finally {
			try {
				socket.close();
			} catch (IOException ignored) {
			}
		}
	}

	/** A servlet session for the member a request acts for, set when the request brings none. */
	private String session(Request request) {
		String uid = shop.member(request);
		String cookie = request.header("cookie");
		if (uid == null || (cookie != null && cookie.contains("JSESSIONID="))) {
			return "";
		}
		// The cookie value is the hex hash of "session-" plus the uid, so the same member always
		// gets the same id.
		return "Set-Cookie: JSESSIONID=" + Integer.toHexString(("session-" + uid).hashCode()) + "; Path=/\r\n";
	}

	static void parse(String query, Map<String, String> into) {
		if (query == null || query.isEmpty()) {
			return;
		}
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			try {
				into.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
			} catch (Exception e) {
				into.put(key, value);
			}
		}
	}

	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) != -1) {
			if (c == '\n') {
				break;
			}
			if (c != '\r') {
				line.write(c);
			}
		}
		if (c == -1 && line.size() == 0) {
			return null;
		}
		return new String(line.toByteArray(), StandardCharsets.UTF_8);
	}

	private static byte[] readFully(InputStream in, int length) throws IOException {
		byte[] body = new byte[length];
		int read = 0;
		while (read < length) {
			int n = in.read(body, read, length - read);
			if (n < 0) {
				break;
			}
			read += n;
		}
		return body;
	}

	private static byte[] readChunked(InputStream in) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		while (true) {
			int size = Integer.parseInt(readLine(in).split(";")[0].trim(), 16);
			if (size == 0) {
				readLine(in);
				return body.toByteArray();
			}
			body.write(readFully(in, size));
			readLine(in);
		}
	}
}
