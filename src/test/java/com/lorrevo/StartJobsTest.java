/*
 * Runs the app's start sequence under Robolectric through the AppHost harness. It checks which
 * screens follow the launcher on a first run, on a later run, when offline and after taps on the
 * guide or start image, and then the home tabs, side menu and back key. Every test builds its own
 * AppHost; host.history holds the started activity class names in order. host.shop holds the data
 * the app is served and a log of the requests it made, which the tests read. seenGuide prepares
 * the later-run state that most tests start from.
 */
package com.lorrevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;
import java.util.LinkedHashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.lorrevo.activitys.home.activity.HomeActivity;
import com.lorrevo.activitys.home.activity.StartPageActivity;

/** The start jobs, run as the phone runs them: from the launcher to the home screen. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

	/**
	 * Builds a host in the state of a later run. Storing localVersionCode is what the first-run
	 * test shows the guide writing, so the launch skips the guide. A null startPage means no
	 * promotion, and clearing the log leaves only the requests of the test's own launch.
	 */
	private AppHost seenGuide() {
		AppHost host = new AppHost();
		host.shop.startPage = null;
		host.shop.log.clear();
		host.app.getSharedPreferences("LORREVO", Context.MODE_PRIVATE).edit().putString("localVersionCode", "7.2.2").commit();
		return host;
	}

	@Test
	public void firstRunShowsTheGuideThenHomeAndRemembersTheVersion() throws Exception {
		AppHost host = new AppHost();
		Activity screen = host.launch();
		// On a first run, history holds exactly splash, guide and home, in that order.
		assertEquals(Arrays.asList(SplashActivity.class.getName(), GuidePageActivity.class.getName(), HomeActivity.class.getName()),
				host.history);
		assertTrue(screen instanceof HomeActivity);
		// The guide stores the version it showed, which later launches read to take the start-page
		// path instead.
		assertEquals("7.2.2", host.app.getSharedPreferences("LORREVO", Context.MODE_PRIVATE).getString("localVersionCode", ""));
		// Home shows only the five tab labels, in tab order.
		assertEquals(Arrays.asList("首页", "分类", "购物车", "我的", "更多"), host.visibleTexts());
	}

	@Test
	public void laterRunShowsTheStartPagePromotionThenHome() throws Exception {
		AppHost host = seenGuide();
		// seenGuide cleared the promotion; copying the startPage of a freshly built backend.Shop
		// brings the default promotion back for this host.
		host.shop.startPage = new backend.Shop().startPage;
		Activity screen = host.launch();
		assertEquals(Arrays.asList(SplashActivity.class.getName(), StartPageActivity.class.getName(), HomeActivity.class.getName()),
				host.history);
		assertTrue(screen instanceof HomeActivity);
		// The promotion is asked for first and its image is then downloaded. The image must end up
		// as a non-empty file, image/startpage, under external storage.
		assertTrue(host.shop.log.toString(), host.shop.log.contains("GET /rest/activity/startPage"));
		assertTrue(host.shop.log.toString(), host.shop.log.toString().contains("GET /images/start-"));
		assertTrue(new java.io.File(Environment.getExternalStorageDirectory(), "image/startpage").length() > 0);
	}

	@Test
	public void offlineStartToastsThenGoesHomeWithoutAsking() throws Exception {
		AppHost host = seenGuide();
		// With no active network the app is expected to show its network toast, still reach home
		// and send no startPage request.
		shadowOf((ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Activity screen = host.launch();
		assertTrue(ShadowToast.showedToast("(>_<)网络不给力呀!"));
		assertTrue(screen instanceof HomeActivity);
		assertTrue(host.shop.log.toString(), !host.shop.log.toString().contains("startPage"));
	}

	@Test
	public void skippingTheGuideGoesHomeAtOnceAndRemembersTheVersion() throws Exception {
		AppHost host = new AppHost();
		// launch(Class) opens the guide directly rather than from the launcher, so the test can
		// tap its skip control.
		Activity guide = host.launch(GuidePageActivity.class);
		guide.findViewById(R.id.rl_skip).performClick();
		// getNextStartedActivity reads the intent the guide started; the host does not run that
		// activity here.
		assertEquals(HomeActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
		assertTrue(guide.isFinishing());
		assertEquals("7.2.2", host.app.getSharedPreferences("LORREVO", Context.MODE_PRIVATE).getString("localVersionCode", ""));
	}

	@Test
	public void skippingTheGuideOpensHomeOnlyOnce() throws Exception {
		AppHost host = new AppHost();
		host.launch(GuidePageActivity.class).findViewById(R.id.rl_skip).performClick();
		host.settle();
		// Settling runs all pending work, so a skip that started home twice would show up as two
		// entries in history.
		assertEquals(1, java.util.Collections.frequency(host.history, HomeActivity.class.getName()));
	}

	@Test
	public void tappingThePromotionOpensItsPageByType() throws Exception {
		AppHost host = seenGuide();
		host.shop.startPage = new backend.Shop().startPage;
		// The expected URL is read from the promotion's typeValue before the tap, so the assertion
		// compares against what the start page hands on.
		String url = host.shop.startPage.get("typeValue").getAsString();
		host.launch(StartPageActivity.class).findViewById(R.id.start_page_image).performClick();
		HomeActivity home = (HomeActivity) host.settle();
		assertEquals("type 2: the product page, no tab bar", url, loadedUrl(home.getWindow().getDecorView()));
		// For type 2 the tab bar is hidden, because the product page replaces the tabbed screen.
		assertEquals(View.GONE, home.findViewById(R.id.tab_widget).getVisibility());

		// The second case uses a fresh host and switches its promotion to type 3, which loads the
		// same URL over the home tab with the tab bar visible.
		host = new AppHost();
		host.shop.startPage.addProperty("type", "3");
		host.app.getSharedPreferences("h5Preference", Context.MODE_PRIVATE).edit().putString("h5VersionNumber", "1").commit();
		host.launch(StartPageActivity.class).findViewById(R.id.start_page_image).performClick();
		home = (HomeActivity) host.settle();
		assertEquals("type 3: the page over the home tab", url, loadedUrl(home.getWindow().getDecorView()));
		assertEquals(View.VISIBLE, home.findViewById(R.id.tab_widget).getVisibility());
		// Back from the page over the home tab must return the web view to the home page URL, with
		// the jsObj bridge still registered on web_content.
		back(home, host);
		assertEquals("back: the home page", "http://app.store.example:20000/lorrevo/app/index.html?type=ANDROID&v=7.2.2", loadedUrl(home.getWindow().getDecorView()));
		assertTrue(shadowOf((android.webkit.WebView) home.findViewById(R.id.web_content)).getJavascriptInterface("jsObj") != null);
		host.shop.startPage = null;
	}

	/** The URL of the web view a person sees, if any. */
	private static String loadedUrl(View v) {
		// isShown is false when the view or any ancestor is hidden, so web views the user cannot
		// see are skipped. The walk is depth-first and returns the first visible WebView's last
		// loaded URL, or null when there is none.
		if (v instanceof android.webkit.WebView && v.isShown()) {
			return shadowOf((android.webkit.WebView) v).getLastLoadedUrl();
		}
		if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				String url = loadedUrl(((android.view.ViewGroup) v).getChildAt(i));
				if (url != null) {
					return url;
				}
			}
		}
		return null;
	}

	@Test
	public void withoutPromotionTheDefaultStartPageLeadsHome() throws Exception {
		AppHost host = seenGuide();
		Activity screen = host.launch();
		// Index 1 is the screen opened right after splash; without a promotion it is still the
		// start page, showing its default image.
		assertEquals(StartPageActivity.class.getName(), host.history.get(1));
		assertTrue(screen instanceof HomeActivity);
		// The default start page downloads no image.
		assertTrue(host.shop.log.toString(), !host.shop.log.toString().contains("/images/"));
	}

	@Test
	public void tappingTheDefaultStartImageStillGoesHome() throws Exception {
		AppHost host = seenGuide();
		host.launch(StartPageActivity.class).findViewById(R.id.start_page_image).performClick();
		assertTrue(host.settle() instanceof HomeActivity);
	}

	@Test
	public void cartBadgeShowsTheMembersItemCount() throws Exception {
		AppHost host = seenGuide();
		// lastUid picks the member whose cart the shop reports. Quantities 2 and 1 must show as
		// the badge "3" on the third tab.
		host.shop.lastUid = "8800000001";
		LinkedHashMap<String, Integer> cart = new LinkedHashMap<String, Integer>();
		cart.put("100001", 2);
		cart.put("100003", 1);
		host.shop.carts.put("8800000001", cart);
		Activity screen = host.launch();
		TextView badge = (TextView) ((android.view.ViewGroup) screen.findViewById(R.id.tab_widget)).getChildAt(2).findViewById(R.id.indicate_img);
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals("3", badge.getText().toString());
	}

	@Test
	public void tabsSwitchTheirPagesAndTheSideMenuOpensAndCloses() throws Exception {
		AppHost host = seenGuide();
		HomeActivity home = (HomeActivity) host.launch();
		android.view.ViewGroup tabs = (android.view.ViewGroup) home.findViewById(R.id.tab_widget);
		int[] containers = {R.id.center_layout_1, R.id.center_layout_2, R.id.center_layout_3, R.id.center_layout_4, R.id.center_layout_5};
		// Tabs are tapped from last to first, so even tab 0, which is selected at launch, is
		// checked after a switch from another tab.
		for (int i = containers.length - 1; i >= 0; i--) {
			tabs.getChildAt(i).performClick();
			host.settle();
			assertEquals("tab " + i, View.VISIBLE, home.findViewById(containers[i]).getVisibility());
		}
		com.lorrevo.views.SlidingMenu menu = (com.lorrevo.views.SlidingMenu) home.findViewById(R.id.id_menu);
		// btnLeft opens the SlidingMenu, and a back key while it is open must close it.
		home.findViewById(R.id.btnLeft).performClick();
		host.settle();
		assertTrue(menu.isOpen());
		home.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
		host.settle();
		assertTrue(!menu.isOpen());
		tabs.getChildAt(0).performClick();
		host.settle();
		// On the home tab this control pushes one fragment onto the back stack, giving the next
		// back key something to pop.
		home.findViewById(R.id.check_newversion_relayout).performClick();
		host.settle();
		assertEquals(1, home.getFragmentManager().getBackStackEntryCount());
		back(home, host);
		assertEquals("back pops the page over home", 0, home.getFragmentManager().getBackStackEntryCount());
		back(home, host);
		// A second back on the bare home screen shows the press-again toast and must not kill the
		// process yet.
		assertTrue("the first back on home only asks", ShadowToast.showedToast("再按一次退出程序") && !ShadowProcess.wasKilled(android.os.Process.myPid()));
		home.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
		assertTrue("a second back within a second exits", ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	/**
	 * Sends a back key-down straight to onKeyDown, then settles so fragment pops and toasts happen
	 * before the caller asserts.
	 */
	private static void back(HomeActivity home, AppHost host) throws Exception {
		home.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
		host.settle();
	}
}
