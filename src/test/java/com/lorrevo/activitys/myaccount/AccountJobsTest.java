/*
 * Drives the account tab of HomeActivity under Robolectric as a user would, checking what the
 * screens show and what reaches the in-memory shop. Each test builds a fresh AppHost through
 * open(), which may sign in before launch, then selects tab 3. The tests type into fields and
 * click views by id, calling host.settle() after each action. They then assert on the fragment in
 * center_layout_4, on toasts and dialogs, on the "LORREVO" preferences and on the shop's tokens,
 * orders, returns, reviews, addresses, wish lists and carts. Tests that change shop data restore
 * it in a finally block. Helpers find list rows by their visible text and reach private fields by
 * reflection.
 */
package com.lorrevo.activitys.myaccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.renrelin.frame.components.RefreshListView;

import com.lorrevo.AppHost;
import com.lorrevo.R;
import com.lorrevo.activitys.home.activity.HomeActivity;
import com.lorrevo.activitys.myaccount.fragement.AddressManageFragment;
import com.lorrevo.activitys.myaccount.fragement.LoginFragment;
import com.lorrevo.activitys.myaccount.fragement.MyAccountCouponFragment;
import com.lorrevo.activitys.myaccount.fragement.MyAccountMyAttentionFragment;
import com.lorrevo.activitys.myaccount.fragement.MyAccountMyIndentFragment;
import com.lorrevo.activitys.myaccount.fragement.MyAccountVipMessageFragment;
import com.lorrevo.activitys.myaccount.fragement.OrderDetailFragment;
import com.lorrevo.utils.RandomCode;

import backend.ShopAccount;

