/*
 * Shows the items of one order as a list in which the user picks a quantity and a reason for each
 * item, then sends them as a return or an exchange request. onCreateView parses the JSON passed in
 * the arguments into a ReturnDetailModel, pairs each entry with the return-order data at the same
 * index, and hands the entries to the inner Adapter. The row listeners write counts and reason
 * codes straight into those shared entry objects, and submitOrder reads them from there. The tab
 * field, set from the flags and from the two header tabs, picks the endpoint and the request tag.
 * Replies come back through onSuccess; on success the order list in mf and, when entered from
 * order detail, the detail screen are refreshed before the fragment pops itself.
 */
package com.lorrevo.activitys.myaccount.fragement;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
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
import com.welvilio.agent.android.instrumentation.Instrumented;
import com.welvilio.agent.android.instrumentation.JSONObjectInstrumentation;
import com.renrelin.frame.adapters.CommonListAdapter;
import com.renrelin.frame.components.RefreshListView;
import com.renrelin.frame.utils.LogUtil;
import com.renrelin.frame.utils.StringUtil;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lorrevo.R;
import com.lorrevo.activitys.myaccount.model.OrderListEntriesModel;
import com.lorrevo.activitys.myaccount.model.OrderListImagesModel;
import com.lorrevo.activitys.myaccount.model.ReturnDetailModel;
import com.lorrevo.activitys.myaccount.model.ReturnOrderDatasModel;
import com.lorrevo.components.BaseFragment;
import com.lorrevo.utils.ToastUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@Instrumented
public class MyAccountReturnFragment extends BaseFragment implements
		View.OnClickListener {

	private static final String TAG = "MyAccountReturnFragment";
	private View view = null;
	private Bundle bundle = null;
	private TextView tvReturn;
	private TextView tvReplace;
	private ImageButton ibtnBack = null;
	private RefreshListView listview = null;

	private Adapter adapter = null;
	private String response = null;
	private boolean canReturnFlag = false;
	private boolean canExchangeFlag = false;
	/**
	 * Read from the "fromOrderDetail" argument; refresh only acts when this is 2.
	 */
	private int isFromOrderDetail = 0; // 判断从哪个页面进入的退货
	/**
	 * 0 means return and 1 means exchange; submitOrder uses it to pick the URL and the request tag
	 * (1 or 2).
	 */
	private int tab = 0;// 判断是退货还是更换货
	private LinearLayout footerView = null;
	private Button btnSubmit = null;
	private LayoutInflater layoutInflater = null;
	private ReturnDetailModel returnDetailModel = null;
	/**
	 * Same list object as returnDetailModel.getEntries(), so counts and reasons set by the row
	 * listeners are what submitOrder reads.
	 */
	private List<OrderListEntriesModel> datas = null;
	private View tvReturnLine;
	private View tvReplaceLine;
	private SharedPreferences sharedPreferences = null;
	private String token = null;
	/**
	 * Both this and mf are set by the caller through the setters; onSuccess and refresh skip each
	 * one when it is null.
	 */
	public OrderDetailFragment orderDetailFragment;
	public MyAccountMyIndentFragment mf;
	LinearLayout tv_return_lv;

	public OrderDetailFragment getOrderDetailFragment() {
		return orderDetailFragment;
	}

	public void setOrderDetailFragment(OrderDetailFragment orderDetailFragment) {
		this.orderDetailFragment = orderDetailFragment;
	}

	public MyAccountMyIndentFragment getMf() {
		return mf;
	}

	public void setMf(MyAccountMyIndentFragment mf) {
		this.mf = mf;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_return_layout, container,
				false);
		sharedPreferences = getActivity().getSharedPreferences("LORREVO",
				Context.MODE_PRIVATE);
		// Empty string when no token has been stored.
		token = sharedPreferences.getString("mobiToken", "");
		layoutInflater = LayoutInflater.from(getActivity());
		// The arguments must carry the "response" JSON, because the model and every row are built
		// from it.
		bundle = getArguments();
		response = bundle.getString("response");
		canReturnFlag = bundle.getBoolean("canReturnFlag");
		canExchangeFlag = bundle.getBoolean("canExchangeFlag");
		isFromOrderDetail = bundle.getInt("fromOrderDetail");
		Gson gson = new Gson();
		returnDetailModel = gson.fromJson(response, ReturnDetailModel.class);
		// Pairs entries with returnOrderDatas by index, so returnOrderDatas needs at least as many
		// items as entries; with 3 entries, entry 2 gets item 2. bindView, IListener and
		// submitOrder later read this attached model for the returnable quantity, sequence number
		// and SKU.
		for (int i = 0; i < returnDetailModel.getEntries().size(); i++) {
			((OrderListEntriesModel) returnDetailModel.getEntries()
					.get(i))
					.setModel(
							(ReturnOrderDatasModel) returnDetailModel.getReturnOrderDatas().get(i));
		}
		datas = returnDetailModel.getEntries();
		initViews();
		initEvents();
		return view;
	}

	private void initViews() {
		tv_return_lv = (LinearLayout) view.findViewById(R.id.tv_return_lv);
		tvReturnLine = view.findViewById(R.id.tv_return_line);
		tvReplaceLine = view.findViewById(R.id.tv_replace_line);
		tvReturn = (TextView) view.findViewById(R.id.tv_return);
		tvReplace = (TextView) view.findViewById(R.id.tv_replace);
		ibtnBack = (ImageButton) view.findViewById(R.id.ibtnLeft);
		// The return tab is the default selection before the flags are applied.
		tvReturn.setSelected(true);
		tvReplace.setSelected(false);
		tvReturn.setTextColor(Color.parseColor("#00a0a0"));
		tvReplace.setTextColor(Color.parseColor("#9b9b9b"));
		tvReturnLine.setVisibility(View.VISIBLE);
		tvReplaceLine.setVisibility(View.GONE);
		listview = (RefreshListView) view.findViewById(R.id.listview);
		// When only returns are allowed, tab is fixed at 0 and the tab row is hidden; when only
		// exchanges are allowed, tab is fixed at 1. In any other flag combination, neither branch
		// runs and tab keeps its default of 0.
		if (canReturnFlag == true && canExchangeFlag == false) {
			tvReturn.setVisibility(View.VISIBLE);
			tvReplace.setVisibility(View.GONE);
			tvReturnLine.setVisibility(View.VISIBLE);
			tvReplaceLine.setVisibility(View.GONE);
			tv_return_lv.setVisibility(View.GONE);
			tab = 0;
		} else if (canReturnFlag == false && canExchangeFlag == true) {
			tvReturn.setVisibility(View.VISIBLE);
			tvReplace.setVisibility(View.GONE);
			tvReturnLine.setVisibility(View.VISIBLE);
			tvReplaceLine.setVisibility(View.GONE);
			tv_return_lv.setVisibility(View.GONE);
			tab = 1;
		}
		footerView = (LinearLayout) layoutInflater.inflate(
				R.layout.view_return_footer, null);
		btnSubmit = (Button) footerView
				.findViewById(R.id.btn_footer_return_submit);

		// The footer holding the submit button is added before setAdapter, which older ListView
		// versions require.
		listview.addFooterView(footerView);
		adapter = new Adapter(getActivity());
		adapter.changeDatas(datas);
		listview.setAdapter(adapter);
	}

	private void initEvents() {
		ibtnBack.setOnClickListener(this);
		tvReturn.setOnClickListener(this);
		tvReplace.setOnClickListener(this);
		btnSubmit.setOnClickListener(this);
	}

	@Override
	public String getFragmentName() {
		return null;
	}

	@Override
	public void onClick(View v) {
		if (v == ibtnBack) {
			getFragmentManager().popBackStack();
		} else if (v == tvReplace) {
			// Switching tabs resets each entry's displayed reason to the prompt for the new tab.
			// The stored reason code set through setReason is left unchanged, so submitOrder still
			// sees a code chosen earlier.
			tab = 1;
			tvReplace.setSelected(true);
			tvReturn.setSelected(false);
			tvReturn.setTextColor(Color.parseColor("#9b9b9b"));
			tvReplace.setTextColor(Color.parseColor("#00a0a0"));
			tvReturnLine.setVisibility(View.GONE);
			tvReplaceLine.setVisibility(View.VISIBLE);
			if (datas != null && datas.size() > 0) {
				for (int i = 0; i < datas.size(); i++) {
					datas.get(i).setStringReason("请选择换货理由");
				}
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		} else if (v == tvReturn) {
			tab = 0;
			tvReplace.setSelected(false);
			tvReturn.setSelected(true);
			tvReturn.setTextColor(Color.parseColor("#00a0a0"));
			tvReplace.setTextColor(Color.parseColor("#9b9b9b"));
			tvReturnLine.setVisibility(View.VISIBLE);
			tvReplaceLine.setVisibility(View.GONE);
			if (datas != null && datas.size() > 0) {
				for (int i = 0; i < datas.size(); i++) {
					datas.get(i).setStringReason("请选择退货理由");
				}
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		} else if (v == btnSubmit) {
			submitOrder();
		}
	}

	/**
	 * Binds each order entry to a row. It reuses inflated rows through a ViewHolder kept in the
	 * view tag and attaches a fresh IListener to the row's controls on every bind.
	 */
	class Adapter extends CommonListAdapter {

		private LayoutInflater inflater = null;
		private Context mContext;

		public Adapter(Context context) {
			mContext = context;
			inflater = LayoutInflater.from(mContext);
		}

		@Override
		public View bindView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder = null;
			// A recycled view with no holder in its tag is inflated again rather than cast.
			if (convertView == null || convertView.getTag() == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.item_return_exchange,
						parent, false);
				holder.bottom_line = convertView
						.findViewById(R.id.bottom_line);
				holder.imgIcon = (ImageView) convertView
						.findViewById(R.id.iv_item_retutn_product);
				holder.tvName = (TextView) convertView
						.findViewById(R.id.tv_item_return_name);
				holder.imgDel = (ImageView) convertView
						.findViewById(R.id.iv_item_return_del);
				holder.imgAdd = (ImageView) convertView
						.findViewById(R.id.iv_item_return_add);
				holder.tvNumber = (TextView) convertView
						.findViewById(R.id.tv_item_return_number);
				holder.tvReason = (TextView) convertView
						.findViewById(R.id.tv_item_return_reason);
				holder.tv_item_money = (TextView) convertView
						.findViewById(R.id.tv_item_money);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Rows are read by position from the fragment's datas list.
			OrderListEntriesModel oModel = datas.get(position);
			if (oModel != null) {
				// Only the last row gets a grey divider colour; the other rows keep the line
				// visible but paint it white.
				if (position == datas.size() - 1) {
					holder.bottom_line.setVisibility(View.VISIBLE);
					holder.bottom_line.setBackgroundColor(Color
							.parseColor("#e6e6e6"));
				} else {
					holder.bottom_line.setVisibility(View.VISIBLE);
					holder.bottom_line.setBackgroundColor(Color
							.parseColor("#ffffff"));
				}
				// Replaces the full-width yen sign in the formatted price with the regular one.
				holder.tv_item_money.setText(oModel.getTotalPrice()
						.getFormattedValue().replace("￥", "¥"));
				holder.tvName.setText(oModel.getProduct().getName());
				if (oModel.getProduct() != null
						&& oModel.getProduct().getImages() != null
						&& oModel.getProduct().getImages().size() > 0) {
					// Only the first product image is shown, and its stored URL is prefixed with
					// "http:".
					ImageLoader
							.getInstance()
							.displayImage(
									"http:"
											+ ((OrderListImagesModel) oModel.getProduct().getImages()
													.get(0)).getUrl(),
									holder.imgIcon);
				}
				// Visibility is reset on every bind because a recycled row may have been hidden
				// for a previous entry.
				holder.imgAdd.setVisibility(View.VISIBLE);
				holder.imgDel.setVisibility(View.VISIBLE);
				holder.tvReason.setVisibility(View.VISIBLE);

				// An entry with no returnable quantity shows neither the stepper nor the reason
				// picker.
				if (StringUtil.toInt(oModel.getModel().getCanReturnQty()) == 0) {
					holder.imgAdd.setVisibility(View.INVISIBLE);
					holder.imgDel.setVisibility(View.INVISIBLE);
					holder.tvReason.setVisibility(View.GONE);
				}
				holder.tvNumber.setText(new StringBuilder(String.valueOf(oModel
						.getReturnExchangeCount())).toString());
				// An empty reason shows the return-reason prompt.
				holder.tvReason
						.setText(StringUtil.isEmpty(oModel.getStringReason()) ? "请选择退货理由"
								: oModel.getStringReason());
				// New listeners are made on each bind so they point at the current holder and
				// entry, not at those of a recycled row.
				holder.imgAdd.setOnClickListener(new IListener(holder, oModel));
				holder.imgDel.setOnClickListener(new IListener(holder, oModel));
				holder.tvReason.setOnClickListener(new IListener(holder, oModel));
			}
			return convertView;
		}

		class ViewHolder {
			ImageView imgIcon;
			TextView tvName;
			ImageView imgDel;
			ImageView imgAdd;
			TextView tvNumber;
			TextView tvReason;
			TextView tv_item_money;
			View bottom_line;
		}

		/**
		 * Handles the add, remove and reason controls of one row. The upper bound canReturnQty is
		 * captured when the listener is built.
		 */
		class IListener implements View.OnClickListener {
			ViewHolder mHolder;
			OrderListEntriesModel model;
			int canReturnQty = 0;
			/**
			 * Parallel to codes: the index picked in the dialog selects both the label shown and
			 * the code sent.
			 */
			String[] reasons = new String[] { "商品质量问题", "快递公司丢失/错失", "运输中商品损坏",
					"发货错误", "买家责任" };
			String[] codes = new String[] { "R001", "R002", "R003", "R004",
					"R006" };

			public IListener(ViewHolder viewHolder,
					OrderListEntriesModel orderListEntriesModel) {
				this.mHolder = viewHolder;
				this.model = orderListEntriesModel;
				canReturnQty = StringUtil.toInt(model.getModel()
						.getCanReturnQty());
			}

			@Override
			public void onClick(View v) {
				// The current count is taken from the displayed text, which bindView keeps in step
				// with getReturnExchangeCount.
				int number = StringUtil.toInt(mHolder.tvNumber.getText()
						.toString());
				if (v == mHolder.imgAdd) {
					number++;
					// Clamps at the returnable quantity; with canReturnQty 2 and 2 shown, a tap
					// gives 3, which is over the limit, so nothing changes.
					if (number > canReturnQty) {
						number = canReturnQty;
					} else {
						mHolder.tvNumber.setText(new StringBuilder(String
								.valueOf(number)).toString());
						model.setReturnExchangeCount(number);
					}
				} else if (v == mHolder.imgDel) {
					number--;
					// The count cannot drop below zero; a tap from 0 gives -1, which is ignored.
					if (number >= 0) {
						mHolder.tvNumber.setText(new StringBuilder(String
								.valueOf(number)).toString());
						model.setReturnExchangeCount(number);
					}
				} else if (v == mHolder.tvReason) {
					AlertDialog.Builder dialog = new AlertDialog.Builder(
							mContext);
					dialog.setTitle("请选择退换货理由");
					dialog.setItems(reasons, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The label is kept for display and the code for submission;
							// submitOrder checks only the code.
							mHolder.tvReason.setText(reasons[which]);
							model.setStringReason(reasons[which]);
							model.setReason(codes[which]);
						}
					});
					dialog.show();
				}
			}
		}

	}

	@Override
	protected <T> void onSuccess(String response, int tag) {
		super.onSuccess(response, tag);
		LogUtil.e(TAG, response);
		if (tag == 1) {
			try {
				JSONObject obj = JSONObjectInstrumentation.init(response);
				// getJSONObject throws when the key is absent, which lands in the catch and only
				// logs.
				JSONObject returnObj = obj.getJSONObject("orderReturnData");
				String returnCode = returnObj.optString("resultCode", "");
				String returnFlag = returnObj.optString("resultFlag", "");
				if (returnFlag.equalsIgnoreCase("SUCCESS")) {
					ToastUtil.show(getActivity(), "申请退换货成功!");
					if (mf != null) {
						// Resets the order list to its first page before reloading; refresh runs
						// only when mf is set, but the pop happens either way.
						mf.pageIndex = 0;
						refresh();
						mf.getAllOrderList();
					}
					getFragmentManager().popBackStack();
				} else {
					if (returnCode.equals("5009")) {
						ToastUtil.show(getActivity(), "申请退换货失败，您申请的退换货订单不存在");
					} else if (returnCode.equals("5002")
							|| returnCode.equals("5007")
							|| returnCode.equals("1002")) {
						ToastUtil.show(getActivity(), "申请退换货失败");
					} else if (returnCode.equals("3108")) {
						ToastUtil.show(getActivity(),
								"您申请的退货金额大于实付，无法在线提交。如果退换请联系客服进行，谢谢！");
					} else if (returnCode.startsWith("RT")) {
						ToastUtil.show(getActivity(), "申请退换货失败，该订单已申请过退换货");
					} else {
						ToastUtil.show(getActivity(), "申请退换货失败");
					}
				}
			} catch (JSONException e) {
				LogUtil.e(TAG, e.getMessage());
			}
		} else if (tag == 2) {
			try {
				JSONObject jsonObject = JSONObjectInstrumentation.init(response);
				String resultFlag = jsonObject.optString("resultFlag", "");
				String resultCode = jsonObject.optString("resultCode", "");
				if (resultFlag.equalsIgnoreCase("SUCCESS")) {
					ToastUtil.show(getActivity(), "提交申请成功!");
					if (mf != null) {
						mf.pageIndex = 0;
						refresh();
						mf.getAllOrderList();
					}
					getFragmentManager().popBackStack();
				} else {
					if (resultCode.equals("5009")) {
						ToastUtil
								.show(getActivity(), "申请退换货失败，您申请的退换货订单不存在!");
					} else if (resultCode.equals("3108")) {
						ToastUtil.show(getActivity(),
								"您申请的退换货金额大于实付，无法在线提交。如果要退货请联系客服进行。谢谢!");
					} else {
						ToastUtil.show(getActivity(), "申请退换货失败");
					}
				}
			} catch (JSONException e) {
				LogUtil.e(TAG, e.getMessage());
			}
		}
	}

	@Override
	protected void onResponseError(VolleyError error, int tag) {
		super.onResponseError(error, tag);
		// Only the two submit requests get a failure toast; other tags fall through to the base
		// class alone.
		if (tag == 1 || tag == 2) {
			ToastUtil.show(getActivity(), "请求失败，请稍后再试!");
		}
	}

	/**
	 * 提交退换货订单
	 */
	public void submitOrder() {
		// Becomes true when any entry has a count above zero.
		boolean hanReturnPro = false;
		if (tab == 0) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < datas.size(); i++) {
				if (datas.get(i).getReturnExchangeCount() > 0) {
					hanReturnPro = true;
				}
			}

			// Builds comma-separated items of the form sequence@count@@reason@sku; sequence 1,
			// count 2, code R001 and SKU ABC give "1@2@@R001@ABC". Any selected entry without a
			// reason code stops the whole submit with a toast.
			for (int i = 0; i < datas.size(); i++) {
				if (datas.get(i).getReturnExchangeCount() != 0) {
					if (StringUtil.isEmpty(datas.get(i).getReason())) {
						ToastUtil.show(getActivity(), "请对应好退换的数量和理由");
						return;
					}
					String urlString = String.valueOf(datas.get(i).getModel()
							.getSequenceNo())
							+ "@"
							+ String.valueOf(datas.get(i).getReturnExchangeCount())
							+ "@"
							+ "@"
							+ String.valueOf(datas.get(i).getReason())
							+ "@"
							+ String.valueOf(datas.get(i).getModel().getSku());
					sb.append("," + urlString);
				}
			}
			// Removes the leading comma; on an empty builder nothing changes.
			sb.replace(0, 1, "");

			// With no positive count anywhere, only a notice dialog is shown and nothing is sent.
			if (!hanReturnPro) {
				AlertDialog.Builder dialog = new AlertDialog.Builder(
						getActivity());
				dialog.setTitle("温馨提示")
						.setMessage("请您至少选择一件产品")
						.setNegativeButton("确定", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				dialog.create().show();
			} else {
				AlertDialog.Builder dialog = new AlertDialog.Builder(
						getActivity());
				dialog.setTitle("温馨提示")
						.setMessage("请确定好您需要退换的产品和数量")
						.setNegativeButton("我要再看看", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						})
						.setPositiveButton("确定退换",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										// The request is sent only after the user confirms; tag 1
										// routes the reply to the return branch of onSuccess.
										String url = "https://www.retailer.example/infinitycommercewebservices/v1/infinity/orders/returnOrder/"
												+ returnDetailModel.getCode()
												+ "?arrayObj=" + sb.toString();
										Map<String, String> headMap = new HashMap<String, String>();
										headMap.put("X-Token", token);
										stringRequest(url, null, true, 1, null);
									}
								});
				dialog.create().show();
			}
		} else if (tab == 1) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < datas.size(); i++) {
				if (datas.get(i).getReturnExchangeCount() > 0) {
					hanReturnPro = true;
				}
			}
			for (int i = 0; i < datas.size(); i++) {
				if (datas.get(i).getReturnExchangeCount() != 0) {
					if (StringUtil.isEmpty(datas.get(i).getReason())) {
						ToastUtil.show(getActivity(), "请对应好退换的数量和理由");
						return;
					}
					String urlString = String.valueOf(datas.get(i).getModel()
							.getSequenceNo())
							+ "@"
							+ String.valueOf(datas.get(i).getReturnExchangeCount())
							+ "@"
							+ "@"
							+ String.valueOf(datas.get(i).getReason())
							+ "@"
							+ String.valueOf(datas.get(i).getModel().getSku());
					sb.append("," + urlString);
				}
			}
			sb.replace(0, 1, "");
			if (!hanReturnPro) {
				AlertDialog.Builder dialog = new AlertDialog.Builder(
						getActivity());
				dialog.setTitle("温馨提示")
						.setMessage("请您至少选择一件产品")
						.setNegativeButton("确定", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				dialog.create().show();
			} else {
				AlertDialog.Builder dialog = new AlertDialog.Builder(
						getActivity());
				dialog.setTitle("温馨提示")
						.setMessage("请确定好您需要退换的产品和数量")
						.setNegativeButton("我要再看看", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						})
						.setPositiveButton("确定退换",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										// Uses the exchange endpoint with tag 2, so onSuccess
										// reads the flat reply format.
										String url = "https://www.retailer.example/infinitycommercewebservices/v1/infinity/orders/orderExchange/"
												+ returnDetailModel.getCode()
												+ "?arrayObj=" + sb.toString();
										Map<String, String> headMap = new HashMap<String, String>();
										headMap.put("X-Token", token);
										stringRequest(url, null, true, 2, null);
									}
								});
				dialog.create().show();
			}
		}
	}

	/**
	 * Refreshes the order detail screen only when this fragment was opened from it
	 * (isFromOrderDetail 2) and the detail fragment was set.
	 */
	public void refresh() {
		if (isFromOrderDetail == 2) {
			if (orderDetailFragment != null) {
				orderDetailFragment.refreshUi();
			}
		}
	}
}
