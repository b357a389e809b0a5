/*
 * Shows the user's saved product list in a pull-to-refresh list and lets the user delete selected
 * entries. Loading is a two-step chain through the tag-dispatched request callbacks: tag 1 fetches
 * the product codes for the stored uid and builds a code query, loadProtect then sends tag 2,
 * which fetches product details and binds them to a new ArrivalListAdapte. The right icon enters
 * selection mode and shows the delete and dismiss buttons; delete asks for confirmation before
 * sending the adapter's comma-joined codes as tag 3, whose success restarts the chain. A 401 error
 * shows a re-login message, calls onTabSelected(101) and clears the token.
 */
package com.lorrevo.activitys.more.dhtz.fragement;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.welvilio.agent.android.instrumentation.Instrumented;
import com.welvilio.agent.android.instrumentation.JSONArrayInstrumentation;
import com.welvilio.agent.android.instrumentation.JSONObjectInstrumentation;
import com.renrelin.frame.components.RefreshListView;
import com.renrelin.frame.utils.DeviceUtil;
import com.renrelin.frame.utils.LogUtil;
import com.lorrevo.R;
import com.lorrevo.activitys.home.activity.HomeActivity;
import com.lorrevo.activitys.more.dhtz.adapter.ArrivalListAdapte;
import com.lorrevo.components.BaseFragment;
import com.lorrevo.utils.ToastUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 愿望清单
 */
