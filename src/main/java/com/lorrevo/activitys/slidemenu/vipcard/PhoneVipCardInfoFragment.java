/*
 * Shows a logged-in member's card: a QR code built from the stored code and uid, the member number
 * and points fetched over the network, a terms dialog, and logout. Login values come from the
 * "LORREVO" preferences read in onCreate. Requests go through the base class's stringRequest and
 * come back to onSuccess tagged 10 for the points lookup or 100 for logout. A connectivity
 * receiver registered in onCreate and removed in onDestroy switches between the online and offline
 * layouts. Closing the terms dialog without accepting them leaves this screen.
 */
package com.lorrevo.activitys.slidemenu.vipcard;

import android.app.Dialog;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.welvilio.agent.android.instrumentation.Instrumented;
import com.welvilio.agent.android.instrumentation.JSONObjectInstrumentation;
import com.bumptech.glide.Glide;
import com.renrelin.frame.utils.DeviceUtil;
import com.renrelin.frame.utils.StringUtil;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.lorrevo.R;
import com.lorrevo.activitys.home.activity.HomeActivity;
import com.lorrevo.activitys.myaccount.fragement.LoginFragment;
import com.lorrevo.activitys.webview.fragement.PhoneCardWebFragment;
import com.lorrevo.components.BaseFragment;
import com.lorrevo.receiver.NetWorkChangeBroadcastReceiver;
import com.lorrevo.utils.CommonUtils;
import com.lorrevo.utils.NetUtil;
import com.lorrevo.utils.ScreenUtils;
import com.lorrevo.utils.ToastUtil;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@Instrumented
public class PhoneVipCardInfoFragment extends BaseFragment implements	View.OnClickListener, NetWorkChangeBroadcastReceiver.NetEventHandler {
	private ImageButton ibtnLeft;
	private TextView logoutTextV;
	private TextView userRule;
	private SharedPreferences sp;
	private ImageView codeImageV;
	private ImageView codeImageV1;
	private String uid;
	private String code;
	private ImageView gifImageV;
	private String vipcount;
	private HomeActivity homeActivity;
	private int QR_WIDTH;
	private int QR_HEIGHT;
	private TextView tv_uid;
	private TextView tv_point;
	/**
	 * Starts true and is set false only by the terms link or an accepted OK. The dismiss listener
	 * reads it to decide whether closing the dialog also leaves this screen.
	 */
	private boolean cancel = true;
	private SharedPreferences preferences; // 存储
	// 网络判断
	private LinearLayout ll_isnet;
	private LinearLayout ll_nonet;
	private NetWorkChangeBroadcastReceiver netReceiver; // 广播接受者

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		homeActivity = (HomeActivity) getActivity();
		// "LORREVO" holds login values such as uid, code, mobiToken and vipcount. "location" is
		// wiped in full on logout.
		sp = homeActivity.getSharedPreferences("LORREVO",Context.MODE_PRIVATE);
		preferences = homeActivity.getSharedPreferences("location", Context.MODE_PRIVATE);

		uid = sp.getString("uid", "");
		code = sp.getString("code", "");
		
		// Registration is paired with the removal in onDestroy, so the receiver stays registered
		// for the whole fragment lifetime, not just while the view exists.
		regist();	//注册广播接受者

