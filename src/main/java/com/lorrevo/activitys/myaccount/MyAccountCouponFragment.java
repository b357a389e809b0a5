/*
 * Loads the customer's coupons from two services, one after the other, and shows them in one list
 * split into two tabs. getCoupon sends the first request with tag 10. Its success branch appends
 * the voucher data to cm and then starts the tag 11 request, whose coupons are merged in unless
 * their code is already present. initDatas then sorts cm into validDatas and historyDatas.
 * updateUI shows whichever list clickTag selects, or the empty layout when that list has no
 * entries.
 */
package com.lorrevo.activitys.myaccount;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.renrelin.frame.components.RefreshListView;
import com.google.gson.Gson;
import com.lorrevo.R;
import com.lorrevo.activitys.myaccount.adapter.CouponAdapter;
import com.lorrevo.activitys.myaccount.model.CouponListModel;
import com.lorrevo.activitys.myaccount.model.CouponModel;
import com.lorrevo.activitys.myaccount.model.PublicCouponModel;
import com.lorrevo.components.BaseFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的优惠券Fragment
 */
public class MyAccountCouponFragment extends BaseFragment implements View.OnClickListener {

	// 顶部返回按钮
	private ImageButton ibtnLeft;
	private Gson gson = null;
	private SharedPreferences preference;
	private TextView tv_usable;// 可使用优惠券文本
	private TextView tv_usable1;
	private TextView tv_useless;// 已使用优惠券文本
	private TextView tv_useless1;
	private RefreshListView show_coupon;
	private String verName;

	private RelativeLayout rl_nomoney;
	private CouponAdapter couponAdapter;
	/**
	 * Collects the results of both requests in arrival order; validDatas and historyDatas are
	 * filled from it only after the second response arrives.
	 */
	private List<CouponModel> cm;
	private List<CouponModel> validDatas = null;// 有效数据集
	private List<CouponModel> historyDatas = null;// 历史数据

