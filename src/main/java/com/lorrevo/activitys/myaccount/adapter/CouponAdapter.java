/*
 * Shows the user's coupons for one status: each row shows the discount, the minimum order, the
 * validity dates, and a background and label chosen by status. changeDatas turns an empty list
 * into a single null entry, which bindView draws as a "no coupons" row whose text names the status
 * given to setAccount. The footer is shown only on the last row, and its clicks are passed to the
 * listener set with setOnClickLinster.
 */
package com.lorrevo.activitys.myaccount.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrelin.frame.adapters.CommonListAdapter;
import com.renrelin.frame.utils.StringUtil;
import com.lorrevo.R;
import com.lorrevo.activitys.myaccount.fragement.MyAccountCouponFragment;
import com.lorrevo.activitys.myaccount.model.CouponModel;
import com.lorrevo.utils.DateUtil;

import java.text.DecimalFormat;
import java.util.List;

public class CouponAdapter extends CommonListAdapter implements View.OnClickListener {
	private Context mContext;
	private MyAccountCouponFragment.Account cutAccount;
	private boolean footerTag = true;
	/**
	 * Rounds to whole numbers using DecimalFormat's default half-even rule, so 10.0 shows as 10,
	 * 10.5 as 10 and 11.5 as 12.
	 */
	DecimalFormat df = new DecimalFormat("0");// 格式化数字，显示小数点后0位

	public CouponAdapter(Context context) {
		mContext = context;
	}

	/**
	 * Only the empty-list placeholder uses this, so set it before the data arrives or the
	 * placeholder text will have no status word.
	 */
	public void setAccount(MyAccountCouponFragment.Account account) {
		cutAccount = account;
	}

	@Override
	public View bindView(int position, View convertView, ViewGroup parent) {
		CouponModel cm = (CouponModel) list.get(position);
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.myaccount_coupon_itme, parent, false);
			holder.item_account_foot = (LinearLayout) convertView.findViewById(R.id.item_account_foot);
			holder.frg_price = (TextView) convertView.findViewById(R.id.frg_price);
			holder.frg_price_info = (TextView) convertView.findViewById(R.id.frg_price_info);
			holder.item_account_title = (TextView) convertView.findViewById(R.id.item_account_title);
			holder.item_account_time = (TextView) convertView.findViewById(R.id.item_account_time);
			holder.item_account_state = (TextView) convertView.findViewById(R.id.item_account_state);
			holder.ll_coupon_bg = (LinearLayout) convertView.findViewById(R.id.ll_coupon_bg);
			holder.item_account_cb = (CheckBox) convertView.findViewById(R.id.item_account_cb);
			holder.linnearLayout01 = (LinearLayout) convertView.findViewById(R.id.linnearLayout01);
			holder.item_acctoun_null = (LinearLayout) convertView.findViewById(R.id.item_acctoun_null);
			holder.item_acctoun_nulltext = (TextView) convertView.findViewById(R.id.item_acctoun_nulltext);
			// Footer clicks go to this adapter's onClick, which passes them on to the outside
			// listener.
			holder.item_account_foot.setOnClickListener(this);
			holder.item_account_cb.setVisibility(View.GONE);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (cm != null) {
			// A recycled view may come from the placeholder row, which hid these, so they are
			// shown again here.
			holder.ll_coupon_bg.setVisibility(View.VISIBLE);
			holder.linnearLayout01.setVisibility(View.VISIBLE);
			holder.frg_price.setText(df.format(cm.getDiscountValue()) + "");
			String startTime = cm.getStartTime();
			String endTime = cm.getEndTime();
			 // Each time keeps only its text before the first space, with dashes turned into dots,
			 // so "yyyy-MM-dd HH:mm:ss" becomes "yyyy.MM.dd".
			 startTime = handlerTime(startTime);
			 endTime = handlerTime(endTime);
			holder.item_account_time.setText("有效期限：" + startTime + " ~ " + endTime);
			holder.item_account_title.setText(cm.getDescription());
			holder.frg_price_info.setText("满￥" + cm.getOrderTotal() + "可用");
			
			// Unused coupons get the red background and no label; every other status gets the grey
			// background and a visible label.
			if (cm.account == MyAccountCouponFragment.Account.NotUsed) {
				holder.item_account_state.setVisibility(View.GONE);
				holder.ll_coupon_bg.setBackgroundResource(R.drawable.red_coupon);
			} else {
				holder.item_account_state.setVisibility(View.VISIBLE);
				if (cm.account == MyAccountCouponFragment.Account.AlreadyUsed) {
					holder.item_account_state.setText("已使用");
				}else if (cm.account == MyAccountCouponFragment.Account.InOrderToExpire) {
					holder.item_account_state.setText("已过期");
				}
				holder.ll_coupon_bg.setBackgroundResource(R.drawable.grey_coupon);
			}
			// The footer appears only under the last row, so the list ends with one footer.
			if ((getCount() - 1) == position) {
				holder.item_account_foot.setVisibility(View.VISIBLE);
			} else {
				holder.item_account_foot.setVisibility(View.GONE);
			}
			// Hides the "no coupons" view, which a recycled placeholder row may have left visible.
			holder.item_acctoun_null.setVisibility(View.GONE);
			
		}else if(position == 0){
			holder.ll_coupon_bg.setVisibility(View.GONE);
			holder.item_account_foot.setVisibility(View.VISIBLE);
			holder.item_acctoun_null.setVisibility(View.VISIBLE);
			holder.linnearLayout01.setVisibility(View.GONE);
			String hint = "";
			// When no status has been set, the hint stays empty and the text reads without a
			// status word.
			if (cutAccount != null) {
				switch (cutAccount) {
				case AlreadyUsed:
					hint = "已使用";
					break;
				case NotUsed:
					hint = "未使用";
					break;
				case InOrderToExpire:
					hint = "已过期";
					break;
				default:
					break;
				}
			}
			
			holder.item_acctoun_nulltext.setText("您还没有"+hint+"优惠券");
		}