@Instrumented
public class ArrivalInformFragment extends BaseFragment implements
		View.OnClickListener {
	private TextView tvTopTitle;
	private ImageView leftBtn;
	private RefreshListView listView;
	/**
	 * Holds ":code:<value>" segments for the detail query; rebuilt from scratch on each tag-1
	 * response.
	 */
	private StringBuffer codeQuery;
	/**
	 * Null until the first tag-2 response that has products, hence the null checks in onClick.
	 */
	private ArrivalListAdapte adapter;
	private TextView tv_deletes;
	private TextView tv_dismiss;
	private ImageView iv_Right;
	private ImageView iv_noundon;
	private RelativeLayout rl_noundon;
	private TextView tv_noundon;
	private String verName;
	private HomeActivity homeActivity;
	
	private SharedPreferences sp = null;
	/**
	 * Read once in onCreate; if no uid is stored it stays null and Java string concatenation puts
	 * "null" into the request paths.
	 */
	private String userid = null;
	@Override
	public String getFragmentName() {
		return null;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast assumes the host activity is a HomeActivity; later dialogs, toasts and
		// resources all use it.
		homeActivity = (HomeActivity) getActivity();
		sp = getActivity().getSharedPreferences("LORREVO", Activity.MODE_PRIVATE);
		userid = sp.getString("uid", null);
		verName = sp.getString("verName", "");
	}
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initViews(view);
		// Views must exist before loadIdlist, since its response handler uses listView and the
		// placeholder views.
		loadIdlist();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.activity_inform_item, null);
		return rootView;
	}

	private void initViews(View view) {
		RelativeLayout ll_pay = (RelativeLayout) view.findViewById(R.id.ll_pay);
		tvTopTitle = (TextView) view.findViewById(R.id.tvTopTitle);
		leftBtn = (ImageView) view.findViewById(R.id.btnLeft);
		iv_Right = (ImageView) view.findViewById(R.id.iv_Right);
		iv_Right.setVisibility(View.VISIBLE);
		tv_deletes = (TextView) view.findViewById(R.id.tv_deletes);
		tv_dismiss = (TextView) view.findViewById(R.id.tv_dismiss);
		iv_noundon = (ImageView) view.findViewById(R.id.iv_noundon);
		rl_noundon = (RelativeLayout) view.findViewById(R.id.rl_noundon);
		tv_noundon = (TextView) view.findViewById(R.id.tv_noundon);
		listView = (RefreshListView) view.findViewById(R.id.shoppoingcart_listview);
		tvTopTitle.setText("更多");
		leftBtn.setOnClickListener(this);
		tv_deletes.setOnClickListener(this);
		tv_dismiss.setOnClickListener(this);
		iv_Right.setOnClickListener(this);
		// Pull-to-refresh hides the selection-mode buttons and reloads; the adapter's checkbox
		// flag is left as it is.
		listView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				tv_deletes.setVisibility(View.GONE);
				tv_dismiss.setVisibility(View.GONE);
				loadIdlist();
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		if(leftBtn == v){
			// The back button pops this fragment off the back stack.
			getFragmentManager().popBackStack();
		}else if(v==tv_deletes){
			if(adapter!=null){
				// appendId returns null when no row is checked.
				final String ids = adapter.appendId();
				LinearLayout layout = (LinearLayout) LayoutInflater.from(homeActivity).inflate(R.layout.dialog_delete, null);
				final Dialog dialog = new Dialog(homeActivity, R.style.MyDialogStyle);
				// The dialog starts at 300x200 dp, and its width is then set to 80% of the screen
				// when shown, e.g. 1080 px wide gives 864 px.
				android.view.ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(DeviceUtil.dip2px(homeActivity, 300), DeviceUtil.dip2px(homeActivity, 200));
				dialog.setContentView(layout, param);
				Button btnOK = (Button) layout.findViewById(R.id.dialog_button_ok);
				Button btnCancel = (Button) layout.findViewById(R.id.dialog_button_cancel);
				// The dialog is only shown when something is selected; otherwise a toast appears,
				// though the button listeners below are attached either way.
				if (ids != null && !ids.equals("")) {
					Window dialogWindow = dialog.getWindow();
					WindowManager.LayoutParams p = dialogWindow.getAttributes();
					p.width = (int) (DeviceUtil.getScreenWidth(getActivity()) * 0.8);
					dialogWindow.setAttributes(p);
					dialog.show();
				} else {
					ToastUtil.show(homeActivity, "请选择需要删除的产品");
				}
				btnOK.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
							// The selected codes go in the ids parameter; tag 3 routes the success
							// to the deletion case in onSuccess.
							String url = "http://api.store.example:20000/rest/wishList/delete/" + userid + "?ids=" + ids + "&v=" + verName;
							stringRequest(url, false, 3, null);
							dialog.dismiss();
						}
					});
					btnCancel.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
				}
			}else if(v==iv_Right){
				if(adapter!=null){
					// Enters selection mode: row checkboxes become visible and the delete and
					// dismiss buttons appear.
					adapter.setCheck(true);
				}
				tv_deletes.setVisibility(View.VISIBLE);
				tv_dismiss.setVisibility(View.VISIBLE);
			}else if(v==tv_dismiss){
				if(adapter!=null){
					adapter.setCheck(false);
				}
				tv_deletes.setVisibility(View.GONE);
				tv_dismiss.setVisibility(View.GONE);
			}
		}
		/**
		 * 获取愿望清单列表
		 */
		private void loadIdlist(){
			// Tag 1 routes the response to the code-list case in onSuccess.
			String url = "http://api.store.example:20000/rest/wishList/" + userid + "?v=" + verName;
			stringRequest(url, false, 1, null);
	}
	@Override
	protected void onSuccess(String response, int tag) {
		super.onSuccess(response, tag);
		switch (tag) {
		case 1:
			try {
				// The refresh indicator is stopped before parsing, so it ends even if the JSON is
				// malformed.
				listView.onRefreshComplete();
				JSONObject phObject = JSONObjectInstrumentation.init(response);
				// The "list" value is read as a string and parsed again as an array.
				String json = phObject.getString("list");
				JSONArray jsonArray = JSONArrayInstrumentation.init(json);
				codeQuery = new StringBuffer();
				if (jsonArray.length() > 0) {
					for (int i = 0; i < jsonArray.length(); i++) {
						// e.g. codes A and B give ":code:A:code:B"; loadProtect later puts ":code"
						// in front of this.
						codeQuery.append(":code:" + jsonArray.get(i));
					}
					loadProtect();
				} else {
					// An empty list shows the placeholder and hides the edit icon and the list
					// itself.
					rl_noundon.setVisibility(View.VISIBLE);
					tv_noundon.setText("您还没有到货通知数据");
					iv_noundon.setBackgroundDrawable(homeActivity.getResources().getDrawable(R.drawable.product));
					iv_Right.setVisibility(View.GONE);
					listView.setVisibility(View.GONE);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case 2:
			// 绑定数据
			try {
				JSONObject dataObject = JSONObjectInstrumentation.init(response);
				LogUtil.e("JSONObject", response);
				if (dataObject.has("products")) {
					JSONArray productsArr = dataObject.getJSONArray("products");
					// A new adapter is made on each load, so codes checked in the previous adapter
					// are dropped.
					adapter = new ArrivalListAdapte(homeActivity,this, null);
					listView.setAdapter(adapter);
					adapter.addDatas(productsArr);
				} else {
					rl_noundon.setVisibility(View.VISIBLE);
					tv_noundon.setText("您还没有到货通知数据");
					iv_noundon.setBackgroundDrawable(homeActivity.getResources().getDrawable(R.drawable.product));
					iv_Right.setVisibility(View.GONE);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case 3:
			ToastUtil.show(homeActivity, "删除成功");
			// Deletion can only start from an existing adapter, so it is non-null when this case
			// runs.
			adapter.setCheck(false);
			tv_deletes.setVisibility(View.GONE);
			tv_dismiss.setVisibility(View.GONE);
			loadIdlist();
			break;

		default:
			break;
		}

	}


	
	/**
	 * 按编码查询商品信息
	 */
	private void loadProtect(){
		// e.g. codeQuery ":code:A" gives query=":code:code:A" followed by the type parameter; tag
		// 2 routes the reply to the binding case.
		String url = "https://www.store.example/infinitycommercewebservices/v1/infinity/products/special?query=:code" + codeQuery + "&type=CAT";
		stringRequest(
				url,
				true, 2, null);
		}
	/**
	 * 网络请求码为错误时的回调
	 * 
	 * @param error
	 */
	@Override
	protected void onResponseError(VolleyError error, int tag) {
		super.onResponseError(error, tag);
		// Only the tag-1 request drives the refresh indicator, so only its failure completes it
		// here.
		if (tag == 1) {
			listView.onRefreshComplete();
		}
		NetworkResponse response = error.networkResponse;
		if (response != null) {
			switch (response.statusCode) {
			case 401:
				// The error body is decoded with the platform default charset, only for logging.
				String errorStr = new String(response.data);
				LogUtil.i("ERROR", errorStr);
				ToastUtil.show(homeActivity, "登录已过期或者已在其他地方登录,请重新登录");
				homeActivity.onTabSelected(101);
				// The token is cleared after switching tabs, so a later request needs a fresh
				// login.
				clearToken();// 清除缓存中的Token
				break;
			default:
				break;
			}
		}
	}
}
