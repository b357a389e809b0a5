/*
 * Fetches a rules text from the server and shows it in a WebView under a back button.
 * onViewCreated builds the views and then calls loadData. Its tag 1 reply is handled in onSuccess,
 * which reads object.content from the JSON and renders it as HTML.
 */
package com.lorrevo.activitys.webview;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;

import com.renrelin.frame.utils.LogUtil;
import com.lorrevo.R;
import com.lorrevo.components.BaseFragment;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneCardWebFragment extends BaseFragment implements View.OnClickListener {
	private WebView contentView;
	private ImageButton ibtnLeft;
	private SharedPreferences preferences;
	private String verName;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.phonecode_webview, null);
		preferences = getActivity().getSharedPreferences("LORREVO", Context.MODE_PRIVATE);
		// verName is read once here and appended as the v parameter in loadData.
		verName = preferences.getString("verName", "");
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initViews(view);
		// loadData must follow initViews because the reply is written into contentView.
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
	}

	private void loadData() {
		String url = "http://app.mall.example:20000/rest/provision/content/memberUseRules"+"?v="+verName;
		stringRequest(url, true, 1, null);
	}

	@Override
	protected <T> void onSuccess(String response, int tag) {
		super.onSuccess(response, tag);
		switch (tag) {
		case 1:
			try {
				JSONObject jsonObject = new JSONObject(response).getJSONObject("object");
				String content = jsonObject.getString("content");
				// The HTML is loaded with a null base URL, so it is rendered as inline data rather
				// than fetched. A missing object or content key throws JSONException, which is
				// only logged and leaves the WebView empty.
				contentView.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);
			} catch (JSONException e) {
				LogUtil.e("ContentWebFragment", e.getMessage());
			}
			break;

		default:
			break;
		}
	}

	public void onClick(View v) {
		if(v == ibtnLeft){
			getFragmentManager().popBackStack();
		}
	}
	
	@Override
	public String getFragmentName() {
		return "ContentWebFragment";
	}

}
