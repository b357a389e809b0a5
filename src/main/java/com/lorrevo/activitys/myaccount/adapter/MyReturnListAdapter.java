/*
 * Shows return and exchange orders as list rows and lets the user send the courier and tracking
 * number for an approved return. The constructor reads a cached JSON courier list once into
 * parallel code and name arrays. bindView then fills each recycled row from a ReturnResultsModel,
 * turning its status code into a label and icon and deciding which courier and tracking controls
 * are shown or editable. IListener, attached to both buttons on each bind, opens a courier picker
 * fed by the same arrays. On submit it checks both fields and hands a request URL to the owning
 * fragment.
 */
package com.lorrevo.activitys.myaccount.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrelin.frame.adapters.CommonListAdapter;
import com.renrelin.frame.utils.StringUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorrevo.R;
import com.lorrevo.activitys.myaccount.fragement.MyAccountMyIndentFragment;
import com.lorrevo.activitys.myaccount.model.ExpressModel;
import com.lorrevo.activitys.myaccount.model.ReturnResultsModel;
import com.lorrevo.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 退换货订单 Adapter
 */
public class MyReturnListAdapter extends CommonListAdapter {
	private Context mContext;
	private LayoutInflater inflater = null;
	private MyAccountMyIndentFragment fragment = null;
	private SharedPreferences sharedPreferences = null;
	private String express = null;
	/**
	 * codes and names are parallel arrays: index i in both comes from the same ExpressModel, so
	 * the picker's selected index maps a shown name back to its code.
	 */
	private String codes[] = null;
	private String names[] = null;
	/**
	 * Stays null when nothing is cached; bindView checks it to choose between looking up a courier
	 * name and showing "未知".
	 */
	private List<ExpressModel> models = null;

	/**
	 * Builds the courier lists from the JSON cached under "express" in the "LORREVO" preferences.
	 * When that value is empty, models, codes and names all stay null.
	 */
	public MyReturnListAdapter(Context context, MyAccountMyIndentFragment fragment) {
		this.mContext = context;
		this.inflater = LayoutInflater.from(mContext);
		this.fragment = fragment;
		sharedPreferences = mContext.getSharedPreferences("LORREVO", Context.MODE_PRIVATE);
		// 从本地缓存读取快递商列表
		express = sharedPreferences.getString("express", "");
		// Example: a cached JSON array with two couriers gives models of size 2 and codes and
		// names of length 2, filled in list order.
		if (!StringUtil.isEmpty(express)) {
			Gson gson = new Gson();
			// The anonymous TypeToken carries the full ArrayList<ExpressModel> type to Gson,
			// because a plain class literal would lose the element type to erasure.
			models = gson.fromJson(express, new TypeToken<ArrayList<ExpressModel>>() {
			}.getType());
			codes = new String[models.size()];
			names = new String[models.size()];
			for (int i = 0; i < models.size(); i++) {
				codes[i] = models.get(i).code;
				names[i] = models.get(i).name;
			}
		}
	}

	@Override
	public View bindView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A recycled view without a holder tag is inflated again rather than cast, so the cast
		// below only ever sees a tag this method set.
		if (convertView == null || convertView.getTag() == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.myaccount_exchange_itme, parent, false);

			holder.tv_inter = convertView.findViewById(R.id.tv_inter);
			holder.tvBillNo = (TextView) convertView.findViewById(R.id.tv_order_no);
			holder.tvCode = (TextView) convertView.findViewById(R.id.tv_order_code);
			holder.tvState = (TextView) convertView.findViewById(R.id.tv_order_state);
			holder.tvType = (TextView) convertView.findViewById(R.id.tv_order_type);
			holder.tvDate = (TextView) convertView.findViewById(R.id.tv_order_date);

			holder.btnExpress = (Button) convertView.findViewById(R.id.btn_order_express);
			holder.etExpress = (EditText) convertView.findViewById(R.id.et_order_express);
			holder.btnSubmit = (Button) convertView.findViewById(R.id.btn_order_submit);

			holder.llExpress = (LinearLayout) convertView.findViewById(R.id.ll_express);
			holder.llOrderNo = (LinearLayout) convertView.findViewById(R.id.ll_order);

			holder.view = convertView.findViewById(R.id.submit_sep_line);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// list comes from CommonListAdapter; the cast assumes every item in it is a
		// ReturnResultsModel.
		ReturnResultsModel model = (ReturnResultsModel) list.get(position);

		String mtd = model.getReturnShippingMtd();
		// The loop does not stop at the first match, so if two couriers share a code the later
		// name is shown; with no match the text stays empty.
		if (models != null) {
			holder.btnExpress.setText("");
			for (int i = 0; i < models.size(); i++) {
				if (mtd.equals(models.get(i).code)) {
					holder.btnExpress.setText(models.get(i).name);
				}
			}
		} else {
			holder.btnExpress.setText("未知");
		}

