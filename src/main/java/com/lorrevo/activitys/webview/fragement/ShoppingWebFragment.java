/*
 * Loads one content page chosen by the "type" argument and shows it in a WebView under the title
 * from the arguments. onCreateView reads the arguments and the version name, and onViewCreated
 * builds the views and then sends the request. On the tag-1 response, the content field is wrapped
 * in a large-font div and rendered. The back button pops the fragment stack.
 */
package com.lorrevo.activitys.webview.fragement;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
 * 按类型加载内容的 Fragment
 */
@Instrumented
public class ShoppingWebFragment extends BaseFragment implements
		View.OnClickListener {

	private SharedPreferences preferences;

	/** type */
	private String type;

	private String titleName;

	private TextView titleNameTextV;

	private WebView contentView;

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
		int resId = R.layout.shopping_webview;
		View view = inflater.inflate(resId, null);
		// Without arguments, type and title stay null. A null type is concatenated into the path
		// as the text "null".
		Bundle bundle = getArguments();
		if (bundle != null) {
			type = bundle.getString("type");
			titleName = getArguments().getString("title");
		}
		preferences = getActivity().getSharedPreferences("LORREVO", 0);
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
		loadData();
	}

	private void initViews(View view) {
		ibtnLeft = (ImageButton) view.findViewById(R.id.ibtnLeft);
		titleNameTextV = (TextView) view.findViewById(R.id.tv_title);
		titleNameTextV.setText(titleName);
		ibtnLeft.setOnClickListener(this);
		contentView = (WebView) view.findViewById(R.id.web_content);
		contentView.getSettings().setLoadWithOverviewMode(true);
		contentView.getSettings().setUseWideViewPort(true);
		contentView.setHorizontalScrollBarEnabled(false);
		contentView.setVerticalScrollBarEnabled(false);
	}

	private void loadData() {
		// The request path ends in content/<type>?v=<verName>, so each type value picks a
		// different server page.
		String requestUrl = "http://api.shop.example:20000/rest/provision/content/"
				+ type + "?v=" + verName;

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
				// The response must have the shape {"object":{"content":...}}. Otherwise
				// JSONException is logged and the WebView stays empty.
				JSONObject object = root.getJSONObject("object");
				String content = object.getString("content");
				// Example: a content of "<p>Hi</p>" becomes "<div
				// style=\"font-size:40px\"><p>Hi</p></div>". The fixed size is combined with the
				// wide-viewport and overview settings applied in initViews.
				StringBuilder sBuilder = new StringBuilder();
				sBuilder.append("<div style=\"font-size:40px\">");
				sBuilder.append(content + "</div>");
				// With a null base URL, the markup is read as UTF-8 HTML; a null history URL is
				// also passed.
				contentView.loadDataWithBaseURL(null, sBuilder.toString(),
						"text/html", "UTF-8", null);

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
			// Back only pops the fragment stack; nothing is reloaded.
			getFragmentManager().popBackStack();
		}
	}

	@Override
	public String getFragmentName() {
		return "ContentWebFragment";
	}
}
