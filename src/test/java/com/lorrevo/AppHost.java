package com.lorrevo;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import backend.Shop;
import backend.ShopServer;

/**
 * The host's part, as the phone would do it: starts the backend stand-in, launches the
 * manifest's launcher activity, starts every activity the app asks for with the intent it gave,
 * and runs the main looper and the clock until the app settles.
 */
public class AppHost {

	public final Shop shop = ShopServer.start();
	public final Application app = RuntimeEnvironment.getApplication();
	public Activity current;
	/** the activities started, in order, by class name */
	public final List<String> history = new ArrayList<String>();
	private final List<ActivityController<? extends Activity>> started = new ArrayList<ActivityController<? extends Activity>>();

	/**
	 * A member already signed in, as the login screen leaves it: the profile and token in the
	 * app's preferences and the token known to the shop. Tests of other areas start from here.
	 */
	public void signIn() {
		com.google.gson.JsonObject m = shop.members.get(0);
		String uid = m.get("uid").getAsString();
		String token = "token-" + uid;
		shop.tokens.put(token, uid);
		shop.lastUid = uid;
		android.content.SharedPreferences.Editor edit = app.getSharedPreferences("LORREVO", android.content.Context.MODE_PRIVATE).edit();
		for (String field : new String[] {"firstName", "lastName", "email", "mobile", "dateOfBirth", "province", "town", "district", "line1", "pointValue"}) {
			edit.putString(field, m.get(field).getAsString());
		}
		edit.putString("uid", uid).putString("mobiToken", token).putString("name", m.get("cardNo").getAsString()).commit();
	}

	/** Launches what the manifest names as the launcher, then follows the app until it settles. */
	public Activity launch() throws Exception {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		ResolveInfo launcher = app.getPackageManager().queryIntentActivities(main, 0).get(0);
		main.setClassName(app, launcher.activityInfo.name);
		start(main);
		return settle();
	}

	@SuppressWarnings("unchecked")
	public Activity start(Intent intent) throws Exception {
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		history.add(type.getName());
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
		if (current != null && !current.isFinishing()) {
			for (ActivityController<? extends Activity> c : started) {
				if (c.get() == current) {
					c.pause().stop();
				}
			}
		}
		started.add(controller);
		current = controller.get();
		return current;
	}

	/** Runs the looper, the clock and the network until nothing more happens; returns the activity on top. */
	public Activity settle() throws Exception {
		int quiet = 0;
		long deadline = System.currentTimeMillis() + 30000;
		while (quiet < 5) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			Intent next = shadowOf(app).getNextStartedActivity();
			if (next != null && next.getComponent() != null) {
				start(next);
				quiet = 0;
				continue;
			}
			if (current != null && current.isFinishing()) {
				for (int i = started.size() - 1; i >= 0; i--) {
					Activity a = started.get(i).get();
					if (!a.isFinishing()) {
						started.get(i).resume();
						current = a;
						break;
					}
				}
			}
			Thread.sleep(50);
			quiet = busy() && System.currentTimeMillis() < deadline ? 0 : quiet + 1;
		}
		return current;
	}

	/**
	 * Requests not finished yet: OkHttp calls on the way, Volley requests on the way or answered
	 * but not yet handed to the app.
	 */
	private boolean busy() throws Exception {
		if (com.zhy.http.okhttp.OkHttpUtils.getInstance().getOkHttpClient().dispatcher().runningCallsCount() > 0) {
			return true;
		}
		// the queue of the application HttpManager kept when it was first made
		java.lang.reflect.Field f = com.lorrevo.components.HttpManager.class.getDeclaredField("application");
		f.setAccessible(true);
		com.lorrevo.components.CustomApplication first = (com.lorrevo.components.CustomApplication) f.get(com.lorrevo.components.HttpManager.getInstance());
		if (first == null) {
			return false;
		}
		f = com.android.volley.RequestQueue.class.getDeclaredField("mCurrentRequests");
		f.setAccessible(true);
		java.util.Set<?> requests = (java.util.Set<?>) f.get(first.getRequestQueue());
		synchronized (requests) {
			return !requests.isEmpty();
		}
	}

	/** The texts a person sees on the top activity, in screen order. */
	public List<String> visibleTexts() {
		List<String> texts = new ArrayList<String>();
		collect(current.getWindow().getDecorView(), texts);
		return texts;
	}

	private static void collect(View v, List<String> texts) {
		if (!v.isShown() || !v.getGlobalVisibleRect(new android.graphics.Rect())) {
			return;
		}
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			if (t != null && t.toString().trim().length() > 0) {
				texts.add(t.toString().trim());
			}
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), texts);
			}
		}
	}

	/** Draws the top activity's window into a PNG. */
	public File screenshot(File file) throws Exception {
		View root = current.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		try {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			out.close();
		}
		return file;
	}
}
