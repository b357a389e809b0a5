/*
 * Shows the items of one order as a list in which the user picks a return or exchange quantity and
 * a reason for each item, then sends the request to the server. onCreateView reads a JSON order
 * detail and two flags from the fragment arguments, parses the JSON with Gson, pairs each entry
 * with its return data and builds the list. The inner Adapter draws each entry, and its listeners
 * write the count and reason code back into the entry models in datas. The submit handler later
 * reads those models to build the arrayObj query. The tab field chooses between return (request
 * tag 1) and exchange (tag 2), and onSuccess and onResponseError branch on that tag to report the
 * outcome.
 */
package com.lorrevo.activitys.myaccount;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.renrelin.frame.adapters.CommonListAdapter;
import com.renrelin.frame.components.RefreshListView;
import com.renrelin.frame.utils.DeviceUtil;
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

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyAccountReturnFragment extends BaseFragment implements View.OnClickListener {

	private static final String TAG = "MyAccountReturnFragment";

	private View view = null;

	private Bundle bundle = null;
	
	private ImageButton ibtnBack = null;

	private TextView tvReturn = null;
	private TextView tvReplace = null;

	private RefreshListView listview;
	private Adapter adapter = null;

	/**
	 * Raw JSON taken from the "response" argument and parsed into returnDetailModel.
	 */
	private String response = null;

	/**
	 * When both flags are true or both are false, both tabs stay visible and tab keeps its default
	 * of 0.
	 */
	private boolean canReturnFlag = false, canExchangeFlag = false;

	/**
	 * Besides the highlighted tab, this picks the endpoint and the request tag (1 or 2) used on
	 * submit.
	 */
	private int tab = 0;// 0--return,1--replace

	private LinearLayout footerView = null;

	private Button btnSubmit = null;

	private LayoutInflater layoutInflater = null;
	
	private ReturnDetailModel returnDetailModel = null;
	/**
	 * The same list object as returnDetailModel's entries; the adapter and its listeners change
	 * these models in place, so no copy needs to be synced back.
	 */
	private List<OrderListEntriesModel> datas = null;
	
	private SharedPreferences sharedPreferences = null;
	private String token = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		view = inflater.inflate(R.layout.fragment_return_layout, container, false);
		
		// Mode 0 is Context.MODE_PRIVATE; an absent token reads as an empty string.
		sharedPreferences = getActivity().getSharedPreferences("LORREVO", 0);
		token = sharedPreferences.getString("mobiToken", "");
		
		layoutInflater = LayoutInflater.from(getActivity());
		// The arguments bundle must be set, or the next line throws; it carries the keys response,
		// canReturnFlag and canExchangeFlag.
		bundle = getArguments();
		response = bundle.getString("response");
		canReturnFlag = bundle.getBoolean("canReturnFlag");
		canExchangeFlag = bundle.getBoolean("canExchangeFlag");
		Gson gson = new Gson();
		// Entry i is paired with return data i by index, so the return data list must hold at
		// least as many items as the entries, in the same order.
		returnDetailModel = gson.fromJson(response, ReturnDetailModel.class);

		// attach the matching return data to each order entry
		for (int i = 0; i < returnDetailModel.getEntries().size(); i++) {
			((OrderListEntriesModel) returnDetailModel.getEntries().get(i)).setModel((ReturnOrderDatasModel) returnDetailModel.getReturnOrderDatas().get(i));
		}

		datas = returnDetailModel.getEntries();

		initViews();
		initEvents();

		return view;
	}

	private void initViews() {

		ibtnBack = (ImageButton) view.findViewById(R.id.ibtnLeft);

		tvReturn = (TextView) view.findViewById(R.id.tv_return);
		tvReturn.setSelected(true);
		tvReplace = (TextView) view.findViewById(R.id.tv_replace);
		tvReplace.setSelected(false);

		listview = (RefreshListView) view.findViewById(R.id.listview);

		// Example: canReturn true and canExchange false hides the exchange tab and sets tab 0; the
		// reverse hides the return tab and sets tab 1.
		if (canReturnFlag && !canExchangeFlag) {

			tvReturn.setVisibility(View.VISIBLE);
			tvReplace.setVisibility(View.GONE);

			tab = 0;
		} else if (!canReturnFlag && canExchangeFlag) {
			tvReplace.setVisibility(View.VISIBLE);
			tvReturn.setVisibility(View.GONE);

			tab = 1;
		}

		// The footer is inflated without a parent and added as a list footer, so the submit button
		// scrolls after the last item.
		footerView = (LinearLayout) layoutInflater.inflate(R.layout.view_return_footer, null);
		btnSubmit = (Button) footerView.findViewById(R.id.btn_footer_return_submit);

		listview.addFooterView(footerView);

		adapter = new Adapter(getActivity());
		// Hands datas to the adapter, although bindView reads the outer datas field directly by
		// position.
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
		if (v == ibtnBack)

			getFragmentManager().popBackStack();

		else if (v == tvReplace) {
			// Switching tabs changes only the selection state and margins: the selected tab gets a
			// bottom margin of 0 and the other 5dp, with 5, 5 and 3dp on the other sides. Counts
			// and reasons already entered stay on the shared models.
			tab = 1;
			tvReplace.setSelected(true);
			tvReturn.setSelected(false);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
			params.setMargins(DeviceUtil.dip2px(getActivity(), 5), DeviceUtil.dip2px(getActivity(), 5), DeviceUtil.dip2px(getActivity(), 3), DeviceUtil.dip2px(getActivity(), 5));
			tvReturn.setLayoutParams(params);
			FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
			param.setMargins(DeviceUtil.dip2px(getActivity(), 5), DeviceUtil.dip2px(getActivity(), 5), DeviceUtil.dip2px(getActivity(), 3), 0);
			tvReplace.setLayoutParams(param);
		} else if (v == tvReturn) {
			tab = 0;
			tvReplace.setSelected(false);
			tvReturn.setSelected(true);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
			params.setMargins(DeviceUtil.dip2px(getActivity(), 5), DeviceUtil.dip2px(getActivity(), 5), DeviceUtil.dip2px(getActivity(), 3), DeviceUtil.dip2px(getActivity(), 5));
			tvReplace.setLayoutParams(params);
			FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
			param.setMargins(DeviceUtil.dip2px(getActivity(), 5), DeviceUtil.dip2px(getActivity(), 5), DeviceUtil.dip2px(getActivity(), 3), 0);
			tvReturn.setLayoutParams(param);
		} 
		else if (v == btnSubmit) {
			if (tab == 0) {

				// j never changes, so this is true as soon as any entry has a count above 0.
				boolean hanReturnPro = false;
				StringBuilder sb = new StringBuilder();

				for (int i = 0, j = 0; i < datas.size(); i++) {
					if (j + datas.get(i).getReturnExchangeCount() > 0) {

						hanReturnPro = true;

					}
				}

				// Builds the payload. The first entry with a nonzero count but no reason code
				// shows a toast and returns before any dialog appears.
				for (int i = 0; i < datas.size(); i++) {
					if (datas.get(i).getReturnExchangeCount() != 0) {

						if (StringUtil.isEmpty(datas.get(i).getReason())) {
							Toast.makeText(getActivity(), "请对应好退换的数量和理由", Toast.LENGTH_SHORT).show();
							return;
						}

						// One entry is encoded as sequenceNo@count@@reason@sku. For example,
						// sequence 1, count 2, code R001 and sku A give "1@2@@R001@A", prefixed
						// with a comma.
						String urlString = datas.get(i).getModel().getSequenceNo() + "@" + datas.get(i).getReturnExchangeCount() + "@" + "" + "@" + datas.get(i).getReason() + "@" + datas.get(i).getModel().getSku();
						sb.append("," + urlString);

					}
				}

				// Drops the leading comma, so ",1@2@@R001@A,3@1@@R003@B" becomes
				// "1@2@@R001@A,3@1@@R003@B". An empty builder stays empty.
				sb.replace(0, 1, "");

				// When no entry has a count, an info dialog asks for at least one product and no
				// request is made.
				if (!hanReturnPro) {

					AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
					dialog.setTitle("温馨提示").setMessage("请您至少选择一件产品").setNegativeButton("确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();

						}
					});

					dialog.create().show();
				}
				else{
					// The request is sent only from the positive button; the negative button just
					// closes the dialog so the user can keep editing.
					AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
					dialog.setTitle("温馨提示").setMessage("请确定好您需要退换的产品和数量").setNegativeButton("我要再看看", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();

						}
					}).setPositiveButton("确定退换", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {

							// The order code goes in the path and the joined entries in the
							// arrayObj query value. sb is read only when the button is pressed.
							String url = "https://api.shop.example/infinitycommercewebservices/v1/infinity/orders/returnOrder/" + returnDetailModel.getCode() + "?arrayObj=" + sb.toString();
							
							Map<String, String> headMap = new HashMap<String, String>();
							headMap.put("X-Token", token);
							// Tag 1 sends the reply to the tag 1 branch of onSuccess.
							stringRequest(url, null, true, 1, null);
						}
					});

					dialog.create().show();
				}

			} else if (tab == 1) {
				// Same validation and encoding as the return branch, but it targets the exchange
				// endpoint with tag 2.
				boolean hanReturnPro = false;
				StringBuilder sb = new StringBuilder();

				for (int i = 0, j = 0; i < datas.size(); i++) {
					if (j + datas.get(i).getReturnExchangeCount() > 0) {

						hanReturnPro = true;

					}
				}
				for (int i = 0; i < datas.size(); i++) {
					if (datas.get(i).getReturnExchangeCount() != 0) {

						if (StringUtil.isEmpty(datas.get(i).getReason())) {
							Toast.makeText(getActivity(), "请对应好退换的数量和理由", Toast.LENGTH_SHORT).show();
							return;
						}

						String urlString = datas.get(i).getModel().getSequenceNo() + "@" + datas.get(i).getReturnExchangeCount() + "@" + "" + "@" + datas.get(i).getReason() + "@" + datas.get(i).getModel().getSku();
						sb.append("," + urlString);

					}
				}

				sb.replace(0, 1, "");

				if (!hanReturnPro) {

					AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
					dialog.setTitle("温馨提示").setMessage("请您至少选择一件产品").setNegativeButton("确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();

						}
					});

					dialog.create().show();
				}
				else{
					AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
					dialog.setTitle("温馨提示").setMessage("请确定好您需要退换的产品和数量").setNegativeButton("我要再看看", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();

						}
					}).setPositiveButton("确定退换", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							String url = "https://api.shop.example/infinitycommercewebservices/v1/infinity/orders/orderExchange/" + returnDetailModel.getCode() + "?arrayObj=" + sb.toString();
							
							Map<String, String> headMap = new HashMap<String, String>();
							headMap.put("X-Token", token);
							// Tag 2 sends the reply to the flat result parsing in onSuccess.
							stringRequest(url, null, true, 2, null);
						}
					});

					dialog.create().show();
				}
			}
		}
	}

	/**
	 * Renders one row per order entry, with add and remove buttons for the count and a reason
	 * picker.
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
			ViewHolder holder;
			// A recycled row reuses its ViewHolder from the tag; only a new row is inflated and
			// has its views looked up.
			if (convertView != null && (convertView.getTag() != null)) {
				holder = (ViewHolder) convertView.getTag();
			} else {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.item_return_exchange, parent, false);
				holder.imgIcon = (ImageView) convertView.findViewById(R.id.iv_item_retutn_product);

				holder.tvName = (TextView) convertView.findViewById(R.id.tv_item_return_name);

				holder.imgDel = (ImageView) convertView.findViewById(R.id.iv_item_return_del);

				holder.imgAdd = (ImageView) convertView.findViewById(R.id.iv_item_return_add);
				holder.tvNumber = (TextView) convertView.findViewById(R.id.tv_item_return_number);

				holder.tvReason = (TextView) convertView.findViewById(R.id.tv_item_return_reason);

				convertView.setTag(holder);
			}

			// The model comes from the fragment's datas at this position, so edits made through
			// the listeners last across row recycling.
			OrderListEntriesModel oModel = datas.get(position);

			holder.tvName.setText(oModel.getProduct().getName());

			// The image URL is used with "http:" prepended, and only the first image is shown. A
			// product with no images shows no picture.
			String url = oModel.getProduct().getImages().isEmpty() ? null : "http:" + ((OrderListImagesModel) oModel.getProduct().getImages().get(0)).getUrl();

			ImageLoader.getInstance().displayImage(url, holder.imgIcon);

			holder.imgAdd.setVisibility(View.VISIBLE);
			holder.imgDel.setVisibility(View.VISIBLE);
			holder.tvReason.setVisibility(View.VISIBLE);

			// canReturnQty is parsed with StringUtil.toInt; at 0 the quantity buttons are hidden
			// but keep their space, and the reason view is removed.
			if (StringUtil.toInt(oModel.getModel().getCanReturnQty()) == 0) {

				holder.imgAdd.setVisibility(View.INVISIBLE);
				holder.imgDel.setVisibility(View.INVISIBLE);
				holder.tvReason.setVisibility(View.GONE);
			}

			// The count is always redrawn from the model, so a recycled row never shows another
			// entry's number.
			holder.tvNumber.setText(oModel.getReturnExchangeCount() + "");

			holder.tvReason.setText(StringUtil.isEmpty(oModel.getStringReason()) ? "请选择退货理由" : oModel.getStringReason());

			// New listeners are made on each bind, tied to this holder and model, replacing any
			// left from an earlier position.
			holder.imgAdd.setOnClickListener(new IListener(holder, oModel));
			holder.imgDel.setOnClickListener(new IListener(holder, oModel));
			holder.tvReason.setOnClickListener(new IListener(holder, oModel));

			return convertView;
		}

		class ViewHolder {
			ImageView imgIcon, imgDel, imgAdd;
			TextView tvName, tvNumber, tvReason;
		}

		class IListener implements View.OnClickListener {

			/**
			 * The upper limit for the add button, read once when the listener is built.
			 */
			int canReturnQty = 0;

			/**
			 * Parallel to codes: label i maps to code i. The label is only displayed, while the
			 * code is what submission checks and sends.
			 */
			String[] reasons = { "商品质量问题", "快递公司丢失/错失", "运输中商品损坏", "发货错误", "买家责任" };

			String[] codes = { "R001", "R002", "R003", "R004", "R006" };

			ViewHolder mHolder;
			OrderListEntriesModel model;

			public IListener(ViewHolder viewHolder, OrderListEntriesModel orderListEntriesModel) {
				mHolder = viewHolder;
				model = orderListEntriesModel;
				canReturnQty = StringUtil.toInt(model.getModel().getCanReturnQty());
			}

			@Override
			public void onClick(View v) {

				// The current count is read from the displayed text rather than from the model, so
				// the two must stay in step.
				int number = StringUtil.toInt(mHolder.tvNumber.getText().toString());
				if (v == mHolder.imgAdd) {
					++number;
					// Example: with canReturnQty 2, a count of 1 becomes 2 and is stored. At 2,
					// the count would become 3, which is above the limit, so nothing changes.
					if (number > canReturnQty) {
						number = canReturnQty;
					} else {
						mHolder.tvNumber.setText(number + "");

						model.setReturnExchangeCount(number);
					}

				} else if (v == mHolder.imgDel) {

					--number;
					// At 0 the count would become -1, so nothing changes, which keeps counts from
					// going negative.
					if (number < 0) {

					} else {

						mHolder.tvNumber.setText(number + "");

						model.setReturnExchangeCount(number);
					}

				}

				else if (v == mHolder.tvReason) {

					// Uses the adapter's context, which is the hosting activity passed in
					// initViews.
					AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);

					dialog.setTitle("请选择退换货理由");

					dialog.setItems(reasons, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Stores the visible label and the code separately; submission reads
							// only the code through getReason.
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
		
		if(tag==1){
			try {
				JSONObject obj = new JSONObject(response);
				// The return reply nests its result under orderReturnData. If that object is
				// missing, getJSONObject throws, the error is logged, and no toast is shown.
				JSONObject returnObj = obj.getJSONObject("orderReturnData");
				String returnCode = returnObj.optString("resultCode", "");
				String resultFlag = returnObj.optString("resultFlag", "");
				// Success is checked first, without regard to case. Failure codes map to messages:
				// 5009 means the order was not found, 3108 means the amount is above what was
				// paid, and an RT prefix means a request already exists. Other codes give a
				// generic failure. A duration of 0 is Toast.LENGTH_SHORT.
				if (resultFlag.equalsIgnoreCase("SUCCESS")) 
				{
					Toast.makeText(getActivity(), "申请退换货成功!", 0).show();
					getFragmentManager().popBackStack();
				} 
				else if(returnCode.equals("5009")){
					Toast.makeText(getActivity(), "申请退换货失败，您申请的退换货订单不存在", 0).show();
				}
				else if(returnCode.equals("5002") || returnCode.equals("5007") || returnCode.equals("1002"))
				{
					Toast.makeText(getActivity(), "申请退换货失败", 0).show();
				}
				else if(returnCode.equals("3108"))
				{
					Toast.makeText(getActivity(), "您申请的退货金额大于实付，无法在线提交。如果退换请联系客服进行，谢谢！", 0).show();
				}
				else if(returnCode.startsWith("RT"))
				{
					Toast.makeText(getActivity(), "申请退换货失败，该订单已申请过退换货", 0).show();
				}
				else
				{
					Toast.makeText(getActivity(), "申请退换货失败", 0).show();
				}
			} catch (JSONException e) {
				LogUtil.e(TAG, e.getMessage());
			}
		}
		else if(tag==2){
			try {
				JSONObject obj = new JSONObject(response);
				// The exchange reply keeps resultFlag and resultCode at the top level; missing
				// fields read as empty strings and fall through to the generic failure toast.
				String resultFlag = obj.optString("resultFlag", "");
				String resultCode = obj.optString("resultCode", "");
				if (resultFlag.equalsIgnoreCase("SUCCESS")) {

					Toast.makeText(getActivity(), "提交申请成功!", Toast.LENGTH_SHORT).show();
					getFragmentManager().popBackStack();
				} else {
					if (resultCode.equals("5009")) {
						Toast.makeText(getActivity(), "申请退换货失败，您申请的退换货订单不存在!", 0).show();
					} else if (resultCode.equals("3108")) {
						Toast.makeText(getActivity(), "您申请的退换货金额大于实付，无法在线提交。如果要退货请联系客服进行。谢谢!", 0).show();
					} else {
						Toast.makeText(getActivity(), "申请退换货失败", 0).show();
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
		
		// Only network errors from the two submit requests show a retry toast here.
		if(tag==1 || tag==2){
			Toast.makeText(getActivity(), "请求失败，请稍后再试!", 0).show();
		}
	}
}
