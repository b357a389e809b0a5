/*
 * Drives the order-confirmation screen: it fills the address, invoice choice, price breakdown,
 * carrier label and product rows from cart JSON passed in its arguments, then lets the user change
 * the address or carrier and place the order. Each server call carries an integer tag that the two
 * onSuccess overloads and onResponseError switch on: 2 lists carriers, 3 selects one, 4 sets the
 * address, 6 places the order, 7 saves a member order and 1001 starts checkout. Placing an order
 * chains 6, then 7 when a memberId is present, then 1001, which opens the pay-type screen. A
 * MyTimer plus the handler form a ten-second timeout loop around the order request, while the
 * fields code, express, codes and canSubmit carry state between these steps.
 */
package com.lorrevo.activitys.shoppingcart.fragement;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.welvilio.agent.android.instrumentation.Instrumented;
import com.welvilio.agent.android.instrumentation.JSONObjectInstrumentation;
import com.renrelin.frame.components.LoadingDialog;
import com.renrelin.frame.utils.LogUtil;
import com.renrelin.frame.utils.StringUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lorrevo.R;
import com.lorrevo.activitys.home.activity.HomeActivity;
import com.lorrevo.activitys.myaccount.model.SiteModel;
import com.lorrevo.activitys.shoppingcart.model.CartEntriesModel;
import com.lorrevo.activitys.shoppingcart.model.CartImageModel;
import com.lorrevo.activitys.webview.fragement.ShoppingWebFragment;
import com.lorrevo.components.BaseFragment;
import com.lorrevo.utils.CommonUtils;
import com.lorrevo.utils.ToastUtil;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own View.OnClickListener, so a single onClick tells every button apart by comparing
 * view identity.
 */
@Instrumented
public class ShoppingCartConfirmFragment extends BaseFragment implements View.OnClickListener{

	/**
	 * Set from getActivity in onCreateView; used for toasts, tab switching, the cart badge count
	 * and the fragment list touched when the address picker opens.
	 */
	private HomeActivity activity;
	private SharedPreferences preferences;
	/**
	 * App version sent as the v parameter of the member-order request; read from the "verName"
	 * preference, falling back to getVerName when that is empty.
	 */
	private String verName;

	private TextView addressEtext;
	private ImageView rightIconImageV;
	private LinearLayout shoppingRule;
	private TextView subTotalTextV;
	private TextView discountTextV;
	private TextView feeTextV;
	private TextView allTextV;
	private LayoutInflater inflater;
	/**
	 * Cart rows from the arguments; when null, rows are built instead from the "entries" array
	 * inside responses.
	 */
	private List<CartEntriesModel> cartDatas;
	private ImageButton leftBtn;
	private DecimalFormat df;
	private RadioButton needTicket;
	private RadioButton noNeedTicket;
	
	private LinearLayout listLayout;
	private JSONObject addressJSON;
	private TextView totalPrice;
	private TextView payTextView;
	/**
	 * Raw cart JSON from the "responses" argument; loadShoppingCart parses it once for totals and
	 * again for rows when cartDatas is null.
	 */
	private String responses;
	private boolean ticket;
	/**
	 * Current carrier code, set from infinityShipId in loadShoppingCart and from deliveryMode in
	 * the tag 4 reply; setDefaultDelivery checks the button whose tag equals it.
	 */
	private String code;
	private RadioButton rbt1;
	private RadioButton rbt2;
	private RadioButton rbt3;
	private RadioButton rbt4;
	private ImageView tubiao;
	
	private LoadingDialog loadingDialog;
	/**
	 * Picks the container that pushed fragments go into: 0 and 1 use center_layout_1, 2 to 5 use
	 * their own layout, and any other value adds nothing before the commit.
	 */
	public int stateFlag=0;
	private RelativeLayout rl_express;
	
