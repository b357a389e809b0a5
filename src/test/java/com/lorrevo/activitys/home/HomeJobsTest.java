/*
 * Runs home-screen features as a person would: through the JSObject bridge the home web view
 * registers as jsObj, and through tabs, taps, key events and camera frames. Assertions check which
 * fragment sits in which center_layout container, what the shop logged, and what the preferences
 * and the shop's carts, vouchers and draws hold. launchHome resets the shop's start page and
 * popup, marks the guide as seen, clears the log and keeps host and home in fields. top settles
 * before reading a container; back pops one entry and settles. Tests that change shop data undo it
 * in finally blocks.
 */
package com.lorrevo.activitys.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import cn.lorrevo.html5framework.AccountCenterJsObject;
import cn.lorrevo.html5framework.JSObject;

import com.lorrevo.AppHost;
import com.lorrevo.R;
import com.lorrevo.activitys.channelcategory.fragement.ChannelProductCategoryFragment;
import com.lorrevo.activitys.home.activity.CaptureActivity;
import com.lorrevo.activitys.home.activity.HomeActivity;
import com.lorrevo.activitys.home.fragement.BaiduMapFragment;
import com.lorrevo.activitys.home.fragement.SearchFragment;
import com.lorrevo.activitys.home.fragement.SpecialOfferFragment;
import com.lorrevo.activitys.productdetail.fragement.ProductDetailFragement;
import com.lorrevo.activitys.webview.fragement.VipAreaWebActivity;
import com.lorrevo.activitys.webview.fragement.ZsmsWebFragment;

