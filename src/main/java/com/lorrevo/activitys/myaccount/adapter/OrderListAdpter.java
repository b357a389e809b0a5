/*
 * Binds each order in the account's order list to a row. It maps the server status code to a
 * Chinese label and decides which of three action buttons (review/pay, logistics/cancel, return)
 * are shown. It then fills in the item count, the total and the nested product rows. The button
 * texts set in bindView are read back by IListener to pick the action, so labels and behaviour
 * must change together. Clicks either start requests through the owning MyAccountMyIndentFragment
 * or open a detail fragment in center_layout_4, hiding the list fragment and adding a back-stack
 * entry.
 */
package com.lorrevo.activitys.myaccount.adapter;

import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.renrelin.frame.adapters.CommonListAdapter;
import com.lorrevo.R;
import com.lorrevo.activitys.home.activity.HomeActivity;
import com.lorrevo.activitys.myaccount.fragement.CommentFragment;
import com.lorrevo.activitys.myaccount.fragement.LogisticsAidFragment;
import com.lorrevo.activitys.myaccount.fragement.MyAccountMyIndentFragment;
import com.lorrevo.activitys.myaccount.fragement.MyAccountPaymentFragment;
import com.lorrevo.activitys.myaccount.fragement.PackageLogisticsListFragment;
import com.lorrevo.activitys.myaccount.model.OrderListItemModel;
import com.lorrevo.activitys.productdetail.adapter.ProductChildViewAdapter;
import com.lorrevo.utils.Utility;

import java.text.DecimalFormat;

public class OrderListAdpter extends CommonListAdapter {
	private Context mContext;
	private LayoutInflater inflater = null;
	private MyAccountMyIndentFragment mFragment;
	/**
	 * Scratch value reused by every bindView call: it first holds the raw status code and is then
	 * overwritten with the display label that later checks compare against.
	 */
	private  String status; 
	private DecimalFormat df ;
	public OrderListAdpter(Context context, MyAccountMyIndentFragment mf,
			HomeActivity homeActivity) {
		super();
		mContext = context;
		mFragment = mf;
		inflater = LayoutInflater.from(mContext);
		// Two fixed decimals for prices, e.g. 12.5 formats as 12.50 and 3 as 3.00.
		df = new DecimalFormat("0.00");
	}