		holder.etExpress.setText(model.getTrackingCode());

		// These defaults make every row read-only with both sections visible. They are reset on
		// each bind because rows are recycled: without them, a row last used for an APPROVED item
		// would keep an editable field and a visible submit button.
		holder.btnSubmit.setVisibility(View.GONE);
		holder.etExpress.setEnabled(false);
		holder.btnExpress.setEnabled(false);
		holder.btnExpress.setBackgroundResource(R.drawable.return_order_hover);
		holder.etExpress.setBackgroundResource(R.drawable.return_order_hover);
		holder.llExpress.setVisibility(View.VISIBLE);
		holder.llOrderNo.setVisibility(View.VISIBLE);

		// Each branch swaps the raw status for a display label and sets the icon. A status
		// matching no branch is shown as its raw code, and the row keeps whatever icon and
		// separator state the recycled view already had.
		String state = model.getStatusDisplay();
		if (state.equals("PENDING")) {// 待审核
			state = "待审核";
			holder.llExpress.setVisibility(View.GONE);
			holder.llOrderNo.setVisibility(View.GONE);
			holder.view.setVisibility(View.GONE);
			Drawable drawable = mContext.getResources().getDrawable(R.drawable.wait_small);
			// setCompoundDrawables draws a drawable using its bounds, so they are set to its
			// intrinsic minimum size first; without this the icon has no size.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			holder.tvState.setCompoundDrawables(drawable, null, null, null);
			holder.view.setVisibility(View.GONE);
		} else if (state.equals("APPROVED")) {// 审核通过
			// APPROVED is the only state that clears the courier and tracking fields, enables
			// them, shows the submit button and shows the separator line.
			state = "审核通过";
			holder.btnExpress.setText("");
			holder.etExpress.setText("");
			holder.btnSubmit.setVisibility(View.VISIBLE);
			holder.etExpress.setEnabled(true);
			holder.btnExpress.setEnabled(true);
			holder.btnExpress.setBackgroundResource(R.drawable.return_order_normal);
			holder.etExpress.setBackgroundResource(R.drawable.return_order_normal);
			Drawable drawable = mContext.getResources().getDrawable(R.drawable.done_small);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			holder.tvState.setCompoundDrawables(drawable, null, null, null);
			holder.view.setVisibility(View.VISIBLE);
		} else if (state.equals("WAIT_STKIN")) {// 等待入库
			// WAIT_STKIN keeps the default visible, read-only courier and tracking rows, showing
			// what was already sent.
			state = "处理中";
			Drawable drawable = mContext.getResources().getDrawable(R.drawable.wait_small);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			holder.tvState.setCompoundDrawables(drawable, null, null, null);
			holder.view.setVisibility(View.GONE);
		} else if (state.equals("STKINNING")) {// 入库中
			// STKINNING gets the same label, icon and read-only rows as WAIT_STKIN.
			state = "处理中";
			Drawable drawable = mContext.getResources().getDrawable(R.drawable.wait_small);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			holder.tvState.setCompoundDrawables(drawable, null, null, null);
			holder.view.setVisibility(View.GONE);
		} else if (state.equals("PASSED")) {// 入库成功
			state = "入库成功";
			// PASSED only hides the separator, so the already-sent courier and tracking stay
			// visible as read-only fields.
			holder.view.setVisibility(View.GONE);
			Drawable drawable = mContext.getResources().getDrawable(R.drawable.done_small);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			holder.tvState.setCompoundDrawables(drawable, null, null, null);
		} else if (state.equals("WAIT_STKOUT")) {// 等待出库
			state = "处理中";
			holder.llExpress.setVisibility(View.GONE);
			holder.llOrderNo.setVisibility(View.GONE);
			holder.view.setVisibility(View.GONE);
			Drawable drawable = mContext.getResources().getDrawable(R.drawable.wait_small);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			holder.tvState.setCompoundDrawables(drawable, null, null, null);
			holder.view.setVisibility(View.GONE);
		} else if (state.equals("PROCESSING")) {// 处理中
			state = "处理中";
			holder.llExpress.setVisibility(View.GONE);
			holder.llOrderNo.setVisibility(View.GONE);
			holder.view.setVisibility(View.GONE);
			Drawable drawable = mContext.getResources().getDrawable(R.drawable.wait_small);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			holder.tvState.setCompoundDrawables(drawable, null, null, null);
			holder.view.setVisibility(View.GONE);
		} else if (state.equals("SHIPPING")) {// 配送中
			state = "配送中";
			// SHIPPING sets both sections visible again explicitly, which matches the defaults
			// applied above.
			holder.llExpress.setVisibility(View.VISIBLE);
			holder.llOrderNo.setVisibility(View.VISIBLE);
			holder.view.setVisibility(View.GONE);
			Drawable drawable = mContext.getResources().getDrawable(R.drawable.wait_small);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			holder.tvState.setCompoundDrawables(drawable, null, null, null);
			holder.view.setVisibility(View.GONE);
		} else if (state.equals("CLOSE")) {// 已关闭
			state = "已关闭";
			holder.llExpress.setVisibility(View.GONE);
			holder.llOrderNo.setVisibility(View.GONE);
			Drawable drawable = mContext.getResources().getDrawable(R.drawable.close_small);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			holder.tvState.setCompoundDrawables(drawable, null, null, null);
			holder.view.setVisibility(View.GONE);
		} else if (state.equals("CANCELLED")) {// 入库失败
			state = "入库失败";
			holder.llExpress.setVisibility(View.GONE);
			holder.llOrderNo.setVisibility(View.GONE);
			Drawable drawable = mContext.getResources().getDrawable(R.drawable.close_small);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			holder.tvState.setCompoundDrawables(drawable, null, null, null);
			holder.view.setVisibility(View.GONE);
		} else if (state.equals("REFUSED")) {// 审核不通过
			state = "审核未通过";
			holder.llExpress.setVisibility(View.GONE);
			holder.llOrderNo.setVisibility(View.GONE);
			Drawable drawable = mContext.getResources().getDrawable(R.drawable.close_small);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			holder.tvState.setCompoundDrawables(drawable, null, null, null);
			holder.view.setVisibility(View.GONE);
		}
		holder.tvBillNo.setText("退换单号: " + model.getReturnBillNo());
		holder.tvState.setText(state);
		holder.tvCode.setText("订单号: " + model.getCode());
		// A return type of "R" is shown as a return (退货); every other value is shown as an
		// exchange (换货).
		if (model.getReturnType().equals("R")) {
			holder.tvType.setText("类型: 退货");
		} else {
			holder.tvType.setText("类型: 换货");
		}
		holder.tvDate.setText("日期: " + model.getReturnDate());

