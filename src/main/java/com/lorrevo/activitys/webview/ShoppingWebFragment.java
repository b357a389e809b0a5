/*
 * Shows a server-provided HTML text chosen by the type argument, under a title from the title
 * argument. onCreateView reads both arguments and the stored version name. onViewCreated sets up
 * the views and calls loadData, and the tag 1 reply in onSuccess renders object.content in the
 * WebView.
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
import android.widget.TextView;

import com.renrelin.frame.utils.LogUtil;
import com.lorrevo.R;
import com.lorrevo.components.BaseFragment;

import org.json.JSONException;
import org.json.JSONObject;

public class ShoppingWebFragment extends BaseFragment implements View.OnClickListener {
	private WebView contentView;
	private ImageButton ibtnLeft;
	private String type,titleName;
	private TextView titleNameTextV;
	private SharedPreferences preferences;
	private String verName;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.shopping_webview, null);
		Bundle bundle = getArguments();
		if (bundle != null) {
			type = bundle.getString("type");
			// Without arguments both values stay null, and type is then concatenated as the text
			// null into the request path.
			titleName = getArguments().getString("title");
		}
		preferences = getActivity().getSharedPreferences("LORREVO", Context.MODE_PRIVATE);
		verName = preferences.getString("verName", "");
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
		// type forms the last path segment: type X gives .../content/X?v= followed by verName.
		String url = "http://app.mall.example:20000/rest/provision/content/" + type +"?v="+verName;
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
				StringBuilder sBuilder = new StringBuilder();
				// The content is wrapped in a div with a 40px font, so <p>Hi</p> becomes <div
				// style="font-size:40px"><p>Hi</p></div> before loading.
				sBuilder.append("<div style=\"font-size:40px\">").append(content).append("</div>");
				contentView.loadDataWithBaseURL(null, sBuilder.toString(), "text/html", "UTF-8", null);
			} catch (JSONException e) {
				// A malformed reply is only logged, and the WebView stays empty.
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
