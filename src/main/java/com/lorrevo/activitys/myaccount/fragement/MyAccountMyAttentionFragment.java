/*
 * Lists the user's wishlist folders and lets them be opened or deleted. onCreateView loads the
 * list with tag 10, and the header's delete and done buttons toggle isShowDel, which the adapter
 * reads when binding rows. Confirming a row delete sends a request with tag 11, and when it
 * succeeds the list reloads; a 401 on either request shows a message and calls
 * homeActivity.onTabSelected(100). Tapping a row replaces the container's content with
 * AttentionListFragment and passes it the folder's name and code.
 */
package com.lorrevo.activitys.myaccount.fragement;

import android.app.Dialog;
import android.app.FragmentTransaction;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.renrelin.frame.adapters.CommonListAdapter;
import com.renrelin.frame.components.RefreshListView;
import com.renrelin.frame.utils.DeviceUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorrevo.R;
import com.lorrevo.activitys.home.activity.HomeActivity;
import com.lorrevo.activitys.myaccount.model.MyAttentionModel;
import com.lorrevo.components.BaseFragment;
import com.lorrevo.utils.ToastUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyAccountMyAttentionFragment extends BaseFragment implements OnClickListener {
	/**
	 * The inflated root; initViews looks up its views through it, so it is assigned before
	 * initViews runs.
	 */
	private View view = null;
	/** 右上角布局 */
	private LinearLayout rlHeaderView = null;
	/** 右上角删除按钮 */
	private ImageView ibtnHeaderDel = null;
	/** 右上角完成按钮 */
	private Button btnHeaderDone = null;
	/** 无收藏夹时显示 */
	private RelativeLayout rlEmptyLayout = null;
	/** 返回 */
	private ImageButton ibtnLeft = null;
	//下拉刷新上拉加载更多
	private RefreshListView listview = null;
	//适配器
	private Adapter adapter = null;
	//渲染器
	private LayoutInflater layoutInflater = null;
	//HomeActivity
	private HomeActivity homeActivity = null;
	//保存的preference
	private SharedPreferences preference = null;
	//令牌
	private String token = "";
	//是否显示删除按钮
	private boolean isShowDel = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_attention, container, false);
		layoutInflater = LayoutInflater.from(getActivity());
		//HomeActivity
		homeActivity = (HomeActivity) getActivity();
		preference = getActivity().getSharedPreferences("LORREVO", 0);
		token = preference.getString("mobiToken", "");
		// initViews must run first because the load's response writes to adapter and
		// rlEmptyLayout.
		initViews();
		loadDatas();
		return view;
	}

	private void initViews() {
		ibtnLeft = (ImageButton) view.findViewById(R.id.ibtnLeft);
		ibtnLeft.setOnClickListener(this);
		rlEmptyLayout = (RelativeLayout) view.findViewById(R.id.rl_noattention);
		listview = (RefreshListView) view.findViewById(R.id.show_attention);
		rlHeaderView = (LinearLayout) layoutInflater.inflate(R.layout.view_attention_header, null);
		ibtnHeaderDel = (ImageView) rlHeaderView.findViewById(R.id.iv_attention_header_del);
		btnHeaderDone = (Button) rlHeaderView.findViewById(R.id.btn_attention_header_done);
		ibtnHeaderDel.setOnClickListener(this);
		btnHeaderDone.setOnClickListener(this);

		adapter = new Adapter(this);
		listview.addHeaderView(rlHeaderView);
		listview.setAdapter(adapter);
	}

	@Override
	public String getFragmentName() {
		return null;
	}

	/**
	 * 加载数据
	 */
	private void loadDatas() {
		// Fetches the folder list with the stored token; tag 10 routes the JSON array to
		// onSuccess.
		String url = "https://www.shop.example/infinitycommercewebservices/v1/infinity/products/wishlist";
		/** Head的参数 */
		Map<String, String> headMap = new HashMap<String, String>();
		headMap.put("X-Token", token);
		stringRequest(url, true, 10, headMap);
	}

	@Override
	public void onClick(View v) {
		// Delete and done take turns: delete shows the row delete buttons and swaps itself for
		// done, and done reverses both.
		if (v == ibtnLeft) {
			getFragmentManager().popBackStack();
		} else if (v == ibtnHeaderDel) {
			isShowDel = true;
			adapter.notifyDataSetChanged();
			ibtnHeaderDel.setVisibility(View.GONE);
			btnHeaderDone.setVisibility(View.VISIBLE);
		} else if (v == btnHeaderDone) {
			isShowDel = false;
			adapter.notifyDataSetChanged();
			ibtnHeaderDel.setVisibility(View.VISIBLE);
			btnHeaderDone.setVisibility(View.GONE);
		}
	}

	@Override
	protected <T> void onSuccess(String response, int tag) {
		super.onSuccess(response, tag);
		if (tag == 10) {
			Gson gson = new Gson();
			// The TypeToken keeps the list's element type so Gson builds MyAttentionModel objects.
			List<MyAttentionModel> model = gson.fromJson(response, new TypeToken<List<MyAttentionModel>>() {
			}.getType());

			// The empty layout is made visible here for a null or empty list, and the list is
			// still passed to the adapter.
			if (model == null || model.size() == 0) {
				rlEmptyLayout.setVisibility(View.VISIBLE);
			}

			adapter.changeDatas(model);

		} else if (tag == 11) {
			// After a delete, the whole list is fetched again instead of the row being removed
			// locally.
			ToastUtil.show(getActivity(), "删除收藏夹成功!");
			// 重新加载数据
			loadDatas();
		}
	}

	@Override
	protected void onResponseError(VolleyError error, int tag) {
		super.onResponseError(error, tag);
		// Both tags treat HTTP 401 the same way; an error without a networkResponse falls through
		// to the generic failure message.
		if (tag == 10) {
			// 判断登录是否失效 token不正确，令牌超时。
			if (error.networkResponse != null && error.networkResponse.statusCode == 401) {
				ToastUtil.show(getActivity(), "登录失效");
				homeActivity.onTabSelected(100);
			} else {
				ToastUtil.show(getActivity(), "加载数据失败，请稍后重试!");
			}
		} else if (tag == 11) {
			if (error.networkResponse != null && error.networkResponse.statusCode == 401) {
				ToastUtil.show(getActivity(), "登录失效");
				homeActivity.onTabSelected(100);
			} else {
				ToastUtil.show(getActivity(), "删除收藏夹失败，请稍后重试!");
			}
		}
	}

	/** 适配器 */
	class Adapter extends CommonListAdapter {
		/** Fragment引用 */
		MyAccountMyAttentionFragment fragment = null;

		public Adapter(MyAccountMyAttentionFragment mf) {
			this.fragment = mf;
		}

		class ViewHolder {
			/** 名字 */
			TextView tvFileName = null;
			/** 删除按钮 */
			ImageButton ibtnDel = null;
			/** 布局 */
			RelativeLayout rLayout = null;
		}

		@Override
		public View bindView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A row is inflated when there is no recycled view or it has no holder; otherwise the
			// holder stored as its tag is reused.
			if (convertView == null || convertView.getTag() == null) {
				holder = new ViewHolder();
				convertView = layoutInflater.inflate(R.layout.item_my_attention, parent, false);
				holder.ibtnDel = (ImageButton) convertView.findViewById(R.id.ibtn_item_attention_del);
				holder.tvFileName = (TextView) convertView.findViewById(R.id.tv_item_attention_name);
				holder.rLayout = (RelativeLayout) convertView.findViewById(R.id.rl_attention_layout);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			MyAttentionModel model = (MyAttentionModel) list.get(position);
			if (isShowDel) {
				holder.ibtnDel.setVisibility(View.VISIBLE);
			} else {
				// INVISIBLE rather than GONE keeps the button's space reserved, so the row layout
				// stays the same in both modes.
				holder.ibtnDel.setVisibility(View.INVISIBLE);
			}
			holder.tvFileName.setText(model.getName());
			// New listeners on each bind because recycled rows show different models; each one
			// captures the holder, to tell which view was tapped, and the model to act on.
			holder.ibtnDel.setOnClickListener(new IListener(holder, model));
			holder.rLayout.setOnClickListener(new IListener(holder, model));

			return convertView;
		}

		/** 监听器 */
		class IListener implements OnClickListener {
			ViewHolder mHolder;
			MyAttentionModel mModel;

			public IListener(ViewHolder holder, MyAttentionModel model) {
				this.mHolder = holder;
				this.mModel = model;
			}

			@Override
			public void onClick(View v) {
				// One listener serves both views, so it compares v with the holder's views to
				// choose between delete and open.
				if (v == mHolder.ibtnDel) {
					final Dialog dialog = new Dialog(getActivity(), R.style.MyDialog);
					dialog.setContentView(R.layout.dialog_cancel_pay);
					Button btnOK = (Button) dialog.findViewById(R.id.dialog_button_ok);
					Button btnCancel = (Button) dialog.findViewById(R.id.dialog_button_cancel);
					TextView paystate = (TextView) dialog.findViewById(R.id.tv_titile);
					paystate.setText("是否确认删除?");
					btnOK.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// The folder's code is sent as pk; tag 11 routes the result to
							// onSuccess or onResponseError.
							String url = "https://www.shop.example/infinitycommercewebservices/v1/infinity/customers/shoppingListDelete" + "?pk="
									+ mModel.getCode();
							/** Head的参数 */
							Map<String, String> headMap = new HashMap<String, String>();
							headMap.put("X-Token", token);
							stringRequest(url, null, true, 11, headMap);
							dialog.dismiss();
						}
					});
					btnCancel.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					// 设置dialog宽度 这里是屏幕的0.8倍
					Window dialogWindow = dialog.getWindow();
					WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
					// Example: on a screen 1080 pixels wide, the dialog is 864 pixels wide.
					p.width = (int) (DeviceUtil.getScreenWidth(getActivity()) * 0.8);
					dialogWindow.setAttributes(p);
					dialog.show();
				} else if (v == mHolder.rLayout) {
					AttentionListFragment comodity = new AttentionListFragment();
					FragmentTransaction trans = homeActivity.getFragmentManager().beginTransaction();
					// 传递参数
					Bundle bundle = new Bundle();
					bundle.putString("name", mModel.getName());
					bundle.putString("code", mModel.getCode());
					comodity.setArguments(bundle);

					trans.replace(R.id.center_layout_4, comodity);
					trans.hide(MyAccountMyAttentionFragment.this);
					// The transaction goes on the back stack, so pressing back returns to this
					// list.
					trans.addToBackStack(null);
					trans.commitAllowingStateLoss();
				}
			}
		}
	}
}
