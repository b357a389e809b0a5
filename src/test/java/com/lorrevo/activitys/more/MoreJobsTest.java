/*
 * Robolectric tests that drive the home activity through the More tab and the slide menu against
 * the in-process shop held by AppHost, then check screens, toasts, dialogs and the shop's recorded
 * data. Each test seeds data with order(), wish() or direct edits to a shop area, launches through
 * home(), and moves around with tab, tap, tapText, row and pull, each of which ends by calling
 * host.settle(). The orders list, the member's wish list and storePromotions are shared with the
 * shop and put back in resetShop; other edits are undone in finally blocks. View lookups prefer
 * the visible container, because hidden pages keep views with the same ids.
 */
package com.lorrevo.activitys.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lorrevo.AppHost;
import com.lorrevo.R;
import com.lorrevo.activitys.home.activity.HomeActivity;
import com.lorrevo.services.MyReceiver;

import backend.ShopCart;
import backend.ShopMore;
import cn.jpush.android.api.JPushInterface;

/** The More tab's jobs, run as a member runs them from the home screen. */
@RunWith(RobolectricTestRunner.class)
public class MoreJobsTest {

	private final AppHost host = new AppHost();
	/**
	 * Field initializers run in textual order, so host is already built when this lookup runs;
	 * moving this field above host would fail with a null host.
	 */
	private final ShopMore more = area(ShopMore.class);
	/**
	 * The same array becomes the wish list's "entries" in wishList(), so later wish() calls change
	 * what the shop serves without registering the list again. The arrival-notices test adds an
	 * entry after the page is open and pulls to refresh to see it.
	 */
	private final JsonArray wished = new JsonArray();
	/**
	 * Every order made by order() is recorded here so resetShop can remove exactly those from the
	 * shop's orders afterwards.
	 */
	private final java.util.List<JsonObject> added = new java.util.ArrayList<JsonObject>();
	/**
	 * Set by home() and reassigned from settle() in the push test; the view helpers read it, so
	 * home() must run before any of them.
	 */
	private HomeActivity home;

	private <T extends backend.Shop.Area> T area(Class<T> type) {
		return host.shop.area(type);
	}

	/** The member's one wish list holds 维生素C 泡腾片 and 防晒喷雾 SPF50. */
	@org.junit.Before
	public void wishList() {
		// The returned list is edited in place: clearing it and adding W1 leaves member 8800000001
		// with exactly one list, and resetShop clears it again.
		java.util.List<JsonObject> lists = area(ShopCart.class).wishlists("8800000001");
		lists.clear();
		JsonObject list = new JsonObject();
		list.addProperty("code", "W1");
		list.addProperty("name", "常用");
		list.add("entries", wished);
		lists.add(list);
		// Two entries are seeded, so the More menu shows a wish count of "2" and the
		// arrival-notices test ends at 2 again (2 seeded + 1 added − 1 deleted).
		wish("100002");
		wish("100003");
	}

	/**
	 * Asks the cart area for the product object of this code as member 8800000001 sees it, wraps
	 * it as {"product": ...} and appends it to the shared entries array.
	 */
	private void wish(String code) {
		JsonObject entry = new JsonObject();
		entry.add("product", area(ShopCart.class).product(host.shop, code, "8800000001"));
		wished.add(entry);
	}

	@After
	public void resetShop() {
		// removeAll drops only the orders this test added. The putAll from a fresh ShopMore
		// replaces each default key's list, which undoes the padding to 51 items done by the
		// slide-menu test.
		host.shop.orders.removeAll(added);
		area(ShopCart.class).wishlists("8800000001").clear();
		more.storePromotions.putAll(new ShopMore().storePromotions);
	}

	/** Home screen; signed in or not; the guide and start page already seen. */
	private HomeActivity home(boolean signedIn) throws Exception {
		// Both settings are made before launch, so launch() lands on the home screen. The
		// version-check test expects the "7.2.2" written here to show as the installed version.
		host.shop.startPage = null;
		host.app.getSharedPreferences("LORREVO", Context.MODE_PRIVATE).edit().putString("localVersionCode", "7.2.2").commit();
		if (signedIn) {
			// Signing in happens before launch, so the home screen starts with the member already
			// signed in.
			host.signIn();
		}
		home = (HomeActivity) host.launch();
		return home;
	}

	private void tab(int index) throws Exception {
		// Tests pass 4 for the More tab and 10018 to reach the feedback page directly; after the
		// switch, settle() lets the new page load.
		home.onTabSelected(index);
		host.settle();
	}

	/** The view with this id on the page on screen (pages hidden behind keep theirs). */
	private View v(int id) {
		// The containers are tried in this order, and the first shown one that holds the id wins.
		// If none does, the lookup falls back to the whole activity, which reaches views outside
		// the five pages.
		for (int container : new int[] {R.id.center_layout_1, R.id.center_layout_2, R.id.center_layout_3, R.id.center_layout_4, R.id.center_layout_5}) {
			View page = home.findViewById(container);
			// isShown() is false when the view or any ancestor is not visible, so a page hidden
			// behind another is skipped even though its views still exist.
			if (page.isShown() && page.findViewById(id) != null) {
				return page.findViewById(id);
			}
		}
		return home.findViewById(id);
	}

	private void tap(int id) throws Exception {
		v(id).performClick();
		host.settle();
	}

	/** Taps the row or button that shows this text, as a finger would. */
	private void tapText(String text) throws Exception {
		// Searching from the decor view covers the whole window, but find() skips any subtree that
		// is not shown, so text on hidden pages is never matched.
		View v = find(home.getWindow().getDecorView(), text);
		assertTrue("no view shows " + text + " in " + host.visibleTexts(), v != null);
		// A text view inside a list row or a compound button usually has no listener of its own,
		// so the click goes to the nearest ancestor that does, as a touch would.
		while (!v.hasOnClickListeners()) {
			v = (View) v.getParent();
		}
		v.performClick();
		host.settle();
	}

