/*
 * Receives calls from the account-center web page for coupon events. It forwards coupon taps to
 * the fragment's product jump and shows a toast for each coupon claim result code. The fragment
 * manager is read once, at construction time.
 */
package cn.lorrevo.html5framework;

import android.app.FragmentManager;
import android.content.SharedPreferences;
import android.webkit.JavascriptInterface;

import com.lorrevo.activitys.home.activity.HomeActivity;
import com.lorrevo.activitys.myaccount.fragement.AccountCenterFragment;
import com.lorrevo.components.CustomApplication;
import com.lorrevo.utils.ToastUtil;

/**
 *
 * 我的账户Js交互
 *
 */
public class AccountCenterJsObject {

    SharedPreferences preference;
    AccountCenterFragment accountCenterFragment;
    FragmentManager fragmentManager;
    CustomApplication application;
    HomeActivity homeActivity;

    public AccountCenterJsObject(HomeActivity mActivity, AccountCenterFragment accountCenterFragment, CustomApplication application,
                                 SharedPreferences preference) {
        this.homeActivity = mActivity;
        this.accountCenterFragment = accountCenterFragment;
        this.fragmentManager = accountCenterFragment.getFragmentManager();
        this.application = application;
        this.preference = preference;
    }

    /**
     * Forwards to jumpProductPage unless getCouponNum is 100 and isOver is not "true". For
     * example, a count of 100 with isOver "true" still jumps.
     */
    @JavascriptInterface
    public void couponEventHandler(String time, String isLogin, String title, String sequence, String address, String jumpId,
                                   String states, String isOver,int getCouponNum) {
        if (100 != getCouponNum || "true".equals(isOver)) {
            accountCenterFragment.jumpProductPage(sequence, "String titles", jumpId, address);
        }
    }

    /**
     * Code 0 shows the claim-success message, 21 shows already claimed, and 22 shows that all
     * coupons are gone. Code 3 and any other value show the same fallback text.
     */
    @JavascriptInterface
    public void couponEventSuccessHandler(int couponReceiveState) {
        if (couponReceiveState == 0) {
            ToastUtil.show(homeActivity, "优惠券领取成功");
        } else if (3 == couponReceiveState) {
            ToastUtil.show(homeActivity, "");
        } else if (21 == couponReceiveState) {
            ToastUtil.show(homeActivity, "已领取过优惠券");
        } else if (22 == couponReceiveState) {
            ToastUtil.show(homeActivity, "优惠券已领完");
        } else {
            ToastUtil.show(homeActivity, "");
        }
    }

}
