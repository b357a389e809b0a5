package com.lorrevo.activitys.webview.fragement;

import android.os.Bundle;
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
 * 功能描述：会员网站页面（会员卡激活、找回密码、找回卡号、会员主页）
 * 参数 url：要打开的页面。标题取网页的标题。
 */
public class LoginAreaWebFragment extends BaseFragment implements OnClickListener {
	private ImageButton ibtnLeft;
	private TextView titleNameTextV;
	private HtmlWebView webview;
	private String url;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.member_webview, container, false);
		Bundle bundle = getArguments();
		if (bundle != null) {
			url = bundle.getString("url");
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

		webview = (HtmlWebView) view.findViewById(R.id.web_content);
		webview.setHorizontalScrollBarEnabled(false);
		webview.setVerticalScrollBarEnabled(false);
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 网页的“关闭”按钮跳到 closepage.html：关闭本页
				if (url.endsWith("closepage.html")) {
					getFragmentManager().popBackStack();
				} else {
					view.loadUrl(url);
				}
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
				titleNameTextV.setText(title);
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
		return LoginAreaWebFragment.class.getSimpleName();
	}
}
