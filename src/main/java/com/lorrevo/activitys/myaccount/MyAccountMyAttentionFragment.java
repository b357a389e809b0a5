/*
 * Shows the customer's wishlist folders and lets the user open or delete one. loadDatas sends a
 * tag 10 request, and its success branch hands the parsed list to the adapter or reveals the empty
 * layout. The header's delete and done buttons toggle isShowDel, and bindView reads it to show or
 * hide each row's delete button. Confirming a delete sends a tag 11 request, and its success
 * reloads the list. Tapping a row opens MyAccountAttentionListFragment with that folder's name and
 * code. For either request, an HTTP 401 error shows a toast and switches the host activity to tab
 * 100.
 */
package com.lorrevo.activitys.myaccount;

import android.app.Dialog;
import android.app.FragmentTransaction;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.renrelin.frame.adapters.CommonListAdapter;
import com.renrelin.frame.components.RefreshListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorrevo.R;
import com.lorrevo.activitys.home.HomeFragmentActivity;
import com.lorrevo.activitys.myaccount.model.MyAttentionModel;
import com.lorrevo.components.BaseFragment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的收藏Fragment
 */
public class MyAccountMyAttentionFragment extends BaseFragment implements View.OnClickListener {
	/** 全局当前视图 */
	private View view = null;
	/** HeaderView */
	private LinearLayout rlHeaderView = null;
	/** HeaderView 删除按钮 */
	private ImageView ibtnHeaderDel = null;
	/** HeaderView 完成按钮 */
	private Button btnHeaderDone = null;
	/** 数据为空时的视图 */
	private RelativeLayout rlEmptyLayout = null;
	// 顶部返回按钮
	private ImageButton ibtnLeft = null;
	// 收藏列表
	private RefreshListView listview = null;
	// Listview 数据适配器
	private Adapter adapter = null;
	// 全局 LayoutInflater
	private LayoutInflater layoutInflater = null;

