/*
 * Shows a logged-in user's VIP card: a QR code built from the stored code and uid, the user's
 * points, and controls for the usage rules and logout. onCreate reads the stored values and sizes
 * the QR code before onViewCreated draws it. onViewCreated then requests the points (tag 10) and,
 * when online and no agreement is stored, shows an agreement dialog whose dismissal leaves the
 * screen unless the user agreed. Logout (tag 100) clears the saved login data and swaps in the
 * login screens. A connectivity receiver registered in onCreate and removed in onDestroy switches
 * between the online and offline layouts through onNetChange.
 */
package com.lorrevo.activitys.home;

import android.app.Activity;
import android.app.Dialog;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.renrelin.frame.utils.DeviceUtil;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.lorrevo.R;
import com.lorrevo.activitys.myaccount.MyAccountLoginFragment;
import com.lorrevo.activitys.webview.PhoneCardWebFragment;
import com.lorrevo.components.BaseFragment;
import com.lorrevo.services.NetWorkChangeBroadcastReceiver;
import com.lorrevo.services.NetWorkChangeBroadcastReceiver.NetEventHandler;
import com.lorrevo.utils.CommonUtils;
import com.lorrevo.utils.NetUtil;
import com.lorrevo.utils.ScreenUtils;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneVipCardInfoFragment extends BaseFragment implements OnClickListener, NetEventHandler {
	private ImageButton ibtnLeft;
	private ImageView codeImageV;
	private ImageView gifImageV;
	private TextView logoutTextV;
	private ImageView codeImageV1;
	private TextView userRule;
	private TextView tv_uid;
	private TextView tv_point;
	private String mobiToken;
	private HomeFragmentActivity homeActivity;
	/**
	 * The app's "LORREVO" store, holding the token, uid, code, points and the agreement flag.
	 */
	private SharedPreferences sp;
	private LinearLayout ll_nonet;
	private LinearLayout ll_isnet;

	private NetWorkChangeBroadcastReceiver netReceiver;

	/**
	 * Last known connectivity, set in onCreate and updated in onNetChange.
	 */
	private boolean netState = false;
	private String code;
	private int QR_WIDTH;
	private int QR_HEIGHT;
	/**
	 * Decides what dismissing the agreement dialog does: true makes onDismiss leave this screen.
	 * It starts as true, so closing the dialog with the back key counts as refusal.
	 */
	private boolean cancel = true;
	/**
	 * Separate "location" store, cleared completely on logout.
	 */
	private SharedPreferences preferences;
	private String uid;
	private String counts;
	private String vipcount;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		homeActivity = (HomeFragmentActivity) getActivity();
		sp = homeActivity.getSharedPreferences("LORREVO", Activity.MODE_PRIVATE);
		preferences = homeActivity.getSharedPreferences("location", Activity.MODE_PRIVATE);
		// Any state other than 0 from NetUtil counts as connected.
		netState = NetUtil.getNetworkState(homeActivity) != 0;
		uid = sp.getString("uid", "");
		code = sp.getString("code", "");
		counts = sp.getString("pointValue", "");
		// Registered here and paired with the removal in onDestroy, so the receiver lives as long
		// as the fragment, not just its view.
		regist();
		mobiToken = sp.getString("mobiToken", "");
		// Half the screen width minus 20dp, e.g. on a 1080px-wide screen where dip2px returns 60
		// this gives 540 - 60 = 480px. The code is square, and the size must be set here before
		// createQRImage runs in onViewCreated.
		QR_WIDTH = ScreenUtils.getScreenWidth(homeActivity) / 2 - ScreenUtils.dip2px(homeActivity, 20.0F);
		QR_HEIGHT = QR_WIDTH;
	}

	private static final String TAG = "PhoneVipCardInfoFragment";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.phone_vip_card_info, null);
		return layout;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		ll_isnet = (LinearLayout) view.findViewById(R.id.ll_isnet);
		ll_nonet = (LinearLayout) view.findViewById(R.id.ll_nonet);
		// This only sets the offline layout at start. Switching back to the online layout later is
		// left to onNetChange.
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
		// code and uid are joined with no separator, e.g. code "A1" and uid "42" encode "A142". If
		// both are empty, nothing is drawn.
		createQRImage(code + uid);
		Glide.with(homeActivity).load(R.drawable.phonevip).into(gifImageV);
		// Requested on every view creation, so coming back to this screen refreshes the points.
		coupon();
		if (CommonUtils.isNetworkAvailable(homeActivity)) {
			LinearLayout dialog_layout = (LinearLayout) LayoutInflater.from(homeActivity).inflate(R.layout.dialog_vipmessage, null);
			final Dialog dialog = new Dialog(homeActivity, R.style.MyDialogStyle);
			LayoutParams param = new LayoutParams(DeviceUtil.dip2px(homeActivity, 300.0F), DeviceUtil.dip2px(homeActivity, 200.0F));
			dialog.setContentView(dialog_layout, param);
			final CheckBox cb = (CheckBox) dialog_layout.findViewById(R.id.cb_agree);
			Button btnOK = (Button) dialog_layout.findViewById(R.id.btn_ok);
			Button btnCancel = (Button) dialog_layout.findViewById(R.id.btn_cancle);
			vipcount = sp.getString("vipcount", "");
			// The dialog is shown only while no agreement is stored. Once OK stores "1" it no
			// longer appears, though the listeners below are still attached.
			if (vipcount == null || "".equals(vipcount)) {
				dialog.show();
			}

			TextView dialog_et = (TextView) dialog_layout.findViewById(R.id.dialog_et);
			dialog_et.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Cleared before dismiss so onDismiss stays on this screen. The rules page
					// then replaces this fragment.
					cancel = false;
					dialog.dismiss();
					PhoneCardWebFragment webFragment = new PhoneCardWebFragment();
					Bundle bundle = new Bundle();
					bundle.putString("fragment", "1");
					webFragment.setArguments(bundle);
					FragmentTransaction transactions = getFragmentManager().beginTransaction();
					transactions.replace(R.id.center_layout_1, webFragment);
					transactions.addToBackStack(null);
					transactions.commit();
				}
			});

			btnOK.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					boolean checked = cb.isChecked();
					// Without the checkbox ticked, the dialog stays open and only a toast is
					// shown.
					if (checked) {
						cancel = false;
						Editor ed = sp.edit();
						ed.putString("vipcount", "1");
						ed.commit();
						dialog.dismiss();
					} else {
						Toast.makeText(homeActivity, "请阅读使用细则并点击同意", Toast.LENGTH_SHORT).show();
					}
				}
			});

			btnCancel.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Clearing vipcount makes the dialog show again on the next visit.
					cancel = true;
					Editor ed = sp.edit();
					ed.putString("vipcount", "");
					ed.commit();
					dialog.dismiss();
				}
			});

			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					// If the fragment was given arguments, the activity's onTabSelected(10012) is
					// called. Otherwise the back stack is popped to the previous screen.
					if (cancel) {
						if (getArguments() != null) {
							homeActivity.onTabSelected(10012);
						} else {
							getFragmentManager().popBackStack();
						}
					}
				}
			});
		} else {
			// When offline, rules and logout are disabled and the animation is hidden. The
			// agreement dialog is never created in this case.
			userRule.setClickable(false);
			logoutTextV.setClickable(false);
			gifImageV.setVisibility(View.INVISIBLE);
		}

	}


	/**
	 * 根据文本生成二维码并显示在两个图片控件上
	 */
	public void createQRImage(String text) {
		try {
			// Null or empty text returns early, leaving whatever the image views already showed.
			if (text == null || "".equals(text) || text.length() < 1) {
				return;
			}
			Hashtable<EncodeHintType, Object> hints = new Hashtable<EncodeHintType, Object>();
			hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
			// A zero margin draws no quiet zone around the code.
			hints.put(EncodeHintType.MARGIN, 0);
			QRCodeWriter writer = new QRCodeWriter();
			BitMatrix encode = writer.encode(text, BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT, hints);
			int width = encode.getWidth();
			int height = encode.getHeight();
			int[] pixels = new int[width * height];
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					if (encode.get(x, y)) {
						// Row-major index y * width + x. Unset modules keep 0, which is fully
						// transparent in ARGB_8888, so the view's background shows through.
						pixels[y * width + x] = 0xff000000;
					}
				}
			}

			Bitmap bitmap = Bitmap.createBitmap(QR_WIDTH, QR_HEIGHT, Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
			// The same Bitmap object is shown in both image views.
			codeImageV.setImageBitmap(bitmap);
			codeImageV1.setImageBitmap(bitmap);
		} catch (WriterException e) {
			e.printStackTrace();
		}

	}

	private void coupon() {
		String token = sp.getString("mobiToken", "");
		String url = "https://www.retailer.example/infinitycommercewebservices/v1/infinity/customers/current/ecouponsEvouchers";
		Map<String, String> headMap = new HashMap<String, String>();
		headMap.put("X-Token", token);
		stringRequest(url, true, 10, headMap);

	}

	@Override
	protected <T> void onSuccess(String response, int tag) {
		super.onSuccess(response, tag);

		if (tag == 10) {
			JSONObject obj;
			try {
				Editor edit = sp.edit();
				// Read with a null default, so a missing uid leaves the uid text empty.
				String number = sp.getString("uid", null);
				obj = new JSONObject(response);
				JSONObject lp = obj.optJSONObject("loyaltyPoint");
				if (lp != null) {
					String pointsToMoney = lp.optString("pointsToMoney");
					// pointsToMoney is parsed as a number and truncated toward zero, e.g. "123.75"
					// shows 123. The truncated value is also cached as pointValue.
					double point = Double.parseDouble(pointsToMoney);
					int count = (int) point;
					tv_point.setText(count + "");
					tv_uid.setText(number);
					edit.putString("pointValue", count + "");
					edit.commit();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Logout reply: the login-related keys in sp are removed, login is set to false, and the
		// whole "location" store is cleared before the screens change.
		if (tag == 100) {
			Editor edit = sp.edit();
			edit.remove("pointValue");
			edit.remove("mobiToken");
			edit.remove("uid");
			edit.remove("password");
			edit.remove("vipcount");
			edit.remove("code");
			edit.putBoolean("login", false);
			edit.commit();

			Editor edit2 = preferences.edit();
			edit2.clear();
			edit2.commit();

			PhoneVipCardLoginFragment cardInfo = new PhoneVipCardLoginFragment();
			FragmentTransaction trans = getFragmentManager().beginTransaction();
			// Not added to the back stack, so back does not return to this card after logout.
			trans.replace(R.id.center_layout_1, cardInfo, "phoneVipCardLogin");
			trans.commit();

			// Also swaps the content of center_layout_4 for MyAccountLoginFragment.
			resetMyCount();

		}

	}

	@Override
	protected void onResponseError(VolleyError error, int tag) {
		super.onResponseError(error, tag);
		// Only the points request shows its error to the user. A logout error produces no message
		// here and clears nothing.
		if (tag == 10) {
			Toast.makeText(homeActivity, error.toString(), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onClick(View v) {
		if (v == logoutTextV) {
			String url = "https://www.retailer.example/infinitycommercewebservices/v1/customers/current/logout";
			stringRequest(url, true, 100, null);
		} else if (v == userRule) {
			PhoneCardWebFragment webFragment = new PhoneCardWebFragment();
			Bundle bundle = new Bundle();
			bundle.putString("fragment", "1");
			webFragment.setArguments(bundle);
			FragmentTransaction transactions = getFragmentManager().beginTransaction();
			transactions.replace(R.id.center_layout_1, webFragment);
			transactions.addToBackStack(null);
			transactions.commit();
		} else if (v == ibtnLeft) {
			getFragmentManager().popBackStack();
		}
	}

	@Override
	public String getFragmentName() {
		return TAG;
	}

	@Override
	public void onNetChange() {
		// Called through the receiver's listener list. State 0 means offline, the same test used
		// in onCreate.
		if (NetUtil.getNetworkState(homeActivity) == 0) {
			netState = false;
			ll_nonet.setVisibility(View.VISIBLE);
			ll_isnet.setVisibility(View.GONE);
		} else {
			netState = true;
			ll_nonet.setVisibility(View.GONE);
			ll_isnet.setVisibility(View.VISIBLE);
		}
	}

	private void regist() {
		// 注册网络监听
		netReceiver = new NetWorkChangeBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		homeActivity.registerReceiver(netReceiver, intentFilter);
		// Adds this fragment to the receiver's static listener list. onDestroy removes it so the
		// list does not keep a destroyed fragment.
		NetWorkChangeBroadcastReceiver.mListeners.add(this);
	}

	@Override
	public void onDestroy() {
		// Taken out of the static list first. netReceiver is then set to null so the receiver is
		// unregistered at most once.
		NetWorkChangeBroadcastReceiver.mListeners.remove(this);
		if (netReceiver != null) {
			homeActivity.unregisterReceiver(netReceiver);
			netReceiver = null;
		}
		super.onDestroy();
	}

	private void resetMyCount() {
		MyAccountLoginFragment webFragment = new MyAccountLoginFragment();
		FragmentTransaction transactions = getFragmentManager().beginTransaction();
		transactions.replace(R.id.center_layout_4, webFragment);
		transactions.commit();
	}
}