	private TextView tv_myexpress;
	private RelativeLayout selectAddressLayout;
	private RelativeLayout rl_select_express;
	/**
	 * Carrier array from the tag 2 reply; createDeliveryPost turns its first four entries into
	 * buttons.
	 */
	private JSONArray delivery;
	/**
	 * The four carrier buttons in index order, filled in initViews so index i of delivery lines up
	 * with rbt(i+1).
	 */
	private List<RadioButton> radioList=new ArrayList<RadioButton>();
	/**
	 * Gate for confirmOrder: set true once a carrier is known (infinityShipId present, a tag 3
	 * success, or a match in setDefaultDelivery) and reset to false when setDefaultDelivery finds
	 * no matching button.
	 */
	private boolean canSubmit=false;
	/**
	 * Code of the carrier last posted through selectDelivery; the tag 3 success reads it to label
	 * the chosen carrier.
	 */
	private String express;
	/**
	 * The most recent timeout dialog; dismissed from the handler, from its own buttons and on a
	 * tag 6 success.
	 */
	private AlertDialog alertDialog;
	/**
	 * How many times the user chose to keep waiting; it starts at 0 and is only ever incremented.
	 */
	private int count;
	// Fired by the order timeout timer: gives up after three waits, otherwise asks the user whether to keep waiting
	Handler	handler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			// what 1 is the only message MyTimerTask sends.
			if(msg.what==1)
			{
				// Trace: the first timeout arrives with count 0 and shows the dialog; each "keep
				// waiting" adds one and reschedules, so after three such choices count is 3 and
				// the fourth timeout (about 40 seconds in) leaves the screen for tab 10010 instead
				// of asking again.
				if(count==3)
				{
					loadingDialog.cancel();
					((HomeActivity) getActivity()).onTabSelected(10010);
					alertDialog.dismiss();
					cancletimer();
				}
				else{
					AlertDialog.Builder buidler=new AlertDialog.Builder(ShoppingCartConfirmFragment.this.getActivity());
					buidler.setMessage("(>_<)网络不给力呀...");
					buidler.setNegativeButton("继续等待", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// With no network the wait ends without rescheduling: only a toast is
							// shown and the loading dialog is cancelled, so no further timeout
							// fires.
							if(!CommonUtils.isNetworkAvailable(getActivity())){
								ToastUtil.show(getActivity(), "(>_<)网络不给力呀!");
								loadingDialog.cancel();
							}
							else{
								alertDialog.dismiss();
								count++;
								// Scheduled through the MyTimer override so cancletimer can still
								// cancel this new task.
								timer.schedule(new MyTimerTask(),10*1000);
							}
							
						}
					});
					// Returning abandons the wait: switches to tab 10010, stops the pending
					// timeout and closes both dialogs.
					buidler.setPositiveButton(" 返回  ", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							((HomeActivity)getActivity()).onTabSelected(10010);
							alertDialog.dismiss();
							cancletimer();
							loadingDialog.cancel();
						}
					 });
					 alertDialog=buidler.create();
					 alertDialog.show();	
				}
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * Order matters here: the views must be found and wired before loadShoppingCart writes into
	 * them, and the arguments must be read before it, since it depends on cartDatas and responses.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.shoppingcart_confirm, null);
		activity = (HomeActivity) getActivity();
		if(activity != null){
			activity.notifyTabWidgetUpdate();
		}
		// Two fixed decimals for every shown amount, e.g. 3.5 is shown as "3.50".
		df=new DecimalFormat("0.00");
		preferences = activity.getSharedPreferences("LORREVO",Activity.MODE_PRIVATE);
		this.inflater = inflater;
		verName = preferences.getString("verName", "");
		if(StringUtil.isEmpty(verName)){
			verName = getVerName(activity);
		}
		loadingDialog=new LoadingDialog(getActivity());
		initViews(view);
		initEvents();
		Bundle bundle = getArguments();
		if(bundle != null){
			// Without arguments cartDatas, memberId and responses stay null and stateFlag stays 0.
			cartDatas = (List<CartEntriesModel>) bundle.getSerializable("cartDatas");
			memberId=bundle.getString("memberId","");
			responses=bundle.getString("responses","");
			stateFlag=bundle.getInt("stateFlag");
		}
		loadShoppingCart();
		return view;
	}
	
	/**
	 * Looks up every view; "need invoice" starts checked until loadShoppingCart applies
	 * needsTicket from the server.
	 */
	private void initViews(View view) {
		leftBtn = (ImageButton) view.findViewById(R.id.btnLeft);
		payTextView = (TextView) view.findViewById(R.id.shoppingcart_gotopay_textv);
		addressEtext = (TextView) view.findViewById(R.id.order_address);
		rightIconImageV = (ImageView) view.findViewById(R.id.order_address_right_icon);
		shoppingRule = (LinearLayout) view.findViewById(R.id.shopping_rule_layout);
		subTotalTextV = (TextView) view.findViewById(R.id.subtotal_textview);
		discountTextV = (TextView) view.findViewById(R.id.discount_textview);
		feeTextV = (TextView) view.findViewById(R.id.fee_textview);
		allTextV = (TextView) view.findViewById(R.id.allcount_textview);
		rl_select_express=(RelativeLayout) view.findViewById(R.id.rl_select_express);
		needTicket=(RadioButton) view.findViewById(R.id.need_ticket_radiobutton);
		needTicket.setChecked(true);
		noNeedTicket=(RadioButton) view.findViewById(R.id.no_need_ticket_radiobutton);
		listLayout=(LinearLayout) view.findViewById(R.id.pro_list_layout);
		totalPrice=(TextView) view.findViewById(R.id.total_price_textview);
		rl_express=(RelativeLayout) view.findViewById(R.id.rl_express);
		tubiao=(ImageView) view.findViewById(R.id.tubiao);
		tv_myexpress=(TextView) view.findViewById(R.id.tv_myexpress);
		tubiao.setOnClickListener(this);
		
		rbt1=(RadioButton) view.findViewById(R.id.radiobtn_1);
		rbt2=(RadioButton) view.findViewById(R.id.radiobtn_2);
		rbt3=(RadioButton) view.findViewById(R.id.radiobtn_3);
		rbt4=(RadioButton) view.findViewById(R.id.radiobtn_4);
		selectAddressLayout=(RelativeLayout) view.findViewById(R.id.select_address_relayout);
		
		radioList.add(rbt1);
		radioList.add(rbt2);
		radioList.add(rbt3);
		radioList.add(rbt4);
	}
	
	/**
	 * Routes every clickable view to this fragment's onClick.
	 */
	private void initEvents() {
		payTextView.setOnClickListener(this);
		rightIconImageV.setOnClickListener(this);
		shoppingRule.setOnClickListener(this);
		rbt1.setOnClickListener(this);
		rbt2.setOnClickListener(this);
		rbt3.setOnClickListener(this);
		rbt4.setOnClickListener(this);
		leftBtn.setOnClickListener(this);
		addressEtext.setOnClickListener(this);
		selectAddressLayout.setOnClickListener(this);
		rl_select_express.setOnClickListener(this);
	}

	/**
	 * Parses responses and fills the address, invoice choice, price labels, carrier label and
	 * product rows; any JSONException, including a missing required key, abandons the remaining
	 * steps.
	 */
	private void loadShoppingCart(){
		try {
			JSONObject obj=JSONObjectInstrumentation.init(responses);
			if(obj.has("deliveryAddress"))
			{
                addressJSON = obj.getJSONObject("deliveryAddress");
                // The four address parts are joined with no separator, e.g. province, town,
                // district and line1 run together into one string.
                StringBuffer addressBuf = new StringBuffer();
                addressBuf
                        .append(addressJSON.getString("province"))
                        .append(addressJSON.getString("town"))
                        .append(addressJSON.getString("district"))
                        .append(addressJSON.getString("line1"));
                addressEtext.setText(addressBuf.toString());
            }
			// needsTicket is read with getBoolean, so a missing key throws and skips every price
			// and row update below.
			boolean ticket=obj.getBoolean("needsTicket");
			if(ticket)
				needTicket.setChecked(true);
			else
				noNeedTicket.setChecked(true);
			subTotalTextV.setText("¥"+df.format(Float.valueOf(obj.getString("orderSubTotal"))));
			String totalDiscount=obj.getString("totalDiscount");
			// The sign is stripped because the label already prefixes "-¥": "-20" becomes "20" and
			// is shown as "-¥20.00".
			if(totalDiscount.startsWith("-"))
			{
				totalDiscount=totalDiscount.substring(1);
			}

			//添加积分支付信息
			String total = obj.getJSONObject("totalPrice").optString("value");
			String pointsRedemptionMoney = obj.optString("pointsRedemptionMoney");

			discountTextV.setText("-¥"+df.format(Float.valueOf(totalDiscount)));
			float allPrice;
			// Grand total is shipping fee plus totalPrice.value minus pointsRedemptionMoney when
			// those keys exist, e.g. fee 10, total 100 and points 5 give "¥105.00".
			if(obj.has("shippingFee"))
			{
				feeTextV.setText("¥"+df.format(Float.valueOf(obj.getString("shippingFee"))));
				if(obj.has("pointsRedemptionMoney")){
					allPrice = Float.valueOf(obj.getString("shippingFee")) +Float.valueOf(total) - Float.valueOf(pointsRedemptionMoney);
				}else {
					allPrice=Float.valueOf(obj.getString("shippingFee"))+Float.valueOf(total);
				}
			}
			else
			{
				if(obj.has("pointsRedemptionMoney")){
					allPrice = Float.valueOf(total)  - Float.valueOf(pointsRedemptionMoney);
				}else {
					allPrice=Float.valueOf(total);
				}
			}
			allTextV.setText("¥"+df.format(allPrice));
			totalPrice.setText("¥"+df.format(allPrice));
			// A carrier already stored on the cart fills the label and allows submission without
			// opening the carrier list.
			if(obj.has("infinityShipId"))
			{
				code=obj.getString("infinityShipId");
				String post= returnTitleName(code);
				tv_myexpress.setText(post);
				canSubmit=true;
			}
			// Rows are cleared first so that rebuilding does not duplicate them.
			listLayout.removeAllViews();
			if(cartDatas!=null)
			{
				for(int i=0;i<cartDatas.size();i++)
				{
					listLayout.addView(createProductView(cartDatas.get(i), i));
				}
			}
			else
			{
				// Buy-now path: with no cartDatas the rows come from the "entries" array of the
				// same response.
				JSONObject jsonObject=JSONObjectInstrumentation.init(responses);
				JSONArray entriesArray=jsonObject.optJSONArray("entries");
				for(int i=0;i<entriesArray.length();i++)
				{
					listLayout.addView(createBuyAtOnceView(entriesArray,i));
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Requests the carriers available for the current address; the reply is handled under tag 2.
	 */
	private void getDelivery()
	{
		String url = "https://shop.example/infinitycommercewebservices/v1/infinity/cart/getDeliveryMethodAndShippingFee";
		stringRequest(url, true, 2, null);
	}
	/**
	 * Posts the chosen carrier code in the query string; the reply is handled under tag 3, or its
	 * failure shows a "carrier selection failed" toast.
	 */
	private void selectDelivery(String code)
	{
		String url = "https://shop.example/infinitycommercewebservices/v1/infinity/cart/deliverymodes?code="+code+"&warehouseCode=1688";
		stringRequest(url,null, true, 3,null);
	}
	/**
	 * Order code from the tag 6 reply, kept so the tag 7 reply can start checkout for the same
	 * order.
	 */
	private String codes;
	/**
	 * Places the order with the stored mobiToken in the X-Token header; with no network it only
	 * shows a toast.
	 */
	private void setOrderInfo()
	{
		String Token=preferences.getString("mobiToken", "");
		String url = "https://shop.example/infinitycommercewebservices/v1/infinity/cart/placeorder";

		Map<String,String> headMap=new HashMap<String, String>();
		headMap.put("X-Token", Token);

		if(!CommonUtils.isNetworkAvailable(getActivity()))
			ToastUtil.show(getActivity(), "(>_<)网络不给力呀!");
		else
		{
			stringRequest(url,null,false, 6,headMap);
			// The loading dialog is made non-cancellable so the user stays on this screen until
			// success, failure or the timeout dialog.
			loadingDialog.setCancelable(false);
			loadingDialog.show();
			// Arms the first ten-second timeout handled by the handler; success and error replies
			// cancel it.
			timer.schedule(new MyTimerTask(),10*1000);
		}
		
	}


	/**
	 * A null address clears the address text, which makes confirmOrder ask for an address;
	 * otherwise the address is posted under tag 4.
	 */
	private void setAddressTOCart(SiteModel addressObj) {
		if (addressObj == null) {
			addressEtext.setText("");
		} else {
			String url = "https://shop.example/infinitycommercewebservices/v1/infinity/cart/address/delivery";

			Map<String,String> headMap=new HashMap<String, String>();
			headMap.put("X-Token", preferences.getString("mobiToken", ""));
			
			JSONObject obj = new JSONObject();
			JSONObject address = new JSONObject();
			JSONObject requestForm = new JSONObject();
			try {
				// addressId is sent as a single space and not as an existing id.
				obj.put("addressId", " ");
				String name = addressObj.getLastName();
				obj.put("lastName", name);
				obj.put("line1", addressObj.getLine1());
				obj.put("townCity", addressObj.getTown());
				obj.put("province", addressObj.getProvince());
				obj.put("district", addressObj.getDistrict());
				obj.put("postcode", addressObj.getPostalCode());
				obj.put("phone", addressObj.getPhone());
				
				// The invoice choice is sent as the string "true" or "false", not as a JSON
				// boolean.
				address.put("needTicket", needTicket.isChecked()+"");
				address.put("addressForm", obj);
				requestForm.put("addressRequestForm", address);
			} catch (JSONException e) {
				LogUtil.e("MyAccountSite", e.getMessage());
			}
			addJsonObjectRequest(url, requestForm, true, 4, headMap);
		}
	}	
	

	/**
	 * Handles string replies by tag; tags 4 and unknown values fall through to default and do
	 * nothing.
	 */
	@SuppressWarnings({ "deprecation", "unused" })
	@Override
	protected <T> void onSuccess(String response, int tag) {
		super.onSuccess(response, tag);
		switch (tag) {
		case 2:
			Log.i("delivery***************", response);
			try {
				JSONObject json=JSONObjectInstrumentation.init(response);
				delivery=json.getJSONArray("deliveryMode");
				// All four buttons are hidden first so carriers left over from an earlier list do
				// not stay visible.
				rbt1.setVisibility(View.GONE);
				rbt2.setVisibility(View.GONE);
				rbt3.setVisibility(View.GONE);
				rbt4.setVisibility(View.GONE);
				if(delivery!= null && delivery.length() > 0)
				{
					createDeliveryPost();
				}else {
					ToastUtil.show(activity, "收货地址无法获取快递商信息");
				}

				// Rechecks the button of the current carrier and recomputes canSubmit against the
				// new list.
				setDefaultDelivery(code);
				
			} catch (JSONException e) {
				LogUtil.e("ShoppingCartConfirmFragment", e.getMessage());
			}
			break;
			
		case 3:
			Log.i("选择快递商返回信息***************", response);
			// Submission is allowed as soon as the selection succeeds, before the price JSON is
			// parsed.
			canSubmit=true;
			ToastUtil.show(activity, "选择快递商成功");
			String post=returnTitleName(express);
			tv_myexpress.setText(post);
			
			try {
				JSONObject obj=JSONObjectInstrumentation.init(response);
				
				subTotalTextV.setText("¥"+df.format(Float.valueOf(obj.getString("orderSubTotal"))));
				String totalDiscount=obj.getString("totalDiscount");
				if(totalDiscount.startsWith("-"))
				{
					totalDiscount=totalDiscount.substring(1);
				}
				discountTextV.setText("-¥"+df.format(Float.valueOf(totalDiscount)));
				
				//添加积分支付信息
				String total = obj.getJSONObject("totalPrice").optString("value");
				String pointsRedemptionMoney = obj.optString("pointsRedemptionMoney");
				float allPrice;
				if(obj.has("shippingFee"))
				{
					feeTextV.setText("¥"+df.format(Float.valueOf(obj.getString("shippingFee"))));
					if(obj.has("pointsRedemptionMoney")){
						allPrice = Float.valueOf(obj.getString("shippingFee")) +Float.valueOf(total) - Float.valueOf(pointsRedemptionMoney);
					}else {
						allPrice=Float.valueOf(obj.getString("shippingFee"))+Float.valueOf(total);
					}
					allTextV.setText("¥"+df.format(allPrice));
					totalPrice.setText("¥"+df.format(allPrice));
				}
				else
				{
					if(obj.has("pointsRedemptionMoney")){
						allPrice = Float.valueOf(total)  - Float.valueOf(pointsRedemptionMoney);
					}else {
						allPrice=Float.valueOf(total);
					}
					// Without a shipping fee the two total labels show orderTotal from the reply.
					allTextV.setText("¥"+df.format(Float.valueOf(obj.getString("orderTotal"))));
					totalPrice.setText("¥"+df.format(Float.valueOf(obj.getString("orderTotal"))));
				}
			} catch (JSONException e) {
				LogUtil.e("ShoppingCartConfirmFragment", e.getMessage());
			}
			
			break;
			
		case 6:
			try
			{
				// The timeout is stopped first so the handler cannot raise the wait dialog after
				// the order has already succeeded.
				cancletimer();
				loadingDialog.cancel();
				if(alertDialog!=null&&alertDialog.isShowing())
					alertDialog.dismiss();
				JSONObject obj = JSONObjectInstrumentation.init(response);
				codes=obj.getString("code");
				// The order has been created, so the cart badge is reset to 0.
				activity.setCartCount("0");
				// Guests go straight to checkout; with a memberId the order is first recorded
				// under tag 7 and checkout waits for that reply.
				if(memberId==null || memberId.equals(""))
				{
					getOrderAlipay(codes);
				}
				else
				{	
					String url = "http://app.example:20000/rest/order/saveMemberOrder?orderId="+codes+"&memberId="+memberId+"&v="+verName;
					stringRequest(url,false, 7,null);
				}
			}
			catch (JSONException e) 
			{
				e.printStackTrace();
			}
			
			break;
			
		case 7:
			try 
			{
				JSONObject obj=JSONObjectInstrumentation.init(response);
				JSONObject json=obj.optJSONObject("error");
				String err_code=json.optString("err_code");
				// err_code "0" means the member order was saved; only then does checkout start
				// with the code kept from tag 6.
				if(err_code.equals("0"))
					getOrderAlipay(codes);
				else
					ToastUtil.show(activity, "会员保存失败");
			} 
			catch (JSONException e) 
			{
				e.printStackTrace();
			}
			
			break;
			
		case 1001:
			try {
				JSONObject object=JSONObjectInstrumentation.init(response);
				String status= object.optString("status","");
				String orderNo = object.optString("orderNo","");
				// status is compared ignoring case; on success the pay-type screen receives
				// orderNo, total_fee and the same stateFlag.
				if(status.equalsIgnoreCase("success"))
				{
					ToastUtil.show(activity, "提交订单成功 ");
					ShoppingCartPayTypeFragment cartConfirm = new ShoppingCartPayTypeFragment();
					Bundle bundle = new Bundle();
					bundle.putString("orderCode",orderNo);
					bundle.putString("totalPrice",object.optString("total_fee"));
					bundle.putInt("stateFlag", stateFlag);
					cartConfirm.setArguments(bundle);
					FragmentTransaction transaction = getFragmentManager().beginTransaction();
					if (stateFlag == 0 || stateFlag == 1) {
						transaction.add(R.id.center_layout_1, cartConfirm);
					} else if (stateFlag == 2) {
						transaction.add(R.id.center_layout_2, cartConfirm);
					} else if (stateFlag == 3) {
						transaction.add(R.id.center_layout_3, cartConfirm);
					} else if (stateFlag == 4) {
						transaction.add(R.id.center_layout_4, cartConfirm);
					} else if (stateFlag == 5) {
						transaction.add(R.id.center_layout_5, cartConfirm);
					}
					transaction.addToBackStack(null);
					transaction.commitAllowingStateLoss();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			break;
			
		default:
			break;
		}
	}
	
	
	/**
	 * Index 0 to 3 fill rbt1 to rbt4; entries past the fourth are ignored, and a JSONException
	 * stops the loop, leaving the buttons filled so far visible.
	 */
	private void createDeliveryPost() {
		try{
			for(int i=0;i<delivery.length();i++)
			{
				JSONObject obj=delivery.getJSONObject(i);
				if(i==0)
					handlerTitleName(rbt1,obj);
				else if(i==1)
					handlerTitleName(rbt2,obj);
				else if(i==2)
					handlerTitleName(rbt3,obj);
				else if(i==3)
					handlerTitleName(rbt4,obj);
			}
			
		}catch(JSONException e){
			LogUtil.e("ShoppongCartConfirm", e.getMessage());
		}
	}
	
	/**
	 * The button tag holds the raw carrier code, which onClick and setDefaultDelivery compare; an
	 * unknown code gives a visible button with empty text.
	 */
	private void handlerTitleName(RadioButton rb,JSONObject obj) throws JSONException
	{
		rb.setVisibility(View.VISIBLE);
		rb.setTag(obj.getString("code"));
		String code=obj.getString("code");
		String post=returnTitleName(code);
		rb.setText(post);
	}
	/**
	 * Maps each recognised carrier code to its display title, with EMS and POSTB sharing one; any
	 * other code, or null, gives "", and an empty label makes confirmOrder refuse to submit.
	 */
	private String returnTitleName(String code)
	{
		String title="";
		if("ZTO".equals(code))
			title="中通快递   ";
		else if("STO".equals(code))
			title="申通快递   ";
		else if("YTO".equals(code))
			title="圆通快递   ";
		else if("POSTB".equals(code)||"EMS".equals(code))
			title="邮政小包   ";
		return title;
	}

	/**
	 * Checks only the button whose tag equals code and unchecks the rest; e.g. code "POSTB" with
	 * one button tagged "POSTB" checks that button and sets canSubmit true, while an empty code
	 * leaves all unchecked and canSubmit false.
	 */
	private void setDefaultDelivery(String code)
	{
		canSubmit=false;
		for(RadioButton b:radioList)
		{
			String tag=(String) b.getTag();
			if(!StringUtil.isEmpty(code)&&code.equals(tag))
			{
				b.setChecked(true);
				canSubmit=true;
			}
			else
				b.setChecked(false);
		}
	}


	/**
	 * Any failed request stops the pending order timeout before the tag-specific handling.
	 */
	@Override
	protected void onResponseError(VolleyError error, int tag) {
		super.onResponseError(error, tag);
		cancletimer();
		switch (tag) {
		// Clearing the address makes confirmOrder ask for an address again.
		case 4:
			addressEtext.setText("");
			 ToastUtil.show(activity, "选择地址失败");
			break;
			
		case 6:
			try {
				loadingDialog.cancel();
				// The error body is decoded as UTF-8 JSON to read errorCode; a missing body or
				// unparsable text falls through to the generic failure toast.
				if(null!=error.networkResponse){
					if(null!=error.networkResponse.data){
						byte[] data=error.networkResponse.data; 
						String texts=new String(data,"utf-8");
						JSONObject jsonObjectq;
						try {
							jsonObjectq=JSONObjectInstrumentation.init(texts);
							String errorCode1=jsonObjectq.getString("errorCode");
							// Each recognised code shows its own toast and breaks out of the
							// switch, so the generic failure toast after this block is skipped.
							if(errorCode1.equals("E130001"))
							{
								activity.onTabSelected(10021);
								activity.setCartCount("0");
								ToastUtil.show(activity,"购物车无商品，请先添加商品再提交");
								break;
							}else if(errorCode1.equals("E130002")){
								ToastUtil.show(activity,"购物车有缺货的商品");
								break;
							}else if(errorCode1.equals("E200000")){
								ToastUtil.show(activity,"系统错误");
								break;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// Reached for unrecognised error codes and for errors without a readable body.
			ToastUtil.show(activity, "提交订单失败");
			break;
		case 1001:
			if(null!=error.networkResponse) {
				if (null != error.networkResponse.data) {
					try {
						byte[] data = error.networkResponse.data;
						String text = new String(data, "utf-8");
						JSONObject jsonObject1;
						try {
							jsonObject1 = JSONObjectInstrumentation.init(text);
							String errorCode1=jsonObject1.getString("errorCode");
							// An empty cart switches to tab 10010 and resets the badge; E200000
							// shows nothing, and any other code shows a generic failure toast.
							if(errorCode1.equals("E130011"))
							{
								ToastUtil.show(getActivity(), "购物车无商品，请添加商品");
								activity.onTabSelected(10010);
								activity.setCartCount("0");
							}else if(!errorCode1.equals("E200000")){
								ToastUtil.show(getActivity(), "提交失败");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
			}else{
				ToastUtil.show(getActivity(), "提交失败");
			}
			break;
		case 3:
			ToastUtil.show(activity, "选择快递商失败");
			break;
			
		default:
			break;
		}
	}

	/**
	 * Handles JSON-object replies; only tag 4 (address set) is used, and it refreshes the same
	 * fields as loadShoppingCart from the new cart.
	 */
	@Override
	protected void onSuccess(JSONObject response, int tag) {
		super.onSuccess(response, tag);
		String totalDiscount,codes;
		boolean ticket;
		switch (tag) {
		case 4:
			try {
				JSONObject obj=response;
				code=obj.getJSONObject("deliveryMode").getString("code");
				// EMS is stored as POSTB, so setDefaultDelivery matches it against a button tagged
				// POSTB.
				if(!StringUtil.isEmpty(code)&&code.equals("EMS"))
					code="POSTB";
				if(obj.has("deliveryAddress"))
				{
	                addressJSON = obj.getJSONObject("deliveryAddress");
	                StringBuffer addressBuf = new StringBuffer();
	                addressBuf
	                        .append(addressJSON.getString("province"))
	                        .append(addressJSON.getString("town"))
	                        .append(addressJSON.getString("district"))
	                        .append(addressJSON.getString("line1"));
	                addressEtext.setText(addressBuf.toString());
	            }
				ticket=obj.getBoolean("needsTicket");
				if(ticket)
					needTicket.setChecked(true);
				else
					noNeedTicket.setChecked(true);

				subTotalTextV.setText("¥"+df.format(Float.valueOf(obj.getString("orderSubTotal"))));
				totalDiscount=obj.getString("totalDiscount");
				if(totalDiscount.startsWith("-"))
				{
					totalDiscount=totalDiscount.substring(1);
				}
				discountTextV.setText("-¥"+df.format(Float.valueOf(totalDiscount)));

				//添加积分支付信息
				String total = obj.getJSONObject("totalPrice").optString("value");
				String pointsRedemptionMoney = obj.optString("pointsRedemptionMoney");

				float allPrice;
				if(obj.has("shippingFee"))
				{
					feeTextV.setText("¥"+df.format(Float.valueOf(obj.getString("shippingFee"))));
					if(obj.has("pointsRedemptionMoney")){
						allPrice = Float.valueOf(obj.getString("shippingFee")) +Float.valueOf(total) - Float.valueOf(pointsRedemptionMoney);
					}else {
						allPrice=Float.valueOf(obj.getString("shippingFee"))+Float.valueOf(total);
					}
				}
				else
				{
					if(obj.has("pointsRedemptionMoney")){
						allPrice = Float.valueOf(total)  - Float.valueOf(pointsRedemptionMoney);
					}else {
						allPrice=Float.valueOf(total);
					}
				}
				allTextV.setText("¥"+df.format(allPrice));
				totalPrice.setText("¥"+df.format(allPrice));
				if(obj.has("infinityShipId"))
				{
					// This local codes hides the field of the same name; only the label changes
					// here, while code and canSubmit keep their values.
					codes=obj.getString("infinityShipId");
					String post=returnTitleName(codes);
					tv_myexpress.setText(post);
				}
				listLayout.removeAllViews();
				if(cartDatas!=null)
				{
					for(int i=0;i<cartDatas.size();i++)
					{
						listLayout.addView(createProductView(cartDatas.get(i), i));
					}
				}
				else
				{
					JSONArray entriesArray=response.optJSONArray("entries");
					for(int i=0;i<entriesArray.length();i++)
					{
						listLayout.addView(createBuyAtOnceView(entriesArray,i));
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Starts checkout for the given order code, placed in the URL path, with the X-Token header;
	 * the reply is handled under tag 1001.
	 */
	private void getOrderAlipay(String orderCode) {
		String url = "https://shop.example/infinitycommercewebservices/v1/infinity/orders/checkout/"+orderCode+"/ALIPAY?mode=APP";

		String token = preferences.getString("mobiToken", "");
		Map<String,String> headMap = new HashMap<String, String>();
		headMap.put("X-Token", token);
		stringRequest(url, null, false, 1001,headMap);
	}


	/**
	 * Dispatches by view identity: the address views open the address picker, pay submits, the
	 * rules row opens the invoice notes page, carrier buttons select a carrier, back pops the
	 * stack and the carrier row toggles the list.
	 */
	@Override
	public void onClick(View v) {
		if (v == rightIconImageV || v == addressEtext || v == selectAddressLayout) {
			ShoppingCartAddressFragment siteFragment = new ShoppingCartAddressFragment();
			Bundle bundle = new Bundle();
			bundle.putInt("stateFlag", stateFlag);
			siteFragment.setArguments(bundle);	
			FragmentTransaction transaction = getFragmentManager().beginTransaction();
			if (stateFlag == 0 || stateFlag == 1) {
				transaction.add(R.id.center_layout_1, siteFragment, "ShoppingCartAddress");
			} else if (stateFlag == 2) {
				transaction.add(R.id.center_layout_2, siteFragment, "ShoppingCartAddress");
			} else if (stateFlag == 3) {
				transaction.add(R.id.center_layout_3, siteFragment, "ShoppingCartAddress");
			} else if (stateFlag == 4) {
				transaction.add(R.id.center_layout_4, siteFragment, "ShoppingCartAddress");
			} else if (stateFlag == 5) {
				transaction.add(R.id.center_layout_5, siteFragment, "ShoppingCartAddress");
			}
			// This screen is hidden rather than replaced and added to the activity's list3, so it
			// stays alive under the address picker.
			transaction.hide(this);
			activity.list3.add(this);
			transaction.addToBackStack(null);
			transaction.commitAllowingStateLoss();
		} else if (v == payTextView) {
			confirmOrder();
		} else if (v == shoppingRule) {
			ShoppingWebFragment webFragment = new ShoppingWebFragment();
			Bundle bundle = new Bundle();
			bundle.putString("type", "invoice");
			bundle.putString("title", "发票须知");
			bundle.putInt("stateFlag", stateFlag);
			webFragment.setArguments(bundle);
			FragmentTransaction transaction = getFragmentManager().beginTransaction();
			if (stateFlag == 0 || stateFlag == 1) {
				transaction.add(R.id.center_layout_1, webFragment);
			} else if (stateFlag == 2) {
				transaction.add(R.id.center_layout_2, webFragment);
			} else if (stateFlag == 3) {
				transaction.add(R.id.center_layout_3, webFragment);
			} else if (stateFlag == 4) {
				transaction.add(R.id.center_layout_4, webFragment);
			} else if (stateFlag == 5) {
				transaction.add(R.id.center_layout_5, webFragment);
			}
			transaction.hide(this);
			transaction.addToBackStack(null);
			transaction.commit();
		} 
		else if (v == rbt1 || v == rbt2 || v == rbt3 || v == rbt4) {
			// A RadioButton checks itself before its click listener runs, so the clicked button
			// normally reaches the else branch, which records the code in express and posts it;
			// every other button is unchecked by hand because they do not share a RadioGroup.
			for(RadioButton b:radioList)
			{
				String tag=(String)v.getTag();
				if(tag.equals((String)b.getTag()))
				{
					if(!b.isChecked())
						b.setChecked(true);
					else
					{
						express=(String) b.getTag();
						selectDelivery((String)b.getTag());
					}
				}
				else{
					b.setChecked(false);
				}
			}
		}
		else if(v == leftBtn) {
			getFragmentManager().popBackStack();
		}
		else if(v == rl_select_express) {
			// The first tap fetches carriers and expands the list, the next collapses it, and each
			// later expand fetches again.
			if(judge) {
				getDelivery();
				tubiao.setImageResource(R.drawable.pro_arrow_down);
				rl_express.setVisibility(View.VISIBLE);
				judge = false;
			}
			else {
				tubiao.setImageResource(R.drawable.pro_listicon_left);
				rl_express.setVisibility(View.GONE);
				judge = true;
			}
		}
	}
	/**
	 * True while the carrier list is collapsed.
	 */
	private boolean judge=true;
	/**
	 * Builds one cart row; the divider under the last row (index cartDatas.size()-1) is hidden.
	 */
	private View createProductView(CartEntriesModel model, final int i) {
		View view = inflater.inflate(R.layout.shoppingcart_confirm_proitem, null);
		ImageView proImageView = (ImageView) view.findViewById(R.id.cart_listitem_imageV);
		TextView nameTextV = (TextView) view.findViewById(R.id.product_name_textv);
		TextView oldPrice = (TextView) view.findViewById(R.id.product_old_price_textV);
		TextView currentPrice = (TextView) view.findViewById(R.id.product_new_price_textV);
		TextView tvProNumber = (TextView) view.findViewById(R.id.tv_shoppingcart_comfirm_number);
		final View line_below_view = view.findViewById(R.id.line_below_view);
		// Only the first product image is shown, with "http:" prefixed to its url.
		if(model.getProductModels().getImages()!=null&&model.getProductModels().getImages().size()>0){
			ImageLoader.getInstance().displayImage("http:"+((CartImageModel) model.getProductModels().getImages().get(0)).getUrl(), proImageView);
		}
		if(i==cartDatas.size()-1){
			line_below_view.setVisibility(View.GONE);
		}
		else{
			line_below_view.setVisibility(View.VISIBLE);
		}
		nameTextV.setText(model.getProductModels().getName());
		String oldPrices,actualPrice;
		// When the entry has neither old nor actual price, the base and total formatted values are
		// used and the old price gets no "¥" prefix.
		if(model.getOldPrice() == null && model.getActualPrice() == null){
			oldPrices=model.getBasePriceModel().getFormattedValue();
			actualPrice=model.getTotalPriceModel().getFormattedValue();
			oldPrice.setText(oldPrices);
			currentPrice.setText(df.format(StringUtil.toDouble(actualPrice)));
		}
		else{
			oldPrices = model.getOldPrice();
			actualPrice = model.getActualPrice();
			oldPrice.setText("¥"+oldPrices);
			currentPrice.setText("¥"+df.format(StringUtil.toDouble(actualPrice)));
		}
		// Prices are compared as raw strings: "99" and "99" hide the current price, while "120"
		// and "99" strike through "120" and show "¥99.00".
		if(oldPrices.equals(actualPrice)) {
			currentPrice.setVisibility(View.GONE);
			oldPrice.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);
		}else{
			currentPrice.setVisibility(View.VISIBLE);
			oldPrice.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG|Paint.STRIKE_THRU_TEXT_FLAG);
		}
		tvProNumber.setText("x "+model.getQuantity());
		return view;
	}
	/**
	 * Builds row i from the raw entries JSON in the same layout as createProductView, for the path
	 * without cartDatas.
	 */
	private View createBuyAtOnceView(JSONArray entriesArray,int i) {
		View view = inflater.inflate(R.layout.shoppingcart_confirm_proitem, null);
		ImageView proImageView = (ImageView) view.findViewById(R.id.cart_listitem_imageV);
		TextView nameTextV = (TextView) view.findViewById(R.id.product_name_textv);
		TextView oldPrice = (TextView) view.findViewById(R.id.product_old_price_textV);
		TextView currentPrice = (TextView) view.findViewById(R.id.product_new_price_textV);
		TextView tvProNumber = (TextView) view.findViewById(R.id.tv_shoppingcart_comfirm_number);
		final View line_below_view = view.findViewById(R.id.line_below_view);
		try {
			JSONObject object = (JSONObject) entriesArray.get(i);
			JSONArray imgArray=object.optJSONObject("product").optJSONArray("images");
			// Only element 0 of the images array is used.
			if(imgArray!=null){
				JSONObject imgObj=(JSONObject) imgArray.get(0);
				ImageLoader.getInstance().displayImage("http:"+imgObj.optString("url"), proImageView);
			}
			if(i==entriesArray.length()-1){
				line_below_view.setVisibility(View.GONE);
			}
			else{
				line_below_view.setVisibility(View.VISIBLE);
			}
			nameTextV.setText(object.optJSONObject("product").optString("name"));
			tvProNumber.setText("x "+object.optString("quantity"));
			String oldPrices=object.optJSONObject("basePrice").optString("value");
			String actualPrice=object.optJSONObject("totalPrice").optString("value");
			// When base and total match, only the old price is shown, without strike-through, and
			// the current price text is left unset.
			if(oldPrices.equals(actualPrice)) {
				currentPrice.setVisibility(View.GONE);
				oldPrice.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);
				oldPrice.setText("¥"+oldPrices);
			}else{
				currentPrice.setVisibility(View.VISIBLE);
				oldPrice.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG|Paint.STRIKE_THRU_TEXT_FLAG);
				oldPrice.setText("¥"+oldPrices);
				currentPrice.setText("¥"+df.format(StringUtil.toDouble(actualPrice)));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return view;
	}
	/**
	 * Public entry point that forwards a picked address to setAddressTOCart.
	 */
	public void setAddress(SiteModel siteModel) {
		setAddressTOCart(siteModel);
	}


	@Override
	public String getFragmentName() {
		return "ShoppingCartConfirmFragment";
	}
	@Override
	public void onDestroy() {
		// Ends the timer thread and drops any queued timeout message, so no wait dialog appears
		// after the fragment is destroyed.
		timer.cancel();
		handler.removeMessages(1);
		super.onDestroy();
	}
	/**
	 * Member id from the arguments; null or empty sends the order straight to checkout after tag
	 * 6.
	 */
	private String memberId;
	MyTimer timer=new MyTimer();  
	/**
	 * Runs on the timer thread and only posts message 1, so the dialog work happens on the
	 * handler's thread.
	 */
	private class MyTimerTask extends TimerTask{  

		@Override
		public void run() {  
			Message message=new Message();  
			message.what=1;  
			handler.sendMessage(message);  
		}  
	} 
	/**
	 * Cancels only the task last recorded by MyTimer and clears it, so repeated calls do nothing
	 * more.
	 */
	private void cancletimer()
	{
		if(timer.mtask!=null)
		{
			timer.mtask.cancel();
			timer.mtask = null;
		}
	}
	// Timer that remembers its last scheduled task so it can be cancelled
	private class MyTimer extends Timer
	{		 
		/**
		 * The task passed to the most recent schedule call, or null after cancletimer.
		 */
		public TimerTask mtask;
		public void schedule(TimerTask task, long delay)  
		{  
			this.mtask = task;
			super.schedule(task, delay);
		}
	}
	/**
	 * Requires a non-empty address and carrier label; once both exist, nothing happens at all
	 * unless canSubmit is true.
	 */
	public void confirmOrder() {
		if(addressEtext.getText().toString().equals("")||addressEtext.getText().toString()==null)
		ToastUtil.show(activity, "请选择地址");
		else if(tv_myexpress.getText().toString().equals("")||tv_myexpress.getText().toString()==null)
			ToastUtil.show(activity, "快递未选或未成功");
		else
		{
			if(canSubmit)
				setOrderInfo();
		}
	}
	/**
	 * Opens the pay-type screen with fixed "101" values for orderCode and totalPrice and without
	 * passing stateFlag on.
	 */
	public void jumpFragement(){
		ToastUtil.show(activity, "提交订单成功 ");
		ShoppingCartPayTypeFragment cartConfirm = new ShoppingCartPayTypeFragment();
		Bundle bundle = new Bundle();
		bundle.putString("orderCode","101");
		bundle.putString("totalPrice","101");
		cartConfirm.setArguments(bundle);
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		if (stateFlag == 0 || stateFlag == 1) {
			transaction.add(R.id.center_layout_1, cartConfirm);
		} else if (stateFlag == 2) {
			transaction.add(R.id.center_layout_2, cartConfirm);
		} else if (stateFlag == 3) {
			transaction.add(R.id.center_layout_3, cartConfirm);
		} else if (stateFlag == 4) {
			transaction.add(R.id.center_layout_4, cartConfirm);
		} else if (stateFlag == 5) {
			transaction.add(R.id.center_layout_5, cartConfirm);
		}
		transaction.addToBackStack(null);
		transaction.commitAllowingStateLoss();
	}
}
