/*
 * Collects user feedback and posts it to a REST endpoint. onViewCreated loads the phone number,
 * uid and card number from the "LORREVO" preferences and creates the captcha generator before
 * initView runs, because initView draws the first captcha image. The feedback type is chosen in a
 * wheel overlay that hides the phone field while it is open. A TextWatcher holds the text to 1000
 * characters and shows how many are left. On submit, the text, captcha and type are checked, and
 * the type label is mapped to a code. A URL-encoded form body is then sent through the
 * application's Volley queue with the session cookie. On success a popup appears, and a 3-second
 * timer closes it and pops the fragment; onDestroyView cancels that timer.
 */
package com.lorrevo.activitys.more.fragement;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.renrelin.frame.components.LoadingDialog;
import com.renrelin.frame.utils.LogUtil;
import com.lorrevo.R;
import com.lorrevo.activitys.myaccount.wheelview.OnWheelChangedListener;
import com.lorrevo.activitys.myaccount.wheelview.WheelView;
import com.lorrevo.activitys.myaccount.wheelview.adapter.ArrayWheelAdapter;
import com.lorrevo.components.BaseFragment;
import com.lorrevo.components.CustomApplication;
import com.lorrevo.utils.CommonUtils;
import com.lorrevo.utils.RandomCode;
import com.lorrevo.utils.ScreenUtils;
import com.lorrevo.utils.ToastUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 客户意见反馈
 */
