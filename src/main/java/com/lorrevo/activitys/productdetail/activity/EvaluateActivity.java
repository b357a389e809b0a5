/*
 * Shows a product's reviews in a refreshable list. onCreate reads the product id from the intent,
 * and initViews wires the back button, creates an empty review list and adapter, then calls
 * details() to request the product. onSuccess handles request type 11: it parses the "reviews"
 * array into Evaluate objects and appends them to evaluates. initEvaluateDate then fills the
 * adapter, updates the list's over flag and paging state, and the adapter is attached to the list.
 * The lifecycle overrides wrap their super calls with ActivityInfo tracing calls.
 */
package com.lorrevo.activitys.productdetail.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.welvilio.agent.android.harvest.ActivityInfo;
import com.welvilio.agent.android.instrumentation.Instrumented;
import com.welvilio.agent.android.instrumentation.JSONObjectInstrumentation;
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

/**
 * 
 * 评论列表显示跳转Activity
 */
@Instrumented
public class EvaluateActivity extends CustomBaseActivity implements View.OnClickListener {
	private RefreshListView refreshList;
	private ImageView btnLeft;

	private EvaluateAdapter adapter;
	private List<Evaluate> evaluates;
	private String productId;

	private int pageIndex = 1;
	private int pageSize = 5;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    ActivityInfo.startTraceActivity(this.getClass().getName());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.evaluate_list);
		// productId is concatenated into the request URL in details(), so a missing extra becomes
		// the text "null" in that URL.
		productId = getIntent().getStringExtra("productId");
		initViews();
		ActivityInfo.endTraceActivity(this.getClass().getName());
	}

	private void initViews(){
		refreshList = (RefreshListView) findViewById(R.id.show_evaluate);

		btnLeft = (ImageView) findViewById(R.id.btnLeft);
		btnLeft.setOnClickListener(this);
		
		// evaluates accumulates every parsed review across responses and must exist before
		// onSuccess adds to it.
		evaluates = new ArrayList<Evaluate>();
		adapter = new EvaluateAdapter(this);
		
		details();
	}

	private void details(){
		String url = "https://shop.example/infinitycommercewebservices/v1/infinity/products/dlProduct/" + productId;
		// 11 is the request type that onSuccess checks to recognise this response.
		stringRequest(url,true,11,null);
	}

	@Override
	protected <T> void onSuccess(String response, int requestType) {
		super.onSuccess(response, requestType);
		try {
			if (requestType == 11) {
				// optJSONArray gives null when "reviews" is absent or not an array; then nothing
				// is added and the adapter is never attached.
				JSONArray array = JSONObjectInstrumentation.init(response).optJSONArray("reviews");
				if(array != null && array.length()>0){
					for (int i = 0; i < array.length(); i++) {
						Evaluate ev = new Evaluate();
						// Each element is turned back into text with getString and parsed again as
						// an object.
						JSONObject o = JSONObjectInstrumentation.init(array.getString(i));
						ev.setComment(o.optString("comment"));
						String date = o.optString("date").replace("T", " ");
						// "yyyy-MM-ddTHH:mm:ss+zone" becomes "yyyy-MM-dd HH:mm:ss"; a date
						// without '+' is kept whole.
						int plus = date.indexOf("+");
						if (plus >= 0) date = date.substring(0, plus);
						ev.setDate(date);
						// The reviewer name comes from the nested "principal" object.
						ev.setName(o.optJSONObject("principal").optString("name"));
						evaluates.add(ev);
					}
					// The adapter receives its data before it is attached to the list on the next
					// line.
					initEvaluateDate(evaluates);
					refreshList.setAdapter(adapter);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * With pageSize 5 on page 1, five reviews call changeDatas, advance pageIndex to 2 and
	 * setOver(true); three reviews setOver(false) and leave pageIndex at 1.
	 */
	private void initEvaluateDate(List<Evaluate> list){
		int sum = list.size();

		if (pageIndex == 1) {
			adapter.changeDatas(list);
		} else {
			adapter.addDatas(list);
		}

		if (sum == pageSize) {
			pageIndex +=1;
			refreshList.setOver(true);
		} else {
			refreshList.setOver(false);
		}
	}

	@Override
	public void onClick(View v) {
		// Only the back button has this listener registered.
		if (v == btnLeft) {
			this.finish();
		}
	}
	
	@Override
	public void finish() {
	    super.finish();
	    ActivityInfo.finishActivity(this.getClass().getName());
	}

	@Override
	public void onPause() {
	    ActivityInfo.pauseActivity(this.getClass().getName());
	    super.onPause();
	}

	@Override
	public void onResume() {
	    ActivityInfo.resumeActivity(this.getClass().getName(), this.getClass().getName());
	    super.onResume();
	    ActivityInfo.endResumeTrace(this.getClass().getName());
	}

	@Override
	public void onStart() {
	    ActivityInfo.onStartTrace(this.getClass().getSimpleName());
	    super.onStart();
	    ActivityInfo.endStartTrace(this.getClass().getSimpleName());
	}

	@Override
	public void onStop() {
	    super.onStop();
	    ActivityInfo.stopActivity();
	}
}
