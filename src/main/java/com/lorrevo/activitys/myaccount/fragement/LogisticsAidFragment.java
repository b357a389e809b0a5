/*
 * Shows shipment tracking for an order as a vertical timeline. initViews reads the order code,
 * child-order flag and child order number from the arguments and requests the order under tag 2.
 * getWlDetailInfo takes the carrier and waybill number from that reply and, when a waybill is
 * found, getLogisticsOtsInfo queries the tracking service under tag 10. The String onSuccess
 * dispatches on the tag: tracking entries become PostModel rows that update inflates into ll_post,
 * and notLogistics adds a single placeholder row when no tracking is available.
 */
package com.lorrevo.activitys.myaccount.fragement;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvilio.agent.android.instrumentation.Instrumented;
import com.welvilio.agent.android.instrumentation.JSONObjectInstrumentation;
import com.renrelin.frame.utils.StringUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorrevo.R;
import com.lorrevo.activitys.home.activity.HomeActivity;
import com.lorrevo.activitys.more.model.PostModel;
import com.lorrevo.activitys.myaccount.model.LogisticsModel;
import com.lorrevo.activitys.myaccount.model.LogisticsModel.ExpressInfo;
import com.lorrevo.activitys.myaccount.model.OrderListItemModel;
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
public class LogisticsAidFragment extends BaseFragment implements View.OnClickListener {
	
