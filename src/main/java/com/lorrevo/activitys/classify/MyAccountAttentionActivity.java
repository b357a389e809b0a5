/*
 * Shows the signed-in user's wishlist folders as a selectable list, lets the user create a new
 * folder, and adds the product code passed in the launching intent to the chosen folder. Every
 * network call goes through the base class's stringRequest with a numeric tag (10 loads folders,
 * 11 creates a folder, 12 adds the product). The reply returns to onSuccess or onResponseError
 * keyed by that tag. The adapter's finish listener writes the picked folder into name, pk and
 * isclible, which onClick checks before sending tag 12. Creating a folder clears and reloads the
 * list; adding the product flags the application object, returns result code 100 and closes the
 * screen.
 */
package com.lorrevo.activitys.classify;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.welvilio.agent.android.harvest.ActivityInfo;
import com.welvilio.agent.android.instrumentation.Instrumented;
import com.welvilio.agent.android.instrumentation.JSONArrayInstrumentation;
import com.welvilio.agent.android.instrumentation.JSONObjectInstrumentation;
import com.renrelin.frame.components.RefreshListView;
import com.renrelin.frame.utils.DeviceUtil;
import com.renrelin.frame.utils.LogUtil;
import com.renrelin.frame.utils.StringUtil;
import com.lorrevo.R;
import com.lorrevo.activitys.channelcategory.adapter.AttentionAdapter;
import com.lorrevo.activitys.channelcategory.bean.AttentionModel;
import com.lorrevo.components.CustomApplication;
import com.lorrevo.components.CustomBaseActivity;
import com.lorrevo.utils.ToastUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的关注
 *
 */
