/*
 * Robolectric tests that drive the app through AppHost, the way a person and the H5 page would.
 * Each test calls start, which builds a new host, resets the shop's carts, buy-now baskets and
 * wish lists, resets the preferences and launches to the home page. It then reaches a product page
 * through the home page's JavaScript bridge (open) or the cart tab (cartTab), clicks views and
 * calls settle so the network and looper finish. Checks read the visible texts, toasts, dialogs
 * and fragments, and the shop's own stored state through cart(). Tests that change shop data put
 * it back in a finally block.
 */
package com.lorrevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Fragment;
import android.content.Context;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.webkit.WebView;

import com.google.gson.JsonObject;

import uk.co.senab.photoview.PhotoView;

import backend.ShopCart;
import cn.lorrevo.html5framework.JSObject;

import com.lorrevo.activitys.channelcategory.fragement.ChannelProductCategoryFragment;
import com.lorrevo.activitys.classify.MyAccountAttentionActivity;
import com.lorrevo.activitys.home.activity.HomeActivity;
import com.lorrevo.activitys.myaccount.fragement.LoginFragment;
import com.lorrevo.activitys.productdetail.activity.EvaluateActivity;
import com.lorrevo.activitys.productdetail.activity.ViewPagerActivity;
import com.lorrevo.activitys.productdetail.fragement.ProductDetailFragement;
import com.lorrevo.activitys.productdetail.fragement.ProductDetailMoreFragement;
import com.lorrevo.activitys.shoppingcart.fragement.ShoppingCartFragment;
import com.lorrevo.activitys.shoppingcart.model.CartEntriesModel;
import com.lorrevo.activitys.shoppingcart.fragement.ShoppingCartSubmitConfirmFragment;
import com.lorrevo.views.SharePopwindow;
import com.lorrevo.views.ShareSuccessPopwindow;