public class FeedbackFragment extends BaseFragment implements View.OnClickListener {
	private TextView tv_submit;
	private EditText et_feed;
	private EditText et_randomcode;
	private EditText et_phone;
	private ImageButton ibtnLeft;
	private ImageView random_code;
	private RelativeLayout rl_wheel;
	private TextView tv_dismiss;
	private TextView tv_ok;
	private LinearLayout ll;
	private LayoutInflater inflater;
	private TextView tv_feedtype;
	private WheelView currentfackname;
	private String mFeedName;
	/**
	 * Array order fixes the wheel indices used by updateFeed, and onClick compares tv_feedtype
	 * against these same labels, so a label changed here must also change there.
	 */
	private static final String mFeedDatas[] = new String[]{"功能意见","页面意见","新的需求","操作意见","其他"};
	/**
	 * Built in getRequest and read later in getBody when Volley sends the request, so it holds the
	 * body of the latest submission.
	 */
	private String param = "";
	private SharedPreferences preferences;
	private LoadingDialog loadingDialog;
	private CustomApplication application;
	private TextView tv_person_text_release_number;
	private Context context;
	private PopupWindow popupWindow;
	private RandomCode randomCode;//验证码
	private String mobile;
	/**
	 * Each of these three defaults to an empty string when the key is absent; an empty uid selects
	 * the card-number branch in getRequest.
	 */
	private String uid;
	private String number;
	private String type;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		randomCode = new RandomCode(getActivity());
		context = getActivity();
		application = (CustomApplication) getActivity().getApplication();
		preferences = getActivity().getSharedPreferences("LORREVO", Context.MODE_PRIVATE);
		mobile = preferences.getString("mobile", "");//得到手机号
		uid = preferences.getString("uid", "");//得到UID
		number = preferences.getString("number","");//得到卡号
		initView(view);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// With a null root, the layout params of the inflated root are not resolved against the
		// container.
		View view = inflater.inflate(R.layout.feedback_fragment, null);
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Stops onFinish from dismissing the popup and popping the back stack after the view is
		// gone.
		counttimer.cancel();//页面已关闭，计时器不再返回
	}

	private void initView(View view) {
		ibtnLeft = (ImageButton) view.findViewById(R.id.ibtnLeft);
		tv_submit = (TextView) view.findViewById(R.id.tv_submit);
		tv_person_text_release_number = (TextView) view.findViewById(R.id.tv_person_text_release_number);
		tv_feedtype = (TextView) view.findViewById(R.id.tv_feedtype);
		et_feed = (EditText) view.findViewById(R.id.et_feed);
		et_feed.clearFocus();
		// Places the cursor after any text already in the field.
		et_feed.setSelection(et_feed.length());
		et_feed.addTextChangedListener(mTextWatcher);
		et_randomcode = (EditText) view.findViewById(R.id.et_randomcode);
		et_phone = (EditText) view.findViewById(R.id.et_phone);
		random_code = (ImageView) view.findViewById(R.id.random_code);
		tv_dismiss = (TextView) view.findViewById(R.id.tv_dismiss);
		tv_ok = (TextView) view.findViewById(R.id.tv_ok);
		ll = (LinearLayout) view.findViewById(R.id.ll);
		rl_wheel = (RelativeLayout) view.findViewById(R.id.rl_wheel);
		inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);//获取LayoutInflater的实例
		// The wheel is inflated separately and added into ll, which only becomes visible when
		// tv_feedtype is tapped.
		View view1 = inflater.inflate(R.layout.wheel_fack, null);
		ll.addView(view1);
		currentfackname = (WheelView) view1.findViewById(R.id.currentfackname);
		currentfackname.setViewAdapter(new ArrayWheelAdapter<String>(getActivity(), mFeedDatas));//设置适配器
		random_code.setImageBitmap(getRandomCodeBitmap());
		tv_submit.setOnClickListener(this);
		ibtnLeft.setOnClickListener(this);
		tv_feedtype.setOnClickListener(this);
		random_code.setOnClickListener(this);
		tv_dismiss.setOnClickListener(this);
		tv_ok.setOnClickListener(this);
		// Keeps mFeedName in step while the wheel scrolls; tv_ok calls updateFeed again, so a
		// value is set even when no change event fired.
		currentfackname.addChangingListener(new OnWheelChangedListener() {//滚轮选中监听
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateFeed();
			}
		});
	}

	/**
	 * 更新反馈类型
	 */
	private void updateFeed() {
		int pCurrent = currentfackname.getCurrentItem();
		// The adapter is built from the same array, so the current item is an index from 0 to 4
		// into mFeedDatas.
		mFeedName = mFeedDatas[pCurrent];
	}

	@Override
	public void onClick(View v) {
		if (v == random_code) {
			random_code.setImageBitmap(getRandomCodeBitmap());
		} else if (v == ibtnLeft) {
			getFragmentManager().popBackStack();
		} else if (v == tv_feedtype) {//选取反馈类型
			rl_wheel.setVisibility(View.VISIBLE);
			ll.setVisibility(View.VISIBLE);
			// INVISIBLE keeps the phone field's layout space while the overlay is open; tv_ok and
			// tv_dismiss restore it.
			et_phone.setVisibility(View.INVISIBLE);
		} else if (v == tv_submit) {
			//判断验证码，反馈内容是否为空
			String randomStr = randomCode.getRandomStr();
			String content = et_feed.getText().toString().trim();
			String phone = et_phone.getText().toString().trim();
			if (et_feed==null||et_feed.getText().toString().trim().equals("")) {
				ToastUtil.show(getActivity(), "反馈内容不能为空");
				return;
			}
			if (et_randomcode==null||et_randomcode.getText().toString().trim().equals("")) {
				ToastUtil.show(getActivity(), "验证码不能为空");
				return;
			}
			// The comparison ignores case, so "aB3d" matches "AB3D".
			if (!et_randomcode.getText().toString().trim().equalsIgnoreCase(randomStr)) {
				ToastUtil.show(getActivity(), "请输入正确的验证码");
				return;
			}
			// The type comes from the label shown in tv_feedtype, not from the wheel position; any
			// text outside the five labels stops the submit with a toast.
			if (tv_feedtype.getText()!=null){
				if (tv_feedtype.getText().toString().equals("功能意见")){
					type = "GNYJ";
				}else if (tv_feedtype.getText().toString().equals("页面意见")){
					type = "YMYJ";
				}else if (tv_feedtype.getText().toString().equals("新的需求")){
					type = "XDUQ";
				}else if (tv_feedtype.getText().toString().equals("操作意见")){
					type = "CZYJ";
				}else if (tv_feedtype.getText().toString().equals("其他")){
					type = "QT";
				}else{
					ToastUtil.show(getActivity(), "请选择反馈类型");
					return;
				}
				getRequest(content,phone);
			}
			
		} else if (v == tv_ok) {
			updateFeed();
			ll.setVisibility(View.GONE);
			rl_wheel.setVisibility(View.GONE);
			tv_feedtype.setText(mFeedName);
			et_phone.setVisibility(View.VISIBLE);
		} else if (v == tv_dismiss) {
			ll.setVisibility(View.GONE);
			rl_wheel.setVisibility(View.GONE);
			et_phone.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 提交网络请求
	 * @param content
	 * @param phone
	 */
	private void getRequest(String content,String phone) {
		// Nothing is sent when the fragment is detached.
		if (getActivity()!=null){
			if (!CommonUtils.isNetworkAvailable(getActivity())) {
				ToastUtil.show(getActivity(),"(>_<)网络不给力呀!");
			}else{
				showProgressDialog();
				String url = "http://app.feedback-service.example:20000/rest/feedback/save";
				//判断是会员还是普卡，有了不同的用户信息
				if (!uid.equals("")){
					param = "type="+type+"&content="+encode(content)+"&contact="+encode(phone)+"&memberId="+uid+"&memberPhone="+mobile;
				}else{
					param = "type="+type+"&content="+encode(content)+"&contact="+encode(phone)+"&memberPhone="+number;
				}
				StringRequest squest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
					@Override
					public void onResponse(String s) {
						LogUtil.e("response",s);
						dismissProgressDialog();
						showPopupWindow(tv_submit);
						// Started only after the popup exists, because onFinish dismisses
						// popupWindow.
						counttimer.start();//显示三秒钟的popupwindow
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						// On failure only the dialog closes; the fragment stays open, so the user
						// can submit again.
						dismissProgressDialog();
					}
				}) {
					@Override
					public Map<String, String> getHeaders() throws AuthFailureError {
						// The whole session id string is sent as the Cookie header value.
						String sessionId = application.getSessionId();
						Map<String, String> headMapS = new HashMap<String, String>();
						headMapS.put("Cookie", sessionId);
						headMapS.put("User-Agent", "Android");
						headMapS.put("Content-Encoding", "gzip");
						return headMapS;
					}

					@Override
					public byte[] getBody() {
						byte[] data = null;
						try {
							// If encoding fails, data stays null and the request goes out with no
							// body.
							data = param.getBytes("UTF-8");
						} catch (UnsupportedEncodingException e) {
							LogUtil.e("UnsupportedEncodingException", e.getMessage());
						}
						return data;
					}
				};
				// 20,000 ms timeout with 1 retry and backoff 1.0; Volley adds timeout × backoff on
				// retry, so the second attempt waits 40,000 ms.
				squest.setRetryPolicy(new DefaultRetryPolicy(20*1000, 1, 1.0f));
				application.addToRequestQueue(squest, "1");
			}
		}

	}

	/**
	 * 对表单参数值进行URL编码
	 */
	private static String encode(String value) {
		try {
			// Falls back to the raw value if UTF-8 is reported as unsupported.
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

	private Bitmap getRandomCodeBitmap() {
		// The captcha image is 70 × 30 dp converted to pixels, and the text size is scaled by the
		// display's scaledDensity.
		int width = ScreenUtils.dip2px(getActivity(), 70);
		int height = ScreenUtils.dip2px(getActivity(), 30);
		float textSize = getActivity().getResources().getDisplayMetrics().scaledDensity;
		Bitmap bitmap = randomCode.createSecurityCodeBitmap(width, height,
				16, textSize);
		return bitmap;
	}

	@Override
	public String getFragmentName() {
		return null;
	}
	
	/**
	 * 字数限制处理
	 */
	private int edit_start;
	private int edit_end;
	private TextWatcher mTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

			edit_start = et_feed.getSelectionStart();
			edit_end = et_feed.getSelectionEnd();
			// The listener is removed before s is edited and set back, so those changes do not
			// re-enter afterTextChanged; it is added again after the cursor is restored.
			et_feed.removeTextChangedListener(mTextWatcher);
			// Each pass deletes from one position before the selection start up to the selection
			// end. Example: 1000 characters plus one typed at the end gives length 1001 with the
			// cursor at 1001; [1000, 1001) is deleted, and the cursor goes back to 1000.
			while (calculateLength(s.toString()) > 1000L) { // 当输入字符个数超过限制的大小时，进行截断操作
				s.delete(edit_start - 1, edit_end);
				edit_start--;
				edit_end--;
			}
			et_feed.setText(s);
			et_feed.setSelection(edit_start);
			et_feed.addTextChangedListener(mTextWatcher);

			setLeftCount();
		}
	};

	/**
	 * Both branches add 1 per char, so the result equals c.length(); rounding the double leaves it
	 * unchanged.
	 */
	private long calculateLength(CharSequence c) {
		double len = 0;
		for (int i = 0; i < c.length(); i++) {
			int tmp = (int) c.charAt(i);
			if (tmp > 0 && tmp < 127) {
				len += 1;
			} else {
				len += 1;
			}
		}
		return Math.round(len);
	}

	private void setLeftCount() {

		// Shows 1000 minus the current count; for example, 250 characters typed leaves 750.
		tv_person_text_release_number.setText(String
				.valueOf((1000L - getInputCount())));

	}

	private long getInputCount() {
		return calculateLength(et_feed.getText().toString());
	}

	/**
	 * 获取EditText的字数
	 * 
	 * @param str
	 * @return
	 */
	public static int getWordCount(String str) {
		// Each char outside 0x00–0xFF is replaced by two, so "ab中" counts as 4.
		int r = str.replaceAll("[^\\x00-\\xff]", "**").length();
		return r;
	}
	private void showProgressDialog() {
        if (getActivity() == null)return;
        // The dialog is reused while it exists; dismissProgressDialog nulls it, so the next call
        // creates a new one.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(getActivity());
        }
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);
		loadingDialog.show();
	}
	private void dismissProgressDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
	}
	//计时器，延迟3s后自动隐藏
	CountDownTimer counttimer = new CountDownTimer(3000,1000) {
		@Override
		public void onTick(long millisUntilFinished) {

		}

		@Override
		public void onFinish() {
			popupWindow.dismiss();
			getFragmentManager().popBackStack();

		}
	};

	/**
	 * 显示提交成功popupWindow
	 */
	private void showPopupWindow(View view) {
		//装载popupWindow布局
		View contentView = LayoutInflater.from(context).inflate(R.layout.pop_window, null);
		//实例化popupWindow
		popupWindow = new PopupWindow(contentView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT,true);
		popupWindow.setTouchable(true);
		popupWindow.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false lets each touch reach the popup's normal handling.
				return false;
			}
		});
		//为PopupWindow设置背景（按返回键时dismiss）
		ColorDrawable cd = new ColorDrawable(-1);
		popupWindow.setBackgroundDrawable(cd);
		//设置popupWindow显示的位置
		popupWindow.showAtLocation(tv_feedtype, Gravity.CENTER,0,0);

	}

}
