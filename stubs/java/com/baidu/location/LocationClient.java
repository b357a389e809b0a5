package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu location SDK's LocationClient (the location device). The position comes
 * from system properties, defaulting to central Shanghai:
 *   baidu.location.lat (31.236360), baidu.location.lng (121.480237), baidu.location.radius (30),
 *   baidu.location.province (上海市), baidu.location.city (上海市), baidu.location.district (黄浦区).
 * start() and requestLocation() each deliver one fix to the registered listeners on the main
 * looper. The option's scan span is not repeated (a fix every second would keep the main looper
 * busy for ever); province/city/district are filled only when the option asks for the address.
 */
public class LocationClient {

	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option != null ? option : new LocationClientOption();
	}

	public void start() {
		if (!started) {
			started = true;
			deliverFix();
		}
	}

	public void stop() {
		started = false;
	}

	public boolean isStarted() {
		return started;
	}

	/** Asks for one more fix; returns 0 when it will be delivered, 1 when the client is not started. */
	public int requestLocation() {
		if (!started) {
			return 1;
		}
		deliverFix();
		return 0;
	}

	private void deliverFix() {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!started) {
					return;
				}
				BDLocation fix = currentFix();
				for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
					listener.onReceiveLocation(fix);
				}
			}
		});
	}

	private BDLocation currentFix() {
		double lat = number("baidu.location.lat", 31.236360);
		double lng = number("baidu.location.lng", 121.480237);
		float radius = (float) number("baidu.location.radius", 30);
		if (!option.needAddress) {
			return new BDLocation(lat, lng, radius, null, null, null);
		}
		return new BDLocation(lat, lng, radius,
				System.getProperty("baidu.location.province", "上海市"),
				System.getProperty("baidu.location.city", "上海市"),
				System.getProperty("baidu.location.district", "黄浦区"));
	}

	private static double number(String key, double fallback) {
		String value = System.getProperty(key);
		if (value == null || value.trim().length() == 0) {
			return fallback;
		}
		try {
			return Double.parseDouble(value.trim());
		} catch (NumberFormatException e) {
			return fallback;
		}
	}
}
