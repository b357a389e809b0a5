/*
 * Shows one order's details and the actions allowed on it. onCreateView reads the order id,
 * delivery mode and list item model from the arguments, builds the views and requests the order by
 * id. onSuccess with tag 1 parses the JSON into model and calls updateUI, which fills the price
 * labels and entry rows, then sets button labels and visibility through childOrder or
 * notChildOrder depending on the list item's split status. onClick later reads those labels back
 * to decide whether a button opens logistics, return, review or payment screens, or cancels the
 * order with a tag 8 request. model and responseString are set only by the tag 1 response, and the
 * buttons stay hidden until then.
 */
package com.lorrevo.activitys.myaccount.fragement;

import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.renrelin.frame.utils.StringUtil;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lorrevo.R;
import com.lorrevo.activitys.myaccount.model.OrderDetailEntriesModel;
import com.lorrevo.activitys.myaccount.model.OrderDetailModel;
import com.lorrevo.activitys.myaccount.model.OrderListItemModel;
import com.lorrevo.components.BaseFragment;
import com.lorrevo.utils.ToastUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class OrderDetailFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Root view inflated in onCreateView; initViews looks up every child from it, so it must be
	 * set first.
	 */
	private View view = null;
	
	private ImageButton ibtnLeft = null;
	private TextView tvDiscounts = null;
	private TextView tvShippingFee = null;
	private TextView tvTotalPrice = null;
	private TextView tvOrderNo = null;
	private TextView tvOrderCTime = null;
	private Button btnReturn = null;
	private Button btnExpress = null;
	private Button btnComment = null;
	/**
	 * Whole detail container, kept INVISIBLE until updateUI has data to put in it.
	 */
	private LinearLayout layout = null;
	/**
	 * Holds one row per order entry, built by createView.
	 */
	private LinearLayout llOrderEntries = null;
	
	private SharedPreferences preferences = null;
	private String orderId = "";
	/**
	 * Parsed tag 1 response; null before it arrives, and every onClick branch except back reads
	 * it.
	 */
	private OrderDetailModel model = null;
	private LayoutInflater layoutInflater = null;

	/**
	 * List item passed under "good"; its split status chooses between the child and non-child
	 * button logic, and it is forwarded to the package logistics screen.
	 */
	OrderListItemModel oModel;
	/**
	 * Always two decimals, e.g. 12.5 prints as "12.50".
	 */
	private DecimalFormat df;
	/**
	 * Raw detail JSON, handed to the return screen under "response".
	 */
	private String responseString = "";
	
	/**
	 * After a successful cancel its pageIndex is reset to 0 and getAllOrderList is called; it is
	 * also passed on to the return screen.
	 */
	public MyAccountMyIndentFragment mf;
	/**
	 * "ClickCollect" shows the pickup note and hides the return and logistics buttons in updateUI.
	 */
	private String deliverMode;
	private TextView tv_order_detail_deiva;
	public MyAccountMyIndentFragment getMf() {
		return mf;
	}

	public void setMf(MyAccountMyIndentFragment mf) {
		this.mf = mf;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_order_detail, container, false);

		// Holds "mobiToken", sent as the X-Token header of the detail request.
		preferences = getActivity().getSharedPreferences("LORREVO", getActivity().MODE_PRIVATE);
		// Arguments must be present; orderId is appended to the request URL.
		orderId = getArguments().getString("orderId");
		deliverMode=getArguments().getString("deliverMode");
		oModel= (OrderListItemModel) getArguments().getSerializable("good");
		layoutInflater = LayoutInflater.from(getActivity());
		df = new DecimalFormat("0.00");

		// Order matters: views are looked up, then given listeners, then the request whose
		// callback writes into them is started.
		initViews();
		initEvents();
		initDatas();
		return view;
	}

	private void initViews() {
		ibtnLeft = (ImageButton) view.findViewById(R.id.ibtnLeft);
		tvDiscounts = (TextView) view.findViewById(R.id.tv_discounts);
		tvShippingFee = (TextView) view.findViewById(R.id.tv_shipping_fee);
		tvTotalPrice = (TextView) view.findViewById(R.id.tv_total_price);
		tvOrderNo = (TextView) view.findViewById(R.id.tv_order_no);
		tvOrderCTime = (TextView) view.findViewById(R.id.tv_order_ctime);
		btnReturn = (Button) view.findViewById(R.id.btn_order_return);
		btnExpress = (Button) view.findViewById(R.id.btn_order_express);
		btnComment = (Button) view.findViewById(R.id.btn_order_comment);
		tv_order_detail_deiva = (TextView) view.findViewById(R.id.tv_order_detail_deiva);
		llOrderEntries = (LinearLayout) view.findViewById(R.id.ll_order_detail_list);
		layout = (LinearLayout) view.findViewById(R.id.ll_order_detail);
		layout.setVisibility(View.INVISIBLE);
		
		// All three buttons start GONE; only the status branches in childOrder and notChildOrder
		// show them.
		btnReturn.setVisibility(View.GONE);
		btnExpress.setVisibility(View.GONE);
		btnComment.setVisibility(View.GONE);
	}

	private void initEvents() {
		ibtnLeft.setOnClickListener(this);
		btnReturn.setOnClickListener(this);
		btnExpress.setOnClickListener(this);
		btnComment.setOnClickListener(this);
	}

	private void initDatas() {
		Map<String, String> headMap = new HashMap<String, String>();
		// Falls back to an empty token if none was stored.
		headMap.put("X-Token", preferences.getString("mobiToken", ""));
		
		String url = "https://shop.example/infinitycommercewebservices/v1/infinity/orders/" + orderId;
		// Tag 1 is the value onSuccess checks to parse the order and refresh the screen.
		stringRequest(url, true, 1, headMap);
	}

	@Override
	protected <T> void onSuccess(String response, int tag) {
		super.onSuccess(response, tag);
		if (tag == 1) {// 查询订单详情
			// Kept verbatim so the return screen gets the same JSON.
			this.responseString = response;
			Gson gson = new Gson();
			model = gson.fromJson(response, OrderDetailModel.class);
			updateUI();
		}else if(tag==8){//取消订单
			ToastUtil.show(getActivity(), "订单取消成功!");
			if(mf!=null){
				// The order list behind this screen is reloaded from its first page before this
				// screen is popped.
				mf.pageIndex=0;
				mf.getAllOrderList();
			}

			getFragmentManager().popBackStack();
		}
	}

	@Override
	protected void onResponseError(VolleyError error, int tag) {
		super.onResponseError(error, tag);
		// Only cancel failures show a toast; a failed tag 1 load leaves the layout invisible and
		// the buttons hidden.
		if(tag==8){
			ToastUtil.show(getActivity(), "订单取消失败,请稍后再试!");
		}
	}

	/**
	 * 显示订单，及各个button的操作
	 */
	private void updateUI() {
		layout.setVisibility(View.VISIBLE);
		// Totals use the server's formatted strings, while entry rows format basePrice with df.
		tvDiscounts.setText("优惠金额："
				+model.getTotalDiscounts().getFormattedValue());
		tvShippingFee.setText("运费： "+model.getDeliveryCost().getFormattedValue());
		tvTotalPrice
				.setText("应付金额："+model.getTotalPrice().getFormattedValue());
		tvOrderNo.setText("订单编号： "+model.getCode());
		// 下单时间.
		if (!StringUtil.isEmpty(model.getCreated())) {
			// Only the first 10 characters are shown. If the value has fewer than 10 characters, the
			// label keeps its previous text.
			if (model.getCreated().length() >= 10) {
				tvOrderCTime.setText("创建时间： "+model.getCreated().substring(0, 10));
			}
		}

		// 显示商品详情.
		llOrderEntries.removeAllViews();
		// Rows are appended in entry order into a container that was just cleared, so a second
		// updateUI call does not duplicate them.
		for (int i = 0; i < model.getEntries().size(); i++) {
			llOrderEntries.addView(createView(model.getEntries().get(i)));
		}

		//判断有无子订单
		String isHasChildOrderStateString=oModel.getSplitStatus();

		// Only "Y" counts as split into sub-orders; any other value, including null, takes the
		// non-child path.
		if("Y".equals(isHasChildOrderStateString)){
			childOrder(model);
		}else{
			notChildOrder(model);
		}

		// Must run after the button setup above because it inspects the labels those methods set:
		// return and logistics are hidden only when they carry those labels, so a cancel label on
		// btnExpress stays visible.
		if ("ClickCollect".equals(deliverMode)){
			tv_order_detail_deiva.setVisibility(View.VISIBLE);
			tv_order_detail_deiva.setText(R.string.product);
			if ("退换货".equals(btnReturn.getText().toString())){
				btnReturn.setVisibility(View.GONE);
			}
			String express = btnExpress.getText().toString();
			if ("查看物流".equals(express)){
				btnExpress.setVisibility(View.GONE);
			}
		}else{
			tv_order_detail_deiva.setVisibility(View.GONE);
		}
	}

	private View createView(OrderDetailEntriesModel entriesModel) {
		final View convertView = layoutInflater.inflate(
				R.layout.item_order_detail, null);

		ImageView imgIcon = (ImageView) convertView
				.findViewById(R.id.iv_order_item_icon);
		TextView tvName = (TextView) convertView
				.findViewById(R.id.tv_order_item_name);
		TextView tvPrice = (TextView) convertView
				.findViewById(R.id.tv_order_item_price);
		TextView tvQuantity = (TextView) convertView
				.findViewById(R.id.tv_order_item_quantity);

		// The image is loaded only when the list is non-empty; "http:" is prefixed to the first
		// image's URL.
		if (entriesModel.getProduct().getImages() != null
				&& !entriesModel.getProduct().getImages().isEmpty()) {
			ImageLoader.getInstance().displayImage(
					"http:"
							+	entriesModel
							.getProduct().getImages().get(0).getUrl(), imgIcon);
		}
		tvName.setText(entriesModel.getProduct().getName());
		tvPrice.setText("¥"+df.format(StringUtil.toDouble(entriesModel
				.getBasePrice().getValue())));
		tvQuantity.setText("X "+entriesModel.getQuantity() + "");

		return convertView;
	}

	@Override
	public void onClick(View v) {
		// btnExpress and btnComment each carry two possible actions, chosen by the label set in
		// childOrder or notChildOrder, so changing those label strings changes behaviour.
		if (v == ibtnLeft) {
			getFragmentManager().popBackStack();
		} else if (v == btnReturn) {
			MyAccountReturnFragment fragment = new MyAccountReturnFragment();
			fragment.setMf(mf);
			// The return screen receives this fragment, whose refreshUi hides the logistics and
			// return buttons.
			fragment.setOrderDetailFragment(this);
			FragmentTransaction transaction = getFragmentManager().beginTransaction();
			Bundle bundle = new Bundle();
			bundle.putString("response", responseString);
			bundle.putBoolean("canReturnFlag", model.isCanReturnFlag());
			bundle.putBoolean("canExchangeFlag", model.isCanExchangeFlag());
			bundle.putInt("fromOrderDetail", 2);
			fragment.setArguments(bundle);
			// add plus hide keeps this fragment and its loaded state; the back stack entry lets
			// back restore it.
			transaction.add(R.id.center_layout_4, fragment);
			transaction.hide(this);
			transaction.addToBackStack(null);
			transaction.commitAllowingStateLoss();
		} else if (v == btnExpress) {
			// Any label other than the logistics one means this button currently cancels the
			// order.
			if (btnExpress.getText().toString().equals("查看物流")) {
				//总单 查看物流

				if("Y".equals(oModel.getSplitStatus())){
					PackageLogisticsListFragment paymentfragment = new PackageLogisticsListFragment();
					FragmentTransaction transaction = getFragmentManager().beginTransaction();
					Bundle bundle = new Bundle();
					bundle.putString("aidnumber",oModel.getCode());
					bundle.putSerializable("good",oModel);
					bundle.putSerializable("model",model);
					paymentfragment.setArguments(bundle);
					transaction.add(R.id.center_layout_4, paymentfragment);
					transaction.hide(OrderDetailFragment.this);
					transaction.addToBackStack(null);
					transaction.commitAllowingStateLoss();
				}else {
					// A non-split order shows one logistics view keyed by the order code.
					LogisticsAidFragment paymentfragment = new LogisticsAidFragment();
					FragmentTransaction transaction = getFragmentManager().beginTransaction();
					Bundle bundle = new Bundle();
					bundle.putString("aidnumber", model.getCode());
					paymentfragment.setArguments(bundle);
					transaction.add(R.id.center_layout_4, paymentfragment);
					transaction.hide(OrderDetailFragment.this);
					transaction.addToBackStack(null);
					transaction.commitAllowingStateLoss();
				}
			} else {
				//取消订单
				new AlertDialog.Builder(getActivity())
				.setTitle("温馨提示")
				.setMessage("是否取消该笔订单?")
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// The cancel URL uses the parsed order code rather than orderId;
								// tag 8 routes the result to the cancel branches of onSuccess and
								// onResponseError.
								String url = "https://shop.example/infinitycommercewebservices/v1/infinity/orders/cancelOrder/" + model.getCode();

								stringRequest(url, null, true, 8, null);

							}
						}).setNegativeButton("取消", null).create().show();

			}
		} else if (v == btnComment) {
			// The review label opens comments; the other label set on this button is payment.
			if (btnComment.getText().toString().equals("评价")) {//评价
				CommentFragment commentfragment = new CommentFragment();
				FragmentTransaction transaction = getFragmentManager().beginTransaction();
				Bundle bundle = new Bundle();
				bundle.putString("number",model.getCode());
				commentfragment.setArguments(bundle);
				transaction.add(R.id.center_layout_4, commentfragment);
				transaction.hide(OrderDetailFragment.this);
				transaction.addToBackStack(null);
				transaction.commitAllowingStateLoss();
				
			} else {//付款
				MyAccountPaymentFragment paymentfragment = new MyAccountPaymentFragment();
				FragmentTransaction transaction = getFragmentManager().beginTransaction();
				Bundle bundle = new Bundle();
				bundle.putString("number",model.getCode());
				// The unformatted total value string is passed, not the display text.
				bundle.putString("money",model.getTotalPrice().getValue());
				paymentfragment.setArguments(bundle);
				transaction.add(R.id.center_layout_4, paymentfragment);
				transaction.hide(OrderDetailFragment.this);
				transaction.addToBackStack(null);
				transaction.commitAllowingStateLoss();
			}
		}
	}

	@Override
	public String getFragmentName() {
		return null;
	}

	/**
	 * 获取当前订单的状态
	 * @param orderListItemModel
	 * @param model 
	 * @return  返回一个状态码：
	 *          A 表示可取消订单 (子订单状态：待发货)
	 *          B 表示可退换货，查看物流   (子订单状态:已发货)
	 *          C 表示可退换货，查看物流，可评价  (子订单状态：已完成)
	 *          D  当前的总状态确定不了
	 *          E 可付款，可取消 
	 *          F  既没有查看物流也没有删除订单按钮
	 */
	public   String getCurrentOrderState( OrderListItemModel orderListItemModel, OrderDetailModel model){
		// Split order whose list status is CHECKED_VALID gives E; split order with no sub-orders
		// gives D; otherwise the sub-order statuses decide; a non-split order gives F.
		String tempString="";
		String isHasChildOrderStateString=orderListItemModel.getSplitStatus();
		if("Y".equals(isHasChildOrderStateString)){//有子订单
			      if("CHECKED_VALID".equals(orderListItemModel.getStatus().getCode())){//总状态是待支付
			    	  tempString="E";
			      }else{
			    	  ArrayList<OrderDetailModel.OmsSubOrderList> omsSubOrderArrayList=model.getOmsSubOrderList();
			    	  // getOrderState may return a raw status code, e.g. "CANCELLED" when the
			    	  // first sub-order has that status, which childOrder treats like F.
			    	  if(omsSubOrderArrayList!=null && omsSubOrderArrayList.size()>0){
			    		  //判断子订单状态相同否 ，
				    	 tempString=getOrderState(omsSubOrderArrayList);
			    	  }else{
			    		  tempString="D";
			    	  }
			    	  
			      }
		}else{//子订单
			tempString="F";
		}
		return tempString;
	}

	/**
	 * 
	 * @param omsSubOrderArrayList
	 * @return 子订单状态相同返回 A：待发货 ，B：待签收或已发货，C：已完成；不相同返回 D
	 */
	public static String  getOrderState(ArrayList<OrderDetailModel.OmsSubOrderList> omsSubOrderArrayList) {
		
		
		// Requires a non-empty list; the first sub-order's status is the reference the others are
		// checked against.
		String OrderStatus=omsSubOrderArrayList.get(0).getStatus().getCode();
		
		  // The four waiting statuses form one group, so [PENDING, PROCESSING] stays "PENDING" and
		  // maps to A, while [PENDING, SHIPPING] clears to "" and maps to D.
		  if("PENDING".equals(OrderStatus)||"EXCEPTION".equals(OrderStatus)||"WAIT_STKOUT".equals(OrderStatus)
				  ||"PROCESSING".equals(OrderStatus)){//待发货
			  for(int i=1;i<omsSubOrderArrayList.size();i++){
				  if(!("PENDING".equals(omsSubOrderArrayList.get(i).getStatus().getCode())||
						  "EXCEPTION".equals(omsSubOrderArrayList.get(i).getStatus().getCode())
						  ||"WAIT_STKOUT".equals(omsSubOrderArrayList.get(i).getStatus().getCode())
						  ||"PROCESSING".equals(omsSubOrderArrayList.get(i).getStatus().getCode()))){
					  OrderStatus="";
					  break;
				  }
			  }
		  }else if("SHIPPING".equals(OrderStatus)){//待签收或已发货
			  // SHIPPING and CLOSE need every sub-order to match exactly; [SHIPPING, CLOSE]
			  // becomes D.
			  for(int i=1;i<omsSubOrderArrayList.size();i++){
				  if(!OrderStatus.equals(omsSubOrderArrayList.get(i).getStatus().getCode())){
					  OrderStatus="";
					  break;
				  }
			  }
		  }else if("CLOSE".equals(OrderStatus)){//已完成
			  for(int i=1;i<omsSubOrderArrayList.size();i++){
				  if(!OrderStatus.equals(omsSubOrderArrayList.get(i).getStatus().getCode())){
					  OrderStatus="";
					  break;
				  }
			  }
		  }
		  
		  // A first status outside the known groups skips every loop and is returned unchanged.
		  if("PENDING".equals(OrderStatus)||"EXCEPTION".equals(OrderStatus)||"WAIT_STKOUT".equals(OrderStatus)
				  ||"PROCESSING".equals(OrderStatus)){//待发货
			  OrderStatus="A";
		  }else if("SHIPPING".equals(OrderStatus)){//待签收或已发货
			  OrderStatus="B";
		  }else if("CLOSE".equals(OrderStatus)){//已完成
			  OrderStatus="C";
		  }else if("".equals(OrderStatus)){//不确定
			  OrderStatus="D";
		  }
		return OrderStatus;
	}

	/**
	 * 隐藏查看物流和退换货按钮
	 */
	public void refreshUi() {
		// Leaves btnComment and the loaded data untouched.
		btnExpress.setVisibility(View.GONE);
		btnReturn.setVisibility(View.GONE);
	}


	/**
	 * 没有子单的情况
	 * @param model2
	 */
	public  void notChildOrder(OrderDetailModel model2){


		// Maps the single order status to buttons; unknown statuses hide all three. A null status
		// would throw here.
		String status=model2.getOrderStatus();
		if(status.equals("SHIPPING")){//待收货
			// The review label is set but btnComment stays hidden; btnReturn is shown with
			// whatever text it already has.
			btnComment.setText("评价");
			btnExpress.setText("查看物流");
			btnExpress.setVisibility(View.VISIBLE);
			btnReturn.setVisibility(View.VISIBLE);
			btnComment.setVisibility(View.GONE);
		}else if(status.equals("CANCELLED")){//已取消
			btnComment.setVisibility(View.GONE);	
			btnExpress.setVisibility(View.GONE);	
			btnReturn.setVisibility(View.GONE);
		}else if(status.equals("CANCELLING")){//待撤回
			btnComment.setVisibility(View.GONE);	
			btnExpress.setVisibility(View.GONE);	
			btnReturn.setVisibility(View.GONE);
		}else if(status.equals("PENDING")||status.equals("PENDING2")){//待确认
			btnExpress.setText("取消订单");
			btnExpress.setVisibility(View.VISIBLE);	
			btnComment.setVisibility(View.GONE);
			btnReturn.setVisibility(View.GONE);
		}else if(status.equals("WAIT_STKOUT")){//备货中
			btnExpress.setText("取消订单");
			btnExpress.setVisibility(View.VISIBLE);	
			btnComment.setVisibility(View.GONE);
			btnReturn.setVisibility(View.GONE);	
		}else if(status.equals("EXCEPTION")){//已确认
			btnExpress.setText("取消订单");	
			btnExpress.setVisibility(View.VISIBLE);	
			btnComment.setVisibility(View.GONE);
			btnReturn.setVisibility(View.GONE);	
		}else if(status.equals("PROCESSING")){//已确认
			btnExpress.setText("取消订单");	
			btnExpress.setVisibility(View.VISIBLE);	
			btnComment.setVisibility(View.GONE);
			btnReturn.setVisibility(View.GONE);	
		}else if(status.equals("CHECKED_VALID")){//待付款
			// This background is applied only on this path, not in childOrder's E branch.
			btnComment.setBackgroundResource(R.drawable.home_item_backdraw);
			btnComment.setText("付款");
			btnComment.setVisibility(View.VISIBLE);	
			btnExpress.setText("取消订单");
			btnExpress.setVisibility(View.VISIBLE);
			btnReturn.setVisibility(View.GONE);	
		}else if(status.equals("CHECKED_INVALID")){//待审核
			btnComment.setVisibility(View.GONE);
			btnExpress.setVisibility(View.GONE);	
			btnReturn.setVisibility(View.GONE);	
		}else if(status.equals("PAYMENT_CAPTURED")){//已付款
			btnExpress.setText("取消订单");
			btnComment.setVisibility(View.GONE);	
			btnExpress.setVisibility(View.VISIBLE);	
			btnReturn.setVisibility(View.GONE);	
		}else if(status.equals("CLOSE")){//已完成
			btnComment.setText("评价");
			btnExpress.setText("查看物流");
			btnReturn.setText("退换货");
			btnComment.setVisibility(View.VISIBLE);	
			btnExpress.setVisibility(View.VISIBLE);	
			btnReturn.setVisibility(View.VISIBLE);	
		}else if(status.equals("RETURNING")){//待退换
			btnComment.setVisibility(View.GONE);	
			btnExpress.setVisibility(View.GONE);	
			btnReturn.setVisibility(View.GONE);			
		}else{
			btnComment.setVisibility(View.GONE);
			btnExpress.setVisibility(View.GONE);	
			btnReturn.setVisibility(View.GONE);	
		}
	}


	public  void  childOrder(OrderDetailModel model2){


		// From updateUI this runs only for split orders, so F is not expected; raw status codes
		// fall to the final else.
		String tempString=getCurrentOrderState(oModel,model2);
		
		if("A".equals(tempString)){//可取消订单  （待发货）
			btnComment.setVisibility(View.GONE);	
			btnExpress.setVisibility(View.VISIBLE);	
			btnExpress.setText("取消订单");
			btnReturn.setVisibility(View.GONE);	
			
		}else if("B".equals(tempString)){//可退换货，查看物流  (待签收或已发货)
			
			btnComment.setVisibility(View.GONE);	
			btnExpress.setText("查看物流");
			btnExpress.setVisibility(View.VISIBLE);	
			btnReturn.setText("退换货");
			btnReturn.setVisibility(View.VISIBLE);	
			
		}else if("C".equals(tempString)){//可退换货，查看物流，可评价 -已完成
			btnComment.setText("评价");
			btnExpress.setText("查看物流");
			btnComment.setVisibility(View.VISIBLE);	
			btnExpress.setVisibility(View.VISIBLE);	
			btnReturn.setText("退换货");
			btnReturn.setVisibility(View.VISIBLE);	
			
		}else if("D".equals(tempString)){//当前的总状态确定不了 （状态不一致）
			btnComment.setVisibility(View.GONE);	
			btnExpress.setVisibility(View.GONE);	
			btnReturn.setVisibility(View.GONE);	
			
		}else if("E".equals(tempString)){//可付款，可取消 （待付款）
			btnComment.setText("付款");
			btnComment.setVisibility(View.VISIBLE);	
			btnExpress.setText("取消订单");
			btnExpress.setVisibility(View.VISIBLE);
			btnReturn.setVisibility(View.GONE);	
			
		}else{//既没有查看物流也没有删除订单按钮
			btnComment.setVisibility(View.GONE);	
			btnExpress.setVisibility(View.GONE);	
			btnReturn.setVisibility(View.GONE);	
		}
		
	}

}