	/**
	 * Selects the tab that updateUI renders: 0 shows validDatas, 1 shows historyDatas; onClick
	 * sets it.
	 */
	private int clickTag = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_money_roll, null);

		preference = getActivity().getSharedPreferences("LORREVO", 0);

		gson = new Gson();

		// Read once here and appended as the v query parameter in getPublicCoupon; it is an empty
		// string when nothing is stored.
		verName = preference.getString("verName", "");

		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initViews(view);
	}

	/**
	 * 初始化控件
	 * 
	 * @param view
	 */
	private void initViews(View view) {
		ibtnLeft = (ImageButton) view.findViewById(R.id.ibtnLeft);
		ibtnLeft.setOnClickListener(this);

		rl_nomoney = (RelativeLayout) view.findViewById(R.id.rl_nomoney);

		tv_usable = (TextView) view.findViewById(R.id.tv_usable);
		tv_usable1 = (TextView) view.findViewById(R.id.tv_usable1);
		tv_usable.setOnClickListener(this);
		tv_useless = (TextView) view.findViewById(R.id.tv_useless);
		tv_useless1 = (TextView) view.findViewById(R.id.tv_useless1);
		tv_useless.setOnClickListener(this);

		show_coupon = (RefreshListView) view.findViewById(R.id.show_coupon);
		couponAdapter = new CouponAdapter(getActivity());
		show_coupon.setAdapter(couponAdapter);

		cm = new ArrayList<CouponModel>();
		validDatas = new ArrayList<CouponModel>();
		historyDatas = new ArrayList<CouponModel>();

		// The three lists must exist before this call, because the success handler appends to
		// them.
		getCoupon();
	}

	private void getCoupon() {

		String token = preference.getString("mobiToken", "");
		String url = "https://www.store.example/infinitycommercewebservices/v1/infinity/customers/current/ecouponsEvouchers";
		Map<String, String> headMap = new HashMap<String, String>();
		headMap.put("X-Token", token);
		stringRequest(url, true, 10, headMap);

	}

	private void getPublicCoupon() {
		String token = preference.getString("mobiToken", "");
		String url = "http://app.store-service.example:20000/rest/coupon/getCoupons?v=" + verName;
		Map<String, String> headMap = new HashMap<String, String>();
		headMap.put("X-Token", token);
		stringRequest(url, true, 11, headMap);
	}

	@Override
	protected <T> void onSuccess(String response, int tag) {
		super.onSuccess(response, tag);
		if (tag == 10) {
			CouponListModel model = gson.fromJson(response, CouponListModel.class);
			if (model.getVoucherData() != null && model.getVoucherData().size() > 0) {
				for (int i = 0; i < model.getVoucherData().size(); i++) {
					cm.add(model.getVoucherData().get(i));
				}
			}
			// The second request is chained here so that the merge in the tag 11 branch sees every
			// code from the first response.
			getPublicCoupon();
		} else if (tag == 11) {
			// Codes are snapshotted before any public coupon is added; e.g. cm holds A,B and the
			// response lists A,C, so only C is appended, giving A,B,C.
			List<String> codes = new ArrayList<String>();
			for (int i = 0; i < cm.size(); i++) {
				codes.add(cm.get(i).getCode());
			}

			PublicCouponModel model = gson.fromJson(response, PublicCouponModel.class);
			if (model.getList() != null && model.getList().size() > 0) {
				for (int i = 0; i < model.getList().size(); i++) {
					if (!codes.contains(model.getList().get(i).getCode()))
						cm.add(model.getList().get(i));
				}
			}

			initDatas();

		}
	}

	private void initDatas() {
		// If neither source returned anything, the list is hidden and the empty layout shown
		// without calling updateUI.
		if (cm.size() > 0) {
			for (int i = 0; i < cm.size(); i++) {
				// Status "S" or "F" goes to the first tab and any other status to the second; e.g.
				// statuses S,X,F give two valid coupons and one history coupon.
				if (cm.get(i).getStatus().equals("S") || cm.get(i).getStatus().equals("F")) {
					validDatas.add(cm.get(i));
				} else {
					historyDatas.add(cm.get(i));
				}
			}
			updateUI();
		} else {

			show_coupon.setVisibility(View.GONE);
			rl_nomoney.setVisibility(View.VISIBLE);
		}
	}

	private void updateUI() {
		if (clickTag == 0) {
			if (validDatas.size() > 0) {
				show_coupon.setVisibility(View.VISIBLE);
				couponAdapter.changeDatas(validDatas);
				rl_nomoney.setVisibility(View.GONE);
			} else {
				show_coupon.setVisibility(View.GONE);
				rl_nomoney.setVisibility(View.VISIBLE);
			}
		} else {
			if (historyDatas.size() > 0) {
				show_coupon.setVisibility(View.VISIBLE);
				couponAdapter.changeDatas(historyDatas);
				rl_nomoney.setVisibility(View.GONE);
			} else {
				show_coupon.setVisibility(View.GONE);
				// Before hiding the list, the adapter is emptied and told to refresh.
				couponAdapter.changeDatas(null);
				couponAdapter.notifyDataSetChanged();
				rl_nomoney.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v == tv_usable) {
			// Each tab has two label views that swap visibility; updateUI then re-renders from the
			// already sorted lists without a new request.
			tv_usable.setVisibility(View.GONE);
			tv_usable1.setVisibility(View.VISIBLE);

			tv_useless.setVisibility(View.VISIBLE);
			tv_useless1.setVisibility(View.GONE);

			clickTag = 0;
			updateUI();
		} else if (v == tv_useless) {
			tv_usable.setVisibility(View.VISIBLE);
			tv_usable1.setVisibility(View.GONE);

			tv_useless.setVisibility(View.GONE);
			tv_useless1.setVisibility(View.VISIBLE);

			clickTag = 1;
			updateUI();
		} else if (v == ibtnLeft) {
			this.getFragmentManager().popBackStack();
		}

	}

	@Override
	protected void onResponseError(VolleyError error, int tag) {
		super.onResponseError(error, tag);
	}

	@Override
	public String getFragmentName() {
		return null;
	}

}
