/*
 * Builds each row of a shipping-address list shown inside a cart address fragment, and turns taps
 * on a row into actions on that fragment. Each row shows consignee, phone and a joined address,
 * plus a checkbox whose checked state follows the integer stored under "location" in the
 * "location" preferences file. A checkbox tap asks the server to make that address the default,
 * then, like a tap on the row body, hands the address to the last fragment in the home activity's
 * list3 and pops the back stack. Delete goes through a confirm dialog, and edit opens an insert
 * fragment filled from the row. Requests go through the address fragment with a token read from
 * the "LORREVO" preferences.
 */
package com.lorrevo.activitys.shoppingcart.adapter;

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
import com.lorrevo.activitys.home.activity.HomeActivity;
import com.lorrevo.activitys.myaccount.model.SiteModel;
import com.lorrevo.activitys.shoppingcart.fragement.ShoppingCartAddressFragment;
import com.lorrevo.activitys.shoppingcart.fragement.ShoppingCartAddressInsertFragment;
import com.lorrevo.activitys.shoppingcart.fragement.ShoppingCartSubmitConfirmFragment;
import com.lorrevo.utils.Utility;
import com.lorrevo.views.JustifyTextView;

import java.util.HashMap;
import java.util.Map;

/**
 * Adapter over SiteModel items held in the inherited list; every listener it attaches captures the
 * row's SiteModel and position.
 */
public class AddressListAdapter extends CommonListAdapter {
	private Context context;
	/**
	 * View id of the last checkbox checked, starting at -1; since ids are set to row positions, it
	 * is also that row's position.
	 */
	private int temp = -1;
	private SharedPreferences sp;
	private int location;
	private SharedPreferences.Editor edit;
    private ShoppingCartAddressFragment addressFragment;
    private SharedPreferences preferences;
    /**
     * Picks the container the edit fragment is added to; it is also passed on in the edit
     * arguments.
     */
    int stateFlag;
    int isFromCC;
    /**
     * When true, every row is drawn unchecked with the unselected text color, whatever "location"
     * holds.
     */
    boolean isFromCollect;

	/**
	 * The context is cast to Activity in the checkbox listener, and the fragment's activity is
	 * cast to HomeActivity, so both casts must hold.
	 */
	public AddressListAdapter(Context context, ShoppingCartAddressFragment addressFragment, int stateFlag,int isFromCC,boolean isFromCollect) {
		this.context = context;
        this.addressFragment = addressFragment;
		sp = context.getSharedPreferences("location", context.MODE_PRIVATE);
        preferences = context.getSharedPreferences("LORREVO", context.MODE_PRIVATE);
        this.stateFlag = stateFlag; //标识
		// One editor is kept for the adapter's life and shared by every row's checkbox listener.
		edit = sp.edit();
        this.isFromCC = isFromCC;
        this.isFromCollect = isFromCollect;
	}

