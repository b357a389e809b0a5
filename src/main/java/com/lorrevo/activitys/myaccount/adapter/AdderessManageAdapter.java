/*
 * Address-list adapter for AddressManageFragment. bindView inflates a fresh row on every call and
 * fills it from a SiteModel. It also wires the default-address checkbox, the delete confirmation
 * and the edit action. The selected row index and address id are kept in the "location"
 * preferences, and the token is read from "LORREVO". Network calls go through the fragment's
 * stringRequest (tag 11, set default) and stringRequestDelete (tag 10, delete), so their replies
 * are handled by the fragment. Editing replaces center_layout_4 with an AddAddressFragment
 * pre-filled through a Bundle and adds the change to the back stack.
 */
package com.lorrevo.activitys.myaccount.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrelin.frame.adapters.CommonListAdapter;
import com.renrelin.frame.utils.DeviceUtil;
import com.lorrevo.R;
import com.lorrevo.activitys.myaccount.fragement.AddAddressFragment;
import com.lorrevo.activitys.myaccount.fragement.AddressManageFragment;
import com.lorrevo.activitys.myaccount.model.SiteModel;
import com.lorrevo.utils.Utility;
import com.lorrevo.views.JustifyTextView;

import java.util.HashMap;
import java.util.Map;

public class AdderessManageAdapter extends CommonListAdapter {

	private Context context;
	private int location;
	private AddressManageFragment mmf;
	private SharedPreferences sp;
	private SharedPreferences.Editor edit;
	/**
	 * Holds the view id of the most recently checked checkbox; -1 is View.NO_ID, for which
	 * findViewById returns null, so the first check finds nothing to clear.
	 */
	private int temp = -1;
	private SharedPreferences preference;

	public AdderessManageAdapter(Context context, AddressManageFragment mmf) {
		this.context = context;
		this.mmf = mmf;
		sp = context.getSharedPreferences("location", Context.MODE_PRIVATE);
		preference = context.getSharedPreferences("LORREVO",
				Context.MODE_PRIVATE);
		edit = sp.edit();
	}