/** The account jobs, run as a user runs them from the "我的" tab. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	/**
	 * Rebuilt by every call to open(); all other helpers read through it, so each test must call
	 * open() (directly or via openOrders) before anything else.
	 */
	private AppHost host;
	/**
	 * Set by open(); type, click and top() all look views up through this activity.
	 */
	private HomeActivity home;

	private HomeActivity open() throws Exception {
		return open(false);
	}

	/**
	 * The order of steps matters: signing in, clearing startPage and writing localVersionCode all
	 * happen before launch(), so they are in place when the activity starts; the tab is selected
	 * only afterwards, then settled so top() finds the account screen.
	 */
	private HomeActivity open(boolean signedIn) throws Exception {
		host = new AppHost();
		if (signedIn) {
			host.signIn();
		}
		host.shop.startPage = null;
		prefs().edit().putString("localVersionCode", "7.2.2").commit();
		home = (HomeActivity) host.launch();
		home.onTabSelected(3);
		host.settle();
		return home;
	}

	/**
	 * The app's private preferences, where the tests read the login state it keeps: uid,
	 * mobiToken, express and number.
	 */
	private SharedPreferences prefs() {
		return host.app.getSharedPreferences("LORREVO", Context.MODE_PRIVATE);
	}

	private ShopAccount account() {
		// The shop's account area; the tests read lastSmsCode, deviceTokens, returns and reviews
		// from it and undo their changes to the lists.
		return host.shop.area(ShopAccount.class);
	}

	private Fragment top() {
		// The fragment now in the account tab's container; most assertions identify the current
		// screen by its class.
		return home.getFragmentManager().findFragmentById(R.id.center_layout_4);
	}

	/**
	 * Replaces the whole text at once with no click and no settle; the following click() settles.
	 */
	private void type(int id, String text) {
		((EditText) home.findViewById(id)).setText(text);
	}

	/**
	 * Settling after every click means the next step sees the screen the click led to.
	 */
	private void click(int id) throws Exception {
		home.findViewById(id).performClick();
		host.settle();
	}

	/** Fills the VIP form, reading the captcha off the screen as the user does. */
	private void vipLogin(String card, String password, boolean rightCaptcha) throws Exception {
		type(R.id.et_username, card);
		type(R.id.et_psw, password);
		// The captcha string is taken from LoginFragment's private randomCode field through
		// reflection, since the fragment exposes no getter for it.
		java.lang.reflect.Field f = LoginFragment.class.getDeclaredField("randomCode");
		f.setAccessible(true);
		String captcha = ((RandomCode) f.get(top())).getRandomStr();
		// The right code is typed in lower case, so the test depends on the captcha check ignoring
		// case; the wrong one is "zz" plus the code, which is longer and can never match.
		type(R.id.et_randomcode, rightCaptcha ? captcha.toLowerCase() : "zz" + captcha);
		// The toast count before the click lets the loop below tell when the login's answer has
		// produced a new toast.
		int toasts = ShadowToast.shownToastCount();
		click(R.id.tv_viplogin);
		// the login goes through okhttp on its own thread: wait for its answer to show
		for (int i = 0; i < 20 && top() instanceof LoginFragment && ShadowToast.shownToastCount() == toasts; i++) {
			// Stops after at most 20 settles, or sooner when the screen has left LoginFragment
			// (success) or a new toast appeared (a refused login stays on the form, so only the
			// toast ends the wait).
			host.settle();
		}
	}

	/** Signs a phone in as a non-member with the code the shop sent. */
	private void smsLogin(String phone) throws Exception {
		// The steps must run in this order: tv_gain makes the shop issue the code, and only then
		// does account().lastSmsCode hold the code to type.
		click(R.id.tv_noviplogin1);
		type(R.id.et_phones, phone);
		click(R.id.tv_gain);
		type(R.id.et_verify, account().lastSmsCode);
		click(R.id.tv_submit);
	}

	/**
	 * A good VIP login must store the card as uid and a token the shop maps back to the card. It
	 * must also store the express list and register the JPush registration id both with the
	 * account and as the alias.
	 */
	@Test
	public void vipLoginSavesTheProfileAndOpensTheHub() throws Exception {
		open();
		assertTrue(top() instanceof LoginFragment);
		vipLogin("8800000001", "123456", true);
		assertTrue(String.valueOf(top()), top() instanceof MyAccountVipMessageFragment);
		assertEquals("8800000001", prefs().getString("uid", ""));
		// containsValue checks every stored preference value, so the password may not be kept
		// under any key.
		assertTrue("the password is not kept", !prefs().getAll().containsValue("123456"));
		String token = prefs().getString("mobiToken", "");
		// host.shop.tokens maps each issued token to the account it was issued for.
		assertEquals("8800000001", host.shop.tokens.get(token));
		assertTrue(prefs().getString("express", "").contains("\"STO\""));
		String regId = cn.jpush.android.api.JPushInterface.getRegistrationID(home);
		assertEquals(regId, account().deviceTokens.get("8800000001"));
		assertEquals(regId, host.app.getSharedPreferences("jpush_stand_in", Context.MODE_PRIVATE).getString("alias", ""));
		assertTrue(host.visibleTexts().toString(), host.visibleTexts().contains("8800000001"));
	}

	/**
	 * A wrong captcha must be stopped in the app before any request. A wrong password reaches the
	 * shop, whose message is shown as the toast.
	 */
	@Test
	public void vipLoginRefusesAWrongCaptchaAndShowsTheShopsMessageForAWrongPassword() throws Exception {
		open();
		// Clearing the log first means an empty log after the wrong-captcha attempt proves nothing
		// was sent to the shop.
		host.shop.log.clear();
		vipLogin("8800000001", "123456", false);
		assertEquals("验证码错误!", ShadowToast.getTextOfLatestToast());
		assertTrue(host.shop.log.toString(), host.shop.log.isEmpty());
		// Second attempt with the right captcha but a wrong password: the form stays and no uid is
		// saved.
		vipLogin("8800000001", "654321", true);
		assertEquals("账号密码错误", ShadowToast.getTextOfLatestToast());
		assertTrue(top() instanceof LoginFragment);
		assertEquals("", prefs().getString("uid", ""));
	}

	/**
	 * Selecting tab 102 before logging in makes the successful login end with the first tab's
	 * container shown and the account container hidden.
	 */
	@Test
	public void loginAskedForByTheCartReturnsToTheFirstTab() throws Exception {
		open();
		home.onTabSelected(102);
		host.settle();
		vipLogin("8800000001", "123456", true);
		assertEquals(View.VISIBLE, home.findViewById(R.id.center_layout_1).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.center_layout_4).getVisibility());
	}

	/**
	 * The first SMS login registers the new phone. Its token maps to "G" plus the phone. The send
	 * button counts down, and a second login of the same phone skips registration.
	 */
	@Test
	public void smsLoginRegistersTheNewPhoneThenOpensTheHub() throws Exception {
		open();
		click(R.id.tv_noviplogin1);
		type(R.id.et_phones, "13911112222");
		click(R.id.tv_gain);
		// After a code request the button's label starts with 已发送 and it is disabled until the
		// countdown ends.
		android.widget.Button gain = (android.widget.Button) home.findViewById(R.id.tv_gain);
		assertTrue(gain.getText().toString(), gain.getText().toString().startsWith("已发送"));
		assertTrue(!gain.isEnabled());
		String code = account().lastSmsCode;
		// Picks a code sure to differ from the real one: if the shop sent 000000, 111111 is typed
		// instead, otherwise 000000.
		type(R.id.et_verify, "000000".equals(code) ? "111111" : "000000");
		click(R.id.tv_submit);
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
		type(R.id.et_verify, code);
		click(R.id.tv_submit);
		assertTrue(String.valueOf(top()), top() instanceof MyAccountVipMessageFragment);
		assertEquals("G13911112222", host.shop.tokens.get(prefs().getString("mobiToken", "")));
		assertEquals("13911112222", prefs().getString("number", ""));
		assertEquals(View.GONE, home.findViewById(R.id.ll_message).getVisibility());
		// Idling the main looper for 60 seconds runs the countdown out, after which the button
		// reads 点击获取 again.
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(60));
		assertEquals("点击获取", gain.getText().toString());
		// a known phone signs in again without registering
		click(R.id.tv_quit);
		// With the log cleared, the absence of "register" in it shows the known phone signed in
		// without a second registration.
		host.shop.log.clear();
		smsLogin("13911112222");
		assertTrue(top() instanceof MyAccountVipMessageFragment);
		assertEquals("G13911112222", host.shop.tokens.get(prefs().getString("mobiToken", "")));
		assertTrue(host.shop.log.toString(), !host.shop.log.toString().contains("register"));
	}

	@Test
	public void sideLinksOpenTheMemberPagesAndBuyVipOpensItsProduct() throws Exception {
		open();
		// Each pair is an R.id field name and the member page it must load; getField resolves the
		// id by name at run time.
		String[][] links = {{"account_activate_textview", "card_activate1"}, {"account_forget_textView", "resetpasswordMgr"},
				{"account_forgetnumber_textView", "forget_CardNumber"}};
		for (String[] link : links) {
			click(R.id.class.getField(link[0]).getInt(null));
			assertTrue(top() instanceof com.lorrevo.activitys.webview.fragement.LoginAreaWebFragment);
			String url = org.robolectric.Shadows.shadowOf((android.webkit.WebView) top().getView().findViewById(R.id.web_content)).getLastLoadedUrl();
			// The loaded URL is the member-centre base, the page name, ".aspx?from=app".
			assertEquals("http://vip.store.example/vipcenter/" + link[1] + ".aspx?from=app", url);
			// Popping back returns to the login form so the next link can be clicked.
			home.getFragmentManager().popBackStack();
			host.settle();
		}
		click(R.id.tv_noviplogin1);
		// Buy VIP is on the non-member form, so that form is opened first; the product page is
		// found by its fragment tag.
		click(R.id.tv_buyVIP);
		Fragment product = home.getFragmentManager().findFragmentByTag("com.lorrevo.activitys.productdetail.fragement.ProductDetailFragement");
		assertTrue(product.isVisible());
		assertEquals("100403607", product.getArguments().getString("code"));
	}

	@Test
	public void hubShowsTheMemberAndPointsItsRowsOpenTheirPagesAndLogoutReturnsToTheForm() throws Exception {
		open(true);
		assertTrue(host.visibleTexts().toString(), host.visibleTexts().containsAll(java.util.Arrays.asList("8800000001", "125")));
		// Each pair is a hub row id and the fragment class that clicking it must put on top; the
		// loop pops back after each.
		Object[][] rows = {{R.id.tv_indent, MyAccountMyIndentFragment.class}, {R.id.tv_money_roll, MyAccountCouponFragment.class},
				{R.id.tv_site_manage, AddressManageFragment.class}, {R.id.tv_attention, MyAccountMyAttentionFragment.class}};
		for (Object[] row : rows) {
			click((Integer) row[0]);
			assertEquals(row[1], top().getClass());
			home.getFragmentManager().popBackStack();
			host.settle();
		}
		// The token is read before logout so the test can check afterwards that the shop dropped
		// it.
		String token = prefs().getString("mobiToken", "");
		click(R.id.tv_quit);
		assertTrue(String.valueOf(top()), top() instanceof LoginFragment);
		assertTrue(host.visibleTexts().toString(), home.findViewById(R.id.tv_viplogin).isShown());
		assertEquals("", prefs().getString("uid", ""));
		assertTrue(!host.shop.tokens.containsKey(token));
	}

	/**
	 * Looks only inside the top fragment's view, so it finds lists of the current screen only.
	 */
	private ListView list(int id) {
		return (ListView) top().getView().findViewById(id);
	}

	/** The row the list's adapter makes for the item whose text contains the given text. */
	private View row(ListView list, String text) {
		// Unwrapping the HeaderViewListAdapter searches item rows only, never header or footer
		// views. Passing a null convertView builds a fresh row on each call. The row found is
		// therefore a new view with the adapter's listeners, not the one on screen, and the first
		// item whose texts contain the text wins.
		android.widget.ListAdapter adapter = ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			if (texts(row).toString().contains(text)) {
				return row;
			}
		}
		throw new AssertionError(text + " not in the list");
	}

	/**
	 * Collects non-empty TextView texts depth-first in layout order, which the subList assertions
	 * depend on; buttons count as TextViews. A view that is not VISIBLE is skipped together with
	 * its whole subtree.
	 */
	private static List<String> texts(View v) {
		List<String> texts = new ArrayList<String>();
		if (v.getVisibility() != View.VISIBLE) {
			return texts;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			texts.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts.addAll(texts(((ViewGroup) v).getChildAt(i)));
			}
		}
		return texts;
	}

	/**
	 * Linear search of the shop's orders by code; returns null when none matches, so callers that
	 * chain a call on the result fail there.
	 */
	private JsonObject order(String code) {
		for (JsonObject o : host.shop.orders) {
			if (o.get("code").getAsString().equals(code)) {
				return o;
			}
		}
		return null;
	}

	/**
	 * Opens the signed-in hub and then its orders list.
	 */
	private void openOrders() throws Exception {
		open(true);
		click(R.id.tv_indent);
	}

	@Test
	public void ordersListShowsButtonsByStatusPagesRefreshesAndOpensDetailAndReturns() throws Exception {
		openOrders();
		assertTrue(host.visibleTexts().toString(), host.visibleTexts().contains("订单编号: 20161004"));
		ListView orders = list(R.id.show_allindent);
		// The first six texts of the pending order's row, in layout order: number, status, count,
		// total with shipping, then its two buttons.
		assertEquals(Arrays.asList("订单编号: 20161004", "待支付", "共1件商品 ", "合计:¥89.00(含运费¥10.00)", "取消订单", "立即支付"),
				texts(row(orders, "20161004")).subList(0, 6));
		assertTrue(texts(row(orders, "20161003")).containsAll(Arrays.asList("待处理", "取消订单")));
		assertTrue(texts(row(orders, "20161001")).containsAll(Arrays.asList("交易完成", "退换货", "查看物流", "评价")));
		// On this pending row the button opens the payment screen for the order number.
		row(orders, "20161004").findViewById(R.id.btn_item_order_comment).performClick();
		host.settle();
		assertEquals("20161004", top().getArguments().getString("number"));
		assertTrue(top() instanceof com.lorrevo.activitys.myaccount.fragement.MyAccountPaymentFragment);
		home.getFragmentManager().popBackStack();
		host.settle();
		// a full page of 10 offers more; the next page adds the rest
		List<JsonObject> added = addOrderCopies("2016200");
		try {
			// The private refresh listener is called directly, as a pull-to-refresh would call it.
			RefreshListView.OnRefreshListener refresh = field(orders, "refreshListener");
			refresh.onRefresh();
			host.settle();
			assertEquals(10 + 2, orders.getCount());
			((View) field(orders, "footerView")).performClick();
			host.settle();
			assertEquals(12 + 2, orders.getCount());
			// a split order waiting for payment offers pay and cancel; shipping, none
			assertTrue(!texts(row(orders, "20161002")).contains("查看物流"));
			// The status is changed in the shop's data and a refresh makes the list show it.
			order("20161002").addProperty("status", "CHECKED_VALID");
			refresh.onRefresh();
			host.settle();
			assertTrue(texts(row(orders, "20161002")).containsAll(Arrays.asList("待支付", "2个包裹共3件商品", "取消订单", "立即支付")));
		} finally {
			// Restores the shop's orders and the split order's SHIPPING status whether or not the
			// asserts passed.
			host.shop.orders.removeAll(added);
			order("20161002").addProperty("status", "SHIPPING");
		}
		// Order rows hold a nested product list; its first row is built through that list's
		// adapter.
		ListView products = (ListView) row(orders, "20161001").findViewById(R.id.product_lv);
		View product = products.getAdapter().getView(0, null, products);
		assertEquals(Arrays.asList("保湿洁面乳 120ml", "¥110.00", "X2"), texts(product));
		product.findViewById(R.id.ll_indentlist).performClick();
		host.settle();
		assertTrue(top() instanceof OrderDetailFragment);
		assertEquals("20161001", top().getArguments().getString("orderId"));
		home.getFragmentManager().popBackStack();
		host.settle();
		// tv_notpayment switches the screen to the returns list, show_return.
		click(R.id.tv_notpayment);
		assertTrue(texts(row(list(R.id.show_return), "RT0001")).containsAll(Arrays.asList("订单号: 20161001", "审核通过")));
	}

	/**
	 * Paging to the second page, visiting the returns tab and coming back to all orders must still
	 * list 12 orders plus 2 non-item views, none repeated.
	 */
	@Test
	public void ordersOfALaterPageAreListedOnceAfterVisitingTheReturnsTab() throws Exception {
		openOrders();
		List<JsonObject> added = addOrderCopies("2016300");
		try {
			ListView orders = list(R.id.show_allindent);
			((RefreshListView.OnRefreshListener) field(orders, "refreshListener")).onRefresh();
			host.settle();
			((View) field(orders, "footerView")).performClick();
			host.settle();
			click(R.id.tv_notpayment);
			click(R.id.tv_all);
			assertEquals(12 + 2, orders.getCount());
		} finally {
			host.shop.orders.removeAll(added);
		}
	}

	/** Puts 8 copies of order 20161003, coded prefix + 0..7, at the top of the member's orders. */
	private List<JsonObject> addOrderCopies(String codePrefix) {
		List<JsonObject> added = new ArrayList<JsonObject>();
		for (int i = 0; i < 8; i++) {
			JsonObject o = order("20161003").deepCopy();
			o.addProperty("code", codePrefix + i);
			added.add(o);
		}
		host.shop.orders.addAll(0, added);
		return added;
	}

	/**
	 * getDeclaredField searches only the object's runtime class, not its superclasses; the
	 * unchecked cast fails at the caller's assignment if the type is wrong.
	 */
	@SuppressWarnings("unchecked")
	private static <T> T field(Object o, String name) throws Exception {
		java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return (T) f.get(o);
	}

	/**
	 * The detail screen is reached by clicking the order's first product row, the path a user
	 * takes.
	 */
	private void openDetail(String code) throws Exception {
		ListView products = (ListView) row(list(R.id.show_allindent), code).findViewById(R.id.product_lv);
		products.getAdapter().getView(0, null, products).findViewById(R.id.ll_indentlist).performClick();
		host.settle();
	}

	/**
	 * Presses the positive button of the most recent AlertDialog, then settles.
	 */
	private void confirm() throws Exception {
		((android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		host.settle();
	}

	/**
	 * A completed order's detail shows sums, entries and return, logistics and review buttons. A
	 * pending one shows pay and cancel but no return.
	 */
	@Test
	public void orderDetailShowsItsSumsEntriesAndTheButtonsForItsStatus() throws Exception {
		openOrders();
		openDetail("20161001");
		List<String> seen = texts(top().getView());
		assertTrue(seen.toString(), seen.containsAll(Arrays.asList("订单编号： 20161001", "创建时间： 2016-10-01", "保湿洁面乳 120ml", "¥55.00", "X 2",
				"防晒喷雾 SPF50", "优惠金额：￥5.00", "运费： ￥10.00", "应付金额：￥194.00", "退换货", "查看物流", "评价")));
		home.getFragmentManager().popBackStack();
		host.settle();
		openDetail("20161004");
		seen = texts(top().getView());
		assertTrue(seen.toString(), seen.containsAll(Arrays.asList("付款", "取消订单")) && !seen.contains("退换货"));
	}

	/**
	 * Cancelling is tried from the list row and from the detail screen. Each must mark the order
	 * CANCELLED, show it as 已取消 and, from the detail, return to the orders list.
	 */
	@Test
	public void cancellingFromTheListOrTheDetailCancelsTheOrderAndReloadsTheList() throws Exception {
		openOrders();
		try {
			// On the pending order's row this button is the one that asks to cancel; confirm()
			// accepts the dialog.
			row(list(R.id.show_allindent), "20161004").findViewById(R.id.btn_item_order_express).performClick();
			confirm();
			assertEquals("取消成功", ShadowToast.getTextOfLatestToast());
			assertEquals("CANCELLED", order("20161004").get("status").getAsString());
			assertTrue(texts(row(list(R.id.show_allindent), "20161004")).contains("已取消"));
			openDetail("20161003");
			top().getView().findViewById(R.id.btn_order_express).performClick();
			confirm();
			assertEquals("订单取消成功!", ShadowToast.getTextOfLatestToast());
			assertEquals("CANCELLED", order("20161003").get("status").getAsString());
			assertTrue(top() instanceof MyAccountMyIndentFragment);
			assertTrue(texts(row(list(R.id.show_allindent), "20161003")).contains("已取消"));
		} finally {
			// Puts back the two statuses the test changed.
			order("20161004").addProperty("status", "CHECKED_VALID");
			order("20161003").addProperty("status", "PENDING");
		}
	}

	/**
	 * The return form must refuse a submit with no product chosen. It must send only the lines
	 * with a count, each with its reason code.
	 */
	@Test
	public void returnRequestSendsTheCountsAndReasonsPickedAndRefusesNone() throws Exception {
		openOrders();
		int before = account().returns.size();
		try {
			row(list(R.id.show_allindent), "20161001").findViewById(R.id.btn_item_order_return).performClick();
			host.settle();
			assertTrue(top() instanceof com.lorrevo.activitys.myaccount.fragement.MyAccountReturnFragment);
			ListView lines = list(R.id.listview);
			View cleanser = row(lines, "保湿洁面乳 120ml");
			View spray = row(lines, "防晒喷雾 SPF50");
			// The submit button is a private field of the return fragment, read by reflection.
			View submit = field(top(), "btnSubmit");
			submit.performClick();
			assertEquals("请您至少选择一件产品", shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getMessage());
			for (int i = 0; i < 3; i++) {
				cleanser.findViewById(R.id.iv_item_return_add).performClick();
			}
			// Three taps on add still show 1.
			assertEquals("1", ((TextView) cleanser.findViewById(R.id.tv_item_return_number)).getText().toString());
			cleanser.findViewById(R.id.tv_item_return_reason).performClick();
			// Reason item 2 shows 运输中商品损坏 and is sent as reason R003.
			shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
			assertEquals("运输中商品损坏", ((TextView) cleanser.findViewById(R.id.tv_item_return_reason)).getText().toString());
			assertEquals(View.VISIBLE, spray.findViewById(R.id.iv_item_return_add).getVisibility());
			submit.performClick();
			confirm();
			assertEquals("申请退换货成功!", ShadowToast.getTextOfLatestToast());
			JsonObject filed = account().returns.get(before);
			assertEquals("20161001", filed.get("code").getAsString());
			// Only the cleanser is sent, as sequence 1 with quantity 1; the spray, left at no
			// count, is not in the lines.
			assertEquals("[{\"sequenceNo\":1,\"sku\":\"100001\",\"quantity\":1,\"reason\":\"R003\"}]", filed.get("lines").toString());
			assertTrue(top() instanceof MyAccountMyIndentFragment);
		} finally {
			// Removes every return this test filed, leaving the list at its size before.
			while (account().returns.size() > before) {
				account().returns.remove(before);
			}
		}
	}

	/**
	 * Signs in through the form rather than open(true) before going to the returns list.
	 */
	@Test
	public void anApprovedReturnIsSentBackWithACourierAndTrackingNumber() throws Exception {
		open();
		vipLogin("8800000001", "123456", true);
		click(R.id.tv_indent);
		click(R.id.tv_notpayment);
		JsonObject approved = account().returns.get(0);
		try {
			View row = row(list(R.id.show_return), "RT0001");
			row.findViewById(R.id.btn_order_express).performClick();
			// Courier item 2 is saved as STO and shown as 申通快递.
			shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
			((EditText) row.findViewById(R.id.et_order_express)).setText("STO778899");
			row.findViewById(R.id.btn_order_submit).performClick();
			host.settle();
			assertEquals("提交申请成功!", ShadowToast.getTextOfLatestToast());
			assertEquals("STO", approved.get("returnShippingMtd").getAsString());
			assertEquals("STO778899", approved.get("trackingCode").getAsString());
			assertTrue(texts(row(list(R.id.show_return), "RT0001")).containsAll(Arrays.asList("处理中", "申通快递", "STO778899")));
		} finally {
			// Puts the approved return back to APPROVED for other tests.
			approved.addProperty("statusDisplay", "APPROVED");
		}
	}

	@Test
	public void logisticsShowTheWaybillCourierAndTimelineForAnOrderAndEachPackage() throws Exception {
		openOrders();
		row(list(R.id.show_allindent), "20161001").findViewById(R.id.btn_item_order_express).performClick();
		host.settle();
		assertTrue(top() instanceof com.lorrevo.activitys.myaccount.fragement.LogisticsAidFragment);
		assertTrue(texts(top().getView()).toString(), texts(top().getView()).containsAll(Arrays.asList("信息来源：申通快递   ", "运单号：STO3300001",
				"已签收，签收人：本人", "2016-10-03 15:20:00", "上海转运中心 已发出")));
		// Screen positions of the first timeline dot and event text: same top edge, dot to the
		// left.
		int[] dot = new int[2], event = new int[2];
		top().getView().findViewById(R.id.iv_check).getLocationOnScreen(dot);
		top().getView().findViewById(R.id.tv_context).getLocationOnScreen(event);
		assertTrue("a dot beside each event", dot[1] == event[1] && dot[0] < event[0]);
		home.getFragmentManager().popBackStack();
		host.settle();
		openDetail("20161002");
		top().getView().findViewById(R.id.btn_order_express).performClick();
		host.settle();
		ListView packages = list(R.id.listview);
		// Index 1 is the second package of the split order.
		View second = packages.getAdapter().getView(1, null, packages);
		assertEquals(Arrays.asList("包裹2", "(共2件)", "查看物流"), texts(second));
		second.findViewById(R.id.wl_tv).performClick();
		host.settle();
		assertTrue(texts(top().getView()).toString(), texts(top().getView()).containsAll(Arrays.asList("包裹2", "信息来源：中通快递   ", "运单号：ZTO5500002",
				"宁波仓 已揽收")));
	}

	/**
	 * The review screen must refuse a review with no text. A rebound row must keep its text and
	 * stars, and the sent review must carry text, rating, uid and product.
	 */
	@Test
	public void reviewingAProductSendsItsTextAndStars() throws Exception {
		openOrders();
		int before = account().reviews.size();
		row(list(R.id.show_allindent), "20161001").findViewById(R.id.btn_item_order_comment).performClick();
		host.settle();
		View spray = row(list(R.id.show_comment), "防晒喷雾 SPF50");
		assertTrue(texts(spray).containsAll(Arrays.asList("79.00", "发表评价")));
		((android.widget.RatingBar) spray.findViewById(R.id.rb_comment)).setRating(4);
		spray.findViewById(R.id.tv_comment).performClick();
		assertEquals("请输入您的评论内容", ShadowToast.getTextOfLatestToast());
		((EditText) spray.findViewById(R.id.et_comment)).setText("很好用");
		// scrolled away and bound again, the row keeps its text and stars
		View again = row(list(R.id.show_comment), "防晒喷雾 SPF50");
		assertEquals("很好用", ((EditText) again.findViewById(R.id.et_comment)).getText().toString());
		assertEquals(4f, ((android.widget.RatingBar) again.findViewById(R.id.rb_comment)).getRating(), 0f);
		spray.findViewById(R.id.tv_comment).performClick();
		host.settle();
		assertEquals("评价成功", ShadowToast.getTextOfLatestToast());
		// Taking the review out of the shop's list restores it; the rating is sent as the string
		// "4.0".
		JsonObject review = account().reviews.remove(before);
		assertEquals("{\"comment\":\"很好用\",\"rating\":\"4.0\",\"uid\":\"8800000001\",\"product\":\"100003\"}", review.toString());
		assertTrue(top() instanceof MyAccountMyIndentFragment);
	}

	/**
	 * et_phones is the same id the SMS login form uses for its phone field.
	 */
	private void fillAddress(String name, String phone, String postcode, String detail) {
		type(R.id.et_name, name);
		type(R.id.et_phones, phone);
		type(R.id.et_postcode, postcode);
		type(R.id.et_detail, detail);
	}

	/**
	 * Starts with no addresses for the member so the empty message and the first add can be
	 * checked.
	 */
	@Test
	public void addressesAreAddedWithTheRegionWheelsListedMadeDefaultEditedAndDeleted() throws Exception {
		open(true);
		host.shop.addresses.remove("8800000001");
		try {
			click(R.id.tv_site_manage);
			assertTrue(host.visibleTexts().contains("您还没有收货地址"));
			click(R.id.tv_site_insert);
			click(R.id.tv_site_put);
			assertEquals("收货人必填", ShadowToast.getTextOfLatestToast());
			// A 10-digit phone triggers the length message; the next fill uses 11 digits.
			fillAddress("王小明", "1391111222", "200001", "中山路1号");
			click(R.id.tv_site_put);
			assertEquals("手机号码长度不合法,长度为11位", ShadowToast.getTextOfLatestToast());
			fillAddress("王小明", "13911112222", "200001", "中山路1号");
			click(R.id.tv_site_put);
			assertEquals("请选择地区", ShadowToast.getTextOfLatestToast());
			click(R.id.tv_select_site);
			android.app.Dialog wheels = org.robolectric.shadows.ShadowDialog.getLatestDialog();
			((com.lorrevo.activitys.myaccount.wheelview.WheelView) wheels.findViewById(R.id.currentprovicename)).setCurrentItem(2);
			((com.lorrevo.activitys.myaccount.wheelview.WheelView) wheels.findViewById(R.id.currentcityname)).setCurrentItem(1);
			// Province wheel at item 2 and city at item 1 give 浙江省,宁波市,海曙区, with the district at
			// its current item.
			wheels.findViewById(R.id.btnSubmit).performClick();
			assertEquals("浙江省,宁波市,海曙区", ((TextView) home.findViewById(R.id.tv_select_site)).getText().toString());
			click(R.id.tv_site_put);
			assertTrue(top() instanceof AddressManageFragment);
			// written is the shop's own object; the edit below is checked on it, so editing
			// changes this address in place.
			JsonObject written = host.shop.addresses.get("8800000001").get(0);
			assertEquals("200001", written.get("postcode").getAsString());
			assertEquals("宁波市", written.get("townCity").getAsString());
			View first = row(list(R.id.show_site), "王小明");
			assertEquals(Arrays.asList("王小明", "13911112222", com.lorrevo.utils.Utility.toSBC("浙江省,宁波市,海曙区,中山路1号")),
					texts(first).subList(0, 3));
			// a second address, made default from the list
			click(R.id.tv_site_insert);
			fillAddress("李四", "13800138000", "310000", "西湖路2号");
			click(R.id.tv_select_site);
			org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.btnSubmit).performClick();
			click(R.id.tv_site_put);
			((ViewGroup) row(list(R.id.show_site), "李四").findViewById(R.id.ll_site_item)).getChildAt(0).performClick();
			// The first child of the row's ll_site_item makes that address the default; afterwards
			// 李四 is at adapter index 1 and its defaultAddress is true.
			host.settle();
			assertTrue(texts(list(R.id.show_site).getAdapter().getView(1, null, list(R.id.show_site))).contains("李四"));
			assertTrue(host.shop.addresses.get("8800000001").get(1).get("defaultAddress").getAsBoolean());
			// edit: the form comes filled, the change is listed
			row(list(R.id.show_site), "王小明").findViewById(R.id.tv_update).performClick();
			host.settle();
			assertEquals("200001", ((TextView) home.findViewById(R.id.et_postcode)).getText().toString());
			type(R.id.et_name, "王大明");
			click(R.id.tv_site_put);
			// The edit changed the name and kept the region.
			assertEquals("王大明", written.get("lastName").getAsString());
			assertEquals("宁波市", written.get("townCity").getAsString());
			// delete after the dialog
			row(list(R.id.show_site), "王大明").findViewById(R.id.tv_delete).performClick();
			org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_ok).performClick();
			host.settle();
			assertEquals(1, host.shop.addresses.get("8800000001").size());
			// One address left, plus 2 non-item views.
			assertEquals(1 + 2, list(R.id.show_site).getCount());
		} finally {
			host.shop.addresses.remove("8800000001");
		}
	}

	@Test
	public void aNewAddressIsSavedWithTheRegionShownNotOneScrolledToThenCancelled() throws Exception {
		// Moving a wheel and then cancelling must leave the region shown, which is also what gets
		// saved.
		open(true);
		host.shop.addresses.remove("8800000001");
		try {
			click(R.id.tv_site_manage);
			click(R.id.tv_site_insert);
			fillAddress("王小明", "13911112222", "200001", "中山路1号");
			click(R.id.tv_select_site);
			org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.btnSubmit).performClick();
			String shown = ((TextView) home.findViewById(R.id.tv_select_site)).getText().toString();
			click(R.id.tv_select_site);
			android.app.Dialog wheels = org.robolectric.shadows.ShadowDialog.getLatestDialog();
			((com.lorrevo.activitys.myaccount.wheelview.WheelView) wheels.findViewById(R.id.currentprovicename)).setCurrentItem(2);
			wheels.findViewById(R.id.btnCancel).performClick();
			click(R.id.tv_site_put);
			JsonObject written = host.shop.addresses.get("8800000001").get(0);
			assertEquals(shown, written.get("province").getAsString() + "," + written.get("townCity").getAsString() + "," + written.get("district").getAsString());
		} finally {
			host.shop.addresses.remove("8800000001");
		}
	}

	/** A wish list as the product page's follow makes it. */
	private JsonObject folder(String code, String name, String... products) {
		// Builds a wish list whose entries hold the products as ShopCart.product returns them for
		// member 8800000001.
		JsonObject list = new JsonObject();
		list.addProperty("code", code);
		list.addProperty("name", name);
		com.google.gson.JsonArray entries = new com.google.gson.JsonArray();
		for (String product : products) {
			JsonObject entry = new JsonObject();
			entry.add("product", host.shop.area(backend.ShopCart.class).product(host.shop, product, "8800000001"));
			entries.add(entry);
		}
		list.add("entries", entries);
		return list;
	}

	/**
	 * Folders can be deleted from the wish list, and their pair rows can add a product to the
	 * cart. Products can also be unfollowed or opened from those rows.
	 */
	@Test
	public void wishListFoldersAndTheirProductsAreDeletedAddedToTheCartAndOpened() throws Exception {
		open(true);
		List<JsonObject> lists = host.shop.area(backend.ShopCart.class).wishlists("8800000001");
		lists.add(folder("W001", "护肤", "100001", "100003"));
		lists.add(folder("W002", "保健", "100002"));
		host.shop.carts.remove("8800000001");
		try {
			click(R.id.tv_attention);
			ListView folders = list(R.id.show_attention);
			// Two folders plus 3 non-item views.
			assertEquals(2 + 3, folders.getCount());
			View health = row(folders, "保健");
			// Delete buttons stay hidden until the header's delete button switches the list into
			// delete mode.
			assertEquals(View.INVISIBLE, health.findViewById(R.id.ibtn_item_attention_del).getVisibility());
			top().getView().findViewById(R.id.iv_attention_header_del).performClick();
			health = row(folders, "保健");
			assertEquals(View.VISIBLE, health.findViewById(R.id.ibtn_item_attention_del).getVisibility());
			health.findViewById(R.id.ibtn_item_attention_del).performClick();
			org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_ok).performClick();
			host.settle();
			assertEquals("删除收藏夹成功!", ShadowToast.getTextOfLatestToast());
			assertEquals(1, lists.size());
			assertEquals(1 + 3, folders.getCount());
			row(folders, "护肤").findViewById(R.id.rl_attention_layout).performClick();
			host.settle();
			assertEquals("护肤", ((TextView) top().getView().findViewById(R.id.tv_attention_header_name)).getText().toString());
			ListView products = list(R.id.show_attention);
			View pair = row(products, "保湿洁面乳 120ml");
			assertTrue(texts(pair).containsAll(Arrays.asList("55.00", "防晒喷雾 SPF50", "79.00")));
			// The pair row shows 100001 on the left and 100003 on the right; the right-hand cart
			// button adds 100003.
			pair.findViewById(R.id.img_right_cart).performClick();
			host.settle();
			assertEquals("加入购物车成功!", ShadowToast.getTextOfLatestToast());
			assertEquals(Integer.valueOf(1), host.shop.cart("8800000001").get("100003"));
			// The badge on the tab widget's third child shows the cart count.
			TextView badge = (TextView) ((ViewGroup) home.findViewById(R.id.tab_widget)).getChildAt(2).findViewById(R.id.indicate_img);
			assertEquals("1", badge.getText().toString());
			top().getView().findViewById(R.id.iv_attention_header_del).performClick();
			// In delete mode img_dl unfollows the row's left product, 100001, leaving only 100003
			// in the folder.
			row(products, "保湿洁面乳 120ml").findViewById(R.id.img_dl).performClick();
			org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_ok).performClick();
			host.settle();
			assertEquals("取消关注成功!", ShadowToast.getTextOfLatestToast());
			assertEquals(1, lists.get(0).getAsJsonArray("entries").size());
			assertEquals("100003", lists.get(0).getAsJsonArray("entries").get(0).getAsJsonObject().getAsJsonObject("product").get("code").getAsString());
			row(products, "防晒喷雾 SPF50").findViewById(R.id.product_imagev).performClick();
			host.settle();
			Fragment detail = home.getFragmentManager().findFragmentByTag("com.lorrevo.activitys.productdetail.fragement.ProductDetailFragement");
			assertEquals("100003", detail.getArguments().getString("code"));
		} finally {
			// Empties the member's wish lists and cart again.
			lists.clear();
			host.shop.carts.remove("8800000001");
		}
	}

	@Test
	public void aWishListProductWithoutAPriceIsLeftOutOfItsFolder() throws Exception {
		open(true);
		List<JsonObject> lists = host.shop.area(backend.ShopCart.class).wishlists("8800000001");
		JsonObject folder = folder("W003", "护肤", "100001", "100003");
		// Entry 1 is product 100003; without price and memberPrice it must not be shown in the
		// folder.
		JsonObject unpriced = folder.getAsJsonArray("entries").get(1).getAsJsonObject().getAsJsonObject("product");
		unpriced.remove("price");
		unpriced.remove("memberPrice");
		lists.add(folder);
		try {
			click(R.id.tv_attention);
			row(list(R.id.show_attention), "护肤").findViewById(R.id.rl_attention_layout).performClick();
			host.settle();
			List<String> shown = texts(row(list(R.id.show_attention), "保湿洁面乳 120ml"));
			assertTrue(shown.toString(), shown.contains("55.00") && !shown.contains("防晒喷雾 SPF50"));
		} finally {
			lists.clear();
		}
	}

	@Test
	public void couponsAreSortedIntoUnusedExpiredAndUsedTabs() throws Exception {
		open(true);
		click(R.id.tv_money_roll);
		// Each row is a tab's radio id name, a coupon title on that tab and the label it must
		// show.
		String[][] tabs = {{"act_myserver_rb01", "满100减20", "满￥100可用"}, {"act_myserver_rb02", "满50减5", "已过期"},
				{"act_myserver_rb03", "公众号专享10元券", "已使用"}};
		android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) top().getView().findViewById(R.id.act_show_coupon_vp);
		for (int i = 0; i < tabs.length; i++) {
			click(R.id.class.getField(tabs[i][0]).getInt(null));
			assertEquals(i, pager.getCurrentItem());
			// The tab's list is reached through the fragment's private viewLists, item i, then
			// that page's private rlv field.
			ListView coupons = field(((List<?>) field(top(), "viewLists")).get(i), "rlv");
			// One coupon plus 2 non-item views.
			assertEquals(1 + 2, coupons.getCount());
			assertTrue(texts(row(coupons, tabs[i][1])).toString(), texts(row(coupons, tabs[i][1])).contains(tabs[i][2]));
		}
	}

	@Test
	public void myCouponsFooterOpensTheCouponCentreWhoseCouponShowsItsProduct() throws Exception {
		open(true);
		click(R.id.tv_money_roll);
		assertTrue(host.visibleTexts().toString(), host.visibleTexts().contains("领券中心"));
		row(list(R.id.show_coupon), "领券中心").findViewById(R.id.item_account_foot).performClick();
		host.settle();
		assertTrue(String.valueOf(top()), top() instanceof com.lorrevo.activitys.myaccount.fragement.AccountCenterFragment);
		android.webkit.WebView web = (android.webkit.WebView) top().getView().findViewById(R.id.web_account_center);
		((cn.lorrevo.html5framework.AccountCenterJsObject) shadowOf(web).getJavascriptInterface("jsObj"))
				.couponEventHandler("", "true", "满100减20", "5", "100001", "", "", "true", 0);
		// couponEventHandler is called directly on the page's "jsObj" interface, as the page's
		// script would call it, with product 100001; settling then shows that product's page.
		host.settle();
		Fragment product = home.getFragmentManager().findFragmentByTag("com.lorrevo.activitys.productdetail.fragement.ProductDetailFragement");
		assertEquals("100001", product.getArguments().getString("code"));
		assertTrue(product.getView().isShown());
	}

	@Test
	public void theHubsBackArrowKeepsANonMemberOnTheHubAndTheCheckoutsLoginOpensTheOrders() throws Exception {
		open();
		smsLogin("13911113333");
		top().getView().findViewById(R.id.btnLeft).performClick();
		host.settle();
		assertTrue(String.valueOf(top()), top() instanceof MyAccountVipMessageFragment);
		// Selecting tab 10010 after this login puts the orders list on top.
		home.onTabSelected(10010);
		host.settle();
		assertTrue(String.valueOf(top()), top() instanceof MyAccountMyIndentFragment);
	}

	@Test
	public void aStorePickupOrderIsLabelledAsCollectedAtAStore() throws Exception {
		open(true);
		order("20161003").addProperty("deliveryMode", "ClickCollect");
		try {
			click(R.id.tv_indent);
			assertTrue(texts(row(list(R.id.show_allindent), "20161003")).contains("门店自提"));
			openDetail("20161003");
			assertTrue(texts(top().getView()).toString(), texts(top().getView()).contains("门店自提"));
		} finally {
			order("20161003").addProperty("deliveryMode", "HomeDelivery");
		}
	}
}
