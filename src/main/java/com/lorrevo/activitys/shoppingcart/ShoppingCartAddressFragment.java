/*
 * Lists the signed-in customer's saved addresses for the cart flow. onCreate gets the "LORREVO"
 * preferences, and onViewCreated builds the views and calls loadData, which sends the stored token
 * in an X-Token header with type code 1. onSuccess branches on the type code: 1 rebuilds the list
 * from the "addresses" array, 10 drops the entry whose id was stored through setAddressId, and 11
 * empties the list. The no-address layout replaces the list when a load or a removal leaves
 * nothing to show.
 */
package com.lorrevo.activitys.shoppingcart;

import android.app.FragmentTransaction;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrelin.frame.components.RefreshListView;
import com.lorrevo.R;
import com.lorrevo.activitys.home.HomeFragmentActivity;
import com.lorrevo.activitys.myaccount.model.SiteModel;
import com.lorrevo.activitys.shoppingcart.adapter.AddressListAdapter;
import com.lorrevo.components.BaseFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShoppingCartAddressFragment extends BaseFragment implements View.OnClickListener{
    private ImageButton btnLeft;
    private TextView tv_site_insert;
    private RelativeLayout rl_noaddress;
    private RefreshListView addressListView;
    private AddressListAdapter listAdapter;
    private List<SiteModel> addressList;
    private SiteModel address;
    private SharedPreferences preference;
    private HomeFragmentActivity homeActivity;
    /**
     * Id of the address to drop when a type 10 response arrives; a null or empty value makes that
     * branch do nothing.
     */
    private String addressId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	homeActivity = (HomeFragmentActivity) getActivity();
        // Must run before loadData, which reads the token from this preference store.
        preference = homeActivity.getSharedPreferences("LORREVO",Context.MODE_PRIVATE);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
    		Bundle savedInstanceState) {
    	View view = inflater.inflate(R.layout.shopping_address_list, null);
    	return view;
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
    	super.onViewCreated(view, savedInstanceState);
    	initViews(view);
    	loadData();
    }
    
    
    private void initViews(View view){
        btnLeft=(ImageButton)view.findViewById(R.id.btnLeft);
        btnLeft.setOnClickListener(this);
        addressListView = (RefreshListView)view.findViewById(R.id.shopping_address_listview);
        addressListView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				// Pull-to-refresh empties the local list first so that the reload rebuilds it from
				// the response instead of appending to it.
				addressList.clear();
				loadData();
			}
		});
        listAdapter = new AddressListAdapter(getActivity(), this);
        // Created in initViews, so loadData must not run before initViews, or onSuccess would work
        // on a null list.
        addressList = new ArrayList<SiteModel>();
        addressListView.setAdapter(listAdapter);
        
        tv_site_insert = (TextView)view.findViewById(R.id.tv_site_insert);
        tv_site_insert.setOnClickListener(this);
        rl_noaddress=(RelativeLayout)view.findViewById(R.id.rl_noaddress);
    }

	public void loadData(){
		// A missing token is sent as an empty X-Token value.
		String tokenCode = preference.getString("mobiToken", "");
	    String url = "https://www.shop.example/infinitycommercewebservices/v1/infinity/customers/current/addresses";
	    Map<String, String> headMap = new HashMap<String, String>();
	    headMap.put("X-Token", tokenCode);
	    this.stringRequest(url, true, 1, headMap);
	}

	@Override
	protected <T> void onSuccess(String data, int type) {
		super.onSuccess(data, type);
		if(type==1){
			try {
				// Ends the refresh indicator before parsing, so it stops even if parsing throws.
				addressListView.onRefreshComplete();
				JSONObject json= new JSONObject(data);
				JSONArray array = json.optJSONArray("addresses");
				addressList.clear();
				if(array!=null&&array.length()>0){
					for (int i = 0; i < array.length(); i++) {
						JSONObject obj= new JSONObject(array.getString(i));
						SiteModel addmodel=new SiteModel();
						addmodel.setLastName(obj.optString("lastName"));
						addmodel.setId(obj.optString("id"));
						addmodel.setPhone(obj.optString("phone"));
						addmodel.setProvince(obj.optString("province"));
						addmodel.setPostalCode(obj.optString("postalCode"));
						addmodel.setDistrict(obj.optString("district"));
						addmodel.setTown(obj.optString("town"));
						// Unlike the other fields, line1 is read with getString, so an entry
						// without it throws and the catch skips the remaining entries, leaving the
						// adapter's previous data in place.
						addmodel.setLine1(obj.getString("line1"));
						addmodel.setCheck(true);
						addressList.add(addmodel);
					}
					listAdapter.changeDatas(addressList);
				}else {
					addressListView.setVisibility(View.GONE);
					rl_noaddress.setVisibility(View.VISIBLE);	
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else if(type==10){
			if(addressId==null||"".equals(addressId)){
				
			}else {
				for (int i = 0; i < addressList.size(); i++) {
					SiteModel sitems=  addressList.get(i);
					if(addressId.equals(sitems.getId())){
						addressList.remove(sitems);
					}
				}
				if(addressList.size()==0){
					addressListView.setVisibility(View.GONE);
					rl_noaddress.setVisibility(View.VISIBLE);
					
					 HomeFragmentActivity homeActivity = (HomeFragmentActivity) getActivity(); 
					 // The last fragment in the activity's list3 is treated as the confirm screen,
					 // and its address is cleared so that it no longer shows a removed one.
					 ShoppingCartConfirmFragment confirmFragment=(ShoppingCartConfirmFragment) homeActivity.list3.get(homeActivity.list3.size()-1);
					 confirmFragment.setAddress(null);
				}else {
					listAdapter.changeDatas(addressList);
				}
			}
		}else if(type==11){
			addressList.clear();
		}
	}
	
	@Override
	public String getFragmentName() {
		return "ShoppingCartAddressFragment";
	}

	@Override
	public void onClick(View v) {
		if(v == tv_site_insert){
			ShoppingCartAddressInsertFragment insertAddressFragment =new ShoppingCartAddressInsertFragment();
			FragmentTransaction transaction = getFragmentManager().beginTransaction();  
			transaction.replace(R.id.center_layout_3,insertAddressFragment,"ShoppingCartAddressInsert");  
			// Adding to the back stack lets btnLeft's popBackStack, or the system back key, return
			// to this list.
			transaction.addToBackStack(null);  
			transaction.commit();
		}else if(v==btnLeft){
			getFragmentManager().popBackStack();
		}
	}

	public void setAddressId(String id) {
		this.addressId = id;
	}
}
