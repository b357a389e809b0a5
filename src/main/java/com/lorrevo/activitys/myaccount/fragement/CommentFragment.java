/*
 * Shows the products of one order as a comment list: the order number comes from the fragment
 * arguments, onViewCreated wires the views, and commentList requests the order with the stored
 * token under tag 10. The String onSuccess turns each order entry into a CommentModel and hands
 * the accumulated list to CommentAdapter on the RefreshListView. A JSON reply under tag 11 shows a
 * toast and pops the back stack, and the title's back button pops it as well.
 */
package com.lorrevo.activitys.myaccount.fragement;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.welvilio.agent.android.instrumentation.Instrumented;
import com.welvilio.agent.android.instrumentation.JSONObjectInstrumentation;
import com.renrelin.frame.components.RefreshListView;
import com.lorrevo.R;
import com.lorrevo.activitys.home.activity.HomeActivity;
import com.lorrevo.activitys.myaccount.adapter.CommentAdapter;
import com.lorrevo.activitys.myaccount.model.CommentModel;
import com.lorrevo.components.BaseFragment;
import com.lorrevo.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Instrumented
public class CommentFragment extends BaseFragment implements View.OnClickListener {
	private HomeActivity homeActivity;

	private CommentAdapter adapter;
	private ImageButton ibtnLeft;
	/**
	 * Order number read from the "number" argument; it stays null when the fragment is created
	 * without arguments.
	 */
	private String number;
	private SharedPreferences preference;

	private RefreshListView listView;
	private List<CommentModel> commentList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		homeActivity = (HomeActivity) getActivity();
		// Preferences must be loaded before initViews, because both the adapter and the order
		// request read them.
		preference = homeActivity.getSharedPreferences("LORREVO", homeActivity.MODE_PRIVATE);
		Bundle args = getArguments();
		if (args != null) {
			number = args.getString("number");
		}
		initViews(view);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_commodity_comment, null);

		return view;
	}

	private void initViews(View view) {

		// title
		ibtnLeft = (ImageButton) view.findViewById(R.id.ibtnLeft);
		ibtnLeft.setOnClickListener(this);

		listView = (RefreshListView) view.findViewById(R.id.show_comment);
		// The adapter shares the same preferences, and commentList is created before the request
		// so the response handler has a list to append to.
		adapter = new CommentAdapter(getActivity(), this, preference);
		commentList = new ArrayList<CommentModel>();
		commentList();
	}

	/**
	 * 个人中心：商品评论接口
	 */
	private void commentList() {
		// The saved mobiToken is sent as the X-Token header, or an empty string when none is
		// stored; tag 10 routes the reply to the String onSuccess.
		String token = preference.getString("mobiToken", "");
		String url = "https://shop.example/infinitycommercewebservices/v1/infinity/orders/"+number;
		
		Map<String, String> headMap = new HashMap<>();
		headMap.put("X-Token", token);
		stringRequest(url, true, 10, headMap);
	}
	
	@Override
	protected <T> void onSuccess(String response, int tag) {
		super.onSuccess(response, tag);
		try {
			JSONObject json;
			if (tag == 10) {
				json = JSONObjectInstrumentation.init(response);
				JSONArray entries = json.optJSONArray("entries");
				for (int i = 0; i < entries.length(); i++) {
					CommentModel commentModel = new CommentModel();
					// Each entry is read back as a string and parsed again into its own
					// JSONObject.
					JSONObject obj = JSONObjectInstrumentation.init(entries.getString(i));
					JSONObject product = obj.optJSONObject("product");
					if (product == null) {
						continue;
					}
					commentModel.setName(product.optString("name"));
					commentModel.setCode(product.optString("code"));

					JSONArray image = product.optJSONArray("images");
		
					// Only the first image's url is kept; an absent or empty images array leaves
					// the url unset.
					if (image != null && image.length() > 0) {
						JSONObject object = JSONObjectInstrumentation.init(image.getString(0));
						commentModel.setUrl(object.optString("url"));
					}

					// An entry without basePrice is skipped, so a model already given a name, code
					// and image is dropped rather than added.
					JSONObject basePrice = obj.optJSONObject("basePrice");
					if (basePrice == null) {
						continue;
					}
					commentModel.setFormattedValue(basePrice.optString("value"));
					commentList.add(commentModel);
				}
				// The adapter is attached only after parsing finishes, and then receives the whole
				// accumulated list.
				listView.setAdapter(adapter);
				adapter.changeDatas(commentList);
			}else
			
			{
				return;
			}
		} catch (JSONException e) {
			// On a parse error the trace is printed, and entries added before the failure stay in
			// commentList without being passed to the adapter.
			e.printStackTrace();
		}
	}

	@Override
	protected void onSuccess(JSONObject response, int tag) {
		super.onSuccess(response, tag);
		// Tag 11 arrives as a JSON reply; the fragment shows a success toast and leaves the back
		// stack.
		if (tag == 11) {
			ToastUtil.show(getActivity(), "评价成功");
			getFragmentManager().popBackStack();
		}
	}

	@Override
	public String getFragmentName() {
		return null;
	}

	@Override
	public void onClick(View v) {
		if (v == ibtnLeft) {
			getFragmentManager().popBackStack();
		}

	}
}
