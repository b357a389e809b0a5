/*
 * Fetches the member usage rules from the server and shows the returned HTML as formatted text in
 * a TextView. The WebView is configured but receives no content. onCreateView settles the version
 * name, and onViewCreated builds the views and then sends the request. The tag-1 response fills
 * the text, and the back button pops the fragment stack.
 */
package com.lorrevo.activitys.webview.fragement;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.welvilio.agent.android.instrumentation.Instrumented;
import com.welvilio.agent.android.instrumentation.JSONObjectInstrumentation;
import com.renrelin.frame.utils.LogUtil;
import com.renrelin.frame.utils.StringUtil;
import com.lorrevo.R;
import com.lorrevo.components.BaseFragment;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 会员使用规则 Fragment
 */
@Instrumented
public class PhoneCardWebFragment extends BaseFragment implements
		View.OnClickListener {

	private SharedPreferences preferences;

	private WebView contentView;
	private TextView contentView2;
	private ImageButton ibtnLeft;

	/** appVersion */
	private String verName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		int resId = R.layout.phonecode_webview;
		View view = inflater.inflate(resId, null);

		preferences = getActivity().getSharedPreferences("LORREVO", 0);
		// The stored version name is used when present, otherwise getVerName; it is sent as the v=
		// parameter.
		verName = preferences.getString("verName", "");
		if (StringUtil.isEmpty(verName)) {
			verName = getVerName(getActivity());
		}
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initViews(view);
		// The views are built before the request is sent, so contentView2 exists by the time
		// onSuccess writes to it.
		loadData();
	}

	private void initViews(View view) {
		ibtnLeft = (ImageButton) view.findViewById(R.id.ibtnLeft);
		ibtnLeft.setOnClickListener(this);
		contentView = (WebView) view.findViewById(R.id.web_content);
		contentView.getSettings().setLoadWithOverviewMode(true);
		contentView.getSettings().setUseWideViewPort(true);
		contentView.setHorizontalScrollBarEnabled(false);
		contentView.setVerticalScrollBarEnabled(false);
		// Only the WebView gets these settings; the rules text itself goes to contentView2.
		contentView.getSettings().setTextSize(WebSettings.TextSize.LARGEST);

		contentView2 = (TextView) view.findViewById(R.id.web_content2);
		contentView2.setHorizontalScrollBarEnabled(false);
		contentView2.setVerticalScrollBarEnabled(false);
	}

	private void loadData() {
		String requestUrl = "http://api.shop.example:20000/rest/provision/content/memberUseRules?v="
				+ verName;
		// Tag 1 selects the parsing branch in onSuccess.
		stringRequest(requestUrl, true, 1, null);
	}

	@Override
	protected <T> void onSuccess(String result, int method) {
		super.onSuccess(result, method);
		switch (method) {
			case 1:
				JSONObject root = null;
				try {
					root = JSONObjectInstrumentation.init(result);
					// The response must have the shape {"object":{"content":...}}. A missing key
					// throws JSONException, which is logged, and the text is left as it was.
					JSONObject object = root.getJSONObject("object");
					String content = object.getString("content");
					// Html.fromHtml turns the markup into styled text, so only basic formatting
					// shows, not full page layout or scripts.
					contentView2.setText(Html.fromHtml(content));

				} catch (JSONException e) {
					LogUtil.e(getFragmentName(), e.getMessage());
				}
				break;
			default:
				break;
		}
	}

	@Override
	public void onClick(View v) {
		if (v == ibtnLeft) {
			getFragmentManager().popBackStack();
		}
	}

	@Override
	public String getFragmentName() {
		return "ContentWebFragment";
	}
}
