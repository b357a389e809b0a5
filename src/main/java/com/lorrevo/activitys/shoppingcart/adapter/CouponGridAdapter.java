/*
 * Shows a list of coupons from a JSON array, each row a checkbox labelled with the coupon's
 * discount and, when present, a minimum-spend line. At most one row is checked, tracked by index.
 * Tapping an unchecked row marks it and asks the cart fragment to apply that coupon's code;
 * tapping the checked row clears the mark and asks the fragment to release it. Both requests carry
 * the saved token as an X-Token header and hide the ll_favourable panel. setCode selects the row
 * whose code matches a given code, and setIsclick enables or disables the rows; both redraw the
 * list.
 */
package com.lorrevo.activitys.shoppingcart.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.renrelin.frame.utils.LogUtil;
import com.lorrevo.R;
import com.lorrevo.activitys.shoppingcart.ShoppingCartPayFragment;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 优惠券适配器
 */
public class CouponGridAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Position of the selected coupon, -1 when none; getView checks only this row, so choosing one
	 * row unchecks the others on the next redraw.
	 */
	private int index = -1;
	/**
	 * When false, getView disables every row's click area; set through setIsclick, and reset to
	 * true by setCode.
	 */
	private boolean isclick = true;
	
	private String code;
	
	private LayoutInflater inflater;

	private JSONArray array2;
	
	private ShoppingCartPayFragment fragment;
	
	private LinearLayout ll_favourable;

	private String substr;
	
	private SharedPreferences preferences;
	
	public CouponGridAdapter(Context context, JSONArray array2 ,ShoppingCartPayFragment fragment,
			LinearLayout ll_favourable,String substr) {
		mContext = context;
		inflater = LayoutInflater.from(mContext);
		this.array2 = array2;
		this.fragment = fragment;
		this.ll_favourable = ll_favourable;
		this.substr = substr;
		
		// The token is read from these preferences at each request, so a token saved after the
		// adapter was built is still sent.
		preferences = mContext.getSharedPreferences("LORREVO", Context.MODE_PRIVATE);
	}

	public boolean isIsclick() {
		return isclick;
	}

	public void setIsclick(boolean isclick) {
		this.isclick = isclick;
		// Redraw so getView applies the new enabled state to the visible rows.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {

		return array2.length();
	}

	/**
	 * The voucher code goes into the query string and the request is handed to the fragment with
	 * tag 34.
	 */
	private void setVoucher(String code) {

		String url = "https://shop.example/infinitycommercewebservices/v1/infinity/cart/setVoucher" + "?voucherCode=" + code;
		Map<String, String> headMap = new HashMap<String, String>();
		headMap.put("X-Token",preferences.getString("mobiToken", ""));
		fragment.stringRequest(url, null, true, 34, headMap);
		ll_favourable.setVisibility(View.GONE);
	}
	
	/**
	 * Same shape as setVoucher, but to the release endpoint and with tag 35.
	 */
	private void cancleVoucher(String code) {

		String url = "https://shop.example/infinitycommercewebservices/v1/infinity/cart/releaseCoupon" + "?voucherCode=" + code;
		Map<String, String> headMap = new HashMap<String, String>();
		headMap.put("X-Token",preferences.getString("mobiToken", ""));
		fragment.stringRequest(url, null, true, 35, headMap);
		ll_favourable.setVisibility(View.GONE);
	}

	@Override
	public Object getItem(int position) {
		// Returns null after logging when the array has no object at this position.
		Object obj = null;
		try {
			obj = array2.get(position);
		} catch (JSONException e) {

			LogUtil.e("CouponGridAdapter", e.getMessage());
		}
		return obj;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new holder and layout are made only when there is no recycled row to reuse.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.shoppingcart_coupon_item,
					parent, false);
			holder.checkboxlayout = (LinearLayout) convertView
					.findViewById(R.id.checkbox_layout);
			holder.checkbox = (CheckBox) convertView
					.findViewById(R.id.checkbox_item);
			holder.description = (TextView) convertView
					.findViewById(R.id.description_textview);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The listener is rebuilt on every bind because a recycled row may now show a different
		// position.
		holder.checkboxlayout.setOnClickListener(new OnCheckboxClick(
				holder.checkbox, position));
		if (isclick) {
			holder.checkboxlayout.setEnabled(true);
		} else {
			holder.checkboxlayout.setEnabled(false);
		}
		// The check state is set from index on every bind, since a recycled row keeps the state of
		// whatever it showed before.
		if (index == position) {
			holder.checkbox.setChecked(true);
		} else {
			holder.checkbox.setChecked(false);
		}
		try {
			JSONObject obj = array2.getJSONObject(position);
			if (obj.has("orderTotal")) {
				if (obj.getString("orderTotal") != null
						&& obj.getString("orderTotal").length() > 0) {
					// Anything longer than one character that has a decimal point is cut there, e.g.
					// "100.00" shows as "满100可用". A single character such as "0" is shown
					// unchanged.
					if (obj.getString("orderTotal").length() > 1
							&& obj.getString("orderTotal").indexOf(".") >= 0) {
						holder.description.setText("(满"
								+ obj.getString("orderTotal").substring(0, obj.getString("orderTotal").indexOf("."))
								+ "可用)");
					} else {
						holder.description.setText("(满"
								+ obj.getString("orderTotal") + "可用)");
					}

					holder.description.setVisibility(View.VISIBLE);
				} else {
					holder.description.setVisibility(View.GONE);
				}
			}
			// The discount is cut at its decimal point the same way, e.g. "20.00" shows as "20";
			// "5" is shown unchanged.
			if (obj.getString("discountValue").length() > 1
					&& obj.getString("discountValue").indexOf(".") >= 0) {
				holder.checkbox.setText(obj.getString("discountValue").substring(0,
						obj.getString("discountValue").indexOf(".")));
			} else {
				holder.checkbox.setText(obj.getString("discountValue"));
			}
		} catch (JSONException e) {
			LogUtil.e("", e.getMessage());
		}
		return convertView;
	}

	/**
	 * Decides from the checkbox state that getView last set from index, then flips the selection
	 * and redraws.
	 */
	class OnCheckboxClick implements android.view.View.OnClickListener {
		private CheckBox checkBox;
		private int position;

		public OnCheckboxClick(CheckBox checkBox, int position) {
			this.checkBox = checkBox;
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// Tapping the already-checked row clears the selection before asking for the coupon to
			// be released.
			if (checkBox.isChecked()) {
				index = -1;
				try {
					JSONObject obj = array2.getJSONObject(position);
					cancleVoucher(obj.getString("code"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				index = position;
				try {
					JSONObject obj = array2.getJSONObject(position);
					setVoucher(obj.getString("code"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// Redraw so every row's check mark follows the new index.
			notifyDataSetChanged();
		}
	}

	class ViewHolder {
		LinearLayout checkboxlayout;
		CheckBox checkbox;
		TextView text, description;
		RadioButton rBtn;
	}

	/**
	 * Selects the first coupon whose "code" equals the given code; a null or empty code matches
	 * nothing and leaves index as it was. E.g. codes ["A","B"] with "B" gives index 1.
	 */
	public void setCode(String code) {

		// Rows are re-enabled whether or not a match is found.
		isclick = true;
		for (int i = 0; i < array2.length(); i++) {
			try {
				JSONObject obj = array2.getJSONObject(i);
				if (code != null && !"".equals(code)
						&& obj.getString("code").equals(code)) {
					index = i;
					ll_favourable.setVisibility(View.GONE);
					break;
				}
			} catch (JSONException e) {
				
				// A row without a readable "code" is skipped and the search goes on.
				e.printStackTrace();
			}
		}
		notifyDataSetChanged();
	}

}
