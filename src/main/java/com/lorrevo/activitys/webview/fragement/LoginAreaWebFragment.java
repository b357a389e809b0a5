/*
 * Reuses the member-area web page with no changes and only reports its own simple class name as
 * the fragment name.
 */
package com.lorrevo.activitys.webview.fragement;

/**
 * 功能描述：会员网站页面（会员卡激活、找回密码、找回卡号、会员主页）
 * 参数 url：要打开的页面。标题取网页的标题。与会员专区网页是同一个页面，见 {@link MemberAreaWebFragment}。
 */
public class LoginAreaWebFragment extends MemberAreaWebFragment {

	@Override
	public String getFragmentName() {
		return LoginAreaWebFragment.class.getSimpleName();
	}
}
