/*
 * Lists stores by name only, with a divider under every row but the last. Tapping a row makes that
 * store the only selected one, copies its id and name into static fields of
 * SelectCartShopFragment, then redraws; no method on the held fragment is called. IListener builds
 * the same store details dialog as StoreAdapter from address, phone and opening hours, held in the
 * shared dialog field until the dialog's button cancels it.
 */
package com.lorrevo.activitys.shoppingcart.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrelin.frame.adapters.CommonListAdapter;
import com.lorrevo.R;
import com.lorrevo.activitys.myaccount.model.StoreModel;
import com.lorrevo.activitys.shoppingcart.fragement.SelectCartShopFragment;
import com.lorrevo.activitys.shoppingcart.fragement.ShoppingCartSubmitConfirmFragment;
import com.lorrevo.utils.DialogUtil;

/**
 * 提交订单门店列表适配器
 */
public class SubmitOrderStoreAdapter extends CommonListAdapter {
	private Context context;

	private SharedPreferences sp;
	private ShoppingCartSubmitConfirmFragment shoppingCartSubmitConfirmFragment;

	public SubmitOrderStoreAdapter(Context context, ShoppingCartSubmitConfirmFragment selectCartShopFragment, int stateFlag) {
		this.context = context;
		this.shoppingCartSubmitConfirmFragment = selectCartShopFragment;
		sp = context.getSharedPreferences("location",0);
	}

	@Override
	public View bindView(final int position, View view, ViewGroup arg2) {
		// A new row is inflated per call and only the name, divider and row container are looked
		// up; the layout's other views keep their defaults.
		final ViewHolder holder = new ViewHolder();
		final StoreModel storeModel = (StoreModel) list.get(position);
		view = LayoutInflater.from(context).inflate(R.layout.fragment_store_item, null);
		holder.rv = (RelativeLayout)view.findViewById(R.id.rv);
		holder.tv_shop_name = (TextView)view.findViewById(R.id.tv_shop_name);
		holder.line = view.findViewById(R.id.line);


		holder.tv_shop_name.setText(storeModel.getName());

		// A single row gets no divider; otherwise only the last position hides it.
		if(list!= null && list.size() >1){
			if(position != (list.size()-1)){
				holder.line.setVisibility(View.VISIBLE);
			}else{
				holder.line.setVisibility(View.GONE);
			}
		}else{
			holder.line.setVisibility(View.GONE);
		}

		holder.rv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Selection is exclusive: the tapped position is set and every other store
				// cleared.
				for(int i=0;i<list.size();i++){
					StoreModel bean = (StoreModel) list.get(i);
					if(i!=position){
						bean.setSelectState(false);
					}else{
						bean.setSelectState(true);

						// The choice is written to SelectCartShopFragment's static fields, not to
						// shoppingCartSubmitConfirmFragment.
						SelectCartShopFragment.storeId = bean.getId();
						SelectCartShopFragment.storeName = bean.getName();
					}
				}
				notifyDataSetChanged();
			}
		});
		return view;
	}

	class ViewHolder{

		RelativeLayout rv;
		TextView tv_shop_name;
		View line;

	}

	/**
	 * 营业信息详情
	 *
	 */
	public Dialog dialog = null;

	/**
	 * Skips null dialogs and ones already on screen.
	 */
	public void showDialog(Dialog dialog) {
		if (dialog != null && !dialog.isShowing()) {
			dialog.show();
		}
	}

	class IListener implements android.view.View.OnClickListener{
		private ViewHolder viewHolder;
		private StoreModel model;

		public IListener(ViewHolder viewHolder,StoreModel model) {
			this.viewHolder = viewHolder;
			this.model = model;
		}

		@Override
		public void onClick(View v) {
			// A held dialog makes further taps do nothing until cancelClickListener resets the
			// field.
			if(dialog == null){
				if(model!=null){
					String line1="";
					String tel ="";
					String yyTime ="";
					if(model.getAddressDetails()!=null){
						line1 = model.getAddressDetails().getLine1();
						tel = model.getAddressDetails().getPhone();
					}
					if(model.getOpeningScheduleData()!=null){
						String yyTimeContext = model.getOpeningScheduleData().getName();
						// Same parsing as StoreAdapter: drop four characters, then split at the
						// first '^' into days and time lines; without the marker the placeholder
						// text is used.
						if(yyTimeContext.contains("^zh^")){
							yyTimeContext = yyTimeContext.subSequence(4,yyTimeContext.length()).toString();
							if(yyTimeContext.contains("^")){
								int index = yyTimeContext.indexOf("^");
								String week = yyTimeContext.substring(0, index);
								String time = yyTimeContext.substring(index+1, yyTimeContext.length());
								yyTime = week+"\n"+time;
							}
						}else{
							yyTime = "信息暂无,有待完善";
						}
					}else{
						yyTime = "信息暂无,有待完善";
					}
					dialog = DialogUtil.showStoreCustomDialog(context, model.getName(), "", "我知道了", cancelClickListener,line1,tel,yyTime);
				}
				showDialog(dialog);
			}
		}
	}



	/**
	 * 营业信息对话框监听
	 * 取消
	 */
	public View.OnClickListener cancelClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Cancels and clears the field so the next tap can build a new dialog.
			if(dialog !=null && dialog.isShowing()){
				dialog.cancel();
				dialog = null;
			}
		}
	};

}