/** The home jobs, run from the home screen as a person runs them. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

	/**
	 * Set by launchHome, or directly by a test, and read by every helper; a helper called before
	 * they are set throws a NullPointerException.
	 */
	AppHost host;
	HomeActivity home;

	HomeActivity launchHome() throws Exception {
		host = new AppHost();
		host.shop.startPage = null;
		host.shop.popup = null;
		// Storing the version marks the guide as seen, so launch ends on home rather than on the
		// guide.
		host.app.getSharedPreferences("LORREVO", Context.MODE_PRIVATE).edit().putString("localVersionCode", "7.2.2").commit();
		host.shop.log.clear();
		home = (HomeActivity) host.launch();
		return home;
	}

	JSObject bridge() {
		// The object registered as jsObj on home's web_content view; the cast fails if that object
		// is not a JSObject.
		return (JSObject) shadowOf((WebView) home.findViewById(R.id.web_content)).getJavascriptInterface("jsObj");
	}

	Fragment top(int container) throws Exception {
		// Settling first lets pending fragment transactions commit; otherwise the container could
		// still report the previous fragment.
		host.settle();
		return home.getFragmentManager().findFragmentById(container);
	}

	void back() throws Exception {
		// popBackStack only schedules the pop, so the host must settle before the next assertion.
		home.getFragmentManager().popBackStack();
		host.settle();
	}

	@Test
	public void homePageLoadsWithItsBridgeAndEachBridgeCallOpensItsScreen() throws Exception {
		launchHome();
		WebView web = (WebView) home.findViewById(R.id.web_content);
		assertEquals("http://app.store.example:20000/lorrevo/app/index.html?type=ANDROID&v=7.2.2", shadowOf(web).getLastLoadedUrl());
		// Each public method JSObject declares must carry @JavascriptInterface, since a web page
		// can only call annotated methods.
		for (Method m : JSObject.class.getDeclaredMethods()) {
			if (java.lang.reflect.Modifier.isPublic(m.getModifiers())) {
				assertNotNull(m.getName(), m.getAnnotation(JavascriptInterface.class));
			}
		}
		for (String name : new String[] {"couponEventHandler", "couponEventSuccessHandler"}) {
			boolean found = false;
			// The flag ORs over all declared methods, so a handler passes if any method of that
			// name is annotated.
			for (Method m : AccountCenterJsObject.class.getDeclaredMethods()) {
				found |= m.getName().equals(name) && m.getAnnotation(JavascriptInterface.class) != null;
			}
			assertTrue(name, found);
		}
		// the start-up chain: version check, saved version, popup ad asked for
		assertTrue(host.shop.log.toString(), host.shop.log.contains("GET /rest/version/latest/android"));
		assertTrue(host.shop.log.toString(), host.shop.log.contains("GET /rest/blocks/popups"));
		assertEquals("7.2.2", host.app.getSharedPreferences("LORREVO", Context.MODE_PRIVATE).getString("verName", ""));

		JSObject js = bridge();
		// With nothing saved under historyList, the bridge returns an empty JSON array.
		assertEquals("[]", js.loadHistoryProduct());
		java.util.ArrayList<com.lorrevo.activitys.home.model.ChannelProduct> seen = new java.util.ArrayList<com.lorrevo.activitys.home.model.ChannelProduct>();
		// Ids run "100000" to "1000020", 21 products. The list is serialised with
		// ObjectOutputStream and stored Base64-encoded as historyList; the bridge must return 20
		// of them with "100000" still first.
		for (int i = 0; i < 21; i++) {
			seen.add(new com.lorrevo.activitys.home.model.ChannelProduct());
			seen.get(i).setId("10000" + i);
		}
		java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
		new java.io.ObjectOutputStream(bytes).writeObject(seen);
		host.app.getSharedPreferences("LORREVO", Context.MODE_PRIVATE).edit()
				.putString("historyList", new String(org.apache.commons.codec.binary.Base64.encodeBase64(bytes.toByteArray()))).commit();
		com.google.gson.JsonArray history = new com.google.gson.JsonParser().parse(js.loadHistoryProduct()).getAsJsonArray();
		assertEquals("the 20 latest browsed", 20, history.size());
		assertEquals("100000", history.get(0).getAsJsonObject().get("id").getAsString());
		// As these calls show, the third argument picks the target: 1 a category list by code, 2 a
		// web page fragment, 3 VipAreaWebActivity, 4 special offers and 5 a product detail for the
		// given code.
		js.jumpToProductCategory("", "洁面防晒", "1", "", "0", "", "C01", "0");
		assertTrue(top(R.id.center_layout_1) instanceof ChannelProductCategoryFragment);
		assertTrue(host.visibleTexts().toString(), host.visibleTexts().contains("保湿洁面乳 120ml"));
		back();
		js.jumpToProductCategory("", "会员日", "2", "", "0", "", "http://app.example:20000/shop/active/member.html", "7");
		assertTrue(top(R.id.center_layout_1) instanceof ZsmsWebFragment);
		back();
		js.jumpToProductCategory("", "会员专区", "3", "", "1", "2099-12-31 23:59:59", "http://app.example:20000/shop/vip.html", "0");
		// Type 3 starts an activity rather than placing a fragment, so its intent is read from the
		// application's started activities. A fifth argument of "1" becomes the showtime extra 1.
		Intent vip = shadowOf(host.app).getNextStartedActivity();
		assertEquals(VipAreaWebActivity.class.getName(), vip.getComponent().getClassName());
		assertEquals("the page's countdown is asked for", 1, vip.getIntExtra("showtime", 0));
		assertEquals("http://app.example:20000/shop/vip.html", vip.getStringExtra("UrlStr"));
		js.jumpToProductCategory("", "特惠", "4", "", "0", "", "", "0");
		assertTrue(top(R.id.center_layout_1) instanceof SpecialOfferFragment);
		back();
		js.jumpToProductCategory("", "洁面乳", "5", "", "0", "", "100001", "0");
		Fragment detail = top(R.id.center_layout_1);
		assertTrue(detail instanceof ProductDetailFragement);
		assertEquals("100001", detail.getArguments().getString("code"));
		back();
		js.jumpToProductDetail("100003");
		assertEquals("100003", top(R.id.center_layout_1).getArguments().getString("code"));
		back();

		// The first argument picks a title-bar action: 0 toggles the side menu, 1 opens search, 3
		// the store map and 2 starts CaptureActivity.
		js.titleBarHandler(0, "android");
		host.settle();
		assertTrue(home.getMenu().isOpen());
		js.titleBarHandler(0, "android");
		host.settle();
		assertTrue(!home.getMenu().isOpen());
		js.titleBarHandler(1, "android");
		assertTrue(top(R.id.center_layout_1) instanceof SearchFragment);
		back();
		js.titleBarHandler(3, "android");
		assertTrue(top(R.id.center_layout_1) instanceof BaiduMapFragment);
		back();
		js.titleBarHandler(2, "android");
		assertEquals(CaptureActivity.class.getName(), shadowOf(host.app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void thePagesMenuButtonOpensTheMenuAgainAfterBackClosedIt() throws Exception {
		launchHome();
		bridge().titleBarHandler(0, "android");
		host.settle();
		assertTrue(home.getMenu().isOpen());
		// Back closes the menu with no settle. The next bridge call must then open the menu again
		// rather than close it.
		home.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
		assertTrue(!home.getMenu().isOpen());
		bridge().titleBarHandler(0, "android");
		host.settle();
		assertTrue(home.getMenu().isOpen());
	}

	@Test
	public void aFixedPricePromotionWithoutItsPriceListsTheProductAtItsOwnPrice() throws Exception {
		launchHome();
		java.util.Map<String, com.google.gson.JsonObject> details = host.shop.area(backend.ShopCart.class).details;
		// Product 100004 gets a fixed-price promotion whose specificAttrs list holds no price.
		details.put("100004", new com.google.gson.JsonParser().parse("{promotion: {promotionType: '固定价格', description: '面膜特价', specificAttrs: []}}").getAsJsonObject());
		try {
			bridge().jumpToProductCategory("", "洁面防晒", "1", "", "0", "", "C01", "0");
			android.view.View list = top(R.id.center_layout_1).getView();
			android.view.View name = find(list, android.widget.TextView.class, "补水面膜 5片装");
			android.view.View row = row(list, "补水面膜 5片装");
			// A row shows two products, so the id of the found name view tells whether to check
			// the left or the right new-price view.
			int price = name.getId() == R.id.product_name_left_textv ? R.id.price_new_left_textv : R.id.price_new_right_textv;
			assertEquals(android.view.View.GONE, row.findViewById(price).getVisibility());
		} finally {
			// Removed even when an assertion fails, leaving the details map as it was.
			details.remove("100004");
		}
	}

	/** 24 more products in category C01 for the paging jobs; the test removes them. */
	void addProducts() {
		// Codes "200010" to "200033", named "试用装 10" to "试用装 33", each priced at its number with
		// stock 5, all in category C01.
		for (int i = 0; i < 24; i++) {
			host.shop.products.put("2000" + (10 + i), new com.google.gson.JsonParser().parse("{\"code\": \"2000" + (10 + i)
					+ "\", \"name\": \"试用装 " + (10 + i) + "\", \"price\": " + (10 + i) + ", \"stock\": 5, \"category\": \"C01\"}").getAsJsonObject());
		}
	}

	/** Home with 24 more products and an empty cart for the member last signed in. */
	void launchWithProducts() throws Exception {
		launchHome();
		addProducts();
		// An empty cart for the signed-in uid makes a single add show as quantity 1 and badge "1".
		host.shop.lastUid = "8800000001";
		host.shop.carts.remove("8800000001");
	}

	void removeProducts() {
		for (int i = 0; i < 24; i++) {
			host.shop.products.remove("2000" + (10 + i));
		}
	}

	static int rows(android.widget.ListView list) {
		// The list's adapter is a HeaderViewListAdapter around the data adapter. Counting the
		// wrapped adapter leaves header and footer views out, so the count is data rows, each
		// holding two products.
		return ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	void loadMore(android.widget.ListView list) throws Exception {
		((android.view.View) list.findViewById(com.renrelin.frame.R.id.load_more).getParent()).performClick();
		host.settle();
	}

	void pullToRefresh(android.widget.ListView list) throws Exception {
		// A drag down from y 10 to 600 in steps of 60, then a release, all with one timestamp, as
		// a pull-to-refresh gesture.
		long t = android.os.SystemClock.uptimeMillis();
		list.onTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
		for (int y = 60; y <= 600; y += 60) {
			list.onTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_MOVE, 10, y, 0));
		}
		list.onTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_UP, 10, 600, 0));
		host.settle();
	}

	String badge() {
		android.view.ViewGroup tabs = (android.view.ViewGroup) home.findViewById(R.id.tab_widget);
		android.widget.TextView badge = (android.widget.TextView) tabs.getChildAt(2).findViewById(R.id.indicate_img);
		// Returns an empty string while the badge is hidden, so callers can compare the result
		// with a count string.
		return badge.getVisibility() == android.view.View.VISIBLE ? badge.getText().toString() : "";
	}

	String firstName(android.view.View screen) {
		// findViewById returns the first match in the tree, so this is the left-hand name in the
		// first row found.
		return ((android.widget.TextView) screen.findViewById(R.id.pro_listview).findViewById(R.id.product_name_left_textv)).getText().toString();
	}

	@Test
	public void channelListPagesRefreshesCountsDownAddsToCartAndOpensProducts() throws Exception {
		launchWithProducts();
		try {
			// A fifth argument of "1" with an end time makes the list show its countdown bar.
			bridge().jumpToProductCategory("", "洁面防晒", "1", "", "1", "2099-12-31 23:59:59", "C01", "0");
			Fragment list = top(R.id.center_layout_1);
			android.widget.ListView products = (android.widget.ListView) list.getView().findViewById(R.id.pro_listview);
			// Paging traced: the first page holds 10 products in 5 rows, load-more adds 10 more
			// for 10 rows, and a refresh drops back to the first page's 5 rows.
			assertEquals("10 products, two per row", 5, rows(products));
			assertEquals(android.view.View.VISIBLE, list.getView().findViewById(R.id.ll_DownTimer).getVisibility());
			loadMore(products);
			assertEquals(10, rows(products));
			pullToRefresh(products);
			assertEquals(5, rows(products));

			// The first buy button belongs to product 100001, which must land in the member's cart
			// with quantity 1.
			products.findViewById(R.id.buy_product_imagev).performClick();
			host.settle();
			assertEquals(Integer.valueOf(1), host.shop.carts.get("8800000001").get("100001"));
			assertEquals("1", badge());

			products.findViewById(R.id.product_left_imagev).performClick();
			Fragment detail = top(R.id.center_layout_1);
			assertTrue(detail instanceof ProductDetailFragement);
			assertEquals("100001", detail.getArguments().getString("code"));
		} finally {
			removeProducts();
		}
	}

	@Test
	public void channelListSortTabsAskTheShopForEachOrder() throws Exception {
		launchWithProducts();
		// An order for 9 of product 200015, added before the sort checks and removed afterwards.
		com.google.gson.JsonObject order = new com.google.gson.JsonParser().parse("{\"code\": \"T1\", \"entries\": [{\"product\": \"200015\", \"quantity\": 9}]}").getAsJsonObject();
		host.shop.orders.add(order);
		try {
			// as the cart's "more good products" opens it
			ChannelProductCategoryFragment more = new ChannelProductCategoryFragment();
			android.os.Bundle args = new android.os.Bundle();
			args.putString("url", "https://shop.example/infinitycommercewebservices/v1/infinity/products/homepage_new_in?type=CAT");
			args.putString("title", "热力推荐");
			args.putInt("stateFlag", 3);
			more.setArguments(args);
			// Selecting tab 2 first makes center_layout_3 the visible container before the
			// fragment is placed in it.
			home.onTabSelected(2);
			home.getFragmentManager().beginTransaction().replace(R.id.center_layout_3, more).addToBackStack(null).commit();
			host.settle();
			android.view.View screen = more.getView();
			assertEquals("保湿洁面乳 120ml", firstName(screen));
			int[] tabs = {R.id.tv_price_desc, R.id.tv_topRated_desc, R.id.tv_topRated_asc, R.id.tv_newPro};
			String[] firsts = {"试用装 33", "鱼油软胶囊 60粒", "试用装 10", "试用装 15"};
			// Each sort tab is tapped in turn and must put the expected name first. Sorting by
			// price descending, for example, puts "试用装 33" first, the highest added price.
			for (int i = 0; i < tabs.length; i++) {
				screen.findViewById(tabs[i]).performClick();
				host.settle();
				assertEquals(firsts[i], firstName(screen));
			}
			assertTrue(screen.findViewById(R.id.tv_newPro1).isShown());
			assertEquals(5, rows((android.widget.ListView) screen.findViewById(R.id.pro_listview)));
		} finally {
			host.shop.orders.remove(order);
			removeProducts();
		}
	}

	void search(android.widget.EditText box, String keyword) throws Exception {
		box.setText(keyword);
		// onEditorAction with IME_ACTION_SEARCH runs the search as the keyboard's search key does.
		box.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
		host.settle();
	}

	@Test
	public void searchKeepsSevenKeywordsShowsHotOnesAndFindsSortsPagesAddsAndOpens() throws Exception {
		launchWithProducts();
		android.content.SharedPreferences prefs = host.app.getSharedPreferences("LORREVO", Context.MODE_PRIVATE);
		// Eight saved keywords with a leading comma; the history grid must show only 7, newest
		// ("k8") first.
		prefs.edit().putString("seek", ",k1,k2,k3,k4,k5,k6,k7,k8").commit();
		try {
			home.findViewById(R.id.search).performClick();
			Fragment search = top(R.id.center_layout_1);
			android.view.View screen = search.getView();
			android.widget.GridView history = (android.widget.GridView) screen.findViewById(R.id.gridview1);
			assertEquals(7, history.getAdapter().getCount());
			assertEquals("k8", ((java.util.Map<?, ?>) history.getAdapter().getItem(0)).get("ItemText"));
			android.widget.GridView hot = (android.widget.GridView) screen.findViewById(R.id.gridview2);
			// The shop log is the assertion message, so a failure shows which requests were made.
			assertEquals(host.shop.log.toString(), 3, hot.getAdapter().getCount());

			android.widget.EditText box = (android.widget.EditText) screen.findViewById(R.id.ed_seek);
			host.shop.log.clear();
			// A blank keyword must give the enter-a-keyword toast and send no product request.
			search(box, "  ");
			assertEquals("请输入关键字", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
			assertTrue(host.shop.log.toString(), !host.shop.log.contains("GET /infinitycommercewebservices/v1/infinity/products"));

			search(box, "试用装");
			// The new keyword is appended after the last saved one.
			assertTrue(prefs.getString("seek", "").endsWith(",k8,试用装"));
			android.widget.ListView results = (android.widget.ListView) screen.findViewById(R.id.seek_listview);
			// 24 added products match this keyword: the first page shows 20 in 10 rows, and
			// load-more adds 4 for 12 rows.
			assertEquals("20 a page, two per row", 10, rows(results));
			loadMore(results);
			assertEquals(12, rows(results));
			screen.findViewById(R.id.tv_topRated1).performClick();
			host.settle();
			assertEquals("试用装 10", ((android.widget.TextView) results.findViewById(R.id.product_name)).getText().toString());
			screen.findViewById(R.id.tv_topRated).performClick();
			host.settle();
			assertEquals("试用装 33", ((android.widget.TextView) results.findViewById(R.id.product_name)).getText().toString());

			// Tapping the first hot keyword runs a new search. The list is looked up again, and
			// the single result row is expected to be product 100001.
			hot.performItemClick(hot.getAdapter().getView(0, null, hot), 0, 0);
			host.settle();
			results = (android.widget.ListView) screen.findViewById(R.id.seek_listview);
			assertEquals(1, rows(results));
			assertEquals("保湿洁面乳 120ml", ((android.widget.TextView) results.findViewById(R.id.product_name)).getText().toString());
			results.findViewById(R.id.img_left_cart).performClick();
			host.settle();
			assertEquals(Integer.valueOf(1), host.shop.carts.get("8800000001").get("100001"));
			assertEquals("1", badge());

			results.findViewById(R.id.product_imagev).performClick();
			assertEquals("100001", top(R.id.center_layout_1).getArguments().getString("code"));
			back();
			// The first back leaves the product detail, the second leaves the search screen.
			back();

			home.findViewById(R.id.query).performClick();
			screen = top(R.id.center_layout_1).getView();
			history = (android.widget.GridView) screen.findViewById(R.id.gridview1);
			assertEquals("试用装", ((java.util.Map<?, ?>) history.getAdapter().getItem(0)).get("ItemText"));
			// The "x" default tells a stored empty value from a missing key; after emptying,
			// "seek" must be present and empty.
			screen.findViewById(R.id.img_empty).performClick();
			host.settle();
			assertEquals("", prefs.getString("seek", "x"));
			assertEquals(android.view.View.GONE, screen.findViewById(R.id.ll_show).getVisibility());
		} finally {
			removeProducts();
		}
	}

	static android.view.View find(android.view.View root, Class<?> type, String text) {
		// Depth-first and returns the first match; a null text matches any view of the given type.
		// With a text given, the type must be a TextView type, since the view is cast to TextView.
		if (type.isInstance(root) && (text == null || ((android.widget.TextView) root).getText().toString().equals(text))) {
			return root;
		}
		if (root instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
				android.view.View found = find(((android.view.ViewGroup) root).getChildAt(i), type, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The list row that shows the text. */
	android.view.View row(android.view.View root, String text) {
		android.view.View row = find(root, android.widget.TextView.class, text);
		// Climbs from the text view to the ancestor whose parent is the AdapterView, that is, the
		// row itself.
		while (!(row.getParent() instanceof android.widget.AdapterView)) {
			row = (android.view.View) row.getParent();
		}
		return row;
	}

	/** Taps the row showing the text, as a finger on a list row does. */
	void tapRow(android.view.View root, String text) throws Exception {
		android.view.View row = row(root, text);
		android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) row.getParent();
		// performClick returns false when the row has no click listener of its own. The tap then
		// goes through the AdapterView's item click, as a finger on a list row would.
		if (!row.performClick()) {
			int position = list.getPositionForView(row);
			list.performItemClick(row, position, list.getItemIdAtPosition(position));
		}
		host.settle();
	}

	String searchResults() throws Exception {
		// Reads the fragment in the category container and collects whichever of the two product
		// names in the first row found are shown. A row with only one product therefore gives one
		// name.
		android.view.View results = top(R.id.center_layout_2).getView();
		java.util.List<String> names = new java.util.ArrayList<String>();
		for (int id : new int[] {R.id.product_name, R.id.product_name1}) {
			android.widget.TextView name = (android.widget.TextView) results.findViewById(id);
			if (name != null && name.isShown()) {
				names.add(name.getText().toString());
			}
		}
		return names.toString();
	}

	@Test
	public void categoryTabOpensCategoriesAndBrandsWhereTheUserSeesThem() throws Exception {
		launchHome();
		android.view.ViewGroup tabs = (android.view.ViewGroup) home.findViewById(R.id.tab_widget);
		tabs.getChildAt(1).performClick();
		Fragment category = top(R.id.center_layout_2);
		// 鱼油 is a leaf: it has no subcategories of its own
		assertTrue(host.visibleTexts().toString(), host.visibleTexts().containsAll(java.util.Arrays.asList("美妆个护", "面部护理", "营养保健", "维生素", "鱼油")));
		android.view.ViewGroup tree = (android.view.ViewGroup) category.getView().findViewById(R.id.list);
		// The category tree's second child is the level-two list; expanding group 0 brings "洁面防晒"
		// into view.
		android.widget.ExpandableListView level2 = (android.widget.ExpandableListView) tree.getChildAt(1);
		level2.expandGroup(0);
		host.settle();
		tapRow(level2, "洁面防晒");
		assertEquals(android.view.View.VISIBLE, home.findViewById(R.id.center_layout_2).getVisibility());
		assertEquals("[保湿洁面乳 120ml, 防晒喷雾 SPF50]", searchResults());
		// The results open in the category container while the home container keeps its
		// HomePageFragment.
		assertTrue(home.getFragmentManager().findFragmentById(R.id.center_layout_1) instanceof com.lorrevo.activitys.home.fragement.HomePageFragment);
		back();

		category.getView().findViewById(R.id.tv_brand).performClick();
		host.settle();
		android.view.View bar = category.getView().findViewById(R.id.sidrbar);
		// Drawing once gives the sidebar its sizes before the touch.
		bar.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(bar.getWidth(), bar.getHeight(), android.graphics.Bitmap.Config.ARGB_8888)));
		// The touch lands a quarter of one twenty-sixth of the bar's height above its middle; the
		// letter dialog must then show "Q".
		float y = bar.getHeight() / 2f - bar.getHeight() / 26f / 4;
		bar.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 10, y, 0));
		assertEquals("Q", ((android.widget.TextView) category.getView().findViewById(R.id.dialog)).getText().toString());
		tapRow(category.getView(), "清风");
		assertEquals("[保湿洁面乳 120ml, 防晒喷雾 SPF50]", searchResults());
		back();

		category.getView().findViewById(R.id.tv_brand_own).performClick();
		host.settle();
		tapRow(category.getView(), "本店优选");
		assertEquals("[防晒喷雾 SPF50]", searchResults());
	}

	void tapBanner(Fragment offers, int index, String title) throws Exception {
		((android.widget.ListView) offers.getView().findViewById(R.id.special_offer_listView)).setSelection(index);
		host.settle();
		android.view.View row = find(offers.getView(), android.widget.TextView.class, title);
		((android.view.View) row.getParent()).findViewById(R.id.specialoffer_imageView).performClick();
		host.settle();
	}

	@Test
	public void specialOffersShowTheirBannersAndRouteEachTapByItsType() throws Exception {
		launchHome();
		bridge().jumpToProductCategory("", "特惠专区", "4", "", "0", "", "", "0");
		Fragment offers = top(R.id.center_layout_1);
		assertTrue(host.visibleTexts().toString(), host.visibleTexts().containsAll(java.util.Arrays.asList("特惠专区", "洁面防晒专场", "会员日")));
		assertEquals(3, rows((android.widget.ListView) offers.getView().findViewById(R.id.special_offer_listView)));

		tapBanner(offers, 0, "洁面防晒专场");
		Fragment list = top(R.id.center_layout_1);
		assertTrue(list instanceof ChannelProductCategoryFragment);
		assertEquals(android.view.View.VISIBLE, list.getView().findViewById(R.id.ll_DownTimer).getVisibility());
		assertTrue(host.visibleTexts().toString(), host.visibleTexts().contains("保湿洁面乳 120ml"));
		back();
		tapBanner(offers, 1, "会员日");
		Fragment page = top(R.id.center_layout_1);
		// The member-day banner opens a web fragment tagged spwebFragment with its page in the url
		// argument. The third banner instead starts VipAreaWebActivity, read from host.current.
		assertEquals("spwebFragment", page.getTag());
		assertEquals("http://app.example:20000/shop/active/member.html", page.getArguments().getString("url"));
		back();
		tapBanner(offers, 2, "新品促销");
		assertEquals(VipAreaWebActivity.class.getName(), host.current.getClass().getName());
		assertEquals("http://app.example:20000/shop/active/new.html", host.current.getIntent().getStringExtra("UrlStr"));
	}

	@Test
	public void aSpecialOfferBannerPageWithACountdownOpens() throws Exception {
		launchHome();
		// Entry 1 is the member-day banner. Its showTime is set to 1 and reset to 0 in finally,
		// and the loaded URL must then carry a "type=app" query.
		com.google.gson.JsonObject day = host.shop.area(backend.ShopHome.class).specialOffers.get(1).getAsJsonObject();
		day.addProperty("showTime", 1);
		try {
			bridge().jumpToProductCategory("", "特惠专区", "4", "", "0", "", "", "0");
			tapBanner(top(R.id.center_layout_1), 1, "会员日");
			WebView page = (WebView) top(R.id.center_layout_1).getView().findViewById(R.id.web_content);
			assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("http://app.example:20000/shop/active/member.html?type=app"));
		} finally {
			day.addProperty("showTime", 0);
		}
	}

	@Test
	@org.robolectric.annotation.Config(qualifiers = "xxxhdpi")
	public void aProductLinkOnTheWebPageActivityOpensTheProductThere() throws Exception {
		launchHome();
		// Signing in lets the later add-to-cart tap succeed.
		host.signIn();
		bridge().jumpToProductCategory("", "会员专区", "3", "", "0", "", "http://app.example:20000/shop/vip.html", "0");
		WebView page = (WebView) host.runUntil(VipAreaWebActivity.class).findViewById(R.id.web_content);
		// A link whose fragment reads window.location=100001 must open product 100001 in this
		// activity instead of loading as a page.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://app.example:20000/shop/vip.html#window.location=100001");
		host.settle();
		assertTrue(host.visibleTexts().toString(), host.visibleTexts().contains("保湿洁面乳 120ml"));
		host.current.findViewById(R.id.tv_addShopping).performClick();
		host.settle();
		assertEquals("加入购物车成功!", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
	}

	/**
	 * A shake link: the "shake:" prefix followed by the page URL with its b parameter.
	 */
	static final String SHAKE = "shake:http://app.example:20000/shop/active/shake_index.html?b=5";

	/**
	 * Expects the login fragment in the my-account container, which must be visible, with a
	 * "shake" argument telling whether the login came from the shake page.
	 */
	void assertLogin(String shakeFlag) throws Exception {
		Fragment login = top(R.id.center_layout_4);
		assertTrue(login instanceof com.lorrevo.activitys.myaccount.fragement.LoginFragment);
		assertEquals(shakeFlag, login.getArguments().getString("shake"));
		assertEquals(android.view.View.VISIBLE, home.findViewById(R.id.center_layout_4).getVisibility());
	}

	@Test
	public void couponCentreAndShakeLeadToLoginWithoutAValidSignIn() throws Exception {
		launchHome();
		bridge().jumpToProductCategory("", "摇一摇", "3", "", "0", "", SHAKE, "0");
		assertLogin("true");
		home.onTabSelected(0);
		bridge().jumpToProductCategory("", "领券中心", "3", "", "0", "", "http://app.example:20000/lorrevo/app/coupons.html", "0");
		assertLogin("false");
		home.onTabSelected(0);
		// An expired token must give the expired-login toast and lead to login instead of the
		// coupon centre.
		host.app.getSharedPreferences("LORREVO", Context.MODE_PRIVATE).edit().putString("mobiToken", "expired").commit();
		bridge().jumpToCounonPage();
		assertLogin("false");
		assertEquals("登录已过期，请重新请登录", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void signedInMemberOpensTheCouponCentreAndShakesForAVoucher() throws Exception {
		launchHome();
		host.signIn();
		bridge().jumpToCounonPage();
		Fragment centre = top(R.id.center_layout_1);
		assertTrue(centre instanceof com.lorrevo.activitys.myaccount.fragement.AccountCenterFragment);
		assertEquals(1, centre.getArguments().getInt("stateFlag"));
		back();

		bridge().jumpToProductCategory("", "摇一摇", "3", "", "0", "", SHAKE, "0");
		Fragment shake = top(R.id.center_layout_1);
		assertTrue(shake instanceof com.lorrevo.activitys.home.fragement.ShakeFragment);
		WebView web = (WebView) shake.getView().findViewById(R.id.web_content);
		String page = shadowOf(web).getLastLoadedUrl();
		// When signed in, the shake page gets the member id as a and the session as c, after
		// "&c=".
		assertTrue(page, page.startsWith("http://app.example:20000/shop/active/shake_index.html?b=5&a=8800000001&c=JSESSIONID="));
		String session = page.substring(page.indexOf("&c=") + 3);
		// The completion link carries comma-separated key=value pairs with the page's own session.
		// It must record voucher V100 for the member and a draw for activity 5, then load the
		// result page with the price as d and the count as e.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
				"shakecomplete:price=9.90,code=V100,jsessionId=" + session + ",time=1700000000,activeId=5,count=2");
		host.settle();
		backend.ShopCart shop = host.shop.area(backend.ShopCart.class);
		java.util.List<String> won = shop.vouchers.get("8800000001");
		assertEquals("V100", won.get(won.size() - 1));
		assertEquals("5", shop.draws.get(shop.draws.size() - 1).get("activeId"));
		assertEquals("http://app.example:20000/shop/active/shake.html?b=5&c=" + session + "&a=8800000001&d=9.90&v=7.2.2&e=2",
				shadowOf(web).getLastLoadedUrl());
		// "toseeaward:" opens the member's coupon list.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "toseeaward:");
		assertTrue(top(R.id.center_layout_1) instanceof com.lorrevo.activitys.myaccount.fragement.MyAccountCouponFragment);
		assertTrue(host.visibleTexts().toString(), host.visibleTexts().containsAll(java.util.Arrays.asList("我的优惠券", "10", "满￥0可用")));
		shop.vouchers.remove("8800000001");
	}

	/** A 640x480 camera frame (Y plane) holding the barcode upright once the app turns it 90°. */
	static byte[] frame(String ean) throws Exception {
		// The buffer is w*h*3/2 bytes, a 640x480 Y plane followed by half as much again for
		// colour, filled white. Each black bar pixel at barcode (col, row) goes to frame x =
		// 260+row, y = h-1-(50+col). After the turn that is column 50+col, row 260+row. Example:
		// col 0, row 0 gives index 260 + 429*640 = 274820.
		int w = 640, h = 480;
		com.google.zxing.common.BitMatrix bars = new com.google.zxing.oned.EAN13Writer().encode(ean, com.google.zxing.BarcodeFormat.EAN_13, 380, 120);
		byte[] data = new byte[w * h * 3 / 2];
		java.util.Arrays.fill(data, (byte) 255);
		for (int col = 0; col < 380; col++) {
			for (int row = 0; row < 120; row++) {
				if (bars.get(col, row)) {
					// the app's turn puts frame (x, y) at column h-1-y, row x
					data[(260 + row) + (h - 1 - (50 + col)) * w] = 0;
				}
			}
		}
		return data;
	}

	android.content.Intent browserAfterNetwork() throws Exception {
		// Up to 60 rounds, each idling the main looper for 100 ms and then sleeping 50 ms so the
		// look-up's background work can finish. Only a VIEW intent is taken off the queue; null
		// means none came.
		for (int i = 0; i < 60; i++) {
			shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
			android.content.Intent next = shadowOf(host.app).peekNextStartedActivity();
			if (next != null && android.content.Intent.ACTION_VIEW.equals(next.getAction())) {
				return shadowOf(host.app).getNextStartedActivity();
			}
			Thread.sleep(50);
		}
		return null;
	}

	@Test
	public void scanningABarcodeLooksItUpOnceOpensItsProductPageAndScansAgain() throws Exception {
		// Registers a back-facing camera so CaptureActivity has one to open.
		android.hardware.Camera.CameraInfo back = new android.hardware.Camera.CameraInfo();
		back.facing = android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK;
		org.robolectric.shadows.ShadowCamera.addCameraInfo(0, back);
		launchHome();
		home.findViewById(R.id.scan).performClick();
		assertTrue(host.settle() instanceof CaptureActivity);
		host.shop.log.clear();
		// Reflection reads the activity's private mCamera, so the test can feed preview frames
		// through its shadow.
		java.lang.reflect.Field device = CaptureActivity.class.getDeclaredField("mCamera");
		device.setAccessible(true);
		android.hardware.Camera camera = (android.hardware.Camera) device.get(host.current);
		org.robolectric.shadows.ShadowCamera shadowCamera = shadowOf(camera);
		// The same code arrives twice, yet the log must hold exactly one look-up for it.
		shadowCamera.invokePreviewCallback(frame("6901234567892"));
		shadowCamera.invokePreviewCallback(frame("6901234567892"));
		assertEquals("https://www.shop.example/p/100001", browserAfterNetwork().getDataString());
		assertEquals("one look-up for one code", 1, java.util.Collections.frequency(host.shop.log, "GET /rest/productCode/6901234567892"));

		// Restarting resets the result text to "Scanning..." and lets a second code open its own
		// product.
		host.current.findViewById(R.id.capture_restart_scan).performClick();
		assertEquals("Scanning...", ((android.widget.TextView) host.current.findViewById(R.id.capture_scan_result)).getText().toString());
		shadowCamera.invokePreviewCallback(frame("6901234567885"));
		assertEquals("https://www.shop.example/p/100003", browserAfterNetwork().getDataString());
	}

	@Test
	public void storeMapShowsTheStoresOfTheFoundRegionThenOfThePickedOne() throws Exception {
		launchHome();
		home.findViewById(R.id.firstpage_location_iv).performClick();
		android.view.View screen = top(R.id.center_layout_1).getView();
		com.baidu.mapapi.map.BaiduMap map = ((com.baidu.mapapi.map.TextureMapView) screen.findViewById(R.id.bmapView)).getMap();
		// At start the map holds the two stores of the found region, centred on the expected
		// latitude.
		assertEquals("the two stores of 黄浦区", 2, map.getOverlays().size());
		assertEquals(31.236360, map.getMapStatus().target.latitude, 1e-6);
		map.performMarkerClick((com.baidu.mapapi.map.Marker) map.getOverlays().get(1));
		android.view.View info = map.getInfoWindow().getBitmapDescriptor().getView();
		assertEquals("淮海中路店", ((android.widget.TextView) info.findViewById(R.id.mark_name)).getText().toString());
		assertEquals("上海市黄浦区淮海中路200号", ((android.widget.TextView) info.findViewById(R.id.mark_address)).getText().toString());

		screen.findViewById(R.id.select_textView).performClick();
		host.settle();
		// Selecting and then confirming picks 浦东新区, which adds its store for 3 markers and moves
		// the centre. The my-location control moves it back.
		screen.findViewById(R.id.confirm_textView).performClick();
		host.settle();
		assertEquals("浦东新区", ((android.widget.TextView) screen.findViewById(R.id.area_textView)).getText().toString());
		assertEquals("plus 陆家嘴店 of 浦东新区", 3, map.getOverlays().size());
		assertEquals(31.2397, map.getMapStatus().target.latitude, 1e-6);
		screen.findViewById(R.id.mylocation_layout).performClick();
		assertEquals(31.236360, map.getMapStatus().target.latitude, 1e-6);
		// After the app leaves and returns, the map view must be shown again.
		host.leaveAndReturn();
		assertTrue("the map shows again after the app comes back", screen.findViewById(R.id.bmapView).isShown());
	}

	@Test
	public void startUpPopupAdShowsOnceAndItsTapOpensItsLink() throws Exception {
		host = new AppHost();
		host.shop.startPage = null;
		// A popup linking (linkType 5) to product 100003. Tapping its image must close the dialog,
		// open that product and clear the application's first-time flag.
		host.shop.popup = new com.google.gson.JsonParser().parse("{\"bannerImage\": \"http://app.store.example:20000/images/pop-280x360.png\","
				+ " \"linkType\": \"5\", \"id\": \"1\", \"title\": \"新品\", \"linkContent\": \"100003\", \"actId\": 0}").getAsJsonObject();
		host.app.getSharedPreferences("LORREVO", Context.MODE_PRIVATE).edit().putString("localVersionCode", "7.2.2").commit();
		try {
			home = (HomeActivity) host.launch();
			android.app.Dialog ad = org.robolectric.shadows.ShadowDialog.getLatestDialog();
			assertTrue(ad.isShowing());
			ad.findViewById(R.id.iv_pop).performClick();
			assertTrue(!ad.isShowing());
			assertEquals("100003", top(R.id.center_layout_1).getArguments().getString("code"));
			assertTrue(!((com.lorrevo.components.CustomApplication) host.app).isFirsttime());
		} finally {
			host.shop.popup = null;
		}
	}

	@Test
	public void outOfStockCannotBeBoughtAndAStaleShakeSessionSignsOut() throws Exception {
		launchHome();
		host.signIn();
		// Category C02 holds an out-of-stock product: its no-stock label shows, and its buy tap
		// sends no cart entry request.
		bridge().jumpToProductCategory("", "泡腾片", "1", "", "0", "", "C02", "0");
		android.view.View list = top(R.id.center_layout_1).getView();
		assertEquals(android.view.View.VISIBLE, list.findViewById(R.id.nopro_left_textview).getVisibility());
		host.shop.log.clear();
		list.findViewById(R.id.buy_product_imagev).performClick();
		host.settle();
		assertTrue(host.shop.log.toString(), !host.shop.log.toString().contains("cart/entry"));
		back();

		// A completion link whose jsessionId differs from the signed-in session signs the member
		// out. uid is cleared, mobiToken is removed and login opens with shake "true".
		bridge().handlerShakePage("http://app.example:20000/shop/active/shake_index.html?b=5");
		WebView web = (WebView) top(R.id.center_layout_1).getView().findViewById(R.id.web_content);
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
				"shakecomplete:price=9.90,code=V100,jsessionId=JSESSIONID=other,time=1700000000,activeId=5,count=2");
		assertLogin("true");
		assertEquals("", host.app.getSharedPreferences("LORREVO", Context.MODE_PRIVATE).getString("uid", ""));
		assertTrue("the stale token is dropped", !host.app.getSharedPreferences("LORREVO", Context.MODE_PRIVATE).contains("mobiToken"));
	}

	@Test
	public void countdownBorrowsAnHourAsTheClockDoes() throws Exception {
		// Each run sets the start with minutes and seconds at 0, so the first tick must borrow. An
		// hour of 10 shows as 09:59, and an hour of 0 borrows from the first argument, giving
		// 23:59.
		com.lorrevo.views.RushBuyCountDownTimerView timer = new com.lorrevo.views.RushBuyCountDownTimerView(org.robolectric.RuntimeEnvironment.getApplication(), null);
		String[] shown = new String[2];
		int[] starts = {10, 0};
		for (int i = 0; i < starts.length; i++) {
			timer.setTime(1, starts[i], 0, 0, 0);
			timer.start();
			// Polls for up to 40 rounds of 50 ms, idling the main looper each round, until the
			// minute digit leaves "0".
			for (int wait = 0; wait < 40 && "0".equals(((android.widget.TextView) timer.findViewById(R.id.tv_min_unit)).getText().toString()); wait++) {
				Thread.sleep(50);
				shadowOf(android.os.Looper.getMainLooper()).idle();
			}
			timer.stop();
			shown[i] = "" + ((android.widget.TextView) timer.findViewById(R.id.tv_hour_decade)).getText() + ((android.widget.TextView) timer.findViewById(R.id.tv_hour_unit)).getText()
					+ ":" + ((android.widget.TextView) timer.findViewById(R.id.tv_min_decade)).getText() + ((android.widget.TextView) timer.findViewById(R.id.tv_min_unit)).getText();
		}
		assertEquals("[09:59, 23:59]", java.util.Arrays.toString(shown));
	}
}
