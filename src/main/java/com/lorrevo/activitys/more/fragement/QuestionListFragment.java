/*
 * Lists help questions. onViewCreated reads the version name, binds views and sends one request
 * (tag 1). onSuccess parses the "object" array into QuestionModel items with a title and htmlF5
 * link. It then hands them to MyAdapter and attaches the adapter to the RefreshListView. Tapping a
 * row's title pushes QuestionDetailHtmlFragment with that link under the "html5F" key.
 */
package com.lorrevo.activitys.more.fragement;

import android.app.FragmentTransaction;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.welvilio.agent.android.instrumentation.Instrumented;
import com.welvilio.agent.android.instrumentation.JSONObjectInstrumentation;
import com.renrelin.frame.adapters.CommonListAdapter;
import com.renrelin.frame.components.RefreshListView;
import com.lorrevo.R;
import com.lorrevo.activitys.more.model.QuestionModel;
import com.lorrevo.components.BaseFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

@Instrumented
public class QuestionListFragment extends BaseFragment implements
		View.OnClickListener {

	private ImageButton iv_left;
	private RefreshListView question_listview;
	private MyAdapter adapter;
	/**
	 * Shared by onSuccess, which replaces it on each reply, and the adapter, which reads rows from
	 * it by position.
	 */
	private List<QuestionModel> lists;
	private LayoutInflater inflater;
	private String verName;
	private SharedPreferences sp = null;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Stored so MyAdapter can inflate rows with the activity's inflater.
		inflater = LayoutInflater.from(getActivity());
		sp = getActivity().getSharedPreferences("LORREVO", Context.MODE_PRIVATE);
		verName = sp.getString("verName", "");
		initViews(view);
		loadData();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_question, null);
		return view;

	}

	public void initViews(View view) {
		iv_left = (ImageButton) view.findViewById(R.id.ibtnLeft);
		question_listview = (RefreshListView) view
				.findViewById(R.id.question_listview);
		iv_left.setOnClickListener(this);
		// The adapter is created here but attached to the list only after a non-empty reply.
		adapter = new MyAdapter();

	}

	public void loadData() {
		String url = "http://app.shop.example:20000/rest/problems/getMenu?v="
				+ verName;
		stringRequest(url, true, 1, null);
	}

	@Override
	protected <T> void onSuccess(String response, int tag) {

		if (tag == 1) {
			try {
				JSONArray array = JSONObjectInstrumentation.init(response)
						.getJSONArray("object");
				lists = new ArrayList<QuestionModel>();
				// An empty array leaves the list without an adapter; a JSON error is printed and
				// leaves the screen unchanged.
				if (array.length() > 0) {
					for (int i = 0; i < array.length(); i++) {
						QuestionModel model = new QuestionModel();
						model.setTitle(array.getJSONObject(i).getString("title"));
						model.setHtmlF5(array.getJSONObject(i).getString(
								"htmlF5"));
						lists.add(model);
					}
					adapter.changeDatas(lists);
					question_listview.setAdapter(adapter);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		// The base handler runs only after this fragment has processed the reply.
		super.onSuccess(response, tag);
	}

	@Override
	public void onClick(View v) {
		if (v == iv_left) {
			getFragmentManager().popBackStack();
		}

	}

	@Override
	public String getFragmentName() {
		return null;
	}

	/**
	 * Caches the row's TextView so recycled rows skip findViewById.
	 */
	class HolderView {
		TextView textView;
	}

	class MyAdapter extends CommonListAdapter {

		@Override
		public View bindView(int position, View convertView, ViewGroup parent) {

			HolderView holder;
			// A null convertView means a fresh row to inflate and tag; otherwise the recycled
			// row's holder is reused.
			if (convertView == null) {
				holder = new HolderView();
				convertView = inflater.inflate(R.layout.item_question, null);
				holder.textView = (TextView) convertView
						.findViewById(R.id.tv_content);
				convertView.setTag(holder);
			} else {
				holder = (HolderView) convertView.getTag();
			}
			final QuestionModel model = lists.get(position);
			holder.textView.setText(model.getTitle());
			// The listener is set again on every bind so a recycled row opens the question now
			// shown, not the one it held before.
			holder.textView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					QuestionDetailHtmlFragment htmlFragment = new QuestionDetailHtmlFragment();
					FragmentTransaction trans = getFragmentManager()
							.beginTransaction();
					Bundle bundle = new Bundle();
					// The value stored as htmlF5 is passed under the key "html5F", which
					// QuestionDetailHtmlFragment reads.
					bundle.putString("html5F", model.getHtmlF5());
					htmlFragment.setArguments(bundle);
					trans.replace(R.id.center_layout_5, htmlFragment);
					trans.addToBackStack(null);
					trans.commitAllowingStateLoss();

				}
			});

			return convertView;
		}

	}

}
