/*
 * Fills the address list on the address-management page, with one row per SiteModel: a
 * default-address check box, a delete button and an edit button. bindView builds each row from
 * scratch and never reuses views. The check box records the chosen row in the "location"
 * preferences and asks the server, through the owning fragment, to make that address the default.
 * Deletes go out under tag 10 and default changes under tag 11, which is how the fragment tells
 * the replies apart. Edit opens the insert page, pre-filled through its argument bundle.
 */
package com.lorrevo.activitys.myaccount.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrelin.frame.adapters.CommonListAdapter;
import com.lorrevo.R;
import com.lorrevo.activitys.myaccount.MyAccountSiteInsertFragment;
import com.lorrevo.activitys.myaccount.MyAccountSiteManageFragment;
import com.lorrevo.activitys.myaccount.model.SiteModel;

import java.util.HashMap;
import java.util.Map;

public class SiteAdapter  extends CommonListAdapter{
	
	private  Context context;
	/**
	 * Holds the id of the last checked box; it starts at -1, and findViewById(-1) returns null, so
	 * the first check has no earlier box to clear.
	 */
	private  int temp = -1; 
	/**
	 * Holds the row index read back from "location" on each bind.
	 */
	private  int location;
	private  MyAccountSiteManageFragment mmf;
	private SharedPreferences preference;
	private Editor edit;
	private SharedPreferences sp;
	
	public SiteAdapter(Context context,MyAccountSiteManageFragment mmf){
		super();
		this.context=context;
		this.mmf = mmf;
		// The editor is created once, and every row's listeners share it.
		sp = context.getSharedPreferences("location",  Context.MODE_PRIVATE);
		preference = context.getSharedPreferences("LORREVO", Context.MODE_PRIVATE);
		edit = sp.edit();
	}