		// New listeners are attached on every bind so they capture this position's holder and
		// model, not those of an earlier item shown in the same recycled row.
		holder.btnSubmit.setOnClickListener(new IListener(holder, model));
		holder.btnExpress.setOnClickListener(new IListener(holder, model));

		return convertView;
	}

	/**
	 * Caches the row's child views so a recycled row skips findViewById.
	 */
	class ViewHolder {
		private TextView tvBillNo, tvCode, tvState, tvType, tvDate;
		private LinearLayout llExpress, llOrderNo;
		private Button btnExpress, btnSubmit;
		private EditText etExpress;
		private View tv_inter, view;
	}

	/**
	 * A single listener class serves both buttons, telling them apart by comparing the clicked
	 * view with the holder's buttons.
	 */
	class IListener implements View.OnClickListener {

		ViewHolder mHolder;
		ReturnResultsModel rModel;

		public IListener(ViewHolder holder, ReturnResultsModel model) {
			this.mHolder = holder;
			this.rModel = model;
		}

		@Override
		public void onClick(View v) {

			// The picker lists names from the cached courier array; with nothing cached that array
			// is null.
			if (v == mHolder.btnExpress) {
				// 设置一个下拉的列表选择项
				AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
				// 设置列表显示，注意设置了列表显示就不要设置builder.setMessage()了，否则列表不起作用。
				dialog.setItems(names, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The chosen name becomes the button text, which the submit check reads,
						// and the matching courier code is stored with setTrackingCode.
						// getTrackingCode later returns it as the returnShippingMtd parameter.
						mHolder.btnExpress.setText(names[which]);
						rModel.setTrackingCode(codes[which]);
					}
				});
				dialog.show();
			} else if (v == mHolder.btnSubmit) {
				// Validation reads the button and field text rather than the model. Because
				// binding an APPROVED row clears both, a courier must be picked and a number typed
				// before a request is built.
				if (StringUtil.isEmpty(mHolder.btnExpress.getText().toString())) {
					ToastUtil.show(mContext, "请先选择快递商!");
				} else if (StringUtil.isEmpty(mHolder.etExpress.getText().toString())) {
					ToastUtil.show(mContext, "请输入物流单号!");
				} else {

					// The return bill number is sent as code, the stored courier code as
					// returnShippingMtd, and the typed tracking number as returnTrackingNo. Only
					// the typed number passes through Uri.encode, so spaces or "&" in it cannot
					// split the query.
					String url = "https://www.shop.example/infinitycommercewebservices/v1/infinity/orders/returnOrderTW?code=" + rModel.getReturnBillNo() + "&returnShippingMtd=" + rModel.getTrackingCode() + "&returnTrackingNo="+ Uri.encode(mHolder.etExpress.getText().toString());
					// The request is made by the fragment given to the constructor, passing
					// request id 1001 and the flag true.
					fragment.stringRequest(url, null, true, 1001, null);
				}
			}
		}
	}
}
