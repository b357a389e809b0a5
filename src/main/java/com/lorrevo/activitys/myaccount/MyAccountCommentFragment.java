/*
 * Lists the products of one order so each can be given a comment. onViewCreated reads the order
 * number from the "number" argument and calls initViews, which creates a CommentAdapter and
 * requests the order with tag 10. onSuccess turns each entry into a CommentModel, attaches the
 * adapter and hands it the list. A JSONObject response with tag 11 only shows a success toast.
 */
package com.lorrevo.activitys.myaccount;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.Toast;

import com.renrelin.frame.components.RefreshListView;
import com.lorrevo.R;
import com.lorrevo.activitys.home.HomeFragmentActivity;
import com.lorrevo.activitys.myaccount.adapter.CommentAdapter;
import com.lorrevo.activitys.myaccount.model.CommentModel;
import com.lorrevo.components.BaseFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的订单评价
 */
public class MyAccountCommentFragment extends BaseFragment implements View.OnClickListener {

    private ImageButton ibtnLeft;
    private SharedPreferences preference;
    private RefreshListView listView;
    /**
     * Order number from the arguments; it stays null when no arguments were passed.
     */
    private String number;
    private HomeFragmentActivity homeActivity;
    private CommentAdapter adapter;
    private List<CommentModel> commentList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.homeActivity = (HomeFragmentActivity) getActivity();
        preference = homeActivity.getSharedPreferences("LORREVO", Context.MODE_PRIVATE);
        Bundle bundle = getArguments();
        if (bundle != null) {
            number = bundle.getString("number");
        }
        // 初始化页面布局
        initViews(view);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the XML root's layout params are not resolved against a
        // container.
        View view = inflater.inflate(R.layout.fragment_commodity_comment, null);
        return view;
    }

    private void initViews(View view) {
        ibtnLeft = (ImageButton) view.findViewById(R.id.ibtnLeft);
        ibtnLeft.setOnClickListener(this);
        listView = (RefreshListView) view.findViewById(R.id.show_comment);
        // The adapter is built here but attached to the list only after the order loads.
        adapter = new CommentAdapter(getActivity(), this, preference);
        commentList = new ArrayList<CommentModel>();
        // The request starts as soon as the views exist; preference must already be set, which
        // onViewCreated does before calling initViews.
        commentList();
    }

    /**
     * 订单评价数据加载
     */
    private void commentList() {
        String token = preference.getString("mobiToken", "");
        // The order number is appended to the path, and the X-Token header carries the stored
        // token.
        String url = "https://shop.example/infinitycommercewebservices/v1/infinity/orders/" + number;
        // 请求头数据
        Map<String, String> headMap = new HashMap<String, String>();
        headMap.put("X-Token", token);
        stringRequest(url, true, 10, headMap);
    }

    @Override
    protected <T> void onSuccess(String response, int tag) {
        super.onSuccess(response, tag);
        try {
            if (tag == 10) {
                // Entries come from the order's "entries" array, and each needs a "product" object
                // or it is skipped.
                JSONArray array = new JSONObject(response).optJSONArray("entries");
                for (int i = 0; i < array.length(); i++) {
                    CommentModel commentModel = new CommentModel();
                    JSONObject obj2 = new JSONObject(array.getString(i));
                    JSONObject obj3 = obj2.optJSONObject("product");
                    if (obj3 == null) {
                        continue;
                    }
                    commentModel.setName(obj3.optString("name"));
                    commentModel.setCode(obj3.optString("code"));
                    JSONArray array1 = obj3.optJSONArray("images");
                    // Only the first image is used. A missing or empty images array leaves the url
                    // unset.
                    if (array1 != null && array1.length() > 0) {
                        commentModel.setUrl(new JSONObject(array1.getString(0)).optString("url"));
                    }
                    // The raw numeric "value" is stored as the formatted value; an entry without
                    // basePrice is skipped, since the adapter parses the value.
                    JSONObject basePrice = obj2.optJSONObject("basePrice");
                    if (basePrice == null) {
                        continue;
                    }
                    commentModel.setFormattedValue(basePrice.optString("value"));
                    // commentList is never cleared, so another tag-10 response would append the
                    // same entries again.
                    commentList.add(commentModel);
                }
                listView.setAdapter(adapter);
                adapter.changeDatas(commentList);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onSuccess(JSONObject response, int tag) {
        super.onSuccess(response, tag);
        // Tag 11 arrives through the JSONObject variant, while tag 10 arrives as a String.
        if (tag == 11) {
            Toast.makeText(getActivity(), "评价成功", Toast.LENGTH_SHORT).show();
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
