package com.lorrevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.LinkedHashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.lorrevo.activitys.home.activity.HomeActivity;
import com.lorrevo.activitys.home.activity.StartPageActivity;

/** The start jobs, run as the phone runs them: from the launcher to the home screen. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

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
		assertEquals(Arrays.asList(SplashActivity.class.getName(), GuidePageActivity.class.getName(), HomeActivity.class.getName()),
				host.history);
		assertTrue(screen instanceof HomeActivity);
		assertEquals("7.2.2", host.app.getSharedPreferences("LORREVO", Context.MODE_PRIVATE).getString("localVersionCode", ""));
		assertEquals(Arrays.asList("首页", "分类", "购物车", "我的", "更多"), host.visibleTexts());
	}

	@Test
	public void laterRunShowsTheStartPagePromotionThenHome() throws Exception {
		AppHost host = seenGuide();
		host.shop.startPage = new backend.Shop().startPage;
		Activity screen = host.launch();
		assertEquals(Arrays.asList(SplashActivity.class.getName(), StartPageActivity.class.getName(), HomeActivity.class.getName()),
				host.history);
		assertTrue(screen instanceof HomeActivity);
		assertTrue(host.shop.log.toString(), host.shop.log.contains("GET /rest/activity/startPage"));
		assertTrue(host.shop.log.toString(), host.shop.log.toString().contains("GET /images/start-"));
	}

	@Test
	public void withoutPromotionTheDefaultStartPageLeadsHome() throws Exception {
		AppHost host = seenGuide();
		Activity screen = host.launch();
		assertEquals(StartPageActivity.class.getName(), host.history.get(1));
		assertTrue(screen instanceof HomeActivity);
		assertTrue(host.shop.log.toString(), !host.shop.log.toString().contains("/images/"));
	}

	@Test
	public void cartBadgeShowsTheMembersItemCount() throws Exception {
		AppHost host = seenGuide();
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
		for (int i = containers.length - 1; i >= 0; i--) {
			tabs.getChildAt(i).performClick();
			host.settle();
			assertEquals("tab " + i, View.VISIBLE, home.findViewById(containers[i]).getVisibility());
		}
		com.lorrevo.views.SlidingMenu menu = (com.lorrevo.views.SlidingMenu) home.findViewById(R.id.id_menu);
		home.findViewById(R.id.btnLeft).performClick();
		host.settle();
		assertTrue(menu.isOpen());
		home.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
		host.settle();
		assertTrue(!menu.isOpen());
	}
}