	@Override
	public View bindView(final int position, View convertView, ViewGroup parent) {
		// A fresh holder and layout are made on every call, so the passed-in convertView is
		// replaced and never reused.
		final ViewHolder holder = new ViewHolder();
		final SiteModel siteModel = (SiteModel) list.get(position);
		
		//new add item 
		convertView = LayoutInflater.from(context).inflate(R.layout.fragment_site_item, null);
		
		holder.childlayout = (LinearLayout) convertView.findViewById(R.id.childlayout);
		holder.is_show_line2 =  convertView.findViewById(R.id.is_show_line2);
		holder.tv_set = (TextView) convertView.findViewById(R.id.tv_set);
		holder.tv_consignee = (TextView) convertView.findViewById(R.id.tv_consignee);
		holder.tv_phone = (TextView) convertView.findViewById(R.id.tv_phone);
		holder.tv_site = (JustifyTextView) convertView.findViewById(R.id.tv_site);
		holder.cb_check = (CheckBox) convertView.findViewById(R.id.cb_check);
		holder.ll_site_item = (LinearLayout) convertView.findViewById(R.id.ll_site_item);

        // The row position becomes the checkbox id, so the previous row's box can be found later
        // with Activity.findViewById(temp).
        holder.cb_check.setId(position);
        holder.cb_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView,
                    boolean isChecked) {
                // Keeps a single box checked: the earlier box is unchecked, then its id is
                // replaced. For example, checking row 2 after row 0 finds id 0, unchecks it and
                // sets temp to 2. The listener then writes location 0 and the address id with a
                // synchronous commit.
                if (isChecked) {
                    CheckBox tempCheckBox = (CheckBox) ((Activity) context)
                            .findViewById(temp);
                    if (tempCheckBox != null)
                        tempCheckBox.setChecked(false);
                    temp = buttonView.getId();
                    edit.putInt("location", 0);
                    edit.putString("id", siteModel.getId());
                    edit.commit();
                }

            }
        });
        holder.cb_check.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	
            	// The default request is sent first, and the address is handed on in the same
            	// click.
            	defaultAddress(siteModel.getId());

            	HomeActivity activity = (HomeActivity) addressFragment.getActivity();
            	// Only runs when list3 is non-empty, and its last element must be a
            	// ShoppingCartSubmitConfirmFragment or the cast fails.
            	if (activity.list3 != null && activity.list3.size() > 0) {
            		ShoppingCartSubmitConfirmFragment fragment = (ShoppingCartSubmitConfirmFragment) activity.list3.get(activity.list3.size()-1);
            		fragment.setAddress(siteModel);
            		
            		addressFragment.getFragmentManager().popBackStack();
            	}
            }
        });
		 
		 // The condition holds for any stored value of 0 or more; with the default 0, row 0 is
		 // checked and all others are unchecked. This listener is attached before these setChecked
		 // calls, so checking a new box here fires it and writes the preferences.
		 location = sp.getInt("location", 0);
		 if(isFromCollect){
			 holder.cb_check.setChecked(false);
		 }else if((location + 1) > 0){
             if (position == location) {
                 holder.cb_check.setChecked(true);
             } else {
                 holder.cb_check.setChecked(false);
             }
		 }

		holder.tv_delete = (TextView) convertView.findViewById(R.id.tv_delete);
		holder.tv_update = (TextView) convertView.findViewById(R.id.tv_update);
		
		holder.tv_delete.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The dialog is sized to 80% of the screen width, e.g. 1080 px gives 864 px.
				final Dialog dialog = new Dialog(context, R.style.MyDialog);
				dialog.setContentView(R.layout.dialog_delete_site);
				
				
				Button dialog_button_ok = (Button) dialog.findViewById(R.id.dialog_button_ok);
				Button dialog_button_cancel = (Button) dialog.findViewById(R.id.dialog_button_cancel);
				dialog_button_ok.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// The delete request is sent before the dialog closes.
						deleteAddress(siteModel.getId());

		                dialog.cancel();
					}
				});
				dialog_button_cancel.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						dialog.cancel();
					}
				});
                   Window dialogWindow = dialog.getWindow();
                   WindowManager.LayoutParams p = dialogWindow.getAttributes();
                   p.width = (int) (DeviceUtil.getScreenWidth(context) * 0.8);
                   dialogWindow.setAttributes(p);
                   dialog.show();
			}
		});
		
		holder.tv_update.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// Every field the insert form needs is passed as a string argument; "name" is
				// filled from the last name.
				ShoppingCartAddressInsertFragment containerFragment = new ShoppingCartAddressInsertFragment();
                FragmentTransaction transaction = addressFragment.getFragmentManager().beginTransaction();
                Bundle args = new Bundle();
                args.putString("id", siteModel.getId());
                args.putString("name", siteModel.getLastName());
                args.putString("phone", siteModel.getPhone());
                args.putString("postalcode", siteModel.getPostalCode());
                args.putString("province", siteModel.getProvince());
                args.putString("townCity", siteModel.getTown());
                args.putString("district", siteModel.getDistrict());
                args.putString("line1", siteModel.getLine1());
                args.putInt("stateFlag", stateFlag);

                containerFragment.setArguments(args);

                // Values 0 and 1 share center_layout_1, and 2 to 5 each have their own container.
                if(stateFlag == 0 || stateFlag == 1){
                    transaction.add(R.id.center_layout_1, containerFragment);
                }else if(stateFlag == 2){
                    transaction.add(R.id.center_layout_2, containerFragment);
                }else if(stateFlag == 3){
                    transaction.add(R.id.center_layout_3, containerFragment);
                }else if(stateFlag == 4){
                    transaction.add(R.id.center_layout_4, containerFragment);
                }else if(stateFlag == 5){
                    transaction.add(R.id.center_layout_5, containerFragment);
                }
                // Hiding rather than replacing keeps the address fragment alive; the back stack
                // entry lets Back undo both the add and the hide, and commitAllowingStateLoss lets
                // the commit go through even after state is saved.
                transaction.hide(addressFragment);
                transaction.addToBackStack(null);
                transaction.commitAllowingStateLoss();
			}
		});
		convertView.setTag(holder);

        if (siteModel != null) {
            holder.tv_consignee.setText(siteModel.getLastName());
            holder.tv_phone.setText(siteModel.getPhone());
            // The four parts are joined with no separator before passing through Utility.toSBC.
            holder.tv_site.setText(Utility.toSBC(siteModel.getProvince()+siteModel.getTown()+siteModel.getDistrict()+siteModel.getLine1()));
          
            // Repeats the check logic and also colors tv_set to match the checked state.
            location = sp.getInt("location", 0);
            if(isFromCollect){
            	holder.cb_check.setChecked(false);
            	holder.tv_set.setTextColor(context.getResources().getColor(R.color.address_un_select));
            }else if((location + 1) > 0){
            	if (position == location) {
                    holder.cb_check.setChecked(true);
                    holder.tv_set.setTextColor(context.getResources().getColor(R.color.address_select));
                } else {
                    holder.cb_check.setChecked(false);
                    holder.tv_set.setTextColor(context.getResources().getColor(R.color.address_un_select));
                }
            	
            }

            // The divider shows under every row except the last when there are at least two rows;
            // with 3 rows, positions 0 and 1 show it and 2 hides it.
            if (list != null && list.size() > 1) {
                if (position != list.size() - 1)
                    holder.is_show_line2.setVisibility(View.VISIBLE);
                else
                    holder.is_show_line2.setVisibility(View.GONE);
            }else{
                holder.is_show_line2.setVisibility(View.GONE);
            }
        }
		
		// A tap on the row body does the same handoff as the checkbox but sends no default
		// request.
		holder.childlayout.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View arg0) {
            	HomeActivity activity = (HomeActivity) addressFragment.getActivity();
        		if (activity.list3 != null && activity.list3.size() > 0) {
        			ShoppingCartSubmitConfirmFragment fragment = (ShoppingCartSubmitConfirmFragment) activity.list3.get(activity.list3.size()-1);
        			fragment.setAddress(siteModel);
        			
        			addressFragment.getFragmentManager().popBackStack();
        		}
			}
		});
        return convertView;
    }
	
	
	/**
	 * Holds the row's views; one is attached to each inflated row as its tag.
	 */
	class ViewHolder {
		private LinearLayout childlayout;
		private TextView tv_set;
		private TextView tv_consignee;
		private TextView tv_phone;
		private JustifyTextView tv_site;
		private TextView tv_delete;
		private TextView tv_update;
		private CheckBox cb_check;
		private LinearLayout ll_site_item;
		private View is_show_line2;
	}

	/**
	 * Sends a delete for the address with request code 10 and the token as X-Token (empty if none
	 * is stored), then gives the id to the fragment through setAddressId.
	 */
	private void deleteAddress(String id){
		String token = preferences.getString("mobiToken","");
		String url = "https://shop.example/infinitycommercewebservices/v1/infinity/customers/current/addresses/" +id;

        Map<String, String> headMap = new HashMap<String, String>();
        headMap.put("X-Token", token);
        addressFragment.stringRequestDelete(url, true, 10, headMap);
        
        addressFragment.setAddressId(id);
	}
	
	/**
	 * Sends the set-default request with code 11, no body parameters and the same X-Token header.
	 */
	private void defaultAddress(String defaultId){
		String token = preferences.getString("mobiToken","");
		String url = "https://shop.example/infinitycommercewebservices/v1/infinity/customers/current/addresses/default/" +defaultId;

        Map<String, String> headMap = new HashMap<String, String>();
        headMap.put("X-Token", token);
        addressFragment.stringRequest(url, null, true, 11, headMap);
	}
}
