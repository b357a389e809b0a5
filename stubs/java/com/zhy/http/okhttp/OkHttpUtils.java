package com.zhy.http.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.Callback;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

/**
 * Stand-in for okhttputils (com.zhy.http.okhttp, 2.x API; not served by Maven Central): the
 * request builders hand the work to an okhttp3 OkHttpClient that keeps cookies in memory, and
 * callbacks are delivered on the Android main looper. The client uses the JVM's proxy and trust
 * settings unless setCertificates is given certificates to trust instead.
 */
public class OkHttpUtils {

	private static OkHttpUtils instance;

	private OkHttpClient client;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	private OkHttpUtils() {
		client = new OkHttpClient.Builder().cookieJar(new MemoryCookieJar()).build();
	}

	public static synchronized OkHttpUtils getInstance() {
		if (instance == null) {
			instance = new OkHttpUtils();
		}
		return instance;
	}

	public static PostFormBuilder post() {
		return new PostFormBuilder();
	}

	public OkHttpClient getOkHttpClient() {
		return client;
	}

	/**
	 * Trust only the given X.509 certificates for HTTPS. With none given, the client keeps the
	 * JVM's default trust.
	 */
	public void setCertificates(InputStream... certificates) {
		if (certificates == null || certificates.length == 0) {
			return;
		}
		try {
			CertificateFactory factory = CertificateFactory.getInstance("X.509");
			KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
			keyStore.load(null);
			int index = 0;
			for (InputStream in : certificates) {
				keyStore.setCertificateEntry(Integer.toString(index++), factory.generateCertificate(in));
				in.close();
			}
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init(keyStore);
			TrustManager[] trustManagers = tmf.getTrustManagers();
			X509TrustManager trustManager = (X509TrustManager) trustManagers[0];
			SSLContext ssl = SSLContext.getInstance("TLS");
			ssl.init(null, new TrustManager[] { trustManager }, null);
			client = client.newBuilder().sslSocketFactory(ssl.getSocketFactory(), trustManager).build();
		} catch (Exception e) {
			throw new IllegalArgumentException("bad certificates", e);
		}
	}

	/** Runs callback.onError on the main looper. */
	public void sendFailResult(final Call call, final Exception e, final Callback<?> callback) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				callback.onError(call, e);
			}
		});
	}

	/** Runs callback.onResponse(value) on the main looper. */
	public void sendSuccessResult(final Object value, final Callback<?> callback) {
		mainHandler.post(new Runnable() {
			@Override
			@SuppressWarnings("unchecked")
			public void run() {
				((Callback<Object>) callback).onResponse(value);
			}
		});
	}

	/** Cookies kept in memory per host, as okhttputils' default cookie store does. */
	private static final class MemoryCookieJar implements CookieJar {

		private final Map<String, List<Cookie>> store = new HashMap<String, List<Cookie>>();

		@Override
		public synchronized void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
			List<Cookie> kept = store.get(url.host());
			if (kept == null) {
				kept = new ArrayList<Cookie>();
				store.put(url.host(), kept);
			}
			for (Cookie cookie : cookies) {
				for (int i = kept.size() - 1; i >= 0; i--) {
					if (kept.get(i).name().equals(cookie.name())) {
						kept.remove(i);
					}
				}
				kept.add(cookie);
			}
		}

		@Override
		public synchronized List<Cookie> loadForRequest(HttpUrl url) {
			List<Cookie> kept = store.get(url.host());
			List<Cookie> result = new ArrayList<Cookie>();
			if (kept != null) {
				long now = System.currentTimeMillis();
				for (Cookie cookie : kept) {
					if (cookie.expiresAt() > now && cookie.matches(url)) {
						result.add(cookie);
					}
				}
			}
			return result;
		}
	}
}
