/*
 * Fetches member information from the server once the view exists and shows it as styled text in a
 * TextView with a back button. The request carries the saved version name as a v parameter under
 * tag 1, and onSuccess renders the HTML found at object.content.
 */
package com.lorrevo.activitys.webview;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.renrelin.frame.utils.LogUtil;
import com.lorrevo.R;
import com.lorrevo.components.BaseFragment;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 显示会员信息内容,不包括标题
 */
public class ContentWebFragment extends BaseFragment implements OnClickListener{

	private TextView contentView;
	private ImageButton ibtnLeft;
	private String verName;
	private SharedPreferences preferences;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.content_webview, container, false);
		preferences = getActivity().getSharedPreferences("LORREVO", Activity.MODE_PRIVATE);
		// An unsaved version name gives "", so the request is sent with an empty v parameter.
		verName = preferences.getString("verName", "");
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		
		super.onViewCreated(view, savedInstanceState);
		initViews(view);
		// loadData runs after initViews so that contentView is set before any reply is handled.
		loadData();
	}

	private void initViews(View view) {

		ibtnLeft = (ImageButton) view.findViewById(R.id.ibtnLeft);
		ibtnLeft.setOnClickListener(this);
		
		contentView = (TextView) view.findViewById(R.id.web_content);
		contentView.setHorizontalScrollBarEnabled(false);
		contentView.setVerticalScrollBarEnabled(false);

	}
	
	private void loadData() {
		
		String url = "http://app.example:20000/rest/provision/content/membersInformation"  + "?v=" + verName;
		// Tag 1 routes the reply to the matching case in onSuccess.
		stringRequest(url, false, 1, null);
		
	}

	@Override
	protected <T> void onSuccess(String response, int tag) {
		
		super.onSuccess(response, tag);
		
		switch(tag){
		case 1:
			try {
				// Expects a reply shaped like {"object":{"content":"..."}}; a missing key is
				// logged and the text stays as it was.
				JSONObject object = new JSONObject(response).getJSONObject("object");
				String content = object.getString("content");
				// Html.fromHtml turns basic tags into styled text; no scripts run and no images
				// are fetched.
				contentView.setText(Html.fromHtml(content));
				
			} catch (JSONException e) {
				LogUtil.e(ContentWebFragment.class.getSimpleName(), e.getMessage());
			}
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