		return convertView;
	}
	
	/**
	 * A null input is returned as null, and text with no space is kept whole apart from the dash
	 * swap.
	 */
	private String handlerTime(String timestr) {
		if(timestr != null){
			String time = timestr.split(" ")[0];
			String newtime = time.replace('-', '.');
			return newtime;
		}
		return timestr;
	}

	/**
	 * The input must not be null. It needs exactly one "U", which splits it into two parts. The
	 * first part is trimmed and loses its last two characters if it is longer than two, then it is
	 * parsed with the date pattern. Eight hours, 28,800,000 ms, are added before formatting. Any
	 * other input returns "".
	 */
	public String convertTime(String millons) {
		if (millons.contains("U")) {
			String array[] = millons.split("U");
			if (array != null && array.length == 2) {
				String millonsString = array[0];
				String s = millonsString.trim();
				if (!StringUtil.isEmpty(s) && s.length() > 2) {
					s = s.substring(0, s.length() - 2);
				}
				long millonsTime = DateUtil.getMillons(s, "yyyy-MM-dd HH:mm:ss");
				millonsTime = millonsTime + 8 * 3600 * 1000;
				return DateUtil.formateDateInfoString(millonsTime);
							
			}
		}
		return "";
	}

	class ViewHolder {
		public LinearLayout item_account_foot;
		public TextView frg_price;
		public TextView frg_price_info;
		public TextView item_account_title;
		public TextView item_account_time;
		public TextView item_account_state;
		public LinearLayout ll_coupon_bg;
		public CheckBox item_account_cb;
		public LinearLayout linnearLayout01;
		public LinearLayout item_acctoun_null;
		public TextView item_acctoun_nulltext;
	}
	
	@Override
	public void changeDatas(List<?> datas) {
		if (datas != null && datas.size() == 0) {
			datas.add(null);
		}
		super.changeDatas(datas);
	}

	@Override
	public void onClick(View v) {
		if (linster != null) {
			linster.onClick(v);
		}
	}
	
	public OnClickLinster linster;
	public void setOnClickLinster(OnClickLinster onclic) {
		linster = onclic;
	}
	/**
	 * Receives footer taps, with the tapped view passed through unchanged.
	 */
	public interface OnClickLinster {
		public void onClick(View v);
	}
}
