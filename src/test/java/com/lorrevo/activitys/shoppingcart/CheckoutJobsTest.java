/*
 * Runs the shop's checkout screens from end to end under Robolectric. Each test builds a signed-in
 * member with member() and reaches the checkout fragment through the cart tab. It then drives the
 * screen with real clicks, typing and dialogs, and checks both the texts on screen and what the
 * in-process shop recorded in its orders, carts, addresses, checkout states and request log.
 * Fragments are always read back from the home activity's containers with top(), because a click
 * can replace the fragment shown there. @After keeps only the orders snapshotted at the first
 * member() call and drops this member's addresses and checkout state, so what one test places or
 * saves is gone before the next test.
 */
package com.lorrevo.activitys.shoppingcart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.TextureMapView;
import com.google.gson.JsonObject;
import com.lorrevo.AppHost;
import com.lorrevo.R;
import com.lorrevo.activitys.home.activity.HomeActivity;
import com.lorrevo.activitys.shoppingcart.fragement.ShoppingCartAddressFragment;
import com.lorrevo.activitys.shoppingcart.fragement.ShoppingCartPayTypeFragment;
import com.lorrevo.activitys.shoppingcart.fragement.ShoppingCartSubmitConfirmFragment;
import com.unionpay.UPPayAssistEx;

import backend.ShopCheckout;

/** The checkout jobs, run as a member runs them: from the cart tab's "go to pay" to paying. */
@RunWith(RobolectricTestRunner.class)
public class CheckoutJobsTest {

	/**
	 * Member id that the shop uses in these tests as the key for carts, addresses, vouchers and
	 * checkout states.
	 */
	static final String UID = "8800000001";
	private AppHost host;
	private HomeActivity home;
	private ShopCheckout checkout;

	/**
	 * Orders the shop held before this test placed any. New orders are found from index
	 * ordersBefore.size() onward.
	 */
	private final List<JsonObject> ordersBefore = new ArrayList<JsonObject>();

	@After
	public void forget() {
		// Keeps only the snapshotted orders, which drops every order this test placed.
		host.shop.orders.retainAll(ordersBefore);
		host.shop.addresses.remove(UID);
		checkout.states.clear();
		// Resets the reply delay set by the slow-network tests, so later order placements are not
		// held back.
		checkout.placeOrderDelayMillis = 0;
	}

	/** A signed-in member with the given products (code, quantity, ...) in the cart, on the home screen. */
	private void member(Object... cartItems) throws Exception {
		// This is true only on the first call in a test. placeOrder() twice in one test calls
		// member() twice, and the snapshot must stay the one taken before the first order, so the
		// second order lands at ordersBefore.size() + 1.
		boolean first = host == null;
		host = new AppHost();
		if (first) {
			ordersBefore.addAll(host.shop.orders);
			host.shop.area(backend.ShopCart.class).vouchers.remove(UID); // no prize won in another test
		}
		host.shop.startPage = null;
		host.app.getSharedPreferences("LORREVO", Context.MODE_PRIVATE).edit().putString("localVersionCode", "7.2.2").commit();
		host.signIn();
		checkout = host.shop.area(ShopCheckout.class);
		LinkedHashMap<String, Integer> cart = new LinkedHashMap<String, Integer>();
		// Arguments come as code/quantity pairs. For example, ("100001", 2, "100003", 1) gives
		// {100001=2, 100003=1}. An odd count or a wrong type throws. The LinkedHashMap keeps the
		// given order, which the delete test relies on when it removes row 1.
		for (int i = 0; i < cartItems.length; i += 2) {
			cart.put((String) cartItems[i], (Integer) cartItems[i + 1]);
		}
		// Replaces any cart already stored for the member. member() with no arguments leaves an
		// empty cart.
		host.shop.carts.put(UID, cart);
		home = (HomeActivity) host.launch();
	}

	/** Opens the checkout the way the app does: the cart tab, then its "go to pay" button. */
	private ShoppingCartSubmitConfirmFragment checkout() throws Exception {
		// Tab 2 is the cart tab, shown in center_layout_3. The checkout fragment then replaces it
		// in the same container, so the cast below fails if the click did not navigate.
		home.onTabSelected(2);
		host.settle();
		click(top(R.id.center_layout_3), R.id.shoppingcart_gotopay_textv);
		return (ShoppingCartSubmitConfirmFragment) top(R.id.center_layout_3);
	}

	private static JsonObject address(String id, String name, String province, String line1) {
		JsonObject a = new JsonObject();
		// Every value is a string, defaultAddress included, and the check-box test later reads it
		// with getAsBoolean. townCity repeats the province, so the address shown on screen reads
		// province, city, the fixed district and line1, for example 上海市上海市朝阳区淮海路2号.
		String[][] fields = {{"id", id}, {"lastName", name}, {"phone", "13900139000"}, {"postcode", "100020"}, {"province", province},
				{"townCity", province}, {"district", "朝阳区"}, {"line1", line1}, {"defaultAddress", "false"}};
		for (String[] kv : fields) {
			a.addProperty(kv[0], kv[1]);
		}
		return a;
	}