/** The product page jobs, run from the home page's bridge as the H5 page calls it, and the cart tab's jobs. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class ProductCartJobsTest {

	/**
	 * Replaced on every start call, so a test that calls start twice works on a fresh host and
	 * home page after the second call.
	 */
	private AppHost host;
	/**
	 * The launched activity, cast from what launch settles on; open, cartTab and the fragment
	 * checks all read views and fragments through it.
	 */
	private HomeActivity home;

	/** A started app on the home page, the member signed in or not, the cart as given. */
	private void start(boolean signedIn, String... cart) throws Exception {
		// A new AppHost starts the shop, and its initializer drops an HttpManager left over from
		// an earlier application, so no reply from a former run reaches this one.
		host = new AppHost();
		// The shop's state is reset field by field before launching, because a test may call start
		// a second time and must not see the first run's cart, buy-now basket or wish lists.
		host.shop.startPage = null;
		host.shop.lastUid = null;
		host.shop.carts.clear();
		cart().buyNow.clear();
		cart().wishlists.clear();
		// The application and its preferences can be the same across two start calls in one test.
		// The whole store is cleared and only localVersionCode is written back, so a visitor run
		// finds no uid or mobiToken.
		host.app.getSharedPreferences("LORREVO", Context.MODE_PRIVATE).edit().clear().putString("localVersionCode", "7.2.2").commit();
		if (signedIn) {
			// signIn writes the first member's profile and token into the preferences, registers
			// the token with the shop and sets shop.lastUid.
			host.signIn();
		}
		// The varargs come in pairs of product code and quantity, kept in order. For example,
		// ("100001", "2", "100007", "1") gives {100001=2, 100007=1}. An odd count throws at cart[i
		// + 1].
		LinkedHashMap<String, Integer> basket = new LinkedHashMap<String, Integer>();
		for (int i = 0; i < cart.length; i += 2) {
			basket.put(cart[i], Integer.valueOf(cart[i + 1]));
		}
		// lastUid stays null unless signIn set it, so a visitor's basket is stored under the null
		// key.
		host.shop.carts.put(host.shop.lastUid, basket);
		// launch starts the manifest's launcher activity and follows every activity it starts
		// until the app is quiet, so this cast holds only if the app ends on HomeActivity.
		home = (HomeActivity) host.launch();
	}

	/** The H5 home page opens a product (link type 5) through the bridge. */
	private ProductDetailFragement open(String code) throws Exception {
		// The bridge object registered on the home page's WebView under "jsObj" is called
		// directly, as the page's script would call it.
		WebView web = (WebView) home.findViewById(R.id.web_content);
		JSObject bridge = (JSObject) shadowOf(web).getJavascriptInterface("jsObj");
		// The third argument "5" is the link type that opens a product, and the seventh is the
		// product code; the others are left blank.
		bridge.jumpToProductCategory("1", "", "5", "", "", "", code, "");
		// settle runs the looper and waits for pending OkHttp, Volley and AsyncTask work, so the
		// product page has loaded its data before it is returned.
		host.settle();
		// Looked up by tag, so a second open in the same test returns the newest page, which the
		// fragment manager holds under the same class-name tag.
		return (ProductDetailFragement) home.getFragmentManager().findFragmentByTag(ProductDetailFragement.class.getName());
	}

	/**
	 * The text overloads all end in the View version: it finds the id under the given root and
	 * casts it to TextView, so the id must name a TextView.
	 */
	private static String text(Fragment page, int id) {
		return text(page.getView(), id);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/**
	 * An activity is searched from its window's decor view, which also covers fragments placed in
	 * the activity's layout areas.
	 */
	private static String text(android.app.Activity screen, int id) {
		return text(screen.getWindow().getDecorView(), id);
	}

	/**
	 * One 100003 × 2 is put in the cart before the page opens, so the badge "2" shows the cart
	 * that was loaded, not this product.
	 */
	@Test
	public void memberSeesTheProductWithMemberPriceReviewsAndCartBadge() throws Exception {
		start(true, "100003", "2");
		ProductDetailFragement page = open("100001");
		List<String> texts = host.visibleTexts();
		// The ¥ and ￥ characters differ in these two prices, and the assertions match them
		// exactly.
		assertTrue(texts.toString(), texts.contains("保湿洁面乳 120ml"));
		assertTrue(texts.toString(), texts.contains("¥59.00"));
		assertTrue(texts.toString(), texts.contains("￥55.00"));
		assertTrue(texts.toString(), texts.contains("买就送"));
		assertEquals("洗得很干净，不紧绷", text(page, R.id.tv_userComment));
		assertEquals("2016-04-21 18:40:00", text(page, R.id.tv_userTime1));
		assertEquals("陈**", text(page, R.id.tv_userName1));
		assertEquals("2", text(page, R.id.tv_count));
	}

	/**
	 * A visitor sees the promotion price ¥69.00 for 100003. 100007 shows the sold-out state, and
	 * its buy button reads "到货通知".
	 */
	@Test
	public void visitorSeesThePromotionPriceAndSoldOutProducts() throws Exception {
		start(false);
		ProductDetailFragement page = open("100003");
		assertEquals("¥69.00", text(page, R.id.tv_formattedValue));
		assertTrue(host.visibleTexts().contains("立减优惠"));
		assertEquals(View.GONE, page.getView().findViewById(R.id.product_tv_expressage).getVisibility());
		assertEquals(View.VISIBLE, page.getView().findViewById(R.id.product_tv_stores).getVisibility());
		// Opening a second product replaces the page variable with the newest fragment under the
		// same tag.
		page = open("100007");
		assertTrue(host.visibleTexts().contains("已售罄"));
		assertEquals("到货通知", text(page, R.id.tv_atonce));
	}

	/**
	 * Three products are opened in order before the recently browsed list is read.
	 */
	@Test
	public void aBrowsedProductIsListedUnderRecentlyBrowsedWithItsPrices() throws Exception {
		start(false);
		open("100004");
		open("100001");
		open("100003");
		// as the home page's "more" of its recently browsed channel opens it
		ChannelProductCategoryFragment recent = new ChannelProductCategoryFragment();
		android.os.Bundle args = new android.os.Bundle();
		args.putString("title", "最近浏览");
		args.putInt("stateFlag", 1);
		recent.setArguments(args);
		home.getFragmentManager().beginTransaction().add(R.id.center_layout_1, recent).addToBackStack(null).commit();
		host.settle();
		// The first row shows 100003, the last product opened, with old ¥88.00 and promotion
		// ¥69.00.
		View row = recent.getView().findViewById(R.id.pro_listview);
		assertEquals("¥88.00", text(row, R.id.price_old_left_textv));
		assertEquals("¥69.00", text(row, R.id.price_new_left_textv));
		// the list reuses that row for 100004, which has no promotion price
		android.widget.Adapter rows = ((android.widget.HeaderViewListAdapter) ((ListView) row).getAdapter()).getWrappedAdapter();
		// getView(1) is handed the view built for row 0 as its convertView. This checks that a
		// reused row hides the promotion price again for 100004 rather than keeping 100003's.
		View reused = rows.getView(1, rows.getView(0, null, (ListView) row), (ListView) row);
		assertEquals("补水面膜 5片装", text(reused, R.id.product_name_left_textv));
		assertEquals(View.GONE, reused.findViewById(R.id.price_new_left_textv).getVisibility());
	}

	/**
	 * The cart starts with 100005 × 1, so after adding 100003 × 2 the badge reads 1 + 2 = 3.
	 */
	@Test
	public void addToCartWithAQuantityShowsTheToastBadgeAndErrors() throws Exception {
		start(true, "100005", "1");
		ProductDetailFragement page = open("100003");
		View add = page.getView().findViewById(R.id.add_btn_imagev);
		// Two adds and one remove from the starting quantity of 1 give 1 + 2 − 1 = 2. The buttons
		// change only the local count, which is why no settle is needed before checking tv_number.
		add.performClick();
		add.performClick();
		page.getView().findViewById(R.id.del_btn_imagev).performClick();
		assertEquals("2", text(page, R.id.tv_number));
		page.getView().findViewById(R.id.tv_addShopping).performClick();
		host.settle();
		assertEquals("加入购物车成功!", ShadowToast.getTextOfLatestToast());
		assertEquals(Integer.valueOf(2), host.shop.cart("8800000001").get("100003"));
		assertEquals("3", text(page, R.id.tv_count));
		// Six more adds raise the requested quantity from 2 to 8. With 2 already in the cart, the
		// shop answers with the stock message and keeps the cart at 2.
		for (int i = 0; i < 6; i++) {
			add.performClick();
		}
		page.getView().findViewById(R.id.tv_addShopping).performClick();
		host.settle();
		assertEquals("库存不足", ShadowToast.getTextOfLatestToast());
		// A copy of the catalogue is kept so that removing 100003 makes the shop fail the add. The
		// finally block puts every product back even when the assertion fails.
		Map<String, JsonObject> catalogue = new LinkedHashMap<String, JsonObject>(host.shop.products);
		host.shop.products.remove("100003");
		try {
			page.getView().findViewById(R.id.tv_addShopping).performClick();
			host.settle();
			assertEquals("系统错误", ShadowToast.getTextOfLatestToast());
		} finally {
			host.shop.products.clear();
			host.shop.products.putAll(catalogue);
		}
		// Neither failed add changed the stored quantity.
		assertEquals(Integer.valueOf(2), host.shop.cart("8800000001").get("100003"));
	}

	/**
	 * A visitor's buy-now opens the login screen in center_layout_4. A second start then signs a
	 * member in and checks that buy-now uses its own basket.
	 */
	@Test
	public void buyNowAsksAVisitorToLogInAndTakesAMemberToTheOrderConfirmation() throws Exception {
		start(false);
		open("100001").getView().findViewById(R.id.tv_atonce).performClick();
		host.settle();
		assertEquals(View.VISIBLE, home.findViewById(R.id.center_layout_4).getVisibility());
		assertTrue(home.getFragmentManager().findFragmentById(R.id.center_layout_4) instanceof LoginFragment);
		start(true, "100005", "1");
		ProductDetailFragement page = open("100001");
		// One add makes the quantity 2. Buy-now stores {100001=2} as the buy-now basket and leaves
		// the ordinary cart at {100005=1}.
		page.getView().findViewById(R.id.add_btn_imagev).performClick();
		page.getView().findViewById(R.id.tv_atonce).performClick();
		host.settle();
		Fragment confirm = home.getFragmentManager().findFragmentById(R.id.center_layout_1);
		assertTrue(String.valueOf(confirm), confirm instanceof ShoppingCartSubmitConfirmFragment);
		assertEquals("{100001=2}", cart().basket(host.shop, "8800000001").toString());
		assertEquals("{100005=1}", host.shop.cart("8800000001").toString());
	}

	/**
	 * A wish list "900" holding 100003 is placed in the shop before the page opens, so the page
	 * starts with the followed icon.
	 */
	@Test
	public void unfollowRemovesFromTheWishListAndFollowAddsToANewOne() throws Exception {
		start(true);
		JsonObject list = new JsonObject();
		list.addProperty("code", "900");
		list.addProperty("name", "常用");
		list.add("entries", new com.google.gson.JsonArray());
		JsonObject entry = new JsonObject();
		entry.add("product", cart().product(host.shop, "100003", null));
		list.getAsJsonArray("entries").add(entry);
		cart().wishlists("8800000001").add(list);
		ProductDetailFragement page = open("100003");
		ImageView icon = (ImageView) page.getView().findViewById(R.id.img_icon);
		assertEquals(R.drawable.pro_buy_icon_cur, shadowOf(icon.getDrawable()).getCreatedFromResId());
		// The first tap on a followed product unfollows it directly, so the list empties and the
		// icon changes with no picker in between.
		page.getView().findViewById(R.id.ll_attention).performClick();
		host.settle();
		assertEquals("取消关注成功!", ShadowToast.getTextOfLatestToast());
		assertEquals(0, list.getAsJsonArray("entries").size());
		assertEquals(R.drawable.pro_buy_icon_02, shadowOf(icon.getDrawable()).getCreatedFromResId());

		// The second tap opens MyAccountAttentionActivity, which settle returns as the new top
		// activity.
		page.getView().findViewById(R.id.ll_attention).performClick();
		MyAccountAttentionActivity picker = (MyAccountAttentionActivity) host.settle();
		picker.findViewById(R.id.tv_creation).performClick();
		// The create button's dialog is the latest one shown; its title field is filled before OK
		// is pressed.
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.et_title)).setText("护肤");
		dialog.findViewById(R.id.dialog_button_ok).performClick();
		host.settle();
		// Items 2 and 3 of the visible texts are the two list names in screen order, after the
		// texts the picker shows above them.
		assertEquals("[常用, 护肤]", host.visibleTexts().subList(2, 4).toString());
		ListView rows = (ListView) picker.findViewById(R.id.show_attention);
		// The row is found by its name rather than by position, and only the matching row's radio
		// button is clicked.
		for (int i = 0; i < rows.getChildCount(); i++) {
			TextView name = (TextView) rows.getChildAt(i).findViewById(R.id.tv_fileName);
			if (name != null && "护肤".equals(name.getText().toString())) {
				rows.getChildAt(i).findViewById(R.id.rd_radio).performClick();
			}
		}
		host.settle();
		picker.findViewById(R.id.tv_confirm).performClick();
		// Confirming finishes the picker; runUntil then resumes the earlier HomeActivity
		// controller and makes it current again.
		assertTrue(host.settle() instanceof HomeActivity);
		List<JsonObject> lists = cart().wishlists("8800000001");
		assertEquals("护肤", lists.get(1).get("name").getAsString());
		assertEquals("100003", lists.get(1).getAsJsonArray("entries").get(0).getAsJsonObject().getAsJsonObject("product").get("code").getAsString());
		assertEquals(R.drawable.pro_buy_icon_cur, shadowOf(icon.getDrawable()).getCreatedFromResId());
	}

	/**
	 * The share activity is turned on and the vouchers are emptied before the page opens. ongoing
	 * is reset in finally because the test changes it for the whole shop area.
	 */
	@Test
	public void sharingDuringTheActivityWinsAMemberACouponAndPromptsAVisitorToLogIn() throws Exception {
		start(true);
		cart().shareActivity.addProperty("ongoing", true);
		cart().vouchers.clear();
		try {
			ProductDetailFragement page = open("100001");
			// The log is cleared after the page has loaded, so containsAll checks only the
			// requests caused by the share tap.
			host.shop.log.clear();
			page.getView().findViewById(R.id.title_right_imageV).performClick();
			host.settle();
			assertTrue(host.shop.log.toString(), host.shop.log.containsAll(Arrays.asList("GET /rest/shake/getActivityState",
					"GET /infinitycommercewebservices/v1/infinity/customers/isLogin", "GET /rest/share/template/ANDROID")));
			// getLatestPopupWindow returns the most recent popup, so after the QQ Zone share it is
			// the success popup rather than the share sheet.
			PopupWindow share = shadowOf(host.app).getLatestPopupWindow();
			assertTrue(share instanceof SharePopwindow && share.isShowing());
			share.getContentView().findViewById(R.id.share_qqzone_imagev).performClick();
			host.settle();
			assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
			PopupWindow won = shadowOf(host.app).getLatestPopupWindow();
			assertTrue(won instanceof ShareSuccessPopwindow);
			assertEquals("¥10", ((TextView) won.getContentView().findViewById(R.id.tv_voucher)).getText().toString());
			// One share adds exactly one voucher under this key.
			assertEquals(1, cart().vouchers.get("8800000001").size());

			// The second start signs no one in, so the share tap shows the login prompt instead of
			// the share sheet.
			start(false);
			open("100001").getView().findViewById(R.id.title_right_imageV).performClick();
			host.settle();
			AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
			assertEquals("请先登录后再分享以便获取优惠券！", shadowOf(prompt).getMessage().toString());
			// The prompt's negative button leads to the login screen in center_layout_4.
			prompt.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
			host.settle();
			assertTrue(home.getFragmentManager().findFragmentById(R.id.center_layout_4) instanceof LoginFragment);
		} finally {
			cart().shareActivity.addProperty("ongoing", false);
		}
	}

	/**
	 * The specs page repeats the product page's buttons: add to cart, share, follow and buy-now
	 * are each checked on it in turn.
	 */
	@Test
	public void theSpecsPageShowsTheSpecFieldsAndHasTheSameButtons() throws Exception {
		start(true);
		open("100001").getView().findViewById(R.id.tv_examine).performClick();
		host.settle();
		Fragment specs = home.getFragmentManager().findFragmentById(R.id.center_layout_1);
		assertTrue(specs instanceof ProductDetailMoreFragement);
		List<String> texts = host.visibleTexts();
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("产品编号：100001", "产品系列名称：洁面", "品牌：洁颜", "规格：120ml", "产品特色：温和清洁保湿")));
		assertEquals("主要成分：甘油、水", text(specs, R.id.tv_incridient));
		specs.getView().findViewById(R.id.tv_addShopping).performClick();
		host.settle();
		assertEquals("加入购物车成功!", ShadowToast.getTextOfLatestToast());
		// The cart started empty, so one add stores {100001=1} and the badge reads "2", which
		// counts the item in the cart.
		assertEquals("{100001=1}", host.shop.cart("8800000001").toString());
		assertEquals("2", text(specs, R.id.tv_count));
		specs.getView().findViewById(R.id.title_right_imageV).performClick();
		host.settle();
		assertTrue(shadowOf(host.app).getLatestPopupWindow() instanceof SharePopwindow);
		// The share popup is dismissed so it does not take the next tap on the follow button.
		shadowOf(host.app).getLatestPopupWindow().dismiss();
		specs.getView().findViewById(R.id.ll_attention).performClick();
		assertTrue(host.settle() instanceof MyAccountAttentionActivity);
		// Finishing the picker and settling brings HomeActivity back on top, and the specs
		// fragment receives the buy-now tap.
		host.current.finish();
		host.settle();
		specs.getView().findViewById(R.id.tv_atonce).performClick();
		host.settle();
		assertTrue(home.getFragmentManager().findFragmentById(R.id.center_layout_1) instanceof ShoppingCartSubmitConfirmFragment);
		assertEquals("{100001=1}", cart().buyNow.get("8800000001").toString());
	}

	/**
	 * The review count view opens EvaluateActivity. Its back button finishes it, so settle returns
	 * to HomeActivity.
	 */
	@Test
	public void allReviewsAreListed() throws Exception {
		start(false);
		open("100001").getView().findViewById(R.id.tv_messeage).performClick();
		assertTrue(host.settle() instanceof EvaluateActivity);
		List<String> texts = host.visibleTexts();
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("王**", "2016-05-02 10:15:00", "洗得很干净，不紧绷", "陈**", "刘**", "味道有点重")));
		host.current.findViewById(R.id.btnLeft).performClick();
		assertTrue(host.settle() instanceof HomeActivity);
	}

	@Test
	public void theImagesZoomAndATapClosesThem() throws Exception {
		start(false);
		ProductDetailFragement page = open("100001");
		ViewPager banner = (ViewPager) page.getView().findViewById(R.id.adv_pager);
		// A click on the banner's first page opens ViewPagerActivity with the list of large image
		// URLs in the "list" extra.
		banner.getChildAt(0).performClick();
		ViewPagerActivity zoom = (ViewPagerActivity) host.settle();
		assertEquals(Arrays.asList("http://app.shop.example:20000/images/100001-1-800x800.png", "http://app.shop.example:20000/images/100001-2-800x800.png"),
				zoom.getIntent().getStringArrayListExtra("list"));
		View photo = ((ViewPager) zoom.findViewById(R.id.view_pager)).getChildAt(0);
		assertTrue(photo instanceof PhotoView);
		// One tap at the photo's centre: DOWN and then UP 50 ms apart, on the same event time
		// base, which the photo view takes as a tap that closes the screen.
		long now = SystemClock.uptimeMillis();
		photo.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, photo.getWidth() / 2, photo.getHeight() / 2, 0));
		photo.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, photo.getWidth() / 2, photo.getHeight() / 2, 0));
		assertTrue(host.settle() instanceof HomeActivity);
	}

	@Test
	public void theCartButtonOnTheProductPageOpensTheCart() throws Exception {
		start(true, "100003", "1");
		open("100003").getView().findViewById(R.id.ll_shopping).performClick();
		host.settle();
		assertEquals(View.VISIBLE, home.findViewById(R.id.center_layout_3).getVisibility());
		assertTrue(home.getFragmentManager().findFragmentById(R.id.center_layout_3) instanceof ShoppingCartFragment);
		assertTrue(host.visibleTexts().contains("防晒喷雾 SPF50"));
	}

	/** The cart tab, as a tap on its tab opens it. */
	private ListView cartTab() throws Exception {
		((ViewGroup) home.findViewById(R.id.tab_widget)).getChildAt(2).performClick();
		host.settle();
		return (ListView) home.findViewById(R.id.shoppoingcart_listview);
	}

	@Test
	public void theCartShowsRowsPricesGiftsStockTagsPromotionsTotalAndBadge() throws Exception {
		start(true, "100001", "2", "100007", "1");
		ListView rows = cartTab();
		List<String> texts = host.visibleTexts();
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("保湿洁面乳 120ml", "¥110.00", "¥118.00", "2", "洗发露 400ml", "¥39.90",
				"护手霜 50ml", "赠品X1", "买保湿洁面乳送护手霜")));
		assertEquals("¥149.90", text(home, R.id.countPrice_shoppoingCart));
		// Row 0 is 100001 and row 1 is 100007; the image and store-pickup flags differ between
		// them. Row 2 is the gift, whose add button is hidden.
		assertEquals(View.GONE, rows.getChildAt(0).findViewById(R.id.cart_listitem_image).getVisibility());
		assertEquals(View.VISIBLE, rows.getChildAt(1).findViewById(R.id.cart_listitem_image).getVisibility());
		assertEquals(View.VISIBLE, rows.getChildAt(0).findViewById(R.id.product_mendian).getVisibility());
		assertEquals(View.GONE, rows.getChildAt(1).findViewById(R.id.product_mendian).getVisibility());
		assertEquals(View.GONE, rows.getChildAt(2).findViewById(R.id.add_btn_imagev).getVisibility());
		TextView badge = (TextView) ((ViewGroup) home.findViewById(R.id.tab_widget)).getChildAt(2).findViewById(R.id.indicate_img);
		assertEquals("4", badge.getText().toString());
		// Tapping a row's name opens that product in center_layout_3, the cart's own area.
		rows.getChildAt(1).findViewById(R.id.product_name_textv).performClick();
		host.settle();
		assertEquals("洗发露 400ml", text(home.getFragmentManager().findFragmentById(R.id.center_layout_3), R.id.tv_intro));
	}

	@Test
	public void changingARowsQuantityRecomputesTheCart() throws Exception {
		// The stored quantity starts at 8. One more is refused with the stock message, and the
		// shop still holds 8.
		start(true, "100003", "8");
		ListView rows = cartTab();
		rows.getChildAt(0).findViewById(R.id.add_btn_imagev).performClick();
		host.settle();
		assertEquals("库存不足", ShadowToast.getTextOfLatestToast());
		assertEquals(Integer.valueOf(8), host.shop.cart("8800000001").get("100003"));
		// Each remove is settled and checked in turn, from 7 down to 1. At quantity 1 the total is
		// ¥79.00, the single unit price.
		for (int qty = 7; qty >= 1; qty--) {
			rows.getChildAt(0).findViewById(R.id.del_btn_imagev).performClick();
			host.settle();
			assertEquals(String.valueOf(qty), text(rows.getChildAt(0), R.id.num_textV));
		}
		assertEquals("¥79.00", text(home, R.id.countPrice_shoppoingCart));
		assertEquals(Integer.valueOf(1), host.shop.cart("8800000001").get("100003"));
		// At 1 the remove is refused without a request: the toast is read with no settle before
		// it.
		rows.getChildAt(0).findViewById(R.id.del_btn_imagev).performClick();
		assertEquals("亲,不能再少了噢！", ShadowToast.getTextOfLatestToast());
		// One add brings the quantity back to 2: the total becomes 2 × ¥79 = ¥158.00 and the badge
		// "2".
		rows.getChildAt(0).findViewById(R.id.add_btn_imagev).performClick();
		host.settle();
		assertEquals("¥158.00", text(home, R.id.countPrice_shoppoingCart));
		TextView badge = (TextView) ((ViewGroup) home.findViewById(R.id.tab_widget)).getChildAt(2).findViewById(R.id.indicate_img);
		assertEquals("2", badge.getText().toString());
	}

	@Test
	public void deletingARowNeedsTheConfirmAndGiftsStay() throws Exception {
		start(true, "100001", "1", "100003", "1");
		ListView rows = cartTab();
		// The gift row's delete is refused with a toast and opens no dialog.
		rows.getChildAt(2).findViewById(R.id.delete_iv).performClick();
		assertEquals("该商品为赠品不能删除", ShadowToast.getTextOfLatestToast());
		rows.getChildAt(0).findViewById(R.id.delete_iv).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("是否确认删除?", text(confirm.getWindow().getDecorView(), R.id.message_tv));
		// Cancelling the confirm must leave the cart untouched; the next delete goes through the
		// row's second delete control and its confirm.
		confirm.cancel();
		rows.getChildAt(1).findViewById(R.id.product_delete_textV2).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_tv).performClick();
		host.settle();
		assertEquals("删除商品成功!", ShadowToast.getTextOfLatestToast());
		assertEquals("{100001=1}", host.shop.cart("8800000001").toString());
		// example_row_b_action_3 is a third delete path on the remaining row. Its cancel keeps
		// {100001=1}, and its confirm empties the cart, which leads to the empty-cart text.
		rows.getChildAt(0).findViewById(R.id.example_row_b_action_3).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.cancel_tv).performClick();
		assertEquals("{100001=1}", host.shop.cart("8800000001").toString());
		rows.getChildAt(0).findViewById(R.id.example_row_b_action_3).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_tv).performClick();
		host.settle();
		assertEquals("{}", host.shop.cart("8800000001").toString());
		assertTrue(host.visibleTexts().contains("购物车还是空的"));
	}

	@Test
	public void checkoutAsksAVisitorToLogInAndHandsAMembersCartToTheConfirmation() throws Exception {
		start(true, "100003", "1");
		cartTab();
		// The token is removed from preferences after the cart has loaded, so only the checkout
		// step sees a visitor.
		host.app.getSharedPreferences("LORREVO", Context.MODE_PRIVATE).edit().remove("mobiToken").commit();
		home.findViewById(R.id.shoppingcart_gotopay_textv).performClick();
		host.settle();
		assertEquals("请先登录再购买", ShadowToast.getTextOfLatestToast());
		Fragment login = home.getFragmentManager().findFragmentById(R.id.center_layout_4);
		assertTrue(login instanceof LoginFragment);
		// The login fragment receives "shopping" = "true" in its arguments.
		assertEquals("true", login.getArguments().getString("shopping"));

		// A second run with a full sign-in reaches the confirmation: 2 × ¥79 gives the orderTotal
		// 158.00 carried in the "response" argument.
		start(true, "100003", "2");
		cartTab();
		home.findViewById(R.id.shoppingcart_gotopay_textv).performClick();
		host.settle();
		Fragment confirm = home.getFragmentManager().findFragmentById(R.id.center_layout_3);
		assertTrue(confirm instanceof ShoppingCartSubmitConfirmFragment);
		List<?> entries = (List<?>) confirm.getArguments().getSerializable("cartDatas");
		assertEquals("2", ((CartEntriesModel) entries.get(0)).getQuantity());
		assertTrue(confirm.getArguments().getString("response").contains("\"orderTotal\":\"158.00\""));
	}

	@Test
	public void refreshCancelsABuyNowBasketAndRecommendationsAddAndOpenTheList() throws Exception {
		start(true, "100001", "1");
		// A buy-now basket with 100006 is put in the shop, and the cart tab shows it before the
		// ordinary cart.
		cart().buyNow.put("8800000001", new LinkedHashMap<String, Integer>(java.util.Collections.singletonMap("100006", 1)));
		ListView rows = cartTab();
		assertEquals("鱼油软胶囊 60粒", text(rows.getChildAt(0), R.id.product_name_textv));
		ViewGroup recommended = (ViewGroup) home.findViewById(R.id.center_layout_3).findViewById(R.id.content_layout);
		assertEquals("护手霜 50ml", text(recommended.getChildAt(0), R.id.product_name_left_textv));
		// Recommendation 1 opens the product page in center_layout_3; its back button returns to
		// the cart.
		recommended.getChildAt(1).findViewById(R.id.product_left_imagev).performClick();
		host.settle();
		Fragment page = home.getFragmentManager().findFragmentById(R.id.center_layout_3);
		assertEquals("洗发露 400ml", text(page, R.id.tv_intro));
		page.getView().findViewById(R.id.btnLeft).performClick();
		host.settle();
		// a cancel the shop fails still loads the cart, and the refresh ends
		backend.Shop.Area failing = (shop, r) -> r.path.endsWith("/cancelBuynow") ? backend.ShopServer.Response.json(500, "{}") : null;
		host.shop.areas.add(0, failing);
		try {
			pullCart();
		} finally {
			host.shop.areas.remove(failing);
		}
		List<String> log = host.shop.log;
		// The cart GET after the failed cancel shows that a failing cancel still reloads the cart,
		// and the refresh spinner stops.
		assertTrue(log.toString(), log.lastIndexOf("GET /infinitycommercewebservices/v1/infinity/cart") > log.lastIndexOf("POST /infinitycommercewebservices/v1/infinity/cart/cancelBuynow"));
		assertTrue(!((android.support.v4.widget.SwipeRefreshLayout) home.findViewById(R.id.refresh_root)).isRefreshing());
		// A second pull, with no failing area, cancels the buy-now basket, and the ordinary cart's
		// 100001 comes back.
		pullCart();
		assertTrue(host.shop.log.toString(), !cart().buyNow.containsKey("8800000001"));
		assertEquals("保湿洁面乳 120ml", text(rows.getChildAt(0), R.id.product_name_textv));

		// Adding recommendation 0 (100005) gives {100001=1, 100005=1}; ¥77.00 − ¥55.00 leaves
		// ¥22.00 for 100005.
		recommended.getChildAt(0).findViewById(R.id.buy_product_imagev).performClick();
		host.settle();
		assertEquals("加入购物车成功", ShadowToast.getTextOfLatestToast());
		assertEquals("{100001=1, 100005=1}", host.shop.cart("8800000001").toString());
		assertEquals("¥77.00", text(home, R.id.countPrice_shoppoingCart));
		home.findViewById(R.id.desc_rv).performClick();
		home.getFragmentManager().executePendingTransactions(); // the list screen itself is the home area's
		Fragment list = home.getFragmentManager().findFragmentById(R.id.center_layout_3);
		assertTrue(list instanceof ChannelProductCategoryFragment);
		assertTrue(list.getArguments().getString("url").endsWith("/products/homepage_new_in?type=CAT"));
	}

	/**
	 * A pull-to-refresh gesture: DOWN at y = 10, then 15 MOVE events from y = 40 to 600 in 40 px
	 * steps, then UP at 600, all on one event time base. settle then waits for the reload.
	 */
	private void pullCart() throws Exception {
		View refresh = home.findViewById(R.id.center_layout_3).findViewById(R.id.refresh_root);
		long now = SystemClock.uptimeMillis();
		refresh.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y = 40; y <= 600; y += 40) {
			refresh.dispatchTouchEvent(MotionEvent.obtain(now, now + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		refresh.dispatchTouchEvent(MotionEvent.obtain(now, now + 700, MotionEvent.ACTION_UP, 100, 600, 0));
		host.settle();
	}

	@Test
	public void theRecommendedListShowsAProductsPromotionPrice() throws Exception {
		start(false);
		// A promotion is given to 100007's details for this test only. It is removed in finally
		// once the cart tab has loaded, and the row already drawn keeps ¥29.90.
		cart().details.put("100007", new com.google.gson.JsonParser().parse("{promotion: {promotionType: '固定价格', price: 29.9, description: '洗发露特价'}}").getAsJsonObject());
		try {
			cartTab();
		} finally {
			cart().details.remove("100007");
		}
		View row = ((ViewGroup) home.findViewById(R.id.center_layout_3).findViewById(R.id.content_layout)).getChildAt(1);
		assertEquals("¥29.90", text(row, R.id.price_old_left_textv));
	}

	@Test
	public void aVisitorsCartPaysTheConsumedPromotionPrice() throws Exception {
		// A visitor's 100003 × 2: old price 2 × ¥88 = ¥176.00, promotion price 2 × ¥69 = ¥138.00,
		// which is also the total.
		start(false, "100003", "2");
		ListView rows = cartTab();
		assertEquals("¥176.00", text(rows.getChildAt(0), R.id.product_old_price_textV));
		assertEquals("¥138.00", text(rows.getChildAt(0), R.id.product_new_price_textV));
		assertEquals("¥138.00", text(home, R.id.countPrice_shoppoingCart));
		assertTrue(host.visibleTexts().contains("防晒喷雾立减至69元"));
	}

	@Test
	public void anOfflineCartTabToastsAndLeavesNoLoadingDialog() throws Exception {
		start(true, "100001", "1");
		// With no active network reported, the cart tab must show the offline toast and close the
		// loading dialog it opened.
		shadowOf((android.net.ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		cartTab();
		assertTrue(ShadowToast.showedToast("(>_<)网络不给力呀!"));
		assertTrue(!ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void anExpiredSessionIsSignedOutBeforeTheLoginScreen() throws Exception {
		start(true);
		// Clearing the shop's tokens makes the token in preferences unknown to the shop, while the
		// app still holds it.
		host.shop.tokens.clear();
		cart().shareActivity.addProperty("ongoing", true);
		try {
			open("100001").getView().findViewById(R.id.title_right_imageV).performClick();
			host.settle();
			((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
			host.settle();
		} finally {
			cart().shareActivity.addProperty("ongoing", false);
		}
		// Sign-out is proven by the empty uid in preferences; the login fragment shows in
		// center_layout_4.
		assertEquals("", host.app.getSharedPreferences("LORREVO", Context.MODE_PRIVATE).getString("uid", ""));
		assertTrue(home.getFragmentManager().findFragmentById(R.id.center_layout_4) instanceof LoginFragment);
	}

	/**
	 * The host's Shop returns its ShopCart area, which holds the buy-now baskets, wish lists,
	 * vouchers, the share activity and product details that these tests set and read.
	 */
	private ShopCart cart() {
		return host.shop.area(ShopCart.class);
	}
}
