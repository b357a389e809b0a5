/*
 * Receives calls from the home page's web content and turns them into navigation. Most targets are
 * added into R.id.center_layout_1 while the home fragment is hidden, and the transaction is pushed
 * on the back stack so Back returns to the home page. Other targets start an activity or switch a
 * tab. Browsing history is read from the preference "historyList" as a Base64-encoded serialized
 * list and returned to the page as JSON. The coupon and shake pages check for a stored "mobiToken"
 * first, and send the user to a tab when it is missing. Bridge calls arrive off the UI thread,
 * which is why some work is posted to the main looper.
 */
package cn.lorrevo.html5framework;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.renrelin.frame.utils.LogUtil;
import com.renrelin.frame.utils.StringUtil;
import com.google.gson.Gson;
import com.lorrevo.R;
import com.lorrevo.activitys.channelcategory.fragement.ChannelProductCategoryFragment;
import com.lorrevo.activitys.home.activity.HomeActivity;
import com.lorrevo.activitys.home.fragement.HomePageFragment;
import com.lorrevo.activitys.home.fragement.ShakeFragment;
import com.lorrevo.activitys.home.fragement.SpecialOfferFragment;
import com.lorrevo.activitys.home.model.ChannelProduct;
import com.lorrevo.activitys.productdetail.fragement.ProductDetailFragement;
import com.lorrevo.activitys.webview.fragement.VipAreaWebActivity;
import com.lorrevo.activitys.webview.fragement.ZsmsWebFragment;
import com.lorrevo.components.CustomApplication;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.codec.binary.Base64;

/**
 * 用于js调用本地方法.
 */
public class JSObject {

    /**
     * Replaced by the "LORREVO" preferences whenever the coupon or shake handlers run, so later
     * reads of history use that file.
     */
    SharedPreferences preference;
    HomePageFragment homePageFragment;
    FragmentManager fragmentManager;
    CustomApplication application;
    HomeActivity homeActivity;

    /**
     * 构造函数初始化，传入activity与fragment
     */
    public JSObject(HomeActivity mActivity, HomePageFragment homePageFragment, CustomApplication application,
                    SharedPreferences preference) {
        this.homeActivity = mActivity;
        this.homePageFragment = homePageFragment;
        this.fragmentManager = homePageFragment.getFragmentManager();
        this.application = application;
        this.preference = preference;
    }