	@Override
	public View bindView(int position, View convertView, ViewGroup parent) {
		// convertView is always replaced by a new inflation, so the holder set as its tag further
		// down is never read back in this method.
		ViewHolder holder = new ViewHolder();
		final SiteModel siteModel = (SiteModel) list.get(position);
		convertView = (LayoutInflater.from(context).inflate(
				R.layout.fragment_site_item, null));
		holder.childlayout = (LinearLayout) convertView
				.findViewById(R.id.childlayout);
		holder.is_show_line2 = convertView
				.findViewById(R.id.is_show_line2);

		holder.tv_consignee = (TextView) convertView
				.findViewById(R.id.tv_consignee);
		holder.tv_phone = (TextView) convertView.findViewById(R.id.tv_phone);
		holder.tv_site = (JustifyTextView) convertView
				.findViewById(R.id.tv_site);
		holder.cb_check = (CheckBox) convertView.findViewById(R.id.cb_check);

		holder.tv_set = (TextView) convertView.findViewById(R.id.tv_set);
		holder.tv_set.setText("设为默认地址");
		holder.ll_site_item = (LinearLayout) convertView
				.findViewById(R.id.ll_site_item);
		// The checkbox id is set to the row position so that a later check can find this box
		// through the activity and uncheck it.
		holder.cb_check.setId(position);
		holder.cb_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {

				// Unchecking does nothing here. Checking clears the previous box, remembers this
				// one, and stores location 0 together with this address id, so on the next bind
				// row 0 is drawn as selected.
				if (isChecked) {
					CheckBox cb = (CheckBox) ((Activity) context)
							.findViewById(temp);
					if (cb != null) {
						cb.setChecked(false);
					}
					temp = buttonView.getId();
					edit.putInt("location", 0);
					edit.putString("id", siteModel.getId());
					edit.commit();

				}
			}
		});
		// Both listeners run on a tap: the change listener updates the preferences, and this click
		// listener asks the server to make the address the default.
		holder.cb_check.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String token = preference.getString("mobiToken", "");
				String url = "https://shop.example/infinitycommercewebservices"
						+ "/v1/infinity/customers/current/addresses/default/"
						+ siteModel.getId();
				Map<String, String> headMap = new HashMap<String, String>();
				headMap.put("X-Token", token);
				mmf.stringRequest(url, null, true,
						11, headMap);
			}
		});
		// setChecked fires the change listener above whenever the state actually changes, so
		// binding can itself write to the preferences. Because the stored location defaults to 0
		// and is never negative, this check always passes; with location 2, only row 2 is checked
		// and highlighted.
		location = sp.getInt("location", 0);
		if (location + 1 > 0) {
			if (position == location) {
				holder.cb_check.setChecked(true);
				holder.tv_set.setTextColor(convertView.getResources().getColor(
						R.color.address_select));
			} else {
				holder.cb_check.setChecked(false);
				holder.tv_set.setTextColor(convertView.getResources().getColor(
						R.color.address_un_select));
			}
		}

		// A divider appears under every row except the last, and only when the list has more than
		// one row.
		if (list != null && list.size() > 1) {
			if (position != list.size() - 1) {
				holder.is_show_line2.setVisibility(View.VISIBLE);
			} else {
				holder.is_show_line2.setVisibility(View.GONE);
			}

		} else {
			holder.is_show_line2.setVisibility(View.GONE);
		}
		holder.tv_delete = (TextView) convertView.findViewById(R.id.tv_delete);
		holder.tv_update = (TextView) convertView.findViewById(R.id.tv_update);

		holder.tv_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View order) {
				// The dialog is built on the fragment's activity and sized to 80% of screen width,
				// for example 864 px on a 1080 px screen.
				final Dialog dialog = new Dialog(mmf.getActivity(),
						R.style.MyDialog);
				dialog.setContentView(R.layout.dialog_delete_site);
				Button dialog_button_ok = (Button) dialog
						.findViewById(R.id.dialog_button_ok);
				Button dialog_button_cancel = (Button) dialog
						.findViewById(R.id.dialog_button_cancel);
				dialog_button_ok.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						String token = preference.getString("mobiToken", "");
						String url = "https://shop.example/infinitycommercewebservices"
								+ "/v1/infinity/customers/current/addresses/"
								+ siteModel.getId();
						Map<String, String> headMap = new HashMap<String, String>();
						headMap.put("X-Token", token);
						// Tag 10 lets the fragment tell delete replies apart from set-default
						// replies (tag 11).
						mmf.stringRequestDelete(url, true,
								10, headMap);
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
				int width = (int) (DeviceUtil.getScreenWidth(context) * 0.8);
				p.width = width; // 宽度设置为屏幕的0.8
				dialogWindow.setAttributes(p);
				dialog.show();
			}
		});
		holder.tv_update.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View order) {
				// The address fields travel as strings under fixed keys; "name" is taken from
				// getLastName.
				AddAddressFragment loginFragment = new AddAddressFragment();
				FragmentTransaction trans = mmf.getFragmentManager()
						.beginTransaction();
				Bundle bundle = new Bundle();
				bundle.putString("id", siteModel.getId());
				bundle.putString("name", siteModel.getLastName());
				bundle.putString("phone", siteModel.getPhone());
				bundle.putString("postalcode", siteModel.getPostalCode());
				bundle.putString("province", siteModel.getProvince());
				bundle.putString("townCity", siteModel.getTown());
				bundle.putString("district", siteModel.getDistrict());
				bundle.putString("line1", siteModel.getLine1());
				loginFragment.setArguments(bundle);
				trans.replace(R.id.center_layout_4, loginFragment);
				trans.addToBackStack(null);
				// commitAllowingStateLoss lets the replacement go ahead even after the activity
				// has saved its state, at the cost of that change being lost if the state is
				// restored.
				trans.commitAllowingStateLoss();
			}
		});

		convertView.setTag(holder);
		if (siteModel != null) {
			holder.tv_consignee.setText(siteModel.getLastName());
			holder.tv_phone.setText(siteModel.getPhone());
			// Province, town, district and line1 are joined with commas, and the result passes
			// through Utility.toSBC before display.
			holder.tv_site.setText(Utility.toSBC(siteModel.getProvince() + ","
					+ siteModel.getTown() + "," + siteModel.getDistrict() + ","
					+ siteModel.getLine1()));
			// Reads the stored location again and reapplies the same selection styling as above.
			location = sp.getInt("location", 0);
			if (position == location) {
				holder.cb_check.setChecked(true);
				holder.tv_set.setTextColor(convertView.getResources().getColor(
						R.color.address_select));
			} else {
				holder.cb_check.setChecked(false);
				holder.tv_set.setTextColor(convertView.getResources().getColor(
						R.color.address_un_select));
			}
		}
		return convertView;
	}

	class ViewHolder {
		LinearLayout ll_site_item;

		TextView tv_delete;

		TextView tv_update;
		TextView tv_consignee;
		TextView tv_phone;
		JustifyTextView tv_site;
		CheckBox cb_check;
		LinearLayout childlayout;
		View is_show_line2;
		TextView tv_set;
	}
}