	@Override
	public View bindView(int position, View convertView, ViewGroup parent) {
		
		// Each call makes a new holder and inflates a new view, so convertView is never used, and
		// this class never reads back the tag set below.
		ViewHolder holder = new ViewHolder();
		final SiteModel siteModel = (SiteModel) list.get(position);
		View view = LayoutInflater.from(context).inflate(R.layout.fragment_site_item, null);
		holder.tv_consignee = (TextView) view.findViewById(R.id.tv_consignee);
		holder.tv_phone = (TextView) view.findViewById(R.id.tv_phone);
		holder.tv_site = (TextView) view.findViewById(R.id.tv_site);
		holder.cb_check = (CheckBox) view.findViewById(R.id.cb_check);
		holder.tv_set = (TextView) view.findViewById(R.id.tv_set);
		holder.tv_set.setText("设为默认地址");
		
		holder.ll_site_item = (LinearLayout) view.findViewById(R.id.ll_site_item);
		
		  // the position doubles as view id so the previously checked box can be found again
		  holder.cb_check.setId(position);
		  holder.cb_check.setOnCheckedChangeListener(new OnCheckedChangeListener() {
	            @Override
	            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	                 if (isChecked) {
	                     // The previous box is looked up across the whole activity by its
	                     // row-number id, so it is found only while its row is attached to the
	                     // window.
	                     CheckBox tempCheckBox = (CheckBox) ((Activity )context).findViewById(temp);

	                     if (tempCheckBox != null) {
	                    	 tempCheckBox.setChecked(false);
	                     }
	                     temp = buttonView.getId();
	                     // Only 0 is ever written here, so the stored position stays at the first
	                     // row, while the id saved next follows the box that was just checked.
	                     edit.putInt("location", 0);
	                     edit.putString("id", siteModel.getId());
	                     edit.commit();
	                 } 
	            }
	        });
		  holder.cb_check.setOnClickListener( new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				 // The click runs after the checked-change callback, and it also fires when a
				 // click unchecks the box; tag 11 marks the reply as a default-address change.
				 String token = preference.getString("mobiToken", "");
				 String url = "https://shop.example/infinitycommercewebservices/v1/infinity/customers/current/addresses/default/"+siteModel.getId();
				 Map<String, String> headMap = new HashMap<String,String>();
				 headMap.put("X-Token", token);
				 mmf.stringRequest(url, null,false, 11, headMap);
			} 
		});
		  // location + 1 > 0 holds for any stored value of 0 or more, so with the default 0 the
		  // first row is checked; because the listener is already attached, checking it here also
		  // runs onCheckedChanged, which rewrites location and id.
		  location = sp.getInt("location", 0);
		  if (location +1> 0) {
              if (position == location) {
            	  holder.cb_check.setChecked(true);
              } else {
            	  holder.cb_check.setChecked(false);
              }
		  }
		  
		holder.tv_delete = (TextView) view.findViewById(R.id.tv_delete);
		holder.tv_update = (TextView) view.findViewById(R.id.tv_update);
				
		holder.tv_delete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog uses the fragment's activity as its window context, and both buttons
				// close it with cancel().
				final Dialog dialog = new Dialog(mmf.getActivity(), R.style.MyDialog);
                dialog.setContentView(R.layout.dialog_delete_site);
                Button dialog_button_ok = (Button) dialog.findViewById(R.id.dialog_button_ok);
                Button dialog_button_cancel = (Button) dialog.findViewById(R.id.dialog_button_cancel);
                dialog_button_ok.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						String token = preference.getString("mobiToken", "");
						String url = "https://shop.example/infinitycommercewebservices/v1/infinity/customers/current/addresses/"+siteModel.getId();
						Map<String, String> headMap = new HashMap<String,String>();
						headMap.put("X-Token", token);
						// Tag 10 lets the fragment tell this delete reply apart from a
						// default-address change.
						mmf.stringRequestDelete(url, true, 10, headMap);
				        dialog.cancel();
					}
				});
                dialog_button_cancel.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.cancel();	
					}
				});
                dialog.show();
			}
		});
		
		holder.tv_update.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The row's fields go to the insert page as string arguments; the "name" key
				// carries the model's last name, and "townCity" carries getTown().
				MyAccountSiteInsertFragment login = new MyAccountSiteInsertFragment();
	            FragmentTransaction trans = mmf.getFragmentManager().beginTransaction();
	            Bundle bundle = new Bundle();
	            bundle.putString("id", siteModel.getId());
	            bundle.putString("name", siteModel.getLastName());
	            bundle.putString("phone", siteModel.getPhone()); 
	            bundle.putString("postalcode", siteModel.getPostalCode()); 
	            bundle.putString("province", siteModel.getProvince());
	            bundle.putString("townCity", siteModel.getTown()); 
	            bundle.putString("district", siteModel.getDistrict()); 
	            bundle.putString("line1", siteModel.getLine1()); 
	            login.setArguments(bundle);
	            trans.replace(R.id.center_layout_4, login);
	            trans.addToBackStack(null);
	            trans.commit();	
			}

		});
		
	    view.setTag(holder);
		 
		if (siteModel != null) {
	           holder.tv_consignee.setText(siteModel.getLastName());
	           holder.tv_phone.setText(siteModel.getPhone());
	           // The four parts are joined with commas, and a null part prints as "null".
	           holder.tv_site.setText(siteModel.getProvince()+","+siteModel.getTown()+","+siteModel.getDistrict()+","+siteModel.getLine1());
	           
	           	// The check state is set a second time; only the stored row gets the highlighted
	           	// background, and every other row keeps the layout's default.
	           	location = sp.getInt("location", 0);
	           	if (position == location) {
		     		 holder.cb_check.setChecked(true);
		     		 holder.ll_site_item.setBackgroundResource(R.drawable.myvip_pos_addressbg);
	            } else {
	            	holder.cb_check.setChecked(false);
	            }
		}
		return view;
	}
	
	/**
	 * Holds the row's views and is stored as the row view's tag.
	 */
	class ViewHolder{
		       TextView tv_consignee;
		       TextView tv_phone;
		       TextView tv_site;
		       CheckBox cb_check;
		       LinearLayout ll_site_item;
		       TextView tv_set;
		       TextView tv_delete;
		       TextView tv_update;
	}
}
