/*
 * Shows one web page in a fragment with a back button and a title bar. onCreateView reads the
 * arguments and returns the view, and only after that does onViewCreated call initViews, so url
 * and titleName are set before anything loads. Links open inside the same view, except a link
 * ending in closepage.html, which pops this fragment. The back button walks back through the page
 * history first and pops the fragment only when no history is left. A fixed title takes priority
 * over the page's own title.
 */
package com.lorrevo.activitys.webview.fragement;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lorrevo.R;
import com.lorrevo.components.BaseFragment;

/**
 * 功能描述：会员专区网页（手机会员卡主页、特约商户优惠）
 * 参数 url：要打开的页面；titles：标题（没有时取网页的标题）。
 */
public class MemberAreaWebFragment extends BaseFragment implements OnClickListener {
	private ImageButton ibtnLeft;
	private TextView titleNameTextV;
	private HtmlWebView webview;
	private String url;
	/** 固定的标题，为空时显示网页标题 */
	private String titleName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.member_webview, container, false);
		Bundle bundle = getArguments();
		if (bundle != null) {
			// Either key may be missing: a null url means nothing is loaded, and a null or empty
			// titles lets each page title fill the bar.
			url = bundle.getString("url");
			titleName = bundle.getString("titles");
		}
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initViews(view);
	}

	private void initViews(View view) {
		ibtnLeft = (ImageButton) view.findViewById(R.id.ibtnLeft);
		ibtnLeft.setOnClickListener(this);
		titleNameTextV = (TextView) view.findViewById(R.id.tvTopTitle);
		if (!TextUtils.isEmpty(titleName)) {
			titleNameTextV.setText(titleName);
		}

		webview = (HtmlWebView) view.findViewById(R.id.web_content);
		webview.setHorizontalScrollBarEnabled(false);
		webview.setVerticalScrollBarEnabled(false);
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 网页的“关闭”按钮跳到 closepage.html：关闭本页
				if (url.endsWith("closepage.html")) {
					// Pops the whole fragment even when the page has history, so the close link
					// skips any remaining back steps.
					getFragmentManager().popBackStack();
				} else {
					view.loadUrl(url);
				}
				// Returns true because both branches have already dealt with the link, which keeps
				// navigation inside this view.
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// HtmlWebView 在页面加载完之前不加载网络图片
				webview.getSettings().setBlockNetworkImage(false);
			}
		});
		webview.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				// Checked on every title event, so a fixed title is never replaced by a page
				// title.
				if (TextUtils.isEmpty(titleName)) {
					titleNameTextV.setText(title);
				}
			}
		});
		if (url != null) {
			webview.loadUrl(url);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == ibtnLeft) {
			// 先在网页内后退，到第一页时关闭本页
			if (webview.canGoBack()) {
				webview.goBack();
			} else {
				getFragmentManager().popBackStack();
			}
		}
	}

	@Override
	public String getFragmentName() {
		return MemberAreaWebFragment.class.getSimpleName();
	}
}
