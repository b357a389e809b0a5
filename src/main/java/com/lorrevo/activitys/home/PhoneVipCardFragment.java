/*
 * Entry screen for the phone VIP card with three controls: back pops the back stack, login swaps
 * in PhoneVipCardLoginFragment, and register swaps in a BaseWebFragment loading the card
 * activation page. Both forward moves replace the content of center_layout_1 and record a back
 * stack entry. Pressing back therefore returns here with a freshly created view.
 */
package com.lorrevo.activitys.home;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lorrevo.R;
import com.lorrevo.activitys.webview.BaseWebFragment;
import com.lorrevo.components.BaseFragment;

public class PhoneVipCardFragment extends BaseFragment implements OnClickListener {
	private ImageButton ibtnLeft;
	private TextView loginTextV;
	private TextView regiestTextV;

	private static final String TAG = "PhoneVipCardFragment";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.phone_vip_card, null);
		return layout;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		ibtnLeft = (ImageButton) view.findViewById(R.id.ibtnLeft);
		loginTextV = (TextView) view.findViewById(R.id.tv_login);
		regiestTextV = (TextView) view.findViewById(R.id.tv_register);
		// Listeners are attached only after all three views are found, because initEvents uses the
		// fields set just above.
		initEvents();
	}

	private void initEvents() {
		loginTextV.setOnClickListener(this);
		ibtnLeft.setOnClickListener(this);
		regiestTextV.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == ibtnLeft) {
			getFragmentManager().popBackStack();
		} else if (v == loginTextV) { // 登录
			// No arguments are passed here, unlike the login opened from the member area, which
			// passes TAG "member".
			PhoneVipCardLoginFragment PhoneCardLoginFragment = new PhoneVipCardLoginFragment();
			FragmentTransaction transactions = getFragmentManager().beginTransaction();
			transactions.replace(R.id.center_layout_1, PhoneCardLoginFragment);
			transactions.addToBackStack(null);
			transactions.commit();
		} else if (v == regiestTextV) { // 注册
			BaseWebFragment fragment = new BaseWebFragment();
			String url = "http://vip.retailer.example/VIPMember/card_activate1.aspx?from=app";
			Bundle bundle = new Bundle();
			bundle.putString("url", url);
			// The "fragment" argument set to "1" matches what PhoneVipCardInfoFragment passes to
			// its web screens.
			bundle.putString("fragment", "1");
			fragment.setArguments(bundle);
			FragmentTransaction transactions = getFragmentManager().beginTransaction();
			transactions.replace(R.id.center_layout_1, fragment);
			transactions.addToBackStack(null);
			transactions.commit();
		}
	}

	@Override
	public String getFragmentName() {
		return TAG;
	}

}
