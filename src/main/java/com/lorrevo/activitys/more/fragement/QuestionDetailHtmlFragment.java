/*
 * Shows one help question's page in a WebView, using the URL passed as the "html5F" argument by
 * QuestionListFragment's rows. The left button pops the back stack to return to the list.
 */
package com.lorrevo.activitys.more.fragement;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;

import com.lorrevo.R;
import com.lorrevo.components.BaseFragment;

public class QuestionDetailHtmlFragment extends BaseFragment implements
		View.OnClickListener {

	private Bundle bundle;
	private WebView web_content;
	private ImageButton ibtnLeft;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Read before initViews, which takes the URL from it.
		bundle = getArguments();
		initViews(view);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.questionhtml_fragment, null);
		return view;
	}

	public void initViews(View view) {
		web_content = (WebView) view.findViewById(R.id.web_content);
		ibtnLeft = (ImageButton) view.findViewById(R.id.ibtnLeft);
		ibtnLeft.setOnClickListener(this);
		// A missing key yields an empty URL rather than null.
		String url = bundle.getString("html5F", "");
		// Wide viewport with overview mode scales the page to the screen width; JavaScript is
		// enabled for the page.
		web_content.getSettings().setUseWideViewPort(true);
		web_content.getSettings().setLoadWithOverviewMode(true);
		web_content.getSettings().setJavaScriptEnabled(true);
		web_content.setHorizontalScrollBarEnabled(false);
		web_content.setVerticalScrollBarEnabled(false);
		web_content.loadUrl(url);
	}

	@Override
	public void onClick(View v) {
		if (v == ibtnLeft) {
			getFragmentManager().popBackStack();
		}
	}

	@Override
	public String getFragmentName() {
		return null;
	}

}