	/** Pulls a refreshing list down and lets go. */
	private void pull(int list) throws Exception {
		View v = home.findViewById(list);
		// Each index pairs a y position with an action: down at 0, a small move to 10, a long drag
		// to 2000, then release at 2000, all at x = 100.
		float[] ys = {0, 10, 2000, 2000};
		int[] actions = {android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_MOVE, android.view.MotionEvent.ACTION_MOVE,
				android.view.MotionEvent.ACTION_UP};
		for (int i = 0; i < ys.length; i++) {
			long now = android.os.SystemClock.uptimeMillis();
			// The current uptime is used as both the down time and the event time; the final 0 is
			// the meta state.
			android.view.MotionEvent e = android.view.MotionEvent.obtain(now, now, actions[i], 100, ys[i], 0);
			// The event goes straight to the list's onTouchEvent, skipping parent dispatch and
			// interception, so the list's own pull handling sees every step.
			v.onTouchEvent(e);
			// Each obtained event is recycled once delivered, which returns it to the MotionEvent
			// pool.
			e.recycle();
		}
		host.settle();
	}

	/** The list row (or item) that shows this text. */
	private View row(String text) {
		View v = find(home.getWindow().getDecorView(), text);
		assertTrue("no view shows " + text + " in " + host.visibleTexts(), v != null);
		// Climbing until the parent is an AdapterView returns the whole item view, so callers can
		// reach sibling views such as message_imageView or cb_delete inside that row.
		while (!(v.getParent() instanceof android.widget.AdapterView)) {
			v = (View) v.getParent();
		}
		return v;
	}

	/**
	 * Depth-first, in child order, returning the first TextView whose trimmed text equals the
	 * target; returns null when nothing shown matches.
	 */
	private static View find(View v, String text) {
		if (!v.isShown()) {
			return null;
		}
		if (v instanceof TextView && ((TextView) v).getText().toString().trim().equals(text)) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private Fragment shown(int container) {
		// The fragment the FragmentManager has in this container id, which after navigation is the
		// page on top there.
		return home.getFragmentManager().findFragmentById(container);
	}

	/** The address the page's web view in this container was last told to load. */
	private String loaded(int container) {
		// Searches the container's view tree for web_content and reads Robolectric's record of the
		// last URL it was asked to load; page() instead looks inside the top fragment's own view.
		return org.robolectric.Shadows.shadowOf((android.webkit.WebView) home.findViewById(container).findViewById(R.id.web_content))
				.getLastLoadedUrl();
	}

	private View badge(int tab) {
		// Child number tab of the tab bar, then its indicate_img, which is the dot shown when
		// something is unread.
		return ((ViewGroup) home.findViewById(R.id.tab_widget)).getChildAt(tab).findViewById(R.id.indicate_img);
	}

	/** An order of the signed-in member in the shared orders, as checkout leaves it. */
	private JsonObject order(String code, String status, String product, int quantity) {
		// Builds the order JSON the pages read; total is the subtotal plus 10 delivery minus 5
		// discount, written as subtotal + 5.0. For one 100001 the unpaid-order tests expect ￥60.00
		// on screen.
		JsonObject o = new JsonObject();
		o.addProperty("code", code);
		o.addProperty("uid", "8800000001");
		o.addProperty("status", status);
		o.addProperty("created", 1462300000000L);
		JsonArray entries = new JsonArray();
		JsonObject entry = new JsonObject();
		// The entry price is read from the product's memberPrice in the shop, so the totals follow
		// whatever price the shop holds for that code.
		double price = host.shop.products.get(product).get("memberPrice").getAsDouble();
		entry.addProperty("product", product);
		entry.addProperty("quantity", quantity);
		entry.addProperty("price", price);
		entries.add(entry);
		o.add("entries", entries);
		o.addProperty("subTotal", price * quantity);
		o.addProperty("deliveryCost", 10.0);
		o.addProperty("discount", 5.0);
		o.addProperty("total", price * quantity + 5.0);
		o.addProperty("deliveryMode", "HomeDelivery");
		// The order is added to the shop and also to added, so resetShop removes it after the
		// test.
		host.shop.orders.add(o);
		added.add(o);
		return o;
	}

	@Test
	public void moreMenuShowsCountsAndThePushRedDotUntilTheNewestMessagesAreRead() throws Exception {
		order("M1001", "CHECKED_VALID", "100001", 1);
		order("M1002", "CHECKED_VALID", "100003", 2);
		order("M1003", "SHIPPING", "100003", 1);
		home(true);
		// A received (not opened) notification with type 1 in its extra JSON, passed straight to
		// the receiver; the dot on the More tab (index 4) must appear.
		Intent push = new Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED).putExtra(JPushInterface.EXTRA_EXTRA, "{\"type\":\"1\"}");
		new MyReceiver().onReceive(host.app, push);
		host.settle();
		assertEquals(View.VISIBLE, badge(4).getVisibility());
		tab(4);
		// The expected unpaid count comes from every shop order of this member with CHECKED_VALID
		// status, so other seeded orders in the shop are counted too, not just the two added here.
		int unpaid = 0;
		for (JsonObject o : host.shop.orders) {
			unpaid += o.get("uid").getAsString().equals("8800000001") && o.get("status").getAsString().equals("CHECKED_VALID") ? 1 : 0;
		}
		assertEquals(String.valueOf(unpaid), ((TextView) home.findViewById(R.id.btn_uncount)).getText().toString());
		assertEquals("2", ((TextView) home.findViewById(R.id.btn_wcount)).getText().toString());
		assertEquals(View.VISIBLE, home.findViewById(R.id.btn_newcount).getVisibility());
		tap(R.id.tv_message);
		// Opening the newest messages clears the More tab's dot.
		assertTrue(badge(4).getVisibility() != View.VISIBLE);
		home.getFragmentManager().popBackStack();
		// Leaving and reopening the More tab brings the menu back on screen, where the
		// new-messages marker is then expected to be gone.
		tab(0);
		tab(4);
		assertEquals(View.GONE, home.findViewById(R.id.btn_newcount).getVisibility());
	}

