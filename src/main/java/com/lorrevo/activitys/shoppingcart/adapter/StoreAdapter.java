/*
 * Lists stores as rows with name and first address line, a checked box on the one selected store
 * and a divider under every row but the last. Tapping a row makes that store the only selected
 * one, copies its id and name into static fields of SelectCartShopFragment, redraws the list and
 * calls collsKeyword on the given fragment. Tapping a row's icon opens a store details dialog, and
 * the shared dialog field blocks a second one until the dialog's button cancels and clears it.
 */
package com.lorrevo.activitys.shoppingcart.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrelin.frame.adapters.CommonListAdapter;
import com.lorrevo.R;
import com.lorrevo.activitys.myaccount.model.StoreModel;
import com.lorrevo.activitys.shoppingcart.fragement.SelectCartShopFragment;
import com.lorrevo.utils.DialogUtil;

/**
 * 门店列表适配器
 */
public class StoreAdapter extends CommonListAdapter {
	private Context context;

	private SharedPreferences sp;
	private SelectCartShopFragment selectCartShopFragment;

	public StoreAdapter(Context context, SelectCartShopFragment selectCartShopFragment, int stateFlag) {
		this.context = context;
		this.selectCartShopFragment = selectCartShopFragment;
		sp = context.getSharedPreferences("location",0);
	}

	@Override
	public View bindView(final int position, View view, ViewGroup arg2) {
		// Every call inflates a new row and holder, so the passed-in view is never reused.
		final ViewHolder holder = new ViewHolder();
		final StoreModel storeModel = (StoreModel) list.get(position);
		view = LayoutInflater.from(context).inflate(R.layout.fragment_store_item, null);
		holder.rv = (RelativeLayout)view.findViewById(R.id.rv);
		holder.tv_shop_name = (TextView)view.findViewById(R.id.tv_shop_name);
		holder.tv_shop_address = (TextView)view.findViewById(R.id.tv_shop_address);
		holder.cb_check = (CheckBox)view.findViewById(R.id.cb_check);
		holder.iv = (ImageView)view.findViewById(R.id.iv_check);
		holder.line = view.findViewById(R.id.line);


		holder.tv_shop_name.setText(storeModel.getName());
		holder.tv_shop_address.setText(storeModel.getAddressDetails() != null ? storeModel.getAddressDetails().getLine1() : "");
		// Unselected stores hide the box with GONE so it takes no space in the row.
		if(storeModel.isSelectState()){

			holder.cb_check.setChecked(  storeModel.isSelectState());
			holder.cb_check.setVisibility(View.VISIBLE);
		}else{
			holder.cb_check.setVisibility(View.GONE);
		}

		// With two or more rows all but the last get a divider, e.g. 3 rows show it at positions 0
		// and 1 and hide it at 2; a single row gets none.
		if(list!= null && list.size() >1){
			if(position != (list.size()-1)){
				holder.line.setVisibility(View.VISIBLE);
			}else{
				holder.line.setVisibility(View.GONE);
			}
		}else{
			holder.line.setVisibility(View.GONE);
		}

		//事件:打开对话框，显示门店详细信息
		holder.iv.setOnClickListener(new IListener(holder, (StoreModel)list.get(position)));

		holder.rv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Clears every other store so exactly one stays selected.
				for(int i=0;i<list.size();i++){
					StoreModel bean = (StoreModel) list.get(i);
					if(i!=position){
						bean.setSelectState(false);
					}else{
						bean.setSelectState(true);

						// Static fields hold the choice, so it is shared by every
						// SelectCartShopFragment instance rather than kept in this adapter.
						SelectCartShopFragment.storeId = bean.getId();
						SelectCartShopFragment.storeName = bean.getName();
					}
				}
				notifyDataSetChanged();
				selectCartShopFragment.collsKeyword();
			}
		});
		return view;
	}

	class ViewHolder{

		RelativeLayout rv;
		TextView tv_shop_name;
		TextView tv_shop_address;
		ImageView iv;
		CheckBox cb_check;
		View line;

	}

	/**
	 * 营业信息详情
	 *
	 */
	public Dialog dialog = null;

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
			// While a dialog is held, taps do nothing; only cancelClickListener clears the field.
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
						// The first four characters are dropped and the rest splits at the first
						// '^' into days and time on two lines, e.g. "^zh^Mon-Fri^9:00-18:00" gives
						// "Mon-Fri" then "9:00-18:00"; with no further '^' the hours stay empty.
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
			// Nulling the field after cancelling lets the next icon tap build a dialog for that
			// row's store.
			if(dialog !=null && dialog.isShowing()){
				dialog.cancel();
				dialog = null;
			}
		}
	};
}
