/*
 * Shows the phone VIP card entry screen and turns each of its three clicks into a fragment change
 * in the activity's center_layout_1 container. The back button pops the back stack. Login and
 * register each replace the container with a new fragment and push that change onto the back
 * stack, so pressing back returns here. The register path opens a web fragment and passes its
 * address and a "fragment" flag in the argument bundle.
 */
package com.lorrevo.activitys.slidemenu.vipcard;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lorrevo.R;
import com.lorrevo.activitys.webview.fragement.BaseWebFragment;
import com.lorrevo.components.BaseFragment;

public class PhoneVipCardFragment extends BaseFragment implements View.OnClickListener {
	
	private static final String TAG="PhoneVipCardFragment";
	private TextView loginTextV;
	private ImageButton ibtnLeft;
	private TextView regiestTextV;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.phone_vip_card, null);
		
		return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		// Views are looked up only after inflation and get their listeners only afterwards, so
		// initEvents must run after these three assignments.
		ibtnLeft = (ImageButton) view.findViewById(R.id.ibtnLeft);
		loginTextV = (TextView) view.findViewById(R.id.tv_login);
		regiestTextV = (TextView) view.findViewById(R.id.tv_register
				);
		initEvents();
	}

	private void initEvents() {
		loginTextV.setOnClickListener(this);
		ibtnLeft.setOnClickListener(this);
		regiestTextV.setOnClickListener(this);
	}
	
	
	@Override
	public void onClick(View v) {
		// Clicks are matched by object identity against the stored views rather than by id.
		if(v == ibtnLeft) {
			
			getFragmentManager().popBackStack();
			
		} else if(v == loginTextV) {
			
			PhoneVipCardLoginFragment loginFragment = new PhoneVipCardLoginFragment();
			
			FragmentTransaction beginTransaction = getFragmentManager().beginTransaction();
			
			beginTransaction.replace(R.id.center_layout_1, loginFragment);
			
			beginTransaction.addToBackStack(null);
			
			// commitAllowingStateLoss commits even after the activity has saved its state, at the
			// cost of losing this change if that state is later restored.
			beginTransaction.commitAllowingStateLoss();
			
		} else if(v == regiestTextV) {
			
			BaseWebFragment fragment = new BaseWebFragment();
			
			String url = "http://vip.retailer.example/VIPShop/card_activate1.aspx?from=app";
			
			Bundle bundle = new Bundle();
			// Passing values as arguments rather than through a constructor keeps them available
			// if the system recreates the fragment.
			bundle.putString("url", url);
			bundle.putString("fragment", "1");
			
			fragment.setArguments(bundle);
			
			FragmentTransaction beginTransaction = getFragmentManager().beginTransaction();
			
			beginTransaction.replace(R.id.center_layout_1, fragment);
			beginTransaction.addToBackStack(null);
			beginTransaction.commitAllowingStateLoss();
		}
		
	}
	@Override
	public String getFragmentName() {
		return TAG;
	}
}