@Instrumented
public class MyAccountAttentionActivity extends CustomBaseActivity implements View.OnClickListener {
	/**
	 * When this is 1, initAttentionDate replaces the adapter data; otherwise it appends. It is
	 * advanced only when a bound list holds exactly pageSize items.
	 */
	private int pageIndex = 1;// 页码
	private int pageSize = 10;// 每页显示的数据量
	private TextView tv_confirm;
	private TextView tv_creation;
	private RefreshListView refreshListView;
	private List<AttentionModel> at;
	private AttentionAdapter attentionAdapter;
	private SharedPreferences preference;
	private String name;//关注的收藏夹名称
	private String pk;//选中收藏夹的code
	private String title;//收藏夹名称
	/**
	 * Product code taken from the "code" intent extra. It is null if the extra is absent, and it
	 * is sent with pk when the product is added.
	 */
	private String codeVariant;
	/**
	 * Set true once the adapter reports a selection; nothing in this class resets it.
	 */
	private boolean isclible;
	private ImageButton ibtnLeft;
	/**
	 * Receives setAttentionSuccess(true) after a successful add, so other screens holding the
	 * application object can see it.
	 */
	private CustomApplication application;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ActivityInfo.startTraceActivity(getClass().getName());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_personage_attention_layout);
		application=(CustomApplication) getApplication();
		codeVariant=getIntent().getStringExtra("code");
		initViews();
		ActivityInfo.endTraceActivity(getClass().getName());
	}

	private void initViews() {
		attentionAdapter = new AttentionAdapter(this);
		// The adapter calls this with the chosen folder's name and code; the stored pk is what
		// addProduct sends.
		AttentionAdapter.OnFinishListener finishListener = new AttentionAdapter.OnFinishListener() {


			@Override
			public String onSuccess(String names, String codes) {
				name = names;
				pk = codes;
				isclible = true;
				return null;
			}
		};
		attentionAdapter.setOnFinishListener(finishListener);
		tv_confirm = (TextView) findViewById(R.id.tv_confirm);
		tv_confirm.setOnClickListener(this);
		tv_creation = (TextView) findViewById(R.id.tv_creation);
		tv_creation.setOnClickListener(this);
		// Every request method reads the login token from this store under "mobiToken".
		preference = getSharedPreferences("LORREVO", MODE_PRIVATE);
		refreshListView = (RefreshListView) findViewById(R.id.show_attention);
		// The list must exist before attention() runs, because the tag 10 reply appends parsed
		// folders to it.
		at = new ArrayList<AttentionModel>();
		ibtnLeft = (ImageButton) findViewById(R.id.ibtnLeft);
		ibtnLeft.setOnClickListener(this);
		attention();
	}

	/**
	 * Requests the folder list only when a non-empty token is stored; otherwise it shows a login
	 * prompt and sends nothing. The reply arrives in onSuccess under tag 10.
	 */
	private void attention() {
			String token = preference.getString("mobiToken", "");
			if (!StringUtil.isEmpty(token)) {
				String url = "https://www.shop.example/infinitycommercewebservices/v1/infinity/products/wishlist";
				Map<String,String> headMap = new HashMap<String, String>();
				headMap.put("X-Token", token);
				stringRequest(url, true, 10,headMap);
			} else {
				ToastUtil.show(this, "请先登录！");
			}
	}
	/**
	 * title holds the dialog's trimmed text and is overwritten here with its UTF-8 URL-encoded
	 * form for the wishlistName parameter. If encoding throws, the error is logged and the raw
	 * text is sent.
	 */
	private void addAttention() {
		    String token = preference.getString("mobiToken", "");
			try {
				title = URLEncoder.encode(title, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				LogUtil.e("UnsupportedEncodingException", e.getMessage());
			}
			String url="https://www.shop.example/infinitycommercewebservices/v1/infinity/customers/addWishList?wishlistName="+title;
			Map<String,String> headMap = new HashMap<String, String>();
			headMap.put("X-Token", token);
			stringRequest(url,null, true, 11,headMap);

	}
	
	/**
	 * Sends the selected folder's pk and the product's codeVariant as query parameters under tag
	 * 12. onClick calls this only after confirming pk is non-empty.
	 */
	private void addProduct() {
		String token = preference.getString("mobiToken", "");
		String url="https://www.shop.example/infinitycommercewebservices/v1/infinity/customers/addWishList?pk="+pk+"&codeVariant="+codeVariant;
		Map<String,String> headMap = new HashMap<String, String>();
		headMap.put("X-Token", token);
		stringRequest(url,null, true, 12,headMap);

	}

	@Override
	protected <T> void onSuccess(String response, int tag) {
		super.onSuccess(response, tag);
		// The reply must be a JSON array of objects; optString yields "" for a missing name or
		// code. If a JSONException is thrown, the items parsed so far stay in the list but are not
		// bound to the adapter.
		if (tag == 10) {
			 
			try {
                       // 将字符串转换为JSONArray对象
					  JSONArray arry=JSONArrayInstrumentation.init(response);
			   for(int i=0;i<arry.length();i++)
			   {
				   AttentionModel attentionModel=new AttentionModel();
				   JSONObject obj=JSONObjectInstrumentation.init(arry.getString(i));
				   String name=obj.optString("name");
				   String code=obj.optString("code");
				   attentionModel.setCode(code);
				   attentionModel.setName(name);
				   at.add(attentionModel);
			   }
			   // This is reset first; initAttentionDate may set it true again if a full page
			   // arrived.
			   refreshListView.setOver(false);
			   initAttentionDate(at);
				refreshListView.setAdapter(attentionAdapter);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		} else if (tag == 11) {
			ToastUtil.show(this, "新建收藏夹成功！");
			at.clear();
			pageIndex = 1;
			attention();
		}else if(tag==12){
			ToastUtil.show(this, "添加关注成功！");
			application.setAttentionSuccess(true);
			setResult(100);
			finish();
		}
	}

	/**
	 * 绑定数据到Adapter
	 * 
	 * @param list
	 */
	private void initAttentionDate(List<AttentionModel> list) {
		// length is the size of the whole list passed in, which here is the accumulated list. For
		// example, 10 items with pageIndex 1 replace the data, move pageIndex to 2 and call
		// setOver(true). Four items leave pageIndex unchanged and call setOver(false).
		int length = list.size();
		if (pageIndex == 1) {

			attentionAdapter.changeDatas(list);
		} else {
			attentionAdapter.addDatas(list);
		}
		// 判断该页的数据量是否小于设置项，判断是否为最后一页
		if (length == pageSize) {
			pageIndex++;
			refreshListView.setOver(true);
		} else {
			refreshListView.setOver(false);
		}
	}

	/**
	 * 请求失败回调
	 */
	@Override
	protected void onResponseError(VolleyError error, int tag) {
		// A failed folder load (tag 10) shows no message here; only the create and add requests
		// report failure.
		super.onResponseError(error, tag);
		if (tag == 11) {
			ToastUtil.show(this,"新建收藏夹失败!");
		} else if (tag == 12) {
			ToastUtil.show(this,"添加关注失败!");
		}
	}

	@Override
	public void onClick(View v) {

		if (v == tv_confirm) {
			// The checks run in order: no folders exist, then no selection reported, then an empty
			// folder code. Only when all pass is the add request sent.
			if (at.size() == 0) {
				ToastUtil.show(this, "您还没有收藏夹，请创建");
			} else {
				if (!isclible) {
					ToastUtil.show(this, "请选择保存的文件夹名称");
				} else {
					if (pk != null && !pk.equals("")) {
						addProduct();
					} else {
						ToastUtil.show(this, "请选择保存的文件夹名称");
					}
				}
			}
		}else if(v==tv_creation){
			final Dialog dialog = new Dialog(this,R.style.MyDialog);
			dialog.setContentView(R.layout.dialog_attention);
			Button dialog_button_ok = (Button) dialog.findViewById(R.id.dialog_button_ok);
			final EditText et_title = (EditText) dialog.findViewById(R.id.et_title);
			Button dialog_button_cancel = (Button) dialog.findViewById(R.id.dialog_button_cancel);
			dialog_button_ok.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					title = et_title.getText().toString().trim();
					addAttention();
					dialog.cancel();

				}
			});

			dialog_button_cancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					dialog.cancel();
				}
			});

			Window dialogWindow = dialog.getWindow();

			WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值

			// For example, a 1080 px wide screen gives a dialog width of (int)(1080 * 0.8) = 864
			// px.
			p.width = (int) (DeviceUtil.getScreenWidth(this) * 0.8); // 宽度设置为屏幕的0.8
			dialogWindow.setAttributes(p);

			dialog.show();
		}else if(v==ibtnLeft){
			// Result code 100 is set on every exit path: this button, the back key and a
			// successful add.
			setResult(100);
			finish();
		}
	}
	@Override
	public void onBackPressed() {
		setResult(100);
		super.onBackPressed();
	}
	
	@Override
	public void finish() {
		super.finish();
		// The tracing call runs after super.finish(), so it covers every path that finishes this
		// screen.
		ActivityInfo.finishActivity(getClass().getName());
	}

	@Override
	public void onPause() {
		ActivityInfo.pauseActivity(getClass().getName());
		super.onPause();
	}

	@Override
	public void onResume() {
		ActivityInfo.resumeActivity(getClass().getName(), getClass().getName());
		super.onResume();
		ActivityInfo.endResumeTrace(getClass().getName());
	}

	@Override
	public void onStart() {
		ActivityInfo.onStartTrace(getClass().getSimpleName());
		super.onStart();
		ActivityInfo.endStartTrace(getClass().getSimpleName());
	}

	@Override
	public void onStop() {
		super.onStop();
		ActivityInfo.stopActivity();
	}
}
