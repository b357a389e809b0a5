/*
 * Shows an in-app customer-service chat page in a WebView under a fixed title, with a back button
 * that leaves the screen. onCreateView caches the preferences, the application object and the host
 * HomeActivity. onViewCreated then calls initViews, which reads them. When the
 * "isFromProductDetail" argument is true, the fragment tells the host activity to update its tab
 * widget on entry and hides the bottom tab on exit. The WebView keeps page-side storage (DOM
 * storage, database and application cache in app-private directories) but does not use the HTTP
 * cache, and it loads one fixed chat URL. The network callbacks only pass through to BaseFragment.
 */
package com.lorrevo.activitys.more.fragement;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.lorrevo.R;
import com.lorrevo.activitys.home.activity.HomeActivity;
import com.lorrevo.components.BaseFragment;
import com.lorrevo.components.CustomApplication;

public class CustomFragement extends BaseFragment implements View.OnClickListener {

	private ImageButton ibtnLeft;
	private TextView titleNameTextV;
	private WebView contentView;
	private SharedPreferences preferences;
	private CustomApplication application;
	private HomeActivity homeActivity;
	/**
	 * Set only in initViews from the arguments Bundle; it stays false when there are no arguments,
	 * and onClick reads it again on exit.
	 */
	boolean isFromProductDetailFlag;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.custom_fragement, container,
				false);
		preferences = getActivity().getSharedPreferences("LORREVO",
				Context.MODE_PRIVATE);
		application = (CustomApplication) getActivity().getApplication();
		// The cast throws ClassCastException if the host is not a HomeActivity; it is stored here
		// because onViewCreated runs after onCreateView, so initViews and onClick can rely on it.
		homeActivity = (HomeActivity) this.getActivity();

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
		titleNameTextV = (TextView) view.findViewById(R.id.title_name_textview);

		Bundle bundle = getArguments();
		if (bundle != null) {
			isFromProductDetailFlag = bundle.getBoolean(
					"isFromProductDetail", false);
			// Both the flag and a non-null host are required before the tab widget is touched.
			if (isFromProductDetailFlag && homeActivity != null) {
				homeActivity.notifyTabWidgetUpdate();
			}
		}
		titleNameTextV.setText("在线客服");

		contentView = (WebView) view.findViewById(R.id.web_content);

		contentView.getSettings().setUseWideViewPort(true);
		contentView.getSettings().setLoadWithOverviewMode(true);
		contentView.getSettings().setJavaScriptEnabled(true);
		
		contentView.setHorizontalScrollBarEnabled(false);// 水平不显示
		contentView.setVerticalScrollBarEnabled(false); // 垂直不显示
		
		contentView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		// LOAD_NO_CACHE makes every load go to the network, while DOM storage and the database
		// below still keep page data between visits.
		contentView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		contentView.getSettings().setDomStorageEnabled(true);
		contentView.getSettings().setDatabaseEnabled(true);
		String cacheDirPath = getActivity().getFilesDir().getAbsolutePath()
				+ "/webcache";
		Log.i("cachePath", cacheDirPath);
		contentView.getSettings().setDatabasePath(cacheDirPath);
		// Mode 0 is Context.MODE_PRIVATE; getDir creates the directory if it does not exist yet.
		String appCacheDir = getActivity().getDir("cache1", 0).getPath();
		contentView.getSettings().setAppCacheEnabled(true);
		contentView.getSettings().setAllowFileAccess(true);
		contentView.getSettings().setAppCachePath(appCacheDir);
		// 8 * 1024 * 1024 = 8,388,608 bytes, an 8 MB ceiling for the application cache.
		contentView.getSettings().setAppCacheMaxSize(8 * 1024 * 1024);
		contentView
				.loadUrl("http://care3.live800.com/live800/chatClient/chatbox.jsp?companyID=COMPANY_ID&configID=CONFIG_ID&skillId=SKILL_ID&enterurl=app&syslanguage=0");

	}

	@Override
	public void onClick(View v) {
		if (v == ibtnLeft) {
			if (isFromProductDetailFlag) {
				// Runs before popping so the bottom tab is already hidden when the previous
				// fragment comes back.
				homeActivity.bottomTabInvisible();
			}
			getFragmentManager().popBackStack();
		}
	}

	@Override
	protected <T> void onSuccess(String response, int flag) {
		super.onSuccess(response, flag);
	}

	@Override
	protected void onResponseError(VolleyError volleyError, int flag) {
		super.onResponseError(volleyError, flag);

	}

	@Override
	public String getFragmentName() {
		return "CustomFragement";
	}

}