	/** A member whose checkout already holds an address and a carrier, on the checkout screen with the terms accepted, paying. */
	private ShoppingCartPayTypeFragment placeOrder() throws Exception {
		ShoppingCartSubmitConfirmFragment scf = chosenCheckout();
		// The submit button accepts the terms, and pay stays disabled until it is tapped, so these
		// two clicks must stay in this order.
		click(scf, R.id.shoppingcart_submit_textV);
		click(scf, R.id.shoppingcart_gotopay_textv);
		return (ShoppingCartPayTypeFragment) top(R.id.center_layout_3);
	}

	/** Two products in the cart and a checkout that already holds an address in Shanghai and the carrier ZTO: the checkout screen. */
	private ShoppingCartSubmitConfirmFragment chosenCheckout() throws Exception {
		member("100001", 2, "100003", 1);
		ShopCheckout.State s = checkout.state(UID);
		// Writing the checkout state directly, instead of going through the screens, gives a
		// checkout that already has an address and a carrier when it opens.
		s.address = address("a1", "李雷", "上海市", "南京东路1号");
		s.address.addProperty("town", "上海市");
		s.mode = "ZTO";
		// A fee of 6 on goods of 189 makes a checkout total of 195. The placement, points and
		// coupon tests all start from this figure.
		s.fee = 6;
		return checkout();
	}

	private Fragment top(int container) {
		// First applies any commits made by the last click. Without this, findFragmentById can
		// still return the fragment that was just replaced.
		home.getFragmentManager().executePendingTransactions();
		return home.getFragmentManager().findFragmentById(container);
	}

	private void click(Fragment f, int id) throws Exception {
		f.getView().findViewById(id).performClick();
		host.settle();
	}