	/**
	 * view_line1, line, iv_check, tv_context and tv_time are reassigned by every update call, so
	 * they refer only to the most recently built row.
	 */
	View view_line1;
	View line;
	private TextView titleName, tv_details, tv_code, imageViewTv, tv_value, tv_position, tv_context, tv_time;
	private String verName;
	private HomeActivity homeActivity;
	private LinearLayout ll_post, ll_commodity;
	/**
	 * Tracking entries for the timeline; the tag 1 branch replaces this list, while the tag 10
	 * branch appends to it.
	 */
	private List<PostModel> list = new ArrayList<PostModel>();
	private String code;
	private ImageButton ibtnLeft;
	private ImageView img_image, iv_check;
	private SharedPreferences preferences;
	private TextView tv_procode;
	private OrderListItemModel goods;
	/**
	 * When true, the waybill is looked up for childOrderNo in the order's shippingNoMap instead of
	 * being taken from infinityShippDescription.
	 */
	boolean isFromChild = false;
	private String childOrderNo;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		homeActivity = (HomeActivity) getActivity();
		preferences = homeActivity.getSharedPreferences("LORREVO", homeActivity.MODE_PRIVATE);
		// The version name comes from preferences and is computed with getVerName only when the
		// stored value is empty.
		verName = preferences.getString("verName", "");
		if(StringUtil.isEmpty(verName)){
			verName = getVerName(homeActivity);
		}
		initViews(view);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.logistics_message, null);

		return view;
	}

	private void initViews(View view) {
		titleName = (TextView) view.findViewById(R.id.titleName);
		tv_details = (TextView) view.findViewById(R.id.tv_details);
		tv_details.setOnClickListener(this);
		ibtnLeft = (ImageButton) view.findViewById(R.id.ibtnLeft);
		ibtnLeft.setOnClickListener(this);
		ll_post = (LinearLayout) view.findViewById(R.id.ll_post);
		tv_procode = (TextView) view.findViewById(R.id.tv_procode);
		tv_code =(TextView) view.findViewById(R.id.tv_code);
		imageViewTv = (TextView) view.findViewById(R.id.wlstate);
		ll_commodity = (LinearLayout) view.findViewById(R.id.ll_commodity);
		// The arguments bundle must be present, because aidnumber, packageName, isFromChild,
		// childOrderNo and good are all read from it without a null check.
		Bundle bundle = getArguments();
		code = bundle.getString("aidnumber");
		String packageName = bundle.getString("packageName");
		isFromChild = bundle.getBoolean("isFromChild");
		childOrderNo = bundle.getString("childOrderNo");
		// The title keeps its layout text unless a package name is supplied.
		if (!StringUtil.isEmpty(packageName)) {
			titleName.setText(packageName);
		}
		loadpostid(code);

		
		goods = (OrderListItemModel) bundle.getSerializable("good");
		
	}
	
	private void loadpostid(String code) {

		// Fetches the order itself; tag 2 routes the reply to getWlDetailInfo.
		String url = "https://shop.example/infinitycommercewebservices/v1/infinity/orders/"+code;
		Map<String, String> headMap = new HashMap<>();
		String token = preferences.getString("mobiToken", "");
		headMap.put("X-Token",token);
		stringRequest(url,true,2,headMap);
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

	@Override
	protected <T> void onSuccess(String response, int tag) {
		super.onSuccess(response, tag);
		if(tag == 1){
		 try {
		 JSONObject result= JSONObjectInstrumentation.init(response);
		 list = new ArrayList<>();
			// A missing object, or one serialised as the literal text null, counts as having no
			// tracking data.
			if(result.optJSONObject("object") == null || result.optString("object").equals("null")) {
				notLogistics();
			} else {
				JSONArray data = result.optJSONObject("object").optJSONArray("data");
				if(data!=null && data.length()>0){
					for (int i = 0; i < data.length(); i++) {
						PostModel postModel = new PostModel();
						// Each field is read through opt(...).toString(), so every data element
						// must contain time, context and ftime.
						postModel.setTime(data.getJSONObject(i).opt("time").toString());
						postModel.setContext(data.getJSONObject(i).opt("context").toString());
						postModel.setFtime(data.getJSONObject(i).opt("ftime").toString());
						list.add(postModel);
					}
					// Rows are built only after the list is complete, because update needs the
					// total size to style the last row.
					for (int k = 0; k < list.size(); k++) {
						ll_post.addView(update(list.get(k),k,list.size()));
					}
				}
			} 
		} catch (JSONException e) {
			e.printStackTrace();
		}
		}else if(tag == 2){
			getWlDetailInfo(response);
		}else if (tag==10) {
			if(!StringUtil.isEmpty(response) ){
				Gson gson = new Gson();
				// Gson maps the tracking reply to LogisticsModel, and each ExpressInfo time is
				// used both as the time and as the displayed ftime.
				LogisticsModel logisticsModel = gson.fromJson(response, LogisticsModel.class);
				if(logisticsModel!=null ) {
					ArrayList<ExpressInfo> express_info = logisticsModel.getExpress_info();
					if(express_info!=null && express_info.size()>0){					
							for (int k = 0; k < express_info.size(); k++) {
								PostModel postModel = new PostModel();
								postModel.setTime(express_info.get(k).getTime());
								postModel.setContext(express_info.get(k).getContext());
								postModel.setFtime( express_info.get(k).getTime());
								list.add(postModel);
							}
							// Every entry in list is rendered here, including any entries that
							// were already present before this reply.
							for (int k = 0; k < list.size(); k++) {
								ll_post.addView(update(list.get(k),k,list.size()));
							}
						
					}else {
						// An empty or missing express_info falls back to the placeholder row, as
						// does a null model.
						notLogistics();
					}
				} else {
					notLogistics();
				}
			}
		}
	}
	
	public void getWlDetailInfo(String response) {
		String expType = "";
		String infinityShippId = "" ;
		// wlName defaults to two empty strings, so a reply without infinityShippId, or with an
		// unrecognised carrier, leaves the carrier code empty.
		String[] wlName = {"",""};
			try {
				JSONObject responseObj = JSONObjectInstrumentation.init(response);
				if (responseObj.has("infinityShippId")) {
					infinityShippId = responseObj.optString("infinityShippId");
					wlName = getWlName(infinityShippId);
					tv_procode.setText("信息来源："+wlName[1]);
				}
				if (isFromChild) {
					if (responseObj.has("shippingNoMap")) {
						String shippingNoMap = responseObj.optString("shippingNoMap");
						if (!StringUtil.isEmpty(shippingNoMap) && !responseObj.isNull("shippingNoMap")) {
							Gson gson = new Gson();
							ArrayList<ArrayList<String>> data = null;
							// shippingNoMap is a JSON array of [childOrderNo, waybill] pairs;
							// entries without exactly two items are ignored, and the first
							// matching pair wins. For [["C1","W9"],["C2","W7"]] and childOrderNo
							// "C2", expType becomes "W7".
							data = gson.fromJson(shippingNoMap, new TypeToken<ArrayList<ArrayList<String>>>() {
							}.getType());
							for (ArrayList<String> arrayList : data) {
								if (arrayList.size()==2) {
									if (childOrderNo.equals(arrayList.get(0))) {
										expType = arrayList.get(1);//运单号
										break;
									}
								}
							}
						}
					}
					
				} else {
					if (responseObj.has("infinityShippDescription")) {
						expType = responseObj.optString("infinityShippDescription");
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// On a parse error a failure toast is shown, and expType keeps whatever value was
				// set before the error, which may be empty.
				ToastUtil.show(homeActivity, "订单信息获取失败");
			}
		
		// The waybill label is always updated, but tracking is requested only when a number was
		// found.
		tv_code.setText("运单号："+expType);
		if (!StringUtil.isEmpty(expType)) {
			getLogisticsOtsInfo(wlName[0], expType);
		}
	}
	
	//快递公司名称
	public String[] getWlName(String name) {
		// Returns {tracking-service carrier code, display label}; for example, "STO" gives
		// "shentong" with its label. An unrecognised name returns two empty strings, and a null
		// name throws a NullPointerException.
		String[] wlname = {"",""};
		if (name.equals("EMS")) {
			wlname[0]= "ems";
			wlname[1]= "邮政小包   ";
		} else if (name.equals("POSTB")) {
			wlname[0]= "youzhengguonei";
			wlname[1]= "邮政小包   ";
		} else if (name.equals("STO")) {
			wlname[0]= "shentong";
			wlname[1]= "申通快递   ";
		} else if (name.equals("ZTO")) {
			wlname[0]= "zhongtong";
			wlname[1]= "中通快递   ";
		} else if (name.equals("YTO")) {
			wlname[0]= "yuantong";
			wlname[1]= "圆通快递   ";
		}
		return wlname;
	}

	private View update(PostModel postModel,int i,int length){
		View view = LayoutInflater.from(homeActivity).inflate(R.layout.item_post, null);
		iv_check = (ImageView) view.findViewById(R.id.iv_check);
		line= view.findViewById(R.id.view_line);
		view_line1 = view.findViewById(R.id.view_line1);
		tv_context = (TextView) view.findViewById(R.id.tv_context);
		tv_time = (TextView) view.findViewById(R.id.tv_time);
		// Styling depends on position: the first row is highlighted with the green dot, later rows
		// are grey, and the last row hides both connector lines. For three entries, row 0 is green
		// with lines, row 1 grey with lines, and row 2 grey without. A single entry keeps its
		// lines, because i==0 is checked first.
		if(i==0) {
			tv_context.setTextColor(Color.parseColor("#11a0a0"));
			tv_time.setTextColor(Color.parseColor("#11a0a0"));
			iv_check.setBackgroundResource(R.drawable.green_dot);
			line.setVisibility(View.VISIBLE);
			view_line1.setVisibility(View.VISIBLE);
		} else {
			tv_context.setTextColor(Color.parseColor("#9b9b9b"));
			tv_time.setTextColor(Color.parseColor("#9b9b9b"));
			iv_check.setBackgroundResource(R.drawable.grey_dot);
			if(i==length-1) {
				line.setVisibility(View.GONE);
				view_line1.setVisibility(View.GONE);
			}else{
				line.setVisibility(View.VISIBLE);
				view_line1.setVisibility(View.VISIBLE);
			}
		}
		tv_context.setText(postModel.getContext());
		tv_time.setText(postModel.getFtime());
		return view;
		
		
	}
	
	public void initxx() {
	}

	public void notLogistics() {
		// Builds the placeholder row in code as a horizontal layout holding a green dot and a
		// fixed status message.
		LinearLayout ll = new LinearLayout(this.homeActivity);
		ll.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		ll.setLayoutParams(param);
		// The left and top padding scale 20 by the display density, giving 40 px at density 2.0,
		// while the text's 20 px padding is not scaled.
		ll.setPadding((int)(20 * getRate()), (int)(20 * getRate()), 0, 0);
		android.view.ViewGroup.LayoutParams param1 = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);

		ImageView img = new ImageView(this.homeActivity);
		TextView tv = new TextView(this.homeActivity);
		img.setLayoutParams(param1);
		tv.setLayoutParams(param1);
		img.setBackgroundResource(R.drawable.green_dot);
		tv.setTextColor(getResources().getColor(R.color.post));
		tv.setText("您的包裹已出库");
		tv.setPadding(20, 0, 0, 0);
		ll.addView(img);
		ll.addView(tv);
		ll_post.addView(ll);
	}
	public float getRate() {   
        // Returns the display density factor; getActivity must be non-null here, so it only works
        // while the fragment is attached.
        Resources r = getActivity().getResources();   
        float rate = r.getDisplayMetrics().density;     

        return rate;   
    }
	
	public void logisticsTest(String response) {
		LogisticsModel model = new LogisticsModel();
		model.setSuccess(true);
		model.setErrorCode(0);
		model.setExpress_name("申通快递");
		model.setExpress_no("123456789");
		model.setStatus(1);
		ArrayList<ExpressInfo> list = new ArrayList<>();
		ExpressInfo expreInfo = new LogisticsModel().new ExpressInfo();
		expreInfo.setTime("14:20");
		expreInfo.setContext("广州中心");
		list.add(expreInfo);
	
		expreInfo = new LogisticsModel().new ExpressInfo();
		expreInfo.setTime("15:40");
		expreInfo.setContext("南京中心");
		list.add(expreInfo);
		
		model.setExpress_info(list);
		
		
	}

	public void getLogisticsOtsInfo(String express_code,String express_no) {
		
		String token = preferences.getString("mobiToken", "");
		// Both values are concatenated into the query string as given, and tag 10 routes the reply
		// back to onSuccess.
		String urlparams = "?express_code="+express_code+"&express_no="+express_no;
		String url = "http://logistics.example:20000/rest/express/otsSingleLogistics"+urlparams;
		Map<String, String> headMap = new HashMap<>();
		headMap.put("X-Token",token);
		stringRequest(url,null,true,10,headMap);
	}
	
}