	@Override
	public View bindView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A recycled row is reused only if it carries a holder; otherwise the layout is inflated
		// and each view is looked up once and cached in the tag.
		if (convertView != null && convertView.getTag() != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_order_list, parent,
					false);
			holder.tv_inter = convertView.findViewById(R.id.tv_inter);
			holder.lineView = convertView.findViewById(R.id.is_show_line);
			holder.tv_item_order_desc = (TextView) convertView
					.findViewById(R.id.tv_item_order_desc);
			holder.tvOrderNo = (TextView) convertView
					.findViewById(R.id.tv_item_order_no);
			holder.tvOrderNo = (TextView) convertView
					.findViewById(R.id.tv_item_order_no);
			holder.tvStatus = (TextView) convertView
					.findViewById(R.id.tv_item_order_status);
			holder.tvMoney = (TextView) convertView
					.findViewById(R.id.tv_item_order_money);
			holder.btnReturn = (Button) convertView
					.findViewById(R.id.btn_item_order_return);
			holder.btnWl = (Button) convertView
					.findViewById(R.id.btn_item_order_express);
			holder.btnComment = (Button) convertView
					.findViewById(R.id.btn_item_order_comment);
			holder.tv_item_devicemodle = (TextView) convertView.findViewById(R.id.tv_item_devicemodle);
			holder.product_lv = (ListView) convertView.findViewById(R.id.product_lv);
			holder.bottom_lv = (LinearLayout) convertView.findViewById(R.id.bottom_lv);
			convertView.setTag(holder);
		}
		final OrderListItemModel model = (OrderListItemModel) list.get(position);
		holder.tvOrderNo.setText("订单编号: " + model.getCode());
		// Reset for each row so that a missing status falls into the unknown-status branch instead
		// of keeping the previous row's code.
		status ="";
		if (model.getStatus()!=null) {
			status = model.getStatus().getCode();
		}
		// Default labels are restored first because a recycled row may still show "Cancel order"
		// or "Pay now" from another order, and click handling reads these labels.
		holder.btnComment.setText("评价");
		holder.btnWl.setText("查看物流");
		holder.btnReturn.setText("退换货");
		// Each branch replaces the code with its display label and sets button visibility; for
		// example CHECKED_VALID becomes 待支付 with "Pay now" and "Cancel order" shown and return
		// hidden. Codes not listed, including an empty one, reach the final branch with all three
		// buttons hidden.
		if (status.equals("SHIPPING")) {
			status = "配送中";
			holder.btnComment.setText("评价");
			holder.btnComment.setVisibility(View.GONE);
			holder.btnWl.setText("查看物流");
			holder.btnWl.setVisibility(View.VISIBLE);
			holder.btnReturn.setVisibility(View.VISIBLE);
		}else if (status.equals("CANCELLED")) {
			status = "已取消";
			holder.btnComment.setVisibility(View.GONE);
			holder.btnWl.setVisibility(View.GONE);
			holder.btnReturn.setVisibility(View.GONE);
		}else if(status.equals("CANCELLING")){
			status = "取消中";
			holder.btnComment.setVisibility(View.GONE);
			holder.btnWl.setVisibility(View.GONE);
			holder.btnReturn.setVisibility(View.GONE);
		}else if (status.equals("PENDING") || status.equals("PENDING2")) {
			status = "待处理";
			holder.btnWl.setText("取消订单");
			holder.btnWl.setVisibility(View.VISIBLE);
			holder.btnComment.setVisibility(View.GONE);
			holder.btnReturn.setVisibility(View.GONE);
		}else if(status.equals("WAIT_STKOUT")){
			status = "待出库";
			holder.btnWl.setText("取消订单");
			holder.btnWl.setVisibility(View.VISIBLE);
			holder.btnComment.setVisibility(View.GONE);
			holder.btnReturn.setVisibility(View.GONE);
		}else if(status.equals("EXCEPTION")){
			status = "异常";
			holder.btnWl.setText("取消订单");
			holder.btnWl.setVisibility(View.VISIBLE);
			holder.btnComment.setVisibility(View.GONE);
			holder.btnReturn.setVisibility(View.GONE);
		}else if(status.equals("PROCESSING")){
			status = "处理中";
			holder.btnWl.setText("取消订单");
			holder.btnWl.setVisibility(View.VISIBLE);
			holder.btnComment.setVisibility(View.GONE);
			holder.btnReturn.setVisibility(View.GONE);
		}else if(status.equals("CHECKED_VALID")) {
			status = "待支付";
			holder.btnComment.setText("立即支付");
			holder.btnComment.setVisibility(View.VISIBLE);
			holder.btnWl.setText("取消订单");
			holder.btnWl.setVisibility(View.VISIBLE);
			holder.btnReturn.setVisibility(View.GONE);
		}else if(status.equals("CHECKED_INVALID")) {
			status = "已失效";
			holder.btnComment.setVisibility(View.GONE);
			holder.btnWl.setVisibility(View.GONE);
			holder.btnReturn.setVisibility(View.GONE);
		}
		else if(status.equals("PAYMENT_CAPTURED")) {
			status = "已支付";
			holder.btnWl.setText("取消订单");
			holder.btnWl.setVisibility(View.VISIBLE);
			holder.btnReturn.setVisibility(View.GONE);
			holder.btnComment.setVisibility(View.GONE);
		}else if (status.equals("CLOSE")) {
			status = "交易完成";
			holder.btnComment.setText("评价");
			holder.btnComment.setVisibility(View.VISIBLE);
			holder.btnWl.setText("查看物流");
			holder.btnWl.setVisibility(View.VISIBLE);
			holder.btnReturn.setVisibility(View.VISIBLE);	
		}
		else if (status.equals("RETURNING")) {
			status = "退货中";
			holder.btnComment.setVisibility(View.GONE);
			holder.btnWl.setVisibility(View.GONE);
			holder.btnReturn.setVisibility(View.GONE);	
		}
		else {
			status = "状态未知";	
			holder.btnComment.setVisibility(View.GONE);
			holder.btnWl.setVisibility(View.GONE);
			holder.btnReturn.setVisibility(View.GONE);			
		}
		holder.tvStatus.setText(status);
		// Split orders override the status buttons: only the pending-payment label keeps pay and
		// cancel, and every other state hides all three. The status is compared as a label here
		// because it was already translated above.
		if ("Y".equals(model.getSplitStatus())) {
			if (status.equals("待支付")) {
				holder.btnComment.setVisibility(View.VISIBLE);
				holder.btnWl.setVisibility(View.VISIBLE);
				holder.btnReturn.setVisibility(View.GONE);
			}else{
				holder.btnComment.setVisibility(View.GONE);
				holder.btnWl.setVisibility(View.GONE);
				holder.btnReturn.setVisibility(View.GONE);
				if (status.equals("PROCESSING")||"处理中".equals(status)) {
					holder.tvStatus.setText("—");
				}
			}
			// Split rows report the package count and the item count, e.g. 2 packages holding 5
			// items in total.
			holder.tv_item_order_desc.setText(model.getSplitOrderCount()+"个包裹"+ "共" +model.getTotalItems()+ "件商品");
			// Price values are turned into text and parsed with Float.valueOf before formatting;
			// text that is not a number makes this throw NumberFormatException.
			holder.tvMoney.setText(Utility.convertString(Html.fromHtml("合计:"+ "<font color=#ff4256>¥"+df.format(Float.valueOf(model.getTotalPrice()+""))+"</font>"
			+ "<font>(含运费¥"+ df.format(Float.valueOf(model.getDeliveryCost()+""))+")</font>").toString()));
		}else{
			holder.tv_item_order_desc.setText(Html.fromHtml("共" + model.getTotalItems()+ "件商品 "));
			holder.tvMoney.setText(Utility.convertString(Html.fromHtml("合计:"+ "<font color=#ff4256>¥"+df.format(Float.valueOf(model.getTotalPrice()+""))+"</font>"
					+ "<font>(含运费¥"+ df.format(Float.valueOf(model.getDeliveryCost()+""))+")</font>").toString()));
		}
		//控制竖线是否显示;
		updateBottomBar(holder.btnComment,holder.btnWl,holder.btnReturn,holder.lineView, holder.bottom_lv);
		
		// Each bind builds a fresh ProductChildViewAdapter for the order's entries and sizes the
		// list through Utility, so the nested ListView shows its rows inside this row.
		if (model.getEntries()!= null&&model.getEntries().size() > 0 && holder.product_lv != null) {
			holder.product_lv.setVisibility(View.VISIBLE);
			holder.product_lv.setAdapter(new ProductChildViewAdapter(mContext, mFragment, model,model.getEntries()));
			Utility.setListViewHeightBasedOnChildren(holder.product_lv);
		} else if (holder.product_lv != null) {
			// Clearing the adapter keeps a recycled row from showing another order's products.
			holder.product_lv.setAdapter(null);
			holder.product_lv.setVisibility(View.GONE);
		}
		
		// New listeners on each bind capture this row's model and holder, so a recycled view never
		// acts on the order it showed before.
		holder.btnComment.setOnClickListener(new IListener(model, holder));
		holder.btnWl.setOnClickListener(new IListener(model, holder));
		holder.btnReturn.setOnClickListener(new IListener(model, holder));
		
		String deliveryMode = model.getInfinityDeliveryMode();
		Log.e("TAG", "deliveryMode:"+deliveryMode);
		// Delivery mode adjusts the row after the status rules. Home delivery hides the mode
		// label. Click-and-collect shows the label, drops the return button, and keeps the
		// logistics button only when it currently reads "Cancel order".
		if ("HomeDelivery".equals(deliveryMode)) {
			holder.tv_item_devicemodle.setVisibility(View.GONE);
		}else if ("ClickCollect".equals(deliveryMode)) {
			holder.tv_item_devicemodle.setText(R.string.product); 
			holder.tv_item_devicemodle.setVisibility(View.VISIBLE);
			holder.btnReturn.setVisibility(View.GONE);
			String btncancelOrder = holder.btnWl.getText().toString();
			if (!"取消订单".equals(btncancelOrder)) {
				holder.btnWl.setVisibility(View.GONE);				
			}
			// The bar is refreshed again after click-and-collect hides buttons; argument order
			// differs from the first call, but that does not matter because the check asks whether
			// any of the three is visible.
			updateBottomBar(holder.btnReturn,holder.btnWl,holder.btnComment,holder.lineView,holder.bottom_lv);
		}else {
			holder.tv_item_devicemodle.setVisibility(View.GONE);
		}
		return convertView;
	}
	
	/**
	 * 控制竖线是否显示;
	 * @param btnComment
	 * @param btnWl
	 * @param btnReturn
	 * @param lineView
	 * @param bottom_lv
	 */
	public void updateBottomBar(Button btnComment, Button btnWl, Button btnReturn, View lineView, LinearLayout bottom_lv){
		// The divider and the bottom bar are shown together when at least one button is visible
		// and hidden together otherwise, so a row with no actions takes no space for them.
		if ((btnReturn.getVisibility() == View.VISIBLE) || (btnWl.getVisibility() == View.VISIBLE) || (btnComment.getVisibility() ==View.VISIBLE)) {
			lineView.setVisibility(View.VISIBLE);
			bottom_lv.setVisibility(View.VISIBLE);
		}else{
			lineView.setVisibility(View.GONE);
			bottom_lv.setVisibility(View.GONE);
		}
	}

	/**
	 * Dispatches by comparing the clicked view with the holder's buttons, then by that button's
	 * current text, so it depends on bindView having set those labels.
	 */
	class IListener implements View.OnClickListener {

		OrderListItemModel oModel;
		ViewHolder mHolder;

		public IListener(OrderListItemModel model, ViewHolder holder) {

			oModel = model;
			mHolder = holder;
		}

		@Override
		public void onClick(View v) {
			if (v == mHolder.btnReturn) {
				// 退换货
				String url = "https://www.store.example/infinitycommercewebservices/v1/infinity/orders/"+oModel.getCode();
				// Return/exchange sends a request built from this order's code through the list
				// fragment, passing 100 as its numeric argument.
				mFragment.stringRequest(url, true,100,null);
			} else if (v == mHolder.btnComment) {
				// 评价 / 立即支付
				if (mHolder.btnComment.getText().toString().equals("评价")) {
					// The "Review" label opens CommentFragment with the order code under "number".
					CommentFragment commentfragment = new CommentFragment();
					FragmentManager fm = mFragment.getFragmentManager();
					FragmentTransaction transaction = fm.beginTransaction();
					Bundle bundle=new Bundle();		
					bundle.putString("number", oModel.getCode());
					commentfragment.setArguments(bundle);
					// Adding on top, hiding the list and pushing a back-stack entry lets Back
					// remove the detail and show the list again; commitAllowingStateLoss commits
					// even after the activity state has been saved.
					transaction.add(R.id.center_layout_4, commentfragment);
					transaction.hide(mFragment);
					transaction.addToBackStack(null);
					transaction.commitAllowingStateLoss();
				}else {
					// Any label other than "Review" is treated as payment and passes the order
					// code and the total price as text.
					MyAccountPaymentFragment paymentfragment = new MyAccountPaymentFragment();
					FragmentManager fm = mFragment.getFragmentManager();
					FragmentTransaction transaction = fm.beginTransaction();
					Bundle bundle=new Bundle();		
					bundle.putString("number", oModel.getCode());
					bundle.putString("money", oModel.getTotalPrice()+"");
					paymentfragment.setArguments(bundle);
					transaction.add(R.id.center_layout_4, paymentfragment);
					transaction.hide(mFragment);
					transaction.addToBackStack(null);
					transaction.commitAllowingStateLoss();
				}
			} else if (v == mHolder.btnWl) {
				if (mHolder.btnWl.getText().toString().equals("查看物流")) {
					// Split orders go to a per-package list, other orders straight to a single
					// tracking view; both receive the code as "aidnumber" and the whole model as
					// "good".
					if ("Y".equals(oModel.getSplitStatus())) {
						PackageLogisticsListFragment paymentfragment = new PackageLogisticsListFragment();
						FragmentManager fm = mFragment.getFragmentManager();
						FragmentTransaction transaction = fm.beginTransaction();
						Bundle bundle=new Bundle();		
						bundle.putString("aidnumber", oModel.getCode());
						bundle.putSerializable("good", oModel);
						paymentfragment.setArguments(bundle);						
						transaction.add(R.id.center_layout_4, paymentfragment);
						transaction.hide(mFragment);
						transaction.addToBackStack(null);
						transaction.commitAllowingStateLoss();
					}else {
						LogisticsAidFragment logisticsAidFragment = new LogisticsAidFragment();
						FragmentManager fm = mFragment.getFragmentManager();
						FragmentTransaction transaction = fm.beginTransaction();
						Bundle bundle=new Bundle();		
						bundle.putString("aidnumber", oModel.getCode());
						bundle.putSerializable("good", oModel);
						logisticsAidFragment.setArguments(bundle);						
						transaction.add(R.id.center_layout_4, logisticsAidFragment);
						transaction.hide(mFragment);
						transaction.addToBackStack(null);
						transaction.commitAllowingStateLoss();
					}
				}else {
					// Any other logistics-button label means cancel: a confirmation dialog runs
					// the cancel request only on the positive button, and the negative button just
					// dismisses it.
					new AlertDialog.Builder(mContext)
					.setTitle("温馨提示")//提示框标题
					.setMessage("是否取消该笔订单?")//提示内容
					.setPositiveButton("确定",//确定按钮的响应事件
							new DialogInterface.OnClickListener() {
						
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// 取消订单
									String url = "https://www.store.example/infinitycommercewebservices/v1/infinity/orders/cancelOrder/"+oModel.getCode();
									// The cancel call goes through the list fragment's other
									// stringRequest overload, with 8 as its numeric argument.
									mFragment.stringRequest(url,null, true,8,null);
									
								}
							}).setNegativeButton("取消",//取消按钮的响应事件
							null).create()//创建AlertDialog对象
							.show();//显示对话框
				}
			}
		}
	}

	/**
	 * Caches a row's views; it is stored as the row tag and also held by each listener for the
	 * identity checks in onClick.
	 */
	class ViewHolder {
		View lineView, tv_inter;
		TextView tv_item_order_desc,tv_item_devicemodle;
		TextView tvOrderNo;
		TextView tvStatus;
		TextView tvMoney;
		Button btnReturn;
		Button btnWl;
		Button btnComment;
		ListView product_lv;
		LinearLayout bottom_lv;
	}


}