	/** Taps pay while the shop is slow to answer; returns the slow-network dialog once the order timer's first ten seconds really pass. */
	private AlertDialog payOnASlowNetwork(Fragment scf, long replyMillis) throws Exception {
		checkout.placeOrderDelayMillis = replyMillis;
		// Wall-clock time is measured because the first tick comes from the timer's own thread,
		// and idling the main looper does not advance that thread.
		long start = System.currentTimeMillis();
		scf.getView().findViewById(R.id.shoppingcart_gotopay_textv).performClick();
		// A dialog from earlier in the test can still be the latest one, so it must also be
		// showing. The main looper is idled every 50 ms so a dialog posted from the timer can
		// appear. The loop fails after 20 seconds.
		while (ShadowAlertDialog.getLatestAlertDialog() == null || !ShadowAlertDialog.getLatestAlertDialog().isShowing()) {
			assertTrue(System.currentTimeMillis() - start < 20000);
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue("after ten seconds", System.currentTimeMillis() - start >= 10000);
		assertEquals("(>_<)网络不给力呀...", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** The order timer's next ten seconds pass: its task runs now, as the timer thread runs it. */
	private static void tenSecondsPass(Fragment scf) throws Exception {
		// Reads the fragment's private timer field, then the mtask field of the timer's class.
		// getField finds public fields only, so mtask must be public for this to work.
		java.lang.reflect.Field f = ShoppingCartSubmitConfirmFragment.class.getDeclaredField("timer");
		f.setAccessible(true);
		Object timer = f.get(scf);
		java.lang.reflect.Field task = timer.getClass().getField("mtask");
		// The task is cancelled before it is run by hand, so the timer thread cannot fire the same
		// tick a second time on its own schedule.
		task.setAccessible(true);
		((java.util.TimerTask) task.get(timer)).cancel();
		((java.util.TimerTask) task.get(timer)).run();
		// Runs whatever the task posted to the main thread, such as the next slow-network dialog
		// or the jump to my orders.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(Fragment f, int id) {
		return ((TextView) f.getView().findViewById(id)).getText().toString();
	}

	/** Taps the row's view with the given id, as the list shows it (the address check box takes its row's number as id). */
	private void tapRow(Fragment f, int list, int row, int id) throws Exception {
		ListView lv = (ListView) f.getView().findViewById(list);
		// Asks the adapter for the row's view directly, with no view to recycle. The position is
		// offset past the list's headers so that row 0 is the first data row. The view is not
		// attached to the ListView, so only the listeners on the view itself react to the click.
		View item = lv.getAdapter().getView(lv.getHeaderViewsCount() + row, null, lv);
		(id == 0 ? item : id == R.id.cb_check ? item.findViewById(row) : item.findViewById(id)).performClick();
		host.settle();
	}

	private static List<String> texts(View v, List<String> into) {
		// Collects the text of visible TextViews, depth first and in child order. Buttons count
		// too, since they are TextViews. Only each view's own visibility is checked, not its
		// parents'.
		if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
			into.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i), into);
			}
		}
		return into;
	}

	@Test
	public void reviewShowsTheProductsAndTotalsAndAnExpiredSessionLeadsToLogin() throws Exception {
		member("100001", 2, "100002", 1);
		ShoppingCartSubmitConfirmFragment scf = checkout();
		ViewGroup products = (ViewGroup) scf.getView().findViewById(R.id.pro_list_layout);
		// Rows follow the cart's order: 100001 x 2 first, then 100002, which is out of stock, then
		// the gift.
		assertEquals("two products and the gift", 3, products.getChildCount());
		List<String> first = texts(products.getChildAt(0), new ArrayList<String>());
		assertTrue(first.toString(), first.containsAll(Arrays.asList("保湿洁面乳 120ml", "x 2", "快递", "门店速提")));
		assertEquals(View.GONE, products.getChildAt(0).findViewById(R.id.cart_listitem_image).getVisibility());
		assertEquals("out of stock", View.VISIBLE, products.getChildAt(1).findViewById(R.id.cart_listitem_image).getVisibility());
		assertEquals("¥150.50", text(scf, R.id.order_total_textv));
		assertEquals("¥0.00", text(scf, R.id.fee_textview));
		assertEquals("member prices", "¥140.00", text(scf, R.id.total_price_textview));
		assertEquals("no address yet", View.VISIBLE, scf.getView().findViewById(R.id.shr_info_null).getVisibility());

		// Tab id 10011 opens the checkout straight away instead of through the cart's button, yet
		// it still lists the same three rows.
		home.onTabSelected(10011);
		host.settle();
		scf = (ShoppingCartSubmitConfirmFragment) top(R.id.center_layout_3);
		assertEquals("opened without arguments, from the cart itself", 3, ((ViewGroup) scf.getView().findViewById(R.id.pro_list_layout)).getChildCount());
		click(scf, R.id.shr_info_nullbutton);
		assertTrue("its child screens show where the user sees them", top(R.id.center_layout_3) instanceof ShoppingCartAddressFragment);
		assertEquals(View.VISIBLE, home.findViewById(R.id.center_layout_3).getVisibility());

		// Clearing the shop's tokens invalidates the session, so the same tab now lands on the
		// login screen in center_layout_4 and makes that container visible.
		host.shop.tokens.clear();
		home.onTabSelected(10011);
		host.settle();
		assertEquals(com.lorrevo.activitys.myaccount.fragement.LoginFragment.class, top(R.id.center_layout_4).getClass());
		assertEquals(View.VISIBLE, home.findViewById(R.id.center_layout_4).getVisibility());
	}

	@Test
	public void choosingAnAddressAndACarrierSetsTheCartAndTheTotals() throws Exception {
		member("100001", 2, "100003", 1);
		// a1 (Beijing) is row 0 and a2 (Shanghai) is row 1 until a default is set.
		host.shop.addresses.put(UID, new ArrayList<JsonObject>(Arrays.asList(address("a1", "李雷", "北京市", "建国路1号"), address("a2", "韩梅", "上海市", "淮海路2号"))));
		host.shop.addresses.get(UID).get(1).addProperty("townCity", "上海市");
		ShoppingCartSubmitConfirmFragment scf = checkout();
		click(scf, R.id.shr_info_nullbutton);
		Fragment list = top(R.id.center_layout_3);
		assertTrue(list instanceof ShoppingCartAddressFragment);
		// Ticking row 1's check box makes a2 the default and also picks it for this checkout,
		// returning to the same checkout fragment.
		tapRow(list, R.id.shopping_address_listview, 1, R.id.cb_check);
		assertEquals("the check box sets the default", true, host.shop.addresses.get(UID).get(1).get("defaultAddress").getAsBoolean());
		assertEquals(scf, top(R.id.center_layout_3));
		assertEquals("上海市上海市朝阳区淮海路2号", text(scf, R.id.order_address));
		assertEquals("韩梅", checkout.state(UID).address.get("lastName").getAsString());

		click(scf, R.id.shr_info_rv);
		// a2 is now listed first, so row 1 is a1, and the checkout switches to the Beijing
		// address.
		tapRow(top(R.id.center_layout_3), R.id.shopping_address_listview, 1, R.id.childlayout); // the default is listed first
		assertEquals("北京市北京市朝阳区建国路1号", text(scf, R.id.order_address));
		assertEquals("李雷", text(scf, R.id.shr_name));

		click(scf, R.id.rl_select_express);
		assertEquals(Arrays.asList("中通快递", "申通快递", "圆通快递", "邮政小包"), Arrays.asList(text(scf, R.id.radiobtn_1).trim(),
				text(scf, R.id.radiobtn_2).trim(), text(scf, R.id.radiobtn_3).trim(), text(scf, R.id.radiobtn_4).trim()));
		click(scf, R.id.radiobtn_2);
		click(scf, R.id.radiobtn_2);
		assertTrue(ShadowToast.showedToast("选择快递商成功"));
		assertEquals("STO", checkout.state(UID).mode);
		assertEquals("申通快递", text(scf, R.id.tv_myexpress).trim());
		// This cart's goods come to 189, as the pickup test shows with no fee. The Beijing fee of
		// 15 gives 189 + 15 = 204.
		assertEquals("remote fee for Beijing", "¥15.00", text(scf, R.id.fee_textview));
		assertEquals("¥204.00", text(scf, R.id.total_price_textview));
	}

	@Test
	public void placingTheOrderEmptiesTheCartAndOpensPaymentWithItsNumberAndTotal() throws Exception {
		ShoppingCartSubmitConfirmFragment scf = chosenCheckout();
		// 189 of goods plus the preset fee of 6.
		assertEquals("¥195.00", text(scf, R.id.total_price_textview));
		assertTrue("pay waits for the terms", !scf.getView().findViewById(R.id.shoppingcart_gotopay_textv).isEnabled());
		click(scf, R.id.order_rule);
		assertTrue(top(R.id.center_layout_3) instanceof com.lorrevo.activitys.webview.fragement.ShoppingWebFragment);
		// Leaves the terms page so the checkout fragment is back before its submit button is
		// tapped.
		home.getFragmentManager().popBackStackImmediate();
		click(scf, R.id.shoppingcart_submit_textV);
		// A reply of 12000 ms keeps the order unanswered past the timer's first ten seconds. The
		// first slow-network dialog therefore comes in real time, and later ones are forced by
		// tenSecondsPass.
		AlertDialog slow = payOnASlowNetwork(scf, 12000);
		// Each pass taps 继续等待 and forces the next tick. After waits 1 and 2 a new dialog replaces
		// the old one. After wait 3 none appears and the old dialog is closed, so wait=3 makes the
		// expected flag false.
		for (int wait = 1; wait <= 3; wait++) {
			assertEquals("继续等待", slow.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
			slow.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			tenSecondsPass(scf);
			assertEquals("waited " + wait, wait < 3, ShadowAlertDialog.getLatestAlertDialog() != slow);
			slow = ShadowAlertDialog.getLatestAlertDialog();
		}
		assertTrue("after three waits it gives up", !slow.isShowing());
		assertTrue("then my orders", top(R.id.center_layout_4) instanceof com.lorrevo.activitys.myaccount.fragement.MyAccountMyIndentFragment);
		host.settle();

		// Exactly one new order exists beyond the snapshot, at index ordersBefore.size().
		assertEquals(1, host.shop.orders.size() - ordersBefore.size());
		JsonObject order = host.shop.orders.get(ordersBefore.size());
		assertEquals("CHECKED_VALID", order.get("status").getAsString());
		// 195 = 189 + 6 fee, the same total the checkout showed before paying.
		assertEquals(195.0, order.get("total").getAsDouble(), 0.001);
		assertEquals("ZTO", order.get("deliveryMode").getAsString());
		assertEquals("two products and the gift", 3, order.getAsJsonArray("entries").size());
		assertTrue("the cart empties", host.shop.carts.get(UID).isEmpty());
		// Child 2 of the tab bar is the cart tab. Its badge passes if it is hidden or shows 0.
		TextView badge = (TextView) ((ViewGroup) home.findViewById(R.id.tab_widget)).getChildAt(2).findViewById(R.id.indicate_img);
		assertTrue(badge.getVisibility() != View.VISIBLE || "0".equals(badge.getText().toString()));
		// My orders opened in center_layout_4, while center_layout_3 now holds the payment screen
		// for the new order.
		Fragment pay = top(R.id.center_layout_3);
		assertTrue(pay instanceof ShoppingCartPayTypeFragment);
		assertEquals(order.get("code").getAsString(), text(pay, R.id.order_number_textview));
		assertEquals("¥195.00", text(pay, R.id.payfor_price_textview));
	}

	@Test
	public void payingTheNewOrderCancelledKeepsItUnpaidAndPaidShowsMyOrders() throws Exception {
		ShoppingCartPayTypeFragment pay = placeOrder();
		assertTrue(texts(pay.getView(), new ArrayList<String>()).containsAll(Arrays.asList("支付宝", "银联", "支付宝快捷支付")));
		// Paying with the first channel, left as it was, ends in the cancel toast here, and the
		// order stays unpaid.
		click(pay, R.id.confirm_pay_textview);
		assertTrue(ShadowToast.showedToast("取消支付"));
		assertEquals("CHECKED_VALID", host.shop.orders.get(ordersBefore.size()).get("status").getAsString());

		// The second member() call builds a new host and home screen but keeps the first snapshot,
		// so this second order sits at ordersBefore.size() + 1.
		pay = placeOrder();
		// Row 1, tapped as a whole row (id 0), is the card channel, and its description then
		// shows.
		tapRow(pay, R.id.lv_paytype, 1, 0);
		assertTrue(texts(pay.getView(), new ArrayList<String>()).contains("支持储蓄卡和信用卡"));
		UPPayAssistEx.setNextPayResult("success");
		click(pay, R.id.confirm_pay_textview);
		ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
		// tn is "tn" followed by the order code. The reply sent back below copies pay_result from
		// the intent the payment screen started.
		assertEquals("tn" + host.shop.orders.get(ordersBefore.size() + 1).get("code").getAsString(), started.intent.getStringExtra("tn"));
		shadowOf(home).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("pay_result", started.intent.getStringExtra("pay_result")));
		host.settle();
		assertTrue(ShadowToast.showedToast("支付成功！"));
		assertEquals("My orders: the account tab", View.VISIBLE, home.findViewById(R.id.center_layout_4).getVisibility());
		// Clears the next status so no later payment inherits one.
		PayTask.setNextResultStatus(null);
	}

	/** Types into a field the way a person does: it takes the focus (the code clears it then), gets the text and loses the focus. */
	private void type(Fragment f, int id, String value) throws Exception {
		TextView field = (TextView) f.getView().findViewById(id);
		field.getOnFocusChangeListener().onFocusChange(field, true);
		field.setText(value);
		field.getOnFocusChangeListener().onFocusChange(field, false);
		host.settle();
	}

	@Test
	public void pointsReferrerAndInvoiceChangeTheCheckoutAndTheReferrerIsSavedWithTheOrder() throws Exception {
		ShoppingCartSubmitConfirmFragment scf = chosenCheckout();
		click(scf, R.id.member_coupon_relayout);
		// The member has 125 points to spend. 200 is refused with a toast and leaves points at 0.
		// 20 is accepted, showing -20, and 195 - 20 = 175.
		assertEquals("（可用125分）", text(scf, R.id.member_code));
		type(scf, R.id.total_code_editText, "200");
		assertTrue(ShadowToast.showedToast("超出今日所使用的积分"));
		assertEquals(0, checkout.state(UID).points);
		type(scf, R.id.total_code_editText, "20");
		assertEquals(20, checkout.state(UID).points);
		assertEquals("-¥20.00", text(scf, R.id.used_jifen_textview));
		assertEquals("¥175.00", text(scf, R.id.total_price_textview));

		// Each code goes through type(). E1002 and X9 are refused with toasts. E1001 is kept and
		// ends up as the order's referrer.
		type(scf, R.id.recommend_editText, "E1002");
		assertTrue(ShadowToast.showedToast("会员已离职"));
		type(scf, R.id.recommend_editText, "X9");
		assertTrue(ShadowToast.showedToast("员工卡员不存在"));
		type(scf, R.id.recommend_editText, "E1001");

		click(scf, R.id.select_ticket_iv);
		// The invoice toggle sets needsTicket in the shop's checkout state and shows as checked.
		assertTrue(checkout.state(UID).needsTicket);
		assertTrue(((android.widget.ToggleButton) scf.getView().findViewById(R.id.select_ticket_iv)).isChecked());
		// The invoice rules page is fetched from the shop, as its request log shows, and popping
		// the back stack returns to the checkout.
		click(scf, R.id.shoppingRule);
		assertTrue(host.shop.log.contains("GET /rest/provision/content/invoice"));
		home.getFragmentManager().popBackStackImmediate();

		click(scf, R.id.shoppingcart_submit_textV);
		// Here the reply takes 3000 ms, and tenSecondsPass fires the tick at once, so the
		// slow-network dialog shows without a real ten-second wait.
		checkout.placeOrderDelayMillis = 3000;
		scf.getView().findViewById(R.id.shoppingcart_gotopay_textv).performClick();
		tenSecondsPass(scf);
		AlertDialog slow = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("(>_<)网络不给力呀...", shadowOf(slow).getMessage().toString());
		// The positive button gives up waiting and opens my orders. The order is still placed, as
		// the checks after settle show.
		slow.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("返回: my orders", top(R.id.center_layout_4) instanceof com.lorrevo.activitys.myaccount.fragement.MyAccountMyIndentFragment);
		host.settle();
		JsonObject order = host.shop.orders.get(ordersBefore.size());
		assertEquals("E1001", order.get("referrer").getAsString());
		assertEquals(20, order.get("pointsRedeemed").getAsInt());
		// 175 = 195 - 20 points. The referrer, the points and the invoice choice are all stored on
		// the order.
		assertEquals(175.0, order.get("total").getAsDouble(), 0.001);
		assertTrue(order.get("needsTicket").getAsBoolean());
	}

	@Test
	public void removingItemsAfterTheDialogAndAnEmptiedCartReturnsToTheCartTab() throws Exception {
		// 100006 x 2 and 100003 x 1 keep that order on screen, so row 1 is 100003.
		member("100006", 2, "100003", 1);
		ShoppingCartSubmitConfirmFragment scf = checkout();
		ViewGroup products = (ViewGroup) scf.getView().findViewById(R.id.pro_list_layout);
		products.getChildAt(1).findViewById(R.id.shopping_product_delete).performClick();
		android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		// Deletion waits for the confirm button in the dialog, and the cart changes only after it
		// is tapped.
		dialog.findViewById(R.id.confirm_tv).performClick();
		host.settle();
		assertEquals(Arrays.asList("100006"), new ArrayList<String>(host.shop.carts.get(UID).keySet()));
		// The same pro_list_layout view is rebuilt in place with one row. 230 is what 100006 x 2
		// alone comes to here.
		assertEquals(1, products.getChildCount());
		assertEquals("¥230.00", text(scf, R.id.total_price_textview));
		products.getChildAt(0).findViewById(R.id.shopping_product_delete).performClick();
		org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.confirm_tv).performClick();
		host.settle();
		// Deleting the last item empties the cart and swaps the checkout for the cart fragment.
		assertTrue(host.shop.carts.get(UID).isEmpty());
		assertTrue(top(R.id.center_layout_3) instanceof com.lorrevo.activitys.shoppingcart.fragement.ShoppingCartFragment);
	}

	@Test
	public void payingAnExistingUnpaidOrderOffersTheSameChannelsAndResults() throws Exception {
		// An empty cart is enough here, because the order is added to the shop by hand instead of
		// through checkout.
		member();
		// 88 of goods plus 6 delivery gives the total of 94, which is also passed to the fragment
		// as money.
		JsonObject order = new com.google.gson.JsonParser().parse("{\"code\":\"7000001\",\"uid\":\"" + UID
				+ "\",\"status\":\"CHECKED_VALID\",\"created\":0,\"entries\":[{\"product\":\"100003\",\"quantity\":1,\"price\":88.0}],"
				+ "\"subTotal\":88.0,\"deliveryCost\":6.0,\"discount\":0.0,\"total\":94.0,\"deliveryMode\":\"ZTO\"}").getAsJsonObject();
		host.shop.orders.add(order);
		home.onTabSelected(3);
		host.settle();
		// Both rounds use the same stored order, each through a fresh payment fragment pushed onto
		// center_layout_4.
		for (String result : new String[] {"cancel", "paid"}) {
			Fragment pay = new com.lorrevo.activitys.myaccount.fragement.MyAccountPaymentFragment();
			android.os.Bundle args = new android.os.Bundle();
			args.putString("number", "7000001");
			args.putString("money", "94.0");
			pay.setArguments(args);
			home.getFragmentManager().beginTransaction().add(R.id.center_layout_4, pay).addToBackStack(null).commitAllowingStateLoss();
			host.settle();
			assertEquals("7000001", text(pay, R.id.order_number_textview));
			assertTrue(texts(pay.getView(), new ArrayList<String>()).containsAll(Arrays.asList("支付宝", "银联")));
			if ("cancel".equals(result)) {
				// Row 1 is the card channel. Its started intent carries tn7000001, which is "tn"
				// plus the order code, and the pay_result it carries is echoed back.
				tapRow(pay, R.id.lv_paytype, 1, 0);
				click(pay, R.id.confirm_pay_textview);
				ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
				assertEquals("tn7000001", started.intent.getStringExtra("tn"));
				shadowOf(home).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("pay_result", started.intent.getStringExtra("pay_result")));
				host.settle();
				assertTrue(ShadowToast.showedToast("用户取消了支付"));
			} else {
				// The next status is preset before the default channel is tapped, and this round
				// ends in the success toast.
				PayTask.setNextResultStatus("9000");
				click(pay, R.id.confirm_pay_textview);
				assertTrue(ShadowToast.showedToast("支付成功"));
			}
			assertEquals("the shop never marks it paid itself", "CHECKED_VALID", order.get("status").getAsString());
		}
	}

	@Test
	public void storePickupTakesNameMobileAndAStoreFromThePopup() throws Exception {
		member("100001", 2, "100003", 1);
		ShoppingCartSubmitConfirmFragment scf = checkout();
		click(scf, R.id.rl_select_PayCollect);
		// The second collect option switches the checkout to store pickup and shows the pickup
		// fields.
		click(scf, R.id.payCollect_radiobtn_2);
		assertEquals(View.VISIBLE, scf.getView().findViewById(R.id.thr_childlayout).getVisibility());
		((TextView) scf.getView().findViewById(R.id.username_edt)).setText("王芳");
		((TextView) scf.getView().findViewById(R.id.phone_edt)).setText("1390013900");
		// A 10-digit mobile number is refused before the store popup opens. The 11-digit number
		// set below passes.
		click(scf, R.id.popwindow_tv);
		assertTrue(ShadowToast.showedToast("提货人电话号码长度不合法"));
		((TextView) scf.getView().findViewById(R.id.phone_edt)).setText("13900139000");
		click(scf, R.id.popwindow_tv);
		host.settle();
		android.app.Dialog popup = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		assertTrue(popup.isShowing());
		// Confirming the popup unchanged takes the store its wheel shows, S002, together with the
		// typed contact.
		popup.findViewById(R.id.ok_tv).performClick();
		host.settle();
		ShopCheckout.State s = checkout.state(UID);
		assertEquals("the store the wheel shows", "S002", s.store.get("id").getAsString());
		assertEquals(Arrays.asList("王芳", "13900139000"), Arrays.asList(s.contactName, s.contactNumber));
		assertEquals("上海市徐汇区虹桥路1号", text(scf, R.id.order_address));
		// A width above 0 means the address text was laid out beside the icon.
		assertTrue("the store address has room beside the icon", scf.getView().findViewById(R.id.order_address).getWidth() > 0);
		assertEquals("徐家汇店", text(scf, R.id.select_shopname_tv));
		// Pickup carries no fee, and the invoice toggle is made INVISIBLE.
		assertEquals("¥0.00", text(scf, R.id.fee_textview));
		assertEquals("no invoice for pickup", View.INVISIBLE, scf.getView().findViewById(R.id.select_ticket_iv).getVisibility());

		// The nearby page shows one marker per Shanghai pickup store. Tapping marker 0 opens a
		// bubble for S001, and tapping the bubble picks that store and returns to the same
		// checkout fragment.
		click(scf, R.id.nearby_tv);
		BaiduMap map = ((TextureMapView) top(R.id.center_layout_3).getView().findViewById(R.id.bmapView)).getMap();
		assertEquals("a marker per Shanghai pickup store", 2, map.getOverlays().size());
		map.performMarkerClick((Marker) map.getOverlays().get(0));
		View bubble = map.getInfoWindow().getBitmapDescriptor().getView();
		assertEquals(Arrays.asList("南京东路店", "电话:021-63220001"), Arrays.asList(((TextView) bubble.findViewById(R.id.mark_name)).getText().toString(),
				((TextView) bubble.findViewById(R.id.mark_phone)).getText().toString()));
		map.getInfoWindow().performClick();
		host.settle();
		assertEquals("S001", s.store.get("id").getAsString());
		assertEquals(scf, top(R.id.center_layout_3));
		assertEquals("上海市黄浦区南京东路300号", text(scf, R.id.order_address));
		assertEquals("南京东路店", text(scf, R.id.select_shopname_tv));
		// Accept the terms, then pay. The order stores S001 and totals 189, which is the goods
		// with no fee.
		click(scf, R.id.shoppingcart_submit_textV);
		click(scf, R.id.shoppingcart_gotopay_textv);
		assertEquals("S001", host.shop.orders.get(ordersBefore.size()).get("pickupStore").getAsString());
		assertEquals(189.0, host.shop.orders.get(ordersBefore.size()).get("total").getAsDouble(), 0.001);
	}

	@Test
	public void addressesAreAddedWithTheRegionWheelEditedAndDeletedDuringCheckout() throws Exception {
		member("100001", 1);
		ShoppingCartSubmitConfirmFragment scf = checkout();
		click(scf, R.id.shr_info_nullbutton);
		Fragment list = top(R.id.center_layout_3);
		click(list, R.id.tv_site_insert);
		Fragment form = top(R.id.center_layout_3);
		// Resource ids are kept as strings in this table and parsed back to ints below.
		// 12345678901 is a mobile number the form refuses.
		String[][] fields = {{"" + R.id.et_name, "张小明"}, {"" + R.id.et_phones, "12345678901"}, {"" + R.id.et_postcode, "200001"}, {"" + R.id.et_detail, "福州路8号"}};
		for (String[] kv : fields) {
			((TextView) form.getView().findViewById(Integer.parseInt(kv[0]))).setText(kv[1]);
		}
		click(form, R.id.tv_select_site);
		// Confirming the region dialog as it opened fills the field with the comma-separated
		// region checked next.
		org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.btnSubmit).performClick();
		assertEquals("北京市,北京市,东城区", text(form, R.id.tv_select_site));
		click(form, R.id.tv_site_put_rv);
		assertTrue("a wrong mobile number is refused", ShadowToast.showedToast("手机号码错误"));
		// The refused save stores nothing: the member has either no list or an empty one.
		assertTrue(!host.shop.addresses.containsKey(UID) || host.shop.addresses.get(UID).isEmpty());
		((TextView) form.getView().findViewById(R.id.et_phones)).setText("13700137000");
		click(form, R.id.tv_site_put_rv);
		// The valid save adds one address, with the region from the wheels and the rest from the
		// typed fields, and then returns to the list.
		assertEquals(1, host.shop.addresses.get(UID).size());
		JsonObject saved = host.shop.addresses.get(UID).get(0);
		assertEquals(Arrays.asList("张小明", "13700137000", "200001", "北京市", "北京市", "东城区", "福州路8号"), Arrays.asList(saved.get("lastName").getAsString(),
				saved.get("phone").getAsString(), saved.get("postcode").getAsString(), saved.get("province").getAsString(),
				saved.get("townCity").getAsString(), saved.get("district").getAsString(), saved.get("line1").getAsString()));
		assertEquals(list, top(R.id.center_layout_3));

		// Editing row 0 opens the form filled in. Saving changes line1 in place instead of adding
		// a second address.
		tapRow(list, R.id.shopping_address_listview, 0, R.id.tv_update);
		form = top(R.id.center_layout_3);
		assertEquals("张小明", text(form, R.id.et_name));
		((TextView) form.getView().findViewById(R.id.et_detail)).setText("福州路9号");
		click(form, R.id.tv_site_put_rv);
		assertEquals("福州路9号", host.shop.addresses.get(UID).get(0).get("line1").getAsString());
		assertEquals(1, host.shop.addresses.get(UID).size());

		// Delete needs its confirm dialog before the list empties.
		tapRow(list, R.id.shopping_address_listview, 0, R.id.tv_delete);
		org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_ok).performClick();
		host.settle();
		assertTrue(host.shop.addresses.get(UID).isEmpty());
	}

	@Test
	public void cancellingTheRegionWheelKeepsTheRegionTheAddressShows() throws Exception {
		member("100001", 1);
		host.shop.addresses.put(UID, new ArrayList<JsonObject>(Arrays.asList(address("a1", "李雷", "北京市", "建国路1号"))));
		click(checkout(), R.id.shr_info_nullbutton);
		tapRow(top(R.id.center_layout_3), R.id.shopping_address_listview, 0, R.id.tv_update);
		Fragment form = top(R.id.center_layout_3);
		click(form, R.id.tv_select_site);
		android.app.Dialog wheels = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		((com.lorrevo.activitys.myaccount.wheelview.WheelView) wheels.findViewById(R.id.currentprovicename)).setCurrentItem(2);
		wheels.findViewById(R.id.btnCancel).performClick();
		click(form, R.id.tv_site_put_rv);
		assertEquals("北京市", host.shop.addresses.get(UID).get(0).get("province").getAsString());
	}

	@Test
	public void anInvoiceAskedForEarlierStaysWhenAnAddressIsChosen() throws Exception {
		member("100001", 1);
		host.shop.addresses.put(UID, new ArrayList<JsonObject>(Arrays.asList(address("a1", "李雷", "北京市", "建国路1号"))));
		// needsTicket is set before an address is picked, and choosing the address must leave it
		// on.
		checkout.state(UID).needsTicket = true;
		click(checkout(), R.id.shr_info_nullbutton);
		tapRow(top(R.id.center_layout_3), R.id.shopping_address_listview, 0, R.id.childlayout);
		assertEquals("李雷", checkout.state(UID).address.get("lastName").getAsString());
		assertTrue(checkout.state(UID).needsTicket);
	}

	@Test
	public void aPickedCouponSetsTheVoucherAndATypedCodeReleasesItForItsOwn() throws Exception {
		ShoppingCartSubmitConfirmFragment scf = chosenCheckout();
		click(scf, R.id.act_shoopingcast_youhui);
		Fragment coupons = top(R.id.center_layout_3);
		ListView list = (ListView) coupons.getView().findViewById(R.id.act_account_lists);
		// The list has a header, so its adapter is a HeaderViewListAdapter, and the count is read
		// from the wrapped adapter: one usable coupon.
		assertEquals("only the member's usable coupon", 1, ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount());
		// Ticking row 0 and committing sets voucher EV1001, worth 20, which brings 195 down to
		// 175.
		tapRow(coupons, R.id.act_account_lists, 0, R.id.item_account_cb);
		click(coupons, R.id.act_commit);
		assertEquals("EV1001", checkout.state(UID).voucher);
		assertTrue(ShadowToast.showedToast("使用优惠券成功"));
		assertEquals(scf, top(R.id.center_layout_3));
		assertEquals("-¥20.00", text(scf, R.id.tv_memerycount));
		assertEquals("¥175.00", text(scf, R.id.total_price_textview));

		click(scf, R.id.act_shoopingcast_youhui);
		coupons = top(R.id.center_layout_3);
		((TextView) coupons.getView().findViewById(R.id.act_code)).setText("V5");
		// Committing a typed code first releases the picked coupon and then sets the new one, in
		// that order in the log. V5 takes 5 off, so 195 - 5 = 190.
		click(coupons, R.id.act_account_commit);
		// These are the last two requests, so subList needs the log to hold at least two entries.
		List<String> log = host.shop.log.subList(host.shop.log.size() - 2, host.shop.log.size());
		assertTrue(log.toString(), log.get(0).endsWith("/cart/releaseCoupon") && log.get(1).endsWith("/cart/setVoucher"));
		assertEquals("V5", checkout.state(UID).voucher);
		assertEquals("-¥5.00", text(scf, R.id.tv_memerycount));
		assertEquals("¥190.00", text(scf, R.id.total_price_textview));
	}
}
