/*
 * List adapter for AccountBean coupon rows in which at most one checkbox is ticked. The
 * constructor's code preselects the matching beans when data is loaded. Tapping a checkbox flips
 * that bean and clears all the others, and notifyDataSetChanged then rebinds every row from the
 * beans' isCheck flags. handlerItemData formats the value, validity dates and threshold for each
 * row. convertTime is a separate string-to-date helper.
 */
package com.lorrevo.activitys.myaccount.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrelin.frame.adapters.CommonListAdapter;
import com.renrelin.frame.utils.StringUtil;
import com.lorrevo.R;
import com.lorrevo.activitys.myaccount.model.AccountBean;
import com.lorrevo.utils.DateUtil;

import java.text.DecimalFormat;
import java.util.List;

@SuppressWarnings({ "unchecked" })
public class AccountAdapter extends CommonListAdapter {
	private Context mContext;
	// The "0" pattern prints whole numbers only; DecimalFormat rounds half-even by default, so
	// "12.5" shows 12 and "13.5" shows 14.
	DecimalFormat df = new DecimalFormat("0");
	private String code;

	public AccountAdapter(Context context, String code) {
		this.mContext = context;
		this.code = code;
	}

	@Override
	public void changeDatas(List<?> datas) {
		super.changeDatas(datas);
		// Loops over the size of datas but reads the inherited list, which is expected to hold the
		// same items once super.changeDatas returns.
		if (datas != null) {
			for (int i = 0; i < datas.size(); i++) {
				AccountBean ab = (AccountBean) list.get(i);
				// A null or empty code leaves every bean unchecked; if several beans share the
				// code, they are all checked.
				if (!TextUtils.isEmpty(code) && code.equals(ab.code)) {
					ab.isCheck = true;
				} else {
					ab.isCheck = false;
				}
			}
		}

	};

	class ViewHolder {
		public TextView item_account_state;
		public TextView frg_price;
		public TextView frg_price_info;
		public TextView item_account_title;
		public TextView item_account_time;
		public LinearLayout item_account_foot;
		public CheckBox item_account_cb;
		public LinearLayout ll_coupon_bg;
	}

	@Override
	public View bindView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Views are looked up and styled once per inflated row; recycled rows reuse the holder
		// stored in the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.myaccount_coupon_itme, parent, false);
			holder.item_account_foot = (LinearLayout) convertView
					.findViewById(R.id.item_account_foot);
			holder.item_account_cb = (CheckBox) convertView
					.findViewById(R.id.item_account_cb);
			holder.ll_coupon_bg = (LinearLayout) convertView
					.findViewById(R.id.ll_coupon_bg);
			holder.item_account_cb.setVisibility(View.VISIBLE);
			holder.ll_coupon_bg.setBackgroundResource(R.drawable.red_coupon);
			holder.item_account_state = (TextView) convertView
					.findViewById(R.id.item_account_state);
			holder.item_account_state.setVisibility(View.INVISIBLE);
			holder.frg_price = (TextView) convertView
					.findViewById(R.id.frg_price);
			holder.frg_price_info = (TextView) convertView
					.findViewById(R.id.frg_price_info);
			holder.item_account_title = (TextView) convertView
					.findViewById(R.id.item_account_title);
			holder.item_account_time = (TextView) convertView
					.findViewById(R.id.item_account_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final AccountBean ab = (AccountBean) list.get(position);
		// The last row keeps its footer's space (INVISIBLE), while the other rows drop it entirely
		// (GONE).
		if (position == getCount() - 1) {
			holder.item_account_foot.setVisibility(View.INVISIBLE);
		} else {
			holder.item_account_foot.setVisibility(View.GONE);
		}
		// The listener reads the bean from the tag, so a recycled checkbox always acts on the row
		// it is currently bound to.
		holder.item_account_cb.setTag(ab);
		holder.item_account_cb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CheckBox cb = (CheckBox) v;
				AccountBean ab = (AccountBean) cb.getTag();
				ab.isCheck = !ab.isCheck;
				List<AccountBean> lists = (List<AccountBean>) getDatas();
				// Selection is single-choice: checking one bean unchecks the rest, and unchecking
				// leaves none selected.
				if (ab.isCheck) {
					for (AccountBean abb : lists) {
						if (ab != abb)
							abb.isCheck = false;
					}
				}
				AccountAdapter.this.notifyDataSetChanged();
			}
		});
		handlerItemData(ab, holder);
		return convertView;
	}

	/**
	 * 接受一个数据然后与view做映射各种数据
	 * 
	 * @param model
	 * @param holder
	 */
	private void handlerItemData(AccountBean model, ViewHolder holder) {
		// A value such as "50.00" shows as 50; a null or non-numeric value makes parsing throw,
		// and the raw text is shown instead.
		try {
			holder.frg_price.setText(df.format(Float
					.parseFloat(model.discountValue)));
		} catch (Exception e) {
			holder.frg_price.setText(model.discountValue);
		}

		String startTime = handlerTime(model.startTime);
		String endTime = handlerTime(model.endTime);
		holder.item_account_time.setText("有效期限：" + startTime + " ~ " + endTime);
		holder.item_account_title.setText(model.description);
		holder.frg_price_info.setText("满¥ " + model.orderTotal + "可用");
		holder.item_account_cb.setChecked(model.isCheck);
	}

	/**
	 * 处理时间
	 * 
	 * @param timestr
	 * @return
	 */
	private String handlerTime(String timestr) {
		// Keeps the part before the first space and swaps dashes for dots, so "yyyy-MM-dd
		// HH:mm:ss" becomes "yyyy.MM.dd"; null passes through unchanged.
		if (timestr != null) {
			timestr = timestr.split(" ")[0].replace('-', '.');
		}

		return timestr;
	}

	// Input must be non-null. A value is converted only when splitting on "U" gives exactly two
	// parts, so "xUy" converts but "xU" returns "" because split drops the trailing empty part.
	// The part before "U" is trimmed and loses its last two characters, parsed as "yyyy-MM-dd
	// HH:mm:ss", shifted by 28,800,000 ms (8 hours), and then formatted.
	public String convertTime(String millons) {
		if (millons.contains("U")) {
			String[] strArray = millons.split("U");
			if (strArray != null && strArray.length == 2) {
				String millonsString = strArray[0];
				millons = millonsString.trim();
				if (!StringUtil.isEmpty(millons)) {
					if (millons.length() > 2) {
						millons = millons.substring(0, millons.length() - 2);
					}
				}
				long millonsTime = DateUtil.getMillons(millons,
						"yyyy-MM-dd HH:mm:ss");
				long timeInternal = 8 * 3600 * 1000;
				long totalTime = timeInternal + millonsTime;
				String dateString = DateUtil.formateDateInfoString(totalTime);
				return dateString;

			}
		}
		return "";
	}
}