	@Test
	public void logisticsHelperShowsShippedOrdersCarrierWaybillTimelineAndOpensTheProduct() throws Exception {
		order("M1001", "CHECKED_VALID", "100001", 1);
		// Only this shipping order gets a courier and waybill; the helper is expected to list it
		// and not the unpaid M1001.
		JsonObject shipped = order("M1003", "SHIPPING", "100003", 1);
		shipped.addProperty("courier", "STO");
		shipped.addProperty("waybill", "STO3300001");
		home(true);
		tab(4);
		tap(R.id.tv_helper);
		assertTrue(host.visibleTexts().contains("M1003"));
		assertTrue(!host.visibleTexts().contains("M1001"));
		// a refresh the shop fails is ended all the same
		backend.Shop.Area failing = (shop, r) -> r.path.endsWith("/orders") ? backend.ShopServer.Response.json(500, "{}") : null;
		// Index 0 puts the failing area ahead of every other area, so a request ending in /orders
		// gets a 500 from it.
		host.shop.areas.add(0, failing);
		com.renrelin.frame.components.RefreshListView orders = (com.renrelin.frame.components.RefreshListView) home.findViewById(R.id.shoppoinglogistics_listview);
		try {
			// the list reports its top row in view, as it does once scrolled back up
			orders.onScroll(orders, 0, orders.getCount(), orders.getCount());
			pull(R.id.shoppoinglogistics_listview);
		} finally {
			// Removed in finally so the failure cannot leak into later requests, even if pull
			// throws.
			host.shop.areas.remove(failing);
		}
		// A later last index than first index proves a second orders request (the refresh) was
		// sent after the initial load.
		assertTrue(host.shop.log.toString(), host.shop.log.lastIndexOf("GET /infinitycommercewebservices/v1/infinity/orders") > host.shop.log.indexOf("GET /infinitycommercewebservices/v1/infinity/orders"));
		// The header tip text returning to the pull-to-refresh prompt shows the refresh finished
		// despite the 500.
		assertEquals("下拉刷新", ((TextView) orders.findViewById(R.id.head_tipsTextView)).getText().toString());
		// The first tap on the product opens the logistics page in container 5; the same text on
		// that page is tapped again below to reach product detail.
		tapText("防晒喷雾 SPF50");
		assertTrue(shown(R.id.center_layout_5) instanceof com.lorrevo.activitys.more.wlzs.fragement.LogisticsMessageFragment);
		assertTrue(host.visibleTexts().toString(), host.visibleTexts().containsAll(java.util.Arrays.asList(
				"信息来源：申通快递", "运单号：STO3300001", "已签收，签收人：本人", "2016-10-02 09:10:00")));
		tapText("防晒喷雾 SPF50");
		assertTrue(home.getFragmentManager().findFragmentByTag("com.lorrevo.activitys.productdetail.fragement.ProductDetailFragement").isVisible());
	}

