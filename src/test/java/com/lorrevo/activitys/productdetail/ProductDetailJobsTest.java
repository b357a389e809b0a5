package com.lorrevo.activitys.productdetail;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Fragment;
import android.content.Context;
import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.webkit.WebView;

import com.google.gson.JsonObject;

import backend.Shop;
import backend.ShopCart;
import cn.lorrevo.html5framework.JSObject;

import com.lorrevo.AppHost;
import com.lorrevo.R;
import com.lorrevo.activitys.classify.MyAccountAttentionActivity;
import com.lorrevo.activitys.home.activity.HomeActivity;
import com.lorrevo.activitys.myaccount.fragement.LoginFragment;
import com.lorrevo.activitys.productdetail.fragement.ProductDetailFragement;
import com.lorrevo.activitys.productdetail.fragement.ProductDetailMoreFragement;
import com.lorrevo.activitys.shoppingcart.fragement.ShoppingCartSubmitConfirmFragment;
import com.lorrevo.views.SharePopwindow;
import com.lorrevo.views.ShareSuccessPopwindow;

/** The product page jobs, run from the home page's bridge as the H5 page calls it. */
@RunWith(RobolectricTestRunner.class)
public class ProductDetailJobsTest {

	private AppHost host;
	private HomeActivity home;

	/** A started app on the home page, the member signed in or not, the cart as given. */
	private void start(boolean signedIn, String... cart) throws Exception {
		host = new AppHost();
		host.shop.startPage = null;
		host.shop.lastUid = null;
		host.shop.carts.clear();
		cart().buyNow.clear();
		cart().wishlists.clear();
		host.app.getSharedPreferences("LORREVO", Context.MODE_PRIVATE).edit().clear().putString("localVersionCode", "7.2.2").commit();
		if (signedIn) {
			host.signIn();
		}
		LinkedHashMap<String, Integer> basket = new LinkedHashMap<String, Integer>();
		for (int i = 0; i < cart.length; i += 2) {
			basket.put(cart[i], Integer.valueOf(cart[i + 1]));
		}
		host.shop.carts.put(host.shop.lastUid, basket);
		home = (HomeActivity) host.launch();
	}

	/** The H5 home page opens a product (link type 5) through the bridge. */
	private ProductDetailFragement open(String code) throws Exception {
		WebView web = (WebView) home.findViewById(R.id.web_content);
		JSObject bridge = (JSObject) shadowOf(web).getJavascriptInterface("jsObj");
		bridge.jumpToProductCategory("1", "", "5", "", "", "", code, "");
		host.settle();
		return (ProductDetailFragement) home.getFragmentManager().findFragmentByTag(ProductDetailFragement.class.getName());
	}

	private static String text(Fragment page, int id) {
		return ((android.widget.TextView) page.getView().findViewById(id)).getText().toString();
	}

	@Test
	public void memberSeesTheProductWithMemberPriceReviewsAndCartBadge() throws Exception {
		start(true, "100003", "2");
		ProductDetailFragement page = open("100001");
		List<String> texts = host.visibleTexts();
		assertTrue(texts.toString(), texts.contains("保湿洁面乳 120ml"));
		assertTrue(texts.toString(), texts.contains("¥59.00"));
		assertTrue(texts.toString(), texts.contains("￥55.00"));
		assertTrue(texts.toString(), texts.contains("买就送"));
		assertEquals("洗得很干净，不紧绷", text(page, R.id.tv_userComment));
		assertEquals("2016-04-21 18:40:00", text(page, R.id.tv_userTime1));
		assertEquals("陈**", text(page, R.id.tv_userName1));
		assertEquals("2", text(page, R.id.tv_count));
	}

	@Test
	public void visitorSeesThePromotionPriceAndSoldOutProducts() throws Exception {
		start(false);
		ProductDetailFragement page = open("100003");
		assertEquals("¥69.00", text(page, R.id.tv_formattedValue));
		assertTrue(host.visibleTexts().contains("立减优惠"));
		assertEquals(View.GONE, page.getView().findViewById(R.id.product_tv_expressage).getVisibility());
		assertEquals(View.VISIBLE, page.getView().findViewById(R.id.product_tv_stores).getVisibility());
		page = open("100007");
		assertTrue(host.visibleTexts().contains("已售罄"));
		assertEquals("到货通知", text(page, R.id.tv_atonce));
	}

	@Test
	public void addToCartWithAQuantityShowsTheToastBadgeAndErrors() throws Exception {
		start(true, "100005", "1");
		ProductDetailFragement page = open("100003");
		View add = page.getView().findViewById(R.id.add_btn_imagev);
		add.performClick();
		add.performClick();
		page.getView().findViewById(R.id.del_btn_imagev).performClick();
		assertEquals("2", text(page, R.id.tv_number));
		page.getView().findViewById(R.id.tv_addShopping).performClick();
		host.settle();
		assertEquals("加入购物车成功!", ShadowToast.getTextOfLatestToast());
		assertEquals(Integer.valueOf(2), host.shop.cart("8800000001").get("100003"));
		assertEquals("3", text(page, R.id.tv_count));
		for (int i = 0; i < 6; i++) {
			add.performClick();
		}
		page.getView().findViewById(R.id.tv_addShopping).performClick();
		host.settle();
		assertEquals("库存不足", ShadowToast.getTextOfLatestToast());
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
		assertEquals(Integer.valueOf(2), host.shop.cart("8800000001").get("100003"));
	}