    /**
     * 跳转到子Fragment，用于首页
     */
    @JavascriptInterface
    public void jumpToProductCategory(String id, String title, String linkType, String typeValue, String showtime, String endtime,
                                      String linkContent, String actId) {
        // linkType must not be null. Types "1" to "4" are checked in order before the
        // product-detail fallback.
        if (linkType.equals("1")) {
            // 取出链接地址（商品分类id）
            ChannelProductCategoryFragment cpFragment = new ChannelProductCategoryFragment();
            Bundle args = new Bundle();
            args.putString("titles", title);
            args.putString("typeValue", linkContent);
            args.putString("endtime", endtime);
            args.putString("showtime", showtime);
            args.putInt("stateFlag", 1);
            cpFragment.setArguments(args);
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.hide(homePageFragment).add(R.id.center_layout_1, cpFragment);
            transaction.addToBackStack(null);
            transaction.commitAllowingStateLoss();

        } else if (linkType.equals("2")) {
            // The actId is stored on the application as well as in the fragment arguments.
            String linkUrl = linkContent;
            ZsmsWebFragment webFragment = new ZsmsWebFragment();
            Bundle args = new Bundle();
            args.putString("url", linkUrl);
            args.putString("titleName", title);
            args.putString("endtime", endtime);
            args.putString("showtime", showtime);
            Log.e("TAG", "actId:--->" + actId);
            CustomApplication application = (CustomApplication) homeActivity.getApplication();
            application.setActId(actId);
            args.putString("actId", actId);
            webFragment.setArguments(args);
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.hide(homePageFragment).add(R.id.center_layout_1, webFragment, "webFragment");
            transaction.addToBackStack(null);
            transaction.commitAllowingStateLoss();

        } else if (linkType.equals("3")) {
            // For type 3, linkContent must not be null, because contains is called before the
            // emptiness checks.
            if (linkContent.contains("voucher")) {
                jumpToCounonPage();
            } else if (!StringUtil.isEmpty(linkContent) && linkContent.contains("/lorrevo/app/coupons.html")) {
                jumpToCounonPage();
            } else if (!StringUtil.isEmpty(linkContent) && linkContent.contains("shake")) {
                // Passes on the text after the first colon. For example, "shake:abc" has the colon
                // at 5, and 9 > 6, so "abc" is passed. With no colon, indexOf is -1 and the whole
                // string is passed. A colon in the last position skips the shake page.
                int position = linkContent.indexOf(":");
                if (linkContent.length() > position + 1) {
                    String linkUrl = linkContent.substring(position + 1, linkContent.length());
                    handlerShakePage(linkUrl);
                }
            } else {
                // 跳转到会员专区
                Intent intent = new Intent();
                intent.setClass(homeActivity, VipAreaWebActivity.class);
                intent.putExtra("UrlStr", linkContent);
                intent.putExtra("endtime", endtime);
                intent.putExtra("showtime", "1".equals(showtime) ? 1 : 0); // VipAreaWebActivity reads an int
                homePageFragment.startActivity(intent);
            }

        } else if (linkType.equals("4")) {
            SpecialOfferFragment shopPayFragment = new SpecialOfferFragment();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            Bundle args = new Bundle();
            args.putString("titleName", title);
            shopPayFragment.setArguments(args);
            // A freshly created fragment is not yet added, so the add is queued on every call.
            if (!shopPayFragment.isAdded()) {
                transaction.hide(homePageFragment).add(R.id.center_layout_1, shopPayFragment);
            }
            transaction.addToBackStack(null);
            transaction.commitAllowingStateLoss();

        } else if (linkType.equals("5") || (!StringUtil.isEmpty(id)
                && "-1".equals(showtime) && "0".equals(actId))) {
            Handler handler = new Handler(homeActivity.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    jumpToProductDetail(linkContent);
                }
            });


        }
    }

    /**
     * 跳转商品详情页面
     */
    @JavascriptInterface
    public void jumpToProductDetail(String codes) {
        ProductDetailFragement productDetailFragement = new ProductDetailFragement();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Bundle bundle = new Bundle();
        bundle.putString("code", codes);
        bundle.putInt("stateFlag", 1);
        productDetailFragement.setArguments(bundle);
        // The tag and the back-stack name are both the class name, so this entry can be looked up
        // or popped by that name.
        transaction.add(R.id.center_layout_1, productDetailFragement, "com.lorrevo.activitys.productdetail.fragement.ProductDetailFragement");
        transaction.hide(homePageFragment);
        transaction.addToBackStack("com.lorrevo.activitys.productdetail.fragement.ProductDetailFragement");
        transaction.commitAllowingStateLoss();
    }

    /**
     * 首页推荐位的商品信息
     */
    @JavascriptInterface
    public String loadHistoryProduct() {
        // Returns at most the first 20 entries as JSON. For example, 25 entries give indices 0 to
        // 19. No history, or a failed read, gives "[]".
        List<ChannelProduct> channelProductArrayList = getHistory();
        String str = "[]";
        if (channelProductArrayList != null && channelProductArrayList.size() > 0) {
            if (channelProductArrayList.size() > 20) {
                List<ChannelProduct> currentChannelProductArrayList = new ArrayList<>();
                for (int i = 0; i < 20; i++) {
                    currentChannelProductArrayList.add(channelProductArrayList.get(i));
                }
                str = new Gson().toJson(currentChannelProductArrayList);
            } else {
                str = new Gson().toJson(channelProductArrayList);
                Log.e("tag", "str-->>>" + str);
            }
        }
        return str;
    }

    /**
     * 获取浏览历史记录.
     */
    private List<ChannelProduct> getHistory() {
        // Returns null when the stored value is empty or when any of the three caught read errors
        // occurs. The cast to List<ChannelProduct> is unchecked.
        String tempBase64 = preference.getString("historyList", "");
        if (!StringUtil.isEmpty(tempBase64)) {
            byte[] base64 = Base64.decodeBase64(tempBase64.getBytes());
            ByteArrayInputStream bais = new ByteArrayInputStream(base64);
            try {
                ObjectInputStream ois = new ObjectInputStream(bais);
                return (List<ChannelProduct>) ois.readObject();
            } catch (StreamCorruptedException e) {
                LogUtil.e("HomePageAdapter", e.getMessage());
            } catch (IOException e) {
                LogUtil.e("HomePageAdapter", e.getMessage());
            } catch (ClassNotFoundException e) {
                LogUtil.e("HomePageAdapter", e.getMessage());
            }
        }
        return null;
    }

    /**
     * 优惠券跳转页面
     */
    @JavascriptInterface
    public void jumpToCounonPage() {
        preference = homeActivity.getSharedPreferences("LORREVO", Context.MODE_PRIVATE);
        String token = preference.getString("mobiToken", "");
        // A stored token leads to the fragment's login check. Without one, tab 1030 is selected on
        // the main thread.
        if (!StringUtil.isEmpty(token)) {
            homePageFragment.isLoginCheck();
        } else {
            Handler handler = new Handler(homeActivity.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // 自定义tabbar
                    homeActivity.onTabSelected(1030);
                }
            });

        }
    }

    /**
     * 首页title栏操作类型
     *
     * @param currentOperationType 操作类型
     * @param systemType           系统类型
     */
    @JavascriptInterface
    public void titleBarHandler(int currentOperationType, String systemType) {
        // Code 0 toggles the side menu on the main thread. Code 1 hides the keyboard before
        // opening search. Codes 2 and 3 open capture and the map. Any other code does nothing.
        if (currentOperationType == 0) {
            Handler handler = new Handler(homeActivity.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (!homeActivity.getMenu().isOpen()) {
                        homeActivity.getMenu().openMenu();
                    } else {
                        homeActivity.getMenu().closeMenu();
                    }
                }
            });
        } else if (currentOperationType == 1) {
            homePageFragment.hideKeySoft();
            homePageFragment.jumpToSearchFragement();
        } else if (currentOperationType == 2) {
            homePageFragment.jumpToCapture();
        } else if (currentOperationType == 3) {
            homePageFragment.jumpToBaiduMap();
        }
    }

    /**
     * 摇一摇链接跳转
     */
    @JavascriptInterface
    public void handlerShakePage(String linkUrl) {
        preference = homeActivity.getSharedPreferences("LORREVO", Context.MODE_PRIVATE);
        String token = preference.getString("mobiToken", "");
        // The link is stored in the static field before the token check, so it is set even when
        // the user is sent to the tab instead.
        HomePageFragment.linkContent = linkUrl;
        if (!StringUtil.isEmpty(token)) {
            ShakeFragment shakefragment = new ShakeFragment();
            // The new fragment is published through a static field, and the activity's
            // back-handled fragment is cleared before the transaction.
            HomeActivity.shakefragment = shakefragment;
            if (homeActivity != null) {
                homeActivity.mBackHandedFragment = null;
            }
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            String uid = preference.getString("uid", "");
            String sessionId = application.getSessionId();
            // An empty "uid" falls back to the "number" preference.
            if (uid.equals("")) {
                uid = preference.getString("number", "");
            }
            // Appends with "&", which assumes linkUrl already carries a query. For example,
            // "p?x=1" with uid "42" and session "s" becomes "p?x=1&a=42&c=s".
            String url = linkUrl + "&a=" + uid + "&c=" + sessionId;
            Bundle args = new Bundle();
            args.putString("url", url);
            args.putString("titleName", "");
            shakefragment.setArguments(args);
            transaction.hide(homePageFragment).add(R.id.center_layout_1, shakefragment);
            transaction.addToBackStack("com.lorrevo.activitys.home.fragement.ShakeFragment");
            transaction.commitAllowingStateLoss();
        } else {
            // Without a token, tab 103 is selected on the main thread.
            Handler handler = new Handler(homeActivity.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // 自定义tabbar
                    homeActivity.onTabSelected(103);
                }
            });
        }
    }

}