		// 设置二维码图片大小
		QR_WIDTH = ScreenUtils.getScreenWidth(homeActivity) / 2
				- ScreenUtils.dip2px(homeActivity, 20);
		// The QR code is square: half the screen width minus what ScreenUtils.dip2px returns for
		// 20. For example, a 1080-pixel screen and a return of 60 give 480 by 480.
		QR_HEIGHT = QR_WIDTH;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.phone_vip_card_info, null);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// 判断是否有网，无网显示 LinearLayout，隐藏其它
		ll_isnet = (LinearLayout) view.findViewById(R.id.ll_isnet);
		ll_nonet = (LinearLayout) view.findViewById(R.id.ll_nonet);
		// Only the offline case is set here; otherwise both layouts keep the visibility the layout
		// file gives them.
		if (!CommonUtils.isNetworkAvailable(homeActivity)) {
			ll_nonet.setVisibility(View.VISIBLE);
			ll_isnet.setVisibility(View.GONE);
		}
		
		codeImageV = (ImageView) view.findViewById(R.id.code_imagev);
		codeImageV1 = (ImageView) view.findViewById(R.id.code_imagev1);
		gifImageV = (ImageView) view.findViewById(R.id.gif_imageview);
		logoutTextV = (TextView) view.findViewById(R.id.logout_textview);
		userRule = (TextView) view.findViewById(R.id.user_rule_textview);
		tv_uid = (TextView) view.findViewById(R.id.tv_uid);
		tv_point = (TextView) view.findViewById(R.id.tv_point);
		ibtnLeft = (ImageButton) view.findViewById(R.id.ibtnLeft);

		ibtnLeft.setOnClickListener(this);
		userRule.setOnClickListener(this);
		logoutTextV.setOnClickListener(this);

		// 生成二维码
		createQRImage(code + uid);
		// 设置Gif制度
		Glide.with(homeActivity).load(R.drawable.phonevip).into(gifImageV);
		// 优惠券
		coupon();
		
		//有网显示弹框
		if (CommonUtils.isNetworkAvailable(homeActivity)) {
			// 弹框
			LayoutInflater inflate = LayoutInflater.from(homeActivity);

			LinearLayout layout = (LinearLayout) inflate.inflate(
					R.layout.dialog_vipmessage, null);

			final Dialog dialog = new Dialog(homeActivity, R.style.MyDialogStyle);

			ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(DeviceUtil.dip2px(
					homeActivity, 300), DeviceUtil.dip2px(homeActivity, 200));
			dialog.setContentView(layout, param);

			final CheckBox cb = (CheckBox) layout.findViewById(R.id.cb_agree);
			final Button btnOK = (Button) layout.findViewById(R.id.btn_ok);
			final Button btnCancel = (Button) layout
					.findViewById(R.id.btn_cancle);

			// The dialog is shown only while vipcount is empty. Accepting with the box ticked
			// stores "1", so later visits skip it; the cancel button stores "" again.
			vipcount = sp.getString("vipcount", "");
			if (vipcount == null || "".equals(vipcount)) {
				Window dialogWindow = dialog.getWindow();
				WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
				// The cast truncates, e.g. 85% of a 1080-pixel screen gives 918.
				p.width = (int) (DeviceUtil.getScreenWidth(getActivity()) * 0.85);
				dialogWindow.setAttributes(p);
				dialog.show();
			}

			TextView dialog_et = (TextView) layout.findViewById(R.id.dialog_et);
			dialog_et.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Clearing cancel before dismiss stops the dismiss listener from leaving, so
					// the terms page is pushed on top of this fragment instead.
					cancel = false;
					dialog.dismiss();
					PhoneCardWebFragment webFragment = new PhoneCardWebFragment();
					Bundle bundle = new Bundle();
					bundle.putString("fragment", "1");
					webFragment.setArguments(bundle);
					FragmentTransaction trans = getFragmentManager()
							.beginTransaction();
					trans.replace(R.id.center_layout_1, webFragment);
					trans.addToBackStack(null);
					trans.commitAllowingStateLoss();

				}
			});

			// 确定,存储值
			btnOK.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// With the box unticked the dialog stays open and a toast asks the user to
					// read and agree.
					if (cb.isChecked()) {
						cancel = false;
						SharedPreferences.Editor ed = sp.edit();
						ed.putString("vipcount", "1");
						ed.commit();
						dialog.dismiss();

					} else {

						ToastUtil.show(homeActivity, "请阅读使用细则并点击同意");
					}
				}
			});

			// 取消，关闭弹框后返回
			btnCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					cancel = true;
					SharedPreferences.Editor ed = sp.edit();
					ed.putString("vipcount", "");
					ed.commit();
					dialog.dismiss();

				}
			});

			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					// Runs on every dismissal, including a back-key cancel that calls no button
					// handler, so that also leaves while cancel is still true. If arguments are
					// present the activity switches to tab 10012; otherwise the back stack is
					// popped.
					if (cancel) {

						if (PhoneVipCardInfoFragment.this.getArguments() != null) {
							homeActivity
									.onTabSelected(10012);
						} else {
							PhoneVipCardInfoFragment.this.getFragmentManager()
									.popBackStack();
						}
					}
				}
			});
		}else{
			// When offline, no dialog is built and the terms and logout views stop responding to
			// clicks.
			userRule.setClickable(false);
			logoutTextV.setClickable(false);
			gifImageV.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 生成二维码
	 */
	public void createQRImage(String code) {
		try {
			// An empty or null string leaves both image views unchanged; this happens when the
			// stored code and uid are both empty.
			if (code != null && !"".equals(code)) {
				if (code.length() < 1) {
					return;
				}
				// 设置参数
				Map<EncodeHintType, Object> hints = new Hashtable<EncodeHintType, Object>();
				hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
				// A margin of 0 removes the quiet zone the writer would otherwise add around the
				// symbol.
				hints.put(EncodeHintType.MARGIN, 0);
				BitMatrix bitMatrix = new QRCodeWriter().encode(code,
						BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT, hints);
				int width = bitMatrix.getWidth();
				int height = bitMatrix.getHeight();
				int[] pixels = new int[width * height];
				// 下面这里按照二维码的算法
				// 逐个生成二维码的图片
				for (int y = 0; y < height; y++) {
					for (int x = 0; x < width; x++) {
						// Set modules become opaque black. Every other entry stays 0, which in
						// ARGB is fully transparent, so the view's background shows through as the
						// light modules.
						if (bitMatrix.get(x, y)) {
							pixels[y * width + x] = 0xff000000;
						}
					}
				}
				Bitmap bitmap = Bitmap.createBitmap(QR_WIDTH, QR_HEIGHT,
						Bitmap.Config.ARGB_8888);
				// setPixels reads the row-major array with width as the stride and places the
				// matrix at the bitmap's top-left corner.
				bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
				// 显示到一个ImageView上面
				codeImageV.setImageBitmap(bitmap);
				codeImageV1.setImageBitmap(bitmap);
			}

		} catch (WriterException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 优惠券
	 */
	private void coupon() {
		// The token goes in an X-Token header and is an empty string when none is stored.
		String token = sp.getString("mobiToken", "");
		String url = "https://www.retailer.example/infinitycommercewebservices/v1/infinity/customers/current/ecouponsEvouchers";

		Map<String, String> headMap = new HashMap<>();
		headMap.put("X-Token", token);

		// Tag 10 lets onSuccess tell this reply apart from the logout reply, which uses tag 100.
		int tag = 10;
		stringRequest(url, true, tag, headMap);
	}

	@Override
	protected <T> void onSuccess(String result, int tag) {
		super.onSuccess(result, tag);
		// 设置页面内积分和用户数据
		if (tag == 10) {
			try {
				SharedPreferences.Editor edit = sp.edit();
				// The member number comes from preferences, not from the response, and is null
				// when no uid is stored.
				String number = sp.getString("uid", null);
				if (!StringUtil.isEmpty(result)) {
					JSONObject json = JSONObjectInstrumentation.init(result);
					if (json != null && json.has("loyaltyPoint")) {
						JSONObject obj = json.optJSONObject("loyaltyPoint");
						if (obj != null && obj.has("pointsToMoney")) {
							String pointsToMoney = obj.optString("pointsToMoney");
							if (!StringUtil.isEmpty(pointsToMoney)) {
								// Points arrive as a decimal string and the int cast truncates
								// them, e.g. "123.9" becomes 123. That value is both displayed and
								// stored as pointValue.
								int count = (int) Double.valueOf(pointsToMoney).doubleValue();
								tv_point.setText(count + "");
								tv_uid.setText(number);
								edit.putString("pointValue", count + "");
								edit.commit();
							}
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		//退出登录后清空存储，加载登录页面
		if (tag == 100) {
			// Logout removes each login-related key and sets login to false, then empties the
			// whole "location" file before switching screens.
			SharedPreferences.Editor ed = sp.edit();
			ed.remove("pointValue");
			ed.remove("mobiToken");
			ed.remove("uid");
			ed.remove("password");
			ed.remove("vipcount");
			ed.remove("code");
			ed.putBoolean("login", false);
			ed.commit();		//删除存储
			preferences.edit().clear().commit();
			
			//加载登录页面
			PhoneVipCardLoginFragment cardInfo = new PhoneVipCardLoginFragment();
			FragmentTransaction trans = PhoneVipCardInfoFragment.this
					.getFragmentManager().beginTransaction();
			// Not added to the back stack, so back from the login screen does not return to this
			// card. The tag lets the fragment manager find it by name.
			trans.replace(R.id.center_layout_1, cardInfo, "phoneVipCardLogin");
			trans.commitAllowingStateLoss();
			// The center_layout_4 container also gets a fresh LoginFragment, so it shows the
			// logged-out state too.
			resetMyCount();		//重置我的主页
		}
	}

	@Override
	protected void onResponseError(VolleyError error, int tag) {
		super.onResponseError(error, tag);
	}

	@Override
	public void onClick(View v) {
		if (v == logoutTextV) {
			// 退出登录
			String url = "https://www.retailer.example/infinitycommercewebservices/v1/customers/current/logout";
			// Storage is cleared only in onSuccess with tag 100. An error reply reaches
			// onResponseError, which just defers to the base class, so local login data is kept.
			stringRequest(url, true, 100, null);
		} else if (v == userRule) {
			// 会员规则
			PhoneCardWebFragment webFragment = new PhoneCardWebFragment();
			Bundle bundle = new Bundle();
			bundle.putString("fragment", "1");
			webFragment.setArguments(bundle);
			FragmentTransaction trans = getFragmentManager()
					.beginTransaction();
			// Opens the same terms page as the dialog's link, pushed on the back stack so back
			// returns to the card.
			trans.replace(R.id.center_layout_1, webFragment);
			trans.addToBackStack(null);
			trans.commitAllowingStateLoss();
		} else if (v == ibtnLeft) {
			
			//回退
			getFragmentManager().popBackStack();
		}
	}

	@Override
	public String getFragmentName() {
		return "PhoneVipCardInfoFragment";
	}

	/**
	 * 监听网络是否改变
	 */
	@Override
	public void onNetChange() {
		// Only the two container layouts change here; the clickable flags and GIF visibility set
		// in onViewCreated keep their values.
		if (NetUtil.getNetworkState(homeActivity) == NetUtil.NETWORN_NONE) {
			// 没网
			ll_nonet.setVisibility(View.VISIBLE);
			ll_isnet.setVisibility(View.GONE);
		} else {
			// 有网
			ll_nonet.setVisibility(View.GONE);
			ll_isnet.setVisibility(View.VISIBLE);
		}
	}

	private void regist() {
		netReceiver = new NetWorkChangeBroadcastReceiver();
		IntentFilter itf1 = new IntentFilter();
		itf1.addAction(ConnectivityManager.CONNECTIVITY_ACTION);// 网络变化
		homeActivity.registerReceiver(netReceiver, itf1);
		// mListeners is a static list on the receiver class, so this fragment stays referenced
		// there until onDestroy removes it.
		NetWorkChangeBroadcastReceiver.mListeners.add(this); // 注册网络监听
	}

	/**
	 * 重置我的主页
	 */
	private void resetMyCount() {
		LoginFragment loginFragment = new LoginFragment();
		FragmentTransaction beginTransaction = getFragmentManager()
				.beginTransaction();
		beginTransaction.replace(R.id.center_layout_4, loginFragment);
		beginTransaction.commitAllowingStateLoss();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		NetWorkChangeBroadcastReceiver.mListeners.remove(this); // 移除网络监听
		// The check skips unregistering when the fragment is no longer attached to an activity.
		if (getActivity() != null && netReceiver != null) {
			getActivity().unregisterReceiver(netReceiver);
		}
	}

}
