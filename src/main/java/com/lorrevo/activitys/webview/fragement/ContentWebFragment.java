/*
 * Fetches a member information HTML snippet from the server and shows it as styled text in a
 * TextView, despite the web_content id. onCreateView resolves the version name from shared
 * preferences or getVerName. onViewCreated binds the views first and then calls loadData, which
 * sends a request with tag 1. onSuccess parses that response and renders the content, and the back
 * button pops the back stack.
 */
package com.lorrevo.activitys.webview.fragement;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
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
 * 功能描述：Webview显示静态内容
 * 
 */
@Instrumented
public class ContentWebFragment extends BaseFragment implements OnClickListener {

    private TextView contentView;
    private ImageButton ibtnLeft;
    private SharedPreferences preferences ;
    private String verName ;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated with its container but not attached, so the container supplies the layout
        // parameters.
        View view = inflater.inflate(R.layout.content_webview, container, false);
        
        preferences = getActivity().getSharedPreferences("LORREVO", Context.MODE_PRIVATE);
        verName = preferences.getString("verName", "");
    	// An empty stored version falls back to getVerName; the value ends up in the request
    	// query.
    	if(StringUtil.isEmpty(verName)){
    		verName = getVerName(getActivity());
    	}
        
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initViews(view);
        // Runs after initViews so contentView is bound before any response reaches onSuccess.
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
        String url = "http://app.mall.example:20000/rest/provision/content/membersInformation?v="+verName;
        // Tag 1 is the only tag onSuccess handles.
        stringRequest(url, false, 1, null);
    }

    @Override
    protected <T> void onSuccess(String response, int tag) {
        super.onSuccess(response, tag);
        switch (tag) {
        case 1:
            try {
                // Expects {"object":{"content":"..."}}; content "<b>Hi</b>" shows a bold "Hi". A
                // missing key or bad JSON is logged and leaves the text unchanged.
                JSONObject jsonObj = JSONObjectInstrumentation.init(response);
                JSONObject objectJson = jsonObj.getJSONObject("object");
                String content = objectJson.getString("content");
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
		return ContentWebFragment.class.getSimpleName();
	}
}
