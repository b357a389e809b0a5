/*
 * Shows the reviews for one product: onCreate reads the product id from the launching intent,
 * initViews wires the back button and adapter and fires the request, and onSuccess parses the
 * "reviews" array into Evaluate objects, passes them to the adapter through initEvaluateDate and
 * then attaches the adapter to the list. The page bookkeeping is held in pageIndex and pageSize,
 * which initEvaluateDate updates after each batch.
 */
package com.lorrevo.activitys.productdetail;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.renrelin.frame.components.RefreshListView;
import com.lorrevo.R;
import com.lorrevo.activitys.productdetail.adapter.EvaluateAdapter;
import com.lorrevo.activitys.productdetail.model.Evaluate;
import com.lorrevo.components.CustomBaseActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EvaluateActivity extends CustomBaseActivity implements View.OnClickListener{
	private RefreshListView refreshList;
	private ImageView btnLeft;
	private String productId;
	/**
	 * Starts at 1 so that the first batch replaces the adapter's data instead of being appended to
	 * it.
	 */
	private int pageIndex = 1;
	private int pageSize = 5;
	
	private List<Evaluate> evaluates;
	private EvaluateAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.evaluate_list);
		productId = getIntent().getStringExtra("productId");
		initViews();
	}

	private void initViews() {
		refreshList = (RefreshListView) findViewById(R.id.show_evaluate);
		btnLeft = (ImageView) findViewById(R.id.btnLeft);
		btnLeft.setOnClickListener(this);
		evaluates = new ArrayList<Evaluate>();
		adapter = new EvaluateAdapter(this);
		
		details();
	}

	private void details() {
        String url = "https://www.shop.example/infinitycommercewebservices/v1/infinity/products/dlProduct/" + productId;
        // The type code 11 is the value onSuccess checks to recognise this response.
        stringRequest(url, true, 11, null);
	}
	
	@Override
	protected <T> void onSuccess(String data, int type) {
		super.onSuccess(data, type);
		try {
			if (type == 11) {
				JSONObject jsObject = new JSONObject(data);
				JSONArray array = jsObject.optJSONArray("reviews");
				if (array != null && array.length() > 0) {
					for (int i = 0; i < array.length(); i++) {
						Evaluate evaluate = new Evaluate();
						JSONObject obj = new JSONObject(array.getString(i));
						evaluate.setComment(obj.optString("comment"));
						// A timestamp that uses a "T" separator and a "+" offset becomes a
						// space-separated date-time with everything from the first "+" removed;
						// when there is no "+", only the separator is changed.
						String date = obj.optString("date").replace("T", " ");
						int plus = date.indexOf("+");
						if (plus >= 0) date = date.substring(0, plus);
						evaluate.setDate(date);
						evaluate.setName(obj.optJSONObject("principal").optString("name"));
						
						evaluates.add(evaluate);
					}
					initEvaluateDate(evaluates);
					refreshList.setAdapter(adapter);
				}
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}		
	}

	private void initEvaluateDate(List<Evaluate> list) {
		int addSize = list.size();
		if (pageIndex == 1) {
			adapter.changeDatas(list);
		} else {
			adapter.addDatas(list);
		}
		
		// A batch of exactly pageSize (5) items advances pageIndex and passes true to setOver; a
		// shorter batch, for example 3 items, leaves pageIndex unchanged and passes false.
		if (addSize == pageSize) {
			pageIndex ++;
			refreshList.setOver(true);
		} else {
			refreshList.setOver(false);
		}
	}
	
	@Override
	public void onClick(View v) {
		if (v == btnLeft) {
			finish();
		}
	}
}
