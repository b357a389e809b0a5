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

	{
		// a new phone process: no HttpManager left over from the application of an earlier test
		try {
			java.lang.reflect.Field manager = com.lorrevo.components.HttpManager.class.getDeclaredField("mInstance");
			manager.setAccessible(true);
			Object old = manager.get(null);
			java.lang.reflect.Field application = com.lorrevo.components.HttpManager.class.getDeclaredField("application");
			application.setAccessible(true);
			if (old != null && application.get(old) != app) {
				// the old process ends: its requests are dropped, none is answered into this test
				com.android.volley.RequestQueue queue = ((com.lorrevo.components.CustomApplication) application.get(old)).getRequestQueue();
				queue.cancelAll(new com.android.volley.RequestQueue.RequestFilter() {
					@Override
					public boolean apply(com.android.volley.Request<?> request) {
						return true;
					}
				});
				queue.stop();
				manager.set(null, null);
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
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
		return launch(null);
	}

	/** Launches the launcher and follows the app until an activity of the given type is on top (null: until it settles). */
	public Activity launch(Class<? extends Activity> until) throws Exception {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		ResolveInfo launcher = app.getPackageManager().queryIntentActivities(main, 0).get(0);
		main.setClassName(app, launcher.activityInfo.name);
		start(main);
		return runUntil(until);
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

	/** The person leaves the app (home key) and comes back to the activity on top. */
	public void leaveAndReturn() throws Exception {
		for (ActivityController<? extends Activity> c : started) {
			if (c.get() == current) {
				c.pause().stop().restart().start().resume();
			}
		}
		settle();
	}

	/** Runs the looper, the clock and the network until nothing more happens; returns the activity on top. */
	public Activity settle() throws Exception {
		return runUntil(null);
	}

	/** As {@link #settle()}, but stops as soon as an activity of the given type is on top. */
	public Activity runUntil(Class<? extends Activity> type) throws Exception {
		int quiet = 0;
		while (quiet < 5 && (type == null || !type.isInstance(current))) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(type == null ? 500 : 100));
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
			long until = System.currentTimeMillis() + 20000;
			while (busy() && System.currentTimeMillis() < until) {
				Thread.sleep(10);
				shadowOf(Looper.getMainLooper()).idle();
			}
			Thread.sleep(50);
			quiet++;
		}
		return current;
	}

	/**
	 * Requests not finished yet: OkHttp calls on the way, Volley requests on the way or answered
	 * but not yet handed to the app, background tasks (the start page's image download).
	 */
	private boolean busy() throws Exception {
		java.util.concurrent.ThreadPoolExecutor tasks = (java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR;
		if (tasks.getActiveCount() > 0 || !tasks.getQueue().isEmpty()) {
			return true;
		}
		if (com.zhy.http.okhttp.OkHttpUtils.getInstance().getOkHttpClient().dispatcher().runningCallsCount() > 0) {
			return true;
		}
		if (!(app instanceof com.lorrevo.components.CustomApplication)) {
			return false;
		}
		java.lang.reflect.Field f = com.android.volley.RequestQueue.class.getDeclaredField("mCurrentRequests");
		f.setAccessible(true);
		java.util.Set<?> requests = (java.util.Set<?>) f.get(((com.lorrevo.components.CustomApplication) app).getRequestQueue());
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