	/**
	 * Set by casting getActivity(), so this fragment must be hosted by HomeFragmentActivity or
	 * creation throws ClassCastException.
	 */
	private HomeFragmentActivity homeActivity = null;
	/** 配置文件 */
	private SharedPreferences preference = null;
	/** 用户验证码 */
	private String token = "";
	/** 标记是否显示删除按钮 */
	private boolean isShowDel = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_attention, container, false);
		layoutInflater = LayoutInflater.from(getActivity());
		homeActivity = (HomeFragmentActivity) getActivity();
		preference = getActivity().getSharedPreferences("LORREVO", 0);
		// Read once at creation; every later request, including deletes sent from the dialog,
		// reuses this value.
		token = preference.getString("mobiToken", "");
		// initViews must run before loadDatas, because the response handler uses adapter and
		// rlEmptyLayout.
		initViews();
		loadDatas();
		return view;
	}

	/** 初始化页面控件 */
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
		// The header is added before setAdapter, which older ListView versions require.
		listview.addHeaderView(rlHeaderView);
		listview.setAdapter(adapter);
	}

	/** 从网络加载数据 */
	private void loadDatas() {
		String url = "https://www.store.example/infinitycommercewebservices/v1/infinity/products/wishlist";
		Map<String, String> headMap = new HashMap<String, String>();
		headMap.put("X-Token", token);
		stringRequest(url, true, 10, headMap);
	}

	@Override
	public void onClick(View v) {
		// 返回
		if (v == ibtnLeft) {
			MyAccountMyAttentionFragment.this.getFragmentManager().popBackStack();
		}
		// 删除按钮
		else if (v == ibtnHeaderDel) {
			// notifyDataSetChanged re-runs bindView for the visible rows, so each delete button
			// follows the new isShowDel value.
			isShowDel = true;
			adapter.notifyDataSetChanged();
			ibtnHeaderDel.setVisibility(View.GONE);
			btnHeaderDone.setVisibility(View.VISIBLE);
		}
		// 完成按钮
		else if (v == btnHeaderDone) {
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
			List<MyAttentionModel> model = gson.fromJson(response, new TypeToken<List<MyAttentionModel>>() {
			}.getType());
			// A null or empty parse reveals the empty layout, but the adapter still receives the
			// list, which may be null.
			if (model == null || model.size() == 0) {
				rlEmptyLayout.setVisibility(View.VISIBLE);
			}
			adapter.changeDatas(model);
		} else if (tag == 11) {
			Toast.makeText(getActivity(), "删除收藏夹成功!", Toast.LENGTH_SHORT).show();
			// After a delete succeeds, the whole list is fetched again instead of being edited
			// locally.
			loadDatas();
		}
	}

	@Override
	protected void onResponseError(VolleyError error, int tag) {
		super.onResponseError(error, tag);
		if (tag == 10) {
			// networkResponse is null for failures without an HTTP reply, such as timeouts; those
			// fall through to the generic toast.
			if (error.networkResponse != null && error.networkResponse.statusCode == 401) {

				Toast.makeText(getActivity(), "登录失效", Toast.LENGTH_SHORT).show();
				homeActivity.onTabSelected(100);
			} else {
				Toast.makeText(getActivity(), "加载数据失败，请稍后重试!", Toast.LENGTH_SHORT).show();
			}
		} else if (tag == 11) {
			if (error.networkResponse != null && error.networkResponse.statusCode == 401) {
				Toast.makeText(getActivity(), "登录失效", Toast.LENGTH_SHORT).show();
				homeActivity.onTabSelected(100);
			} else {
				Toast.makeText(getActivity(), "删除收藏夹失败，请稍后重试!", Toast.LENGTH_SHORT).show();
			}
		}

	}

	@Override
	public String getFragmentName() {
		return null;
	}

	/** 自定义 Listview 数据适配器 */
	class Adapter extends CommonListAdapter {

		MyAccountMyAttentionFragment fragment;

		public Adapter(MyAccountMyAttentionFragment mf) {
			this.fragment = mf;
		}

		class ViewHolder {
			/** 文件夹名称 */
			TextView tvFileName;
			/** 删除按钮 */
			ImageButton ibtnDel;
			/** 条目关联的布局 */
			RelativeLayout rLayout;
		}

		/**
		 * Binds one row's holder and model, so a click knows which folder it belongs to; one
		 * instance handles both the delete button and the row layout.
		 */
		class IListener implements View.OnClickListener {
			ViewHolder mHolder;
			MyAttentionModel mModel;

			public IListener(ViewHolder holder, MyAttentionModel model) {
				mHolder = holder;
				mModel = model;
			}

			@Override
			public void onClick(View v) {
				if (v == mHolder.ibtnDel) {
					/** 删除按钮的弹出框 */
					final Dialog dialog = new Dialog(getActivity(), R.style.MyDialog);
					dialog.setContentView(R.layout.dialog_cancel_pay);
					Button btnOK = (Button) dialog.findViewById(R.id.dialog_button_ok);
					Button btnCancel = (Button) dialog.findViewById(R.id.dialog_button_cancel);
					TextView tvTitle = (TextView) dialog.findViewById(R.id.tv_titile);
					tvTitle.setText("是否确认删除?");
					btnOK.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The folder's code is sent as the pk parameter, and the tag 11 result
							// is handled in onSuccess and onResponseError.
							String url = "https://www.store.example/infinitycommercewebservices/v1/infinity/customers/shoppingListDelete?pk=" + mModel.getCode();
							Map<String, String> headMap = new HashMap<String, String>();
							headMap.put("X-Token", token);
							stringRequest(url, null, true, 11, headMap);
							dialog.dismiss();
						}
					});

					btnCancel.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					dialog.show();
				} else if (v == mHolder.rLayout) {
					MyAccountAttentionListFragment comodity = new MyAccountAttentionListFragment();
					FragmentTransaction trans = homeActivity.getFragmentManager().beginTransaction();
					Bundle bundle = new Bundle();
					bundle.putString("name", mModel.getName());
					bundle.putString("code", mModel.getCode());
					comodity.setArguments(bundle);
					// The folder view replaces center_layout_4 and is pushed on the back stack, so
					// popping it returns to this list.
					trans.replace(R.id.center_layout_4, comodity);
					trans.addToBackStack(null);
					trans.commit();
				}
			}
		}

		@Override
		public View bindView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A recycled view is reused only when it carries a ViewHolder tag; otherwise a new row
			// is inflated and tagged.
			if (convertView != null && convertView.getTag() != null) {
				holder = (ViewHolder) convertView.getTag();
			} else {
				holder = new ViewHolder();
				convertView = layoutInflater.inflate(R.layout.item_my_attention, parent, false);
				holder.ibtnDel = (ImageButton) convertView.findViewById(R.id.ibtn_item_attention_del);
				holder.tvFileName = (TextView) convertView.findViewById(R.id.tv_item_attention_name);
				holder.rLayout = (RelativeLayout) convertView.findViewById(R.id.rl_attention_layout);
				convertView.setTag(holder);
			}
			MyAttentionModel model = (MyAttentionModel) list.get(position);
			if (isShowDel) {
				holder.ibtnDel.setVisibility(View.VISIBLE);
			} else {
				// INVISIBLE rather than GONE keeps the button's space, so row layout does not
				// shift between normal and delete mode.
				holder.ibtnDel.setVisibility(View.INVISIBLE);
			}
			holder.tvFileName.setText(model.getName());
			// Listeners are recreated on every bind, so a recycled row always points to the model
			// now at this position.
			holder.ibtnDel.setOnClickListener(new IListener(holder, model));
			holder.rLayout.setOnClickListener(new IListener(holder, model));
			return convertView;
		}

	}
}