	@Test
	public void buyNowAsksAVisitorToLogInAndTakesAMemberToTheOrderConfirmation() throws Exception {
		start(false);
		open("100001").getView().findViewById(R.id.tv_atonce).performClick();
		host.settle();
		assertEquals(View.VISIBLE, home.findViewById(R.id.center_layout_4).getVisibility());
		assertTrue(home.getFragmentManager().findFragmentById(R.id.center_layout_4) instanceof LoginFragment);
		start(true, "100005", "1");
		ProductDetailFragement page = open("100001");
		page.getView().findViewById(R.id.add_btn_imagev).performClick();
		page.getView().findViewById(R.id.tv_atonce).performClick();
		host.settle();
		Fragment confirm = home.getFragmentManager().findFragmentById(R.id.center_layout_1);
		assertTrue(String.valueOf(confirm), confirm instanceof ShoppingCartSubmitConfirmFragment);
		assertEquals("{100001=2}", cart().basket(host.shop, "8800000001").toString());
		assertEquals("{100005=1}", host.shop.cart("8800000001").toString());
	}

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
		page.getView().findViewById(R.id.ll_attention).performClick();
		host.settle();
		assertEquals("取消关注成功!", ShadowToast.getTextOfLatestToast());
		assertEquals(0, list.getAsJsonArray("entries").size());
		assertEquals(R.drawable.pro_buy_icon_02, shadowOf(icon.getDrawable()).getCreatedFromResId());

		page.getView().findViewById(R.id.ll_attention).performClick();
		MyAccountAttentionActivity picker = (MyAccountAttentionActivity) host.settle();
		picker.findViewById(R.id.tv_creation).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.et_title)).setText("护肤");
		dialog.findViewById(R.id.dialog_button_ok).performClick();
		host.settle();
		assertEquals("[常用, 护肤]", host.visibleTexts().subList(2, 4).toString());
		ListView rows = (ListView) picker.findViewById(R.id.show_attention);
		for (int i = 0; i < rows.getChildCount(); i++) {
			TextView name = (TextView) rows.getChildAt(i).findViewById(R.id.tv_fileName);
			if (name != null && "护肤".equals(name.getText().toString())) {
				rows.getChildAt(i).findViewById(R.id.rd_radio).performClick();
			}
		}
		host.settle();
		picker.findViewById(R.id.tv_confirm).performClick();
		assertTrue(host.settle() instanceof HomeActivity);
		List<JsonObject> lists = cart().wishlists("8800000001");
		assertEquals("护肤", lists.get(1).get("name").getAsString());
		assertEquals("100003", lists.get(1).getAsJsonArray("entries").get(0).getAsJsonObject().getAsJsonObject("product").get("code").getAsString());
		assertEquals(R.drawable.pro_buy_icon_cur, shadowOf(icon.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void sharingDuringTheActivityWinsAMemberACouponAndPromptsAVisitorToLogIn() throws Exception {
		start(true);
		cart().shareActivity.addProperty("ongoing", true);
		cart().vouchers.clear();
		try {
			ProductDetailFragement page = open("100001");
			host.shop.log.clear();
			page.getView().findViewById(R.id.title_right_imageV).performClick();
			host.settle();
			assertTrue(host.shop.log.toString(), host.shop.log.containsAll(Arrays.asList("GET /rest/shake/getActivityState",
					"GET /infinitycommercewebservices/v1/infinity/customers/isLogin", "GET /rest/share/template/ANDROID")));
			PopupWindow share = shadowOf(host.app).getLatestPopupWindow();
			assertTrue(share instanceof SharePopwindow && share.isShowing());
			share.getContentView().findViewById(R.id.share_qqzone_imagev).performClick();
			host.settle();
			assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
			PopupWindow won = shadowOf(host.app).getLatestPopupWindow();
			assertTrue(won instanceof ShareSuccessPopwindow);
			assertEquals("¥10", ((TextView) won.getContentView().findViewById(R.id.tv_voucher)).getText().toString());
			assertEquals(1, cart().vouchers.get("8800000001").size());

			start(false);
			open("100001").getView().findViewById(R.id.title_right_imageV).performClick();
			host.settle();
			AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
			assertEquals("请先登录后再分享以便获取优惠券！", shadowOf(prompt).getMessage().toString());
			prompt.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
			host.settle();
			assertTrue(home.getFragmentManager().findFragmentById(R.id.center_layout_4) instanceof LoginFragment);
		} finally {
			cart().shareActivity.addProperty("ongoing", false);
		}
	}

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
		assertEquals("{100001=1}", host.shop.cart("8800000001").toString());
		assertEquals("2", text(specs, R.id.tv_count));
		specs.getView().findViewById(R.id.title_right_imageV).performClick();
		host.settle();
		assertTrue(shadowOf(host.app).getLatestPopupWindow() instanceof SharePopwindow);
		shadowOf(host.app).getLatestPopupWindow().dismiss();
		specs.getView().findViewById(R.id.ll_attention).performClick();
		assertTrue(host.settle() instanceof MyAccountAttentionActivity);
		host.current.finish();
		host.settle();
		specs.getView().findViewById(R.id.tv_atonce).performClick();
		host.settle();
		assertTrue(home.getFragmentManager().findFragmentById(R.id.center_layout_1) instanceof ShoppingCartSubmitConfirmFragment);
		assertEquals("{100001=1}", cart().buyNow.get("8800000001").toString());
	}

	private ShopCart cart() {
		for (Shop.Area area : host.shop.areas) {
			if (area instanceof ShopCart) {
				return (ShopCart) area;
			}
		}
		return null;
	}
}