	@Test
	public void logisticsHelperLoggedOutOpensTheLoginScreen() throws Exception {
		home(false);
		tab(4);
		tap(R.id.tv_helper);
		// Without a signed-in member, the helper sends the user to the login page in container 4
		// along with a toast.
		assertEquals(View.VISIBLE, home.findViewById(R.id.center_layout_4).getVisibility());
		assertTrue(shown(R.id.center_layout_4) instanceof com.lorrevo.activitys.myaccount.fragement.LoginFragment);
		assertEquals("您未登录，请先登录", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void newestMessagesOpenTheWebActivityTheBannerPageOrTheCategoryListByType() throws Exception {
		home(false);
		tab(4);
		tap(R.id.tv_message);
		// Each row is tapped through its image; the message type decides whether a web activity, a
		// banner fragment or a category page opens.
		row("夏日护肤节").findViewById(R.id.message_imageView).performClick();
		host.settle();
		assertTrue(host.current instanceof com.lorrevo.activitys.webview.fragement.VipAreaWebActivity);
		assertEquals("http://app.shop.example:20000/shop/app/summer.html", host.current.getIntent().getStringExtra("UrlStr"));
		// Finishing the web activity returns to home before the next row is tapped.
		host.current.finish();
		host.settle();
		row("会员分享有礼").findViewById(R.id.message_imageView).performClick();
		host.settle();
		Fragment page = shown(R.id.center_layout_5);
		assertTrue(page instanceof com.lorrevo.activitys.webview.fragement.MbannerWebFragment);
		assertEquals("http://app.shop.example:20000/shop/app/share.html", page.getArguments().getString("url"));
		home.getFragmentManager().popBackStack();
		host.settle();
		row("防晒专区").findViewById(R.id.message_imageView).performClick();
		host.settle();
		page = shown(R.id.center_layout_5);
		assertTrue(page instanceof com.lorrevo.activitys.channelcategory.fragement.ChannelProductCategoryFragment);
		assertEquals("C01", page.getArguments().getString("typeValue"));
	}

	@Test
	public void aNewestMessageBannerPageWithACountdownOpens() throws Exception {
		// Entry 1 of the promotions is the share banner tapped below; its showTime is set to 1 for
		// this test, and the finally block sets it back to 0.
		JsonObject share = more.promotions.get(1);
		share.addProperty("showTime", 1);
		try {
			home(false);
			tab(4);
			tap(R.id.tv_message);
			row("会员分享有礼").findViewById(R.id.message_imageView).performClick();
			host.settle();
			// With a countdown, the banner page's web view loads the share address with ?type=app
			// appended.
			assertTrue(page(R.id.center_layout_5).startsWith("http://app.shop.example:20000/shop/app/share.html?type=app"));
		} finally {
			share.addProperty("showTime", 0);
		}
	}

	@Test
	public void arrivalNoticesListRefreshDeleteTheChosenAfterTheDialogAndOpenAProduct() throws Exception {
		home(true);
		tab(4);
		tap(R.id.tv_inform);
		// The shop log is included in the failure message to help trace a missing product.
		assertTrue(host.visibleTexts() + " " + host.shop.log, host.visibleTexts().containsAll(java.util.Arrays.asList("维生素C 泡腾片", "防晒喷雾 SPF50")));
		// Added after the page is open; the pull below must fetch it again, since wished is the
		// array the shop serves.
		wish("100001");
		pull(R.id.shoppoingcart_listview);
		assertTrue(host.visibleTexts().contains("保湿洁面乳 120ml"));
		// iv_Right switches the list into delete mode, so the rows show the cb_delete boxes used
		// next.
		tap(R.id.iv_Right);
		row("维生素C 泡腾片").findViewById(R.id.cb_delete).performClick();
		tap(R.id.tv_deletes);
		android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.dialog_button_ok).performClick();
		host.settle();
		assertEquals("删除成功", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		// The confirmed delete removes the entry from the same array: 3 entries − 1 = 2.
		assertEquals(2, wished.size());
		assertTrue(!wished.toString().contains("维生素C"));
		assertTrue(!host.visibleTexts().contains("维生素C 泡腾片"));
		// The delete button is hidden again once deletion is done.
		assertEquals(View.GONE, home.findViewById(R.id.tv_deletes).getVisibility());
		tapText("防晒喷雾 SPF50");
		assertTrue(home.getFragmentManager().findFragmentByTag("com.lorrevo.activitys.productdetail.fragement.ProductDetailFragement").isVisible());
	}

	@Test
	public void arrivalNoticesShowAProductWithoutMemberPriceAndThePromotionTags() throws Exception {
		wish("100007");
		home(true);
		tab(4);
		tap(R.id.tv_inform);
		// Expects the product name, a price and the fixed-price promotion tag for a product that
		// has no member price.
		assertTrue(host.visibleTexts().toString(), host.visibleTexts().containsAll(java.util.Arrays.asList("洗发露 400ml", "￥39.90", "固定价格")));
	}

	@Test
	public void unpaidOrderReminderShowsDetailPaysUnpaidThroughTheStandInAndCancels() throws Exception {
		JsonObject first = order("M2001", "CHECKED_VALID", "100001", 1);
		order("M2002", "SHIPPING", "100003", 1);
		home(true);
		tab(4);
		// The reminder lists only the member's unpaid orders, so M2001 appears and the shipping
		// M2002 does not.
		tap(R.id.tv_remind);
		assertTrue(host.visibleTexts().contains("M2001"));
		assertTrue(!host.visibleTexts().contains("M2002"));
		tapText("保湿洁面乳 120ml");
		assertTrue(host.visibleTexts().toString(), host.visibleTexts().containsAll(java.util.Arrays.asList("M2001", "2016-05-03", "￥60.00")));
		tap(R.id.tv_payment);
		assertTrue(host.visibleTexts().toString(), host.visibleTexts().containsAll(java.util.Arrays.asList("M2001", "￥60.00", "支付宝", "银联")));
		assertTrue(find(v(R.id.ll_paycontext), "支付宝付款立减5元") != null);
		// Confirming records ALIPAY on the order but shows the cancel-payment toast, and the
		// status stays CHECKED_VALID.
		tap(R.id.confirm_pay_textview);
		assertEquals("取消支付", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		assertEquals("ALIPAY", first.get("payChannel").getAsString());
		assertEquals("CHECKED_VALID", first.get("status").getAsString());
		tapText("保湿洁面乳 120ml");
		// Cancelling from the order detail marks the order CANCELLED in the shop.
		tap(R.id.tv_cancel);
		assertEquals("订单取消成功", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		assertEquals("CANCELLED", first.get("status").getAsString());
	}

	@Test
	public void anUnpaidOrderWithoutPayChannelsOpensItsPayPageAndConfirmWaits() throws Exception {
		JsonObject first = order("M2003", "CHECKED_VALID", "100001", 1);
		JsonObject data = area(backend.ShopCheckout.class).data;
		JsonArray channels = data.getAsJsonArray("channels");
		// An empty channel list replaces the real one for this test, and the finally block puts
		// the original array back.
		data.add("channels", new JsonArray());
		try {
			home(true);
			tab(4);
			tap(R.id.tv_remind);
			tapText("保湿洁面乳 120ml");
			tap(R.id.tv_payment);
			tap(R.id.confirm_pay_textview);
			assertTrue(host.visibleTexts().toString(), host.visibleTexts().containsAll(java.util.Arrays.asList("M2003", "￥60.00")));
			// With no channel to choose, confirming keeps the pay page open and records no
			// payChannel on the order.
			assertTrue(!first.has("payChannel"));
		} finally {
			data.add("channels", channels);
		}
	}

	@Test
	public void customerServiceLoadsTheChatPageAndTheFaqOpensAnAnswer() throws Exception {
		home(false);
		tab(4);
		tap(R.id.tv_service);
		assertTrue(host.visibleTexts().contains("在线客服"));
		assertTrue(loaded(R.id.center_layout_5)
				.startsWith("http://care3.live800.com/live800/chatClient/chatbox.jsp?"));
		// Popping back returns to the More menu, so the FAQ entry can be tapped.
		home.getFragmentManager().popBackStack();
		host.settle();
		tap(R.id.tv_question);
		assertTrue(host.visibleTexts().contains("多久可以收到货？"));
		tapText("如何成为会员？");
		// The answer loads into the web view in container 5, which loaded() reads.
		assertEquals("http://app.shop.example:20000/shop/app/faq-member.html",
				loaded(R.id.center_layout_5));
	}

	@Test
	public void feedbackAfterLoginTakesTypeTextPhoneAndCaptchaAndIsSaved() throws Exception {
		home(false);
		tab(4);
		tap(R.id.tv_email);
		// Signed out, the feedback entry opens the login page in container 4 with a feed argument
		// of "true".
		assertEquals("true", shown(R.id.center_layout_4).getArguments().getString("feed"));
		host.signIn();
		tab(10018);
		com.lorrevo.activitys.more.fragement.FeedbackFragment page = (com.lorrevo.activitys.more.fragement.FeedbackFragment) shown(R.id.center_layout_5);
		tap(R.id.tv_feedtype);
		// Confirming without turning the wheel picks its first item.
		tap(R.id.tv_ok);
		assertEquals("功能意见", ((TextView) v(R.id.tv_feedtype)).getText().toString());
		tap(R.id.tv_feedtype);
		((com.lorrevo.activitys.myaccount.wheelview.WheelView) v(R.id.currentfackname)).setCurrentItem(1);
		tap(R.id.tv_ok);
		assertEquals("页面意见", ((TextView) v(R.id.tv_feedtype)).getText().toString());
		android.widget.EditText text = (android.widget.EditText) v(R.id.et_feed);
		// 1200 characters are inserted, but the field keeps 1000, and the counter shows 0 left.
		// Five characters then leave 995, so the counter is 1000 minus the text length.
		text.getText().insert(text.getSelectionStart(), new String(new char[1200]).replace('\0', '慢'));
		assertEquals(1000, text.length());
		assertEquals("0", ((TextView) v(R.id.tv_person_text_release_number)).getText().toString());
		text.setText("页面加载慢");
		assertEquals("995", ((TextView) v(R.id.tv_person_text_release_number)).getText().toString());
		((TextView) v(R.id.et_phone)).setText("13900000000");
		((TextView) v(R.id.et_randomcode)).setText("0000");
		tap(R.id.tv_submit);
		// A wrong captcha gives a toast and saves nothing.
		assertEquals("请输入正确的验证码", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		assertEquals(0, more.feedback.size());
		java.lang.reflect.Field captcha = page.getClass().getDeclaredField("randomCode");
		captcha.setAccessible(true);
		((TextView) v(R.id.et_randomcode)).setText(((com.lorrevo.utils.RandomCode) captcha.get(page)).getRandomStr().toLowerCase());
		v(R.id.tv_submit).performClick();
		// Idling the looper, sleeping, and idling again leaves time for the submit's background
		// work and the callback it posts before checking for the popup.
		org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
		Thread.sleep(500);
		org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
		assertTrue(org.robolectric.Shadows.shadowOf(host.app).getLatestPopupWindow().isShowing());
		host.settle();
		assertEquals("{type=YMYJ, content=页面加载慢, contact=13900000000, memberId=8800000001, memberPhone=13800138000}",
				more.feedback.remove(0).toString());
		assertTrue(!(shown(R.id.center_layout_5) instanceof com.lorrevo.activitys.more.fragement.FeedbackFragment));
	}

	@Test
	public void backWhileTheSavedFeedbackNoticeShowsLeavesOnlyTheFeedbackPage() throws Exception {
		home(true);
		tab(10018);
		Fragment page = shown(R.id.center_layout_5);
		// The back-stack depth is recorded before submitting, so the check below can show that
		// back removes exactly one entry.
		int depth = home.getFragmentManager().getBackStackEntryCount();
		tap(R.id.tv_feedtype);
		tap(R.id.tv_ok);
		((TextView) v(R.id.et_feed)).setText("页面加载慢");
		((TextView) v(R.id.et_phone)).setText("13900000000");
		java.lang.reflect.Field captcha = page.getClass().getDeclaredField("randomCode");
		captcha.setAccessible(true);
		((TextView) v(R.id.et_randomcode)).setText(((com.lorrevo.utils.RandomCode) captcha.get(page)).getRandomStr());
		v(R.id.tv_submit).performClick();
		// Polls up to 20 × 100 ms for the saved-feedback popup, since the submit finishes off the
		// main thread.
		for (int i = 0; i < 20 && org.robolectric.Shadows.shadowOf(host.app).getLatestPopupWindow() == null; i++) {
			Thread.sleep(100);
			org.robolectric.shadows.ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
		}
		assertTrue(org.robolectric.Shadows.shadowOf(host.app).getLatestPopupWindow().isShowing());
		assertEquals(1, more.feedback.size());
		more.feedback.clear();
		// Back while the popup shows pops one entry; idling 5 seconds then checks that nothing
		// pops a second one later.
		tap(R.id.ibtnLeft);
		assertEquals(depth - 1, home.getFragmentManager().getBackStackEntryCount());
		org.robolectric.shadows.ShadowLooper.idleMainLooper(5, java.util.concurrent.TimeUnit.SECONDS);
		assertEquals(depth - 1, home.getFragmentManager().getBackStackEntryCount());
	}

	@Test
	public void feedbackSignedInChecksTheLoginThenOpensTheFeedbackPage() throws Exception {
		home(true);
		tab(4);
		tap(R.id.tv_email);
		assertTrue(shown(R.id.center_layout_5) instanceof com.lorrevo.activitys.more.fragement.FeedbackFragment);
	}

	@Test
	public void openedPushOfType4Or5ShowsTheMoreTabWithUnpaidOrdersOrArrivalNotices() throws Exception {
		home(true);
		// Index type − 4 picks the expected page: type 4 opens unpaid orders and type 5 opens
		// arrival notices.
		Class<?>[] pages = {com.lorrevo.activitys.more.ddtx.fragement.UndonFragment.class, com.lorrevo.activitys.more.dhtz.fragement.ArrivalInformFragment.class};
		for (int type = 4; type <= 5; type++) {
			new MyReceiver().onReceive(host.app, new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED)
					.putExtra(JPushInterface.EXTRA_EXTRA, "{\"type\":\"" + type + "\",\"typeValue\":\"M1001\"}"));
			// settle() returns the activity now in front, which becomes home for the lookups that
			// follow.
			home = (HomeActivity) host.settle();
			assertTrue(home.findViewById(R.id.center_layout_5).isShown());
			assertTrue(pages[type - 4].isInstance(shown(R.id.center_layout_5)));
		}
	}

	@Test
	public void openedPushWithoutPayloadLeavesTheAppAsItWas() throws Exception {
		home(false);
		// The intent carries only a message and no EXTRA_EXTRA payload; the same home activity
		// must still be in front.
		new MyReceiver().onReceive(host.app, new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).putExtra(JPushInterface.EXTRA_MESSAGE, "新品上架"));
		assertTrue(host.settle() == home);
	}

	@Test
	public void slideMenuPromotionListsShowTheirTitleColourIconGridRefreshAndMore() throws Exception {
		home(false);
		// The five arrays run in parallel: entry i should show title i, background i and icon i,
		// and request promotion list i + 1.
		int[] entries = {R.id.menu_sellhot_name, R.id.menu_vipservice_name, R.id.menu_freebrand_name, R.id.menu_privatecut_name, R.id.menu_redemption_name};
		String[] titles = {"热卖", "会员尊享", "自有品牌", "独家优惠", "本期换购"};
		int[] colours = {R.drawable.btn_modena_big, R.drawable.btn_reseda_big, R.drawable.btn_green_big, R.drawable.btn_red_big, R.drawable.btn_pink_big};
		int[] icons = {R.drawable.icon_09, R.drawable.icon_03, R.drawable.icon_08, R.drawable.icon_01, R.drawable.stroe_navicon_05};
		for (int i = 0; i < entries.length; i++) {
			// The log is cleared each round, so the request check only sees this entry's traffic.
			host.shop.log.clear();
			tap(R.id.btnLeft);
			tap(entries[i]);
			assertEquals(titles[i], ((TextView) v(R.id.pro_item_name_textv)).getText().toString());
			assertEquals(colours[i], org.robolectric.Shadows.shadowOf(v(R.id.pro_item_relayout).getBackground()).getCreatedFromResId());
			assertEquals(icons[i], org.robolectric.Shadows.shadowOf(((android.widget.ImageView) v(R.id.pro_left_icon_imageV)).getDrawable()).getCreatedFromResId());
			assertTrue(host.shop.log.contains("GET /rest/storePromotion/promotions/" + (i + 1)));
			// Only the first list is checked for a product name and its two prices.
			assertTrue(i > 0 || host.visibleTexts().containsAll(java.util.Arrays.asList("保湿洁面乳 120ml", "¥59.00", "¥49.90")));
			tap(R.id.ibtnLeft);
		}
		java.util.List<JsonObject> items = more.storePromotions.get("1");
		// 51 items fill 25 rows of two with one left over. The counts below show 25 rows first, 26
		// after loading more, and 25 again after a refresh; the + 2 are adapter rows beyond the
		// promotion rows.
		while (items.size() < 51) {
			// Padding repeats the first item's object; resetShop restores the default list
			// afterwards.
			items.add(items.get(0));
		}
		tap(R.id.btnLeft);
		tap(R.id.menu_sellhot_name);
		android.widget.ListView grid = (android.widget.ListView) v(R.id.pro_listview);
		assertEquals(25 + 2, grid.getAdapter().getCount());
		int[] left = new int[2], right = new int[2];
		v(R.id.product_name_left_textv).getLocationOnScreen(left);
		v(R.id.product_name_right_textv).getLocationOnScreen(right);
		assertTrue("a row shows two promotions side by side", left[1] == right[1] && left[0] < right[0]);
		((View) grid.findViewById(R.id.load_more).getParent()).performClick();
		host.settle();
		assertEquals(26 + 2, grid.getAdapter().getCount());
		pull(R.id.pro_listview);
		assertEquals(25 + 2, grid.getAdapter().getCount());
	}

	@Test
	public void promotionMessagesStepThroughAndATapZoomsTheImageUntilTapped() throws Exception {
		home(false);
		tap(R.id.btnLeft);
		tap(R.id.promotion_message_relayout);
		assertEquals("(1/2)", ((TextView) v(R.id.page_index_size_textv)).getText().toString());
		// Going back from the first image and forward from the last both show toasts instead of
		// moving.
		tap(R.id.pro_pre_layout);
		assertEquals("已是第一张", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		tap(R.id.pro_next_layout);
		assertEquals("(2/ 2)", ((TextView) v(R.id.page_index_size_textv)).getText().toString());
		tap(R.id.pro_next_layout);
		assertEquals("到最后一张", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		((ViewGroup) v(R.id.promotion_imageSw)).getChildAt(0).performClick();
		host.settle();
		assertTrue(host.current instanceof com.lorrevo.activitys.home.activity.ImageZoomActivity);
		assertEquals("http://app.shop.example:20000/images/sales-2-640x960.png", host.current.getIntent().getStringExtra("imageUrl"));
		assertTrue(host.shop.log.contains("GET /images/sales-2-640x960.png"));
		host.current.findViewById(R.id.zoom_image_view).performClick();
		host.settle();
		assertTrue(host.current == home);
	}

	private android.content.SharedPreferences prefs() {
		// The same preference file home() writes localVersionCode into.
		return host.app.getSharedPreferences("LORREVO", Context.MODE_PRIVATE);
	}

	/** Fills the phone VIP card form with the seeded member, reading the captcha off the screen. */
	private void cardLogin() throws Exception {
		// Fails with the page's class in the message if the phone VIP card login page is not on
		// top of container 1.
		Fragment page = shown(R.id.center_layout_1);
		assertTrue(String.valueOf(page), page instanceof com.lorrevo.activitys.slidemenu.vipcard.PhoneVipCardLoginFragment);
		((TextView) v(R.id.et_username)).setText("8800000001");
		((TextView) v(R.id.et_psw)).setText("123456");
		java.lang.reflect.Field captcha = page.getClass().getDeclaredField("randomCode");
		captcha.setAccessible(true);
		((TextView) v(R.id.et_randomcode)).setText(((com.lorrevo.utils.RandomCode) captcha.get(page)).getRandomStr());
		tap(R.id.tv_login);
	}

	/** The text the QR code on screen holds (light modules are transparent on the white page). */
	private String qr(int id) throws Exception {
		// Reads back the bitmap the app put into the image view.
		android.graphics.Bitmap b = ((android.graphics.drawable.BitmapDrawable) ((android.widget.ImageView) v(id)).getDrawable()).getBitmap();
		int[] pixels = new int[b.getWidth() * b.getHeight()];
		b.getPixels(pixels, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		for (int i = 0; i < pixels.length; i++) {
			// Transparent pixels (value 0) become opaque white (0xffffffff), so the reader sees
			// light modules on a white ground instead of on black.
			pixels[i] = pixels[i] == 0 ? 0xffffffff : pixels[i];
		}
		com.google.zxing.LuminanceSource source = new com.google.zxing.RGBLuminanceSource(b.getWidth(), b.getHeight(), pixels);
		java.util.Map<com.google.zxing.DecodeHintType, Object> hints = new java.util.HashMap<com.google.zxing.DecodeHintType, Object>();
		// PURE_BARCODE tells ZXing the image holds only the code, with no search for it within a
		// larger picture.
		hints.put(com.google.zxing.DecodeHintType.PURE_BARCODE, Boolean.TRUE);
		return new com.google.zxing.qrcode.QRCodeReader().decode(new com.google.zxing.BinaryBitmap(new com.google.zxing.common.HybridBinarizer(source)), hints).getText();
	}

	private void network(boolean on) throws Exception {
		android.net.ConnectivityManager cm = (android.net.ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// On sets a connected Wi-Fi network and off sets none. The broadcast then tells receivers
		// the connection changed, and settle() lets them redraw.
		org.robolectric.Shadows.shadowOf(cm).setActiveNetworkInfo(on ? org.robolectric.shadows.ShadowNetworkInfo.newInstance(
				android.net.NetworkInfo.DetailedState.CONNECTED, android.net.ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED) : null);
		host.app.sendBroadcast(new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
		host.settle();
	}

	@Test
	public void phoneVipCardLogsInShowsQrPointsTermsRulesOfflineLayoutAndLogsOut() throws Exception {
		home(false);
		// Removing vipcount makes the terms dialog appear after login; agreeing stores "1".
		prefs().edit().remove("vipcount").commit();
		tap(R.id.btnLeft);
		tap(R.id.phonecard_relayout);
		cardLogin();
		assertTrue(shown(R.id.center_layout_1) instanceof com.lorrevo.activitys.slidemenu.vipcard.PhoneVipCardInfoFragment);
		backend.ShopAccount account = area(backend.ShopAccount.class);
		// Login registers the device's JPush registration id as this member's device token in the
		// account area.
		assertEquals(JPushInterface.getRegistrationID(host.app), account.deviceTokens.get("8800000001"));
		// a form post's Set-Cookie starts the session when none is kept
		java.lang.reflect.Field kept = com.lorrevo.components.CustomApplication.class.getDeclaredField("mSessionId");
		// The private session id is cleared by reflection before the form post, so the post's
		// Set-Cookie is what sets it.
		kept.setAccessible(true);
		kept.set(host.app, "");
		java.util.Map<String, String> form = new java.util.HashMap<String, String>();
		form.put("userId", "8800000001");
		com.lorrevo.components.HttpManager.getInstance().addStringRequest("http://app.example:20000/rest/deviceToken/save", form, 22,
				response -> { }, error -> { }, null);
		host.settle();
		assertTrue(((com.lorrevo.components.CustomApplication) host.app).getSessionId().startsWith("JSESSIONID="));
		assertEquals("LV8800000001" + "8800000001", qr(R.id.code_imagev));
		assertEquals("125", ((TextView) v(R.id.tv_point)).getText().toString());
		android.app.Dialog terms = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		terms.findViewById(R.id.btn_ok).performClick();
		// OK without ticking the agree box only shows a toast; the dialog closes once the box is
		// ticked.
		assertEquals("请阅读使用细则并点击同意", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		((android.widget.CheckBox) terms.findViewById(R.id.cb_agree)).setChecked(true);
		terms.findViewById(R.id.btn_ok).performClick();
		host.settle();
		assertTrue(!terms.isShowing());
		assertEquals("1", prefs().getString("vipcount", ""));
		tap(R.id.user_rule_textview);
		assertTrue(host.visibleTexts().toString().contains("出示二维码即可积分。"));
		home.getFragmentManager().popBackStack();
		host.settle();
		// Offline shows the no-network layout and hides the card layout; going back online shows
		// the card again.
		network(false);
		assertEquals(View.VISIBLE, v(R.id.ll_nonet).getVisibility());
		assertEquals(View.GONE, v(R.id.ll_isnet).getVisibility());
		network(true);
		assertEquals(View.VISIBLE, v(R.id.ll_isnet).getVisibility());
		// The token is read before logout, so the test can check that the shop forgot it.
		String token = prefs().getString("mobiToken", "");
		tap(R.id.logout_textview);
		assertEquals("", prefs().getString("uid", ""));
		assertTrue(!host.shop.tokens.containsKey(token));
		assertTrue(home.getFragmentManager().findFragmentByTag("phoneVipCardLogin").isVisible());
	}

	/** The address the web view of the page on top of this container was last told to load. */
	private String page(int container) {
		// Reads the web view from the view of the fragment on top of the container, not from
		// anywhere in the container as loaded() does.
		return org.robolectric.Shadows.shadowOf((android.webkit.WebView) shown(container).getView().findViewById(R.id.web_content)).getLastLoadedUrl();
	}

	@Test
	public void memberAreaOpensTheMemberPageRegisterInformationAndOffersAndAsksForTheCardFirst() throws Exception {
		home(true);
		tap(R.id.btnLeft);
		tap(R.id.member_area_relayout);
		// The arrays pair each row with the address it should load; null marks the rules row,
		// which shows text instead of a web page.
		String[] rows = {"会员主页", "注册", "会员须知", "特约商户优惠"};
		String[] pages = {"http://vip.shop.example/VIPMember/Member.aspx?param=", "http://vip.shop.example/VIPMember/card_activate1.aspx?from=app", null,
				"http://city.shop.example"};
		for (int i = 0; i < rows.length; i++) {
			tapText(rows[i]);
			if (pages[i] == null) {
				assertTrue(host.visibleTexts().toString().contains("凭会员卡购物可享会员价。"));
			} else {
				assertTrue(page(R.id.center_layout_1), page(R.id.center_layout_1).startsWith(pages[i]));
			}
			home.getFragmentManager().popBackStack();
			host.settle();
		}
		// Removing the token and uid makes the app treat the member as signed out while still on
		// this page.
		prefs().edit().remove("mobiToken").remove("uid").commit();
		tapText("会员主页");
		assertEquals("请登录", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		// The login page is told, through its TAG argument, to return to the member page after
		// signing in.
		assertEquals("member", shown(R.id.center_layout_1).getArguments().getString("TAG"));
		cardLogin();
		assertTrue(shown(R.id.center_layout_1) instanceof com.lorrevo.activitys.webview.fragement.MemberAreaWebFragment);
		// param must be one or more characters with no & or |, followed by &from=app; the log
		// check below shows an encrypt request was made.
		assertTrue(page(R.id.center_layout_1), page(R.id.center_layout_1).matches("http://vip\\.example/VIPMember/Member\\.aspx\\?param=[^&|]+&from=app"));
		assertTrue(host.shop.log.contains("GET /rest/aes/encrypt"));
	}

	/** Runs the looper until the app shows this toast (the download runs on its own thread). */
	private void waitForToast(String text) throws Exception {
		// At most 40 settles, stopping once the toast matches; the assert then reports the last
		// toast if none did.
		for (int i = 0; i < 40 && !text.equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()); i++) {
			host.settle();
		}
		assertEquals(text, org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void checkVersionShowsBothVersionsAndDownloadsANewerOneWhoseSignatureIsRefused() throws Exception {
		// The shop's version object is kept and put back in finally, so later tests see the
		// installed version as current.
		JsonObject current = host.shop.version;
		try {
			home(false);
			tap(R.id.btnLeft);
			tap(R.id.check_newversion_relayout);
			assertTrue(host.visibleTexts().containsAll(java.util.Arrays.asList("Lorrevo 7.2.2", "7.2.2")));
			tap(R.id.update_version_textv);
			assertEquals("已是最新版本", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
			// A deep copy is changed, so the object saved in current stays as it was.
			host.shop.version = current.deepCopy();
			host.shop.version.addProperty("versionNumber", "7.3.0");
			// Finishing and relaunching lets the startup check meet the newer version and show its
			// dialog.
			host.current.finish();
			home(false);
			android.app.Dialog startUp = org.robolectric.shadows.ShadowDialog.getLatestDialog();
			assertTrue(startUp.isShowing());
			assertEquals("发现新版本", ((TextView) startUp.findViewById(R.id.prompt_tv)).getText().toString());
			startUp.findViewById(R.id.cancel_tv).performClick();
			assertTrue(!startUp.isShowing());
			tap(R.id.btnLeft);
			tap(R.id.check_newversion_relayout);
			assertTrue(host.visibleTexts().contains("7.3.0"));
			tap(R.id.update_version_textv);
			android.app.Dialog update = org.robolectric.shadows.ShadowDialog.getLatestDialog();
			assertEquals(View.VISIBLE, update.findViewById(R.id.cancel_tv).getVisibility());
			// External storage is set as mounted before confirming the update.
			org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
			update.findViewById(R.id.confirm_tv).performClick();
			waitForToast("版本更新异常，请检测网络后重试！");
			com.lorrevo.views.MyHorizontalProDlg progress = com.lorrevo.activitys.slidemenu.versioncheck.CheckVersionFragment.progressDialog;
			// 64 × 1024 bytes = 65536 bytes ≈ 0.0625 MB, shown with two decimals as 0.06 for both
			// downloaded and total size.
			assertEquals("0.06/0.06M", ((TextView) progress.findViewById(R.id.current)).getText().toString());
			assertTrue(!progress.isShowing());
			java.io.File apk = new java.io.File(com.renrelin.frame.utils.FileUtils.getAppDownLoadFilePath(host.app), "Lorrevo.apk");
			assertEquals(64 * 1024, apk.length());
			assertTrue(host.shop.log.contains("GET /download/lorrevo.apk"));
			// After the error no activity is started, so no install screen opens.
			assertEquals(null, org.robolectric.Shadows.shadowOf(host.app).getNextStartedActivity());
		} finally {
			host.shop.version = current;
		}
	}
}
