/*
 * Binds a JSONArray of product objects to list rows that show the name, first image, price and the
 * first promotion tag, with a per-row checkbox. Checking a row records its product "code" in a
 * shared id list, which getView reads back to restore checkbox state on recycled rows and appendId
 * joins with commas for the caller. setCheck toggles checkbox visibility and addDatas swaps the
 * array; both call notifyDataSetChanged so every row is rebound. Tapping a row opens a product
 * detail fragment over the owning ArrivalInformFragment.
 */
package com.lorrevo.activitys.more.adapter;

import android.app.FragmentTransaction;
import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lorrevo.R;
import com.lorrevo.activitys.more.dhtz.fragement.ArrivalInformFragment;
import com.lorrevo.activitys.productdetail.fragement.ProductDetailFragement;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArrivalListAdapte extends BaseAdapter {
	private LayoutInflater inflater;
	private JSONArray dataList;
	private Context context;
	/**
	 * Whether the delete checkboxes are shown; only setCheck changes it, and getView applies it to
	 * each row.
	 */
	private boolean ischeck;
	/**
	 * Product codes of the checked rows, kept outside the views so state survives recycling;
	 * addDatas does not clear it.
	 */
	private List<String> ids = new ArrayList<String>();
	/**
	 * Formats fixed promotion prices with two decimals, e.g. 12.5 becomes "12.50".
	 */
	DecimalFormat df = new DecimalFormat("0.00");
	ArrivalInformFragment arrivalInformFragment;

	public ArrivalListAdapte(Context context,
			ArrivalInformFragment arrivalInformFragment, JSONArray dataList) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.dataList = dataList;
		this.arrivalInformFragment = arrivalInformFragment;
	}

	@Override
	public int getCount() {
		// A null array counts as an empty list.
		return (dataList == null ? 0 : dataList.length());
	}

	@Override
	public Object getItem(int position) {
		Object obj = null;
		try {
			if (dataList != null) {
				// Returns null when there is no array or the index cannot be read.
				obj = dataList.get(position);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.arrival_item, null);
			holder = new ViewHolder();
			holder.ll_promotionType = (LinearLayout) convertView
					.findViewById(R.id.ll_promotionType);
			holder.oldPriceTextV = (TextView) convertView
					.findViewById(R.id.tvshopmoney);
			holder.proImageView = (ImageView) convertView
					.findViewById(R.id.ivpro);
			holder.productNameTextV = (TextView) convertView
					.findViewById(R.id.tvproname);
			holder.newPriceTextV = (TextView) convertView
					.findViewById(R.id.tvfavourmoney);
			holder.cb_delete = (CheckBox) convertView
					.findViewById(R.id.cb_delete);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// A missing key (name, code, images, price) throws JSONException, caught below, so the row
		// keeps whatever the recycled view last showed.
		try {
			if (ischeck == true) {
				holder.cb_delete.setVisibility(View.VISIBLE);
			} else {
				holder.cb_delete.setVisibility(View.INVISIBLE);
			}
			JSONObject obj = dataList.getJSONObject(position);
			holder.productNameTextV.setText(obj.getString("name"));
			final String code = obj.getString("code");
			// Resets the flags to anti-alias only, clearing a strike-through left by the row this
			// view last showed.
			holder.oldPriceTextV.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);
			JSONArray array = obj.getJSONArray("images");
			// Only the first image is used; an empty images array throws and the rest of the
			// binding is skipped.
			JSONObject ctemp = (JSONObject) array.get(0);
			String url = ctemp.getString("url");
			ImageLoader.getInstance().displayImage("http:" + url,
					holder.proImageView);
			holder.oldPriceTextV.setText(new StringBuilder(""
					+ obj.getJSONObject("price").getString("formattedValue"))
					.toString());
			// Hidden by default; only a member price or a fixed-price promotion makes it visible
			// again.
			holder.newPriceTextV.setVisibility(View.GONE);
			// A member price takes precedence over promotions: the original price is struck
			// through and the member price shown beside it.
			if (obj.has("memberPrice")) {
				holder.newPriceTextV.setVisibility(View.VISIBLE);
				holder.oldPriceTextV.setText(obj.getJSONObject("price")
						.getString("formattedValue"));
				holder.oldPriceTextV.getPaint().setFlags(
						Paint.ANTI_ALIAS_FLAG | Paint.STRIKE_THRU_TEXT_FLAG);
				holder.newPriceTextV
						.setText(new StringBuilder(""
								+ obj.getJSONObject("memberPrice").getString(
										"formattedValue")).toString());
			} else {
				// Promotions are only checked for a price when there is no member price.
				if (obj.has("potentialPromotions")) {
					JSONArray potentialPromotionsarray = obj
							.getJSONArray("potentialPromotions");
					for (int i = 0; i < potentialPromotionsarray.length(); i++) {
						JSONObject jb = potentialPromotionsarray
								.getJSONObject(i);
						// A fixed-price promotion shows its price in place of the member price
						if (jb.get("promotionType").equals("固定价格")) {
							if (jb.has("specificAttrs")) {
								holder.oldPriceTextV.setText(new StringBuilder(
										""
												+ obj.getJSONObject("price")
														.getString(
																"formattedValue"))
										.toString());
								holder.oldPriceTextV
										.getPaint().setFlags(
												Paint.ANTI_ALIAS_FLAG
														| Paint.STRIKE_THRU_TEXT_FLAG);
								// The first specificAttrs entry is parsed as a float, e.g. "9.9"
								// shows as "¥9.90"; if several fixed-price promotions match, the
								// last one in the array wins.
								holder.newPriceTextV
										.setText("¥"
												+ df.format(Float
														.valueOf((jb
																.getJSONArray(
																		"specificAttrs")
																.get(0))
																.toString())));
								holder.newPriceTextV
										.setVisibility(View.VISIBLE);
							}
						}
					}
				}
			}
			final JSONArray promotionType = obj.has("potentialPromotions") ? obj
					.getJSONArray("potentialPromotions") : new JSONArray();
			// Detaching the listener first stops setChecked on a recycled checkbox from firing the
			// previous row's listener and adding or removing the wrong code.
			holder.cb_delete.setOnCheckedChangeListener(null);
			holder.cb_delete.setChecked(ids.contains(code));
			holder.cb_delete
					.setOnCheckedChangeListener(new OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton arg0,
								boolean arg1) {
							if (arg1 == true) {
								ids.add(code);
							} else {
								if (ids.contains(code)) {
									ids.remove(code);
								}
							}
						}
					});
			// Clears tags left from the row this view last showed.
			holder.ll_promotionType.removeAllViews();
			if (promotionType.length() == 0) {
				// INVISIBLE rather than GONE keeps the row height the same with or without tags.
				holder.ll_promotionType.setVisibility(View.INVISIBLE);
			} else {
				holder.ll_promotionType.setVisibility(View.VISIBLE);
				// Only the first promotion is rendered as a tag.
				TextView[] textViews = new TextView[promotionType.length()];
				textViews[0] = new TextView(context);
				textViews[0].setPadding(10, 5, 10, 5);
				textViews[0].setGravity(Gravity.CENTER);
				textViews[0].setText(promotionType.getJSONObject(0).getString(
						"promotionType"));
				textViews[0].setBackgroundDrawable(context.getResources()
						.getDrawable(R.drawable.privilege_btn_pink));
				textViews[0].setTextColor(context.getResources().getColor(
						R.color.title_text_color));
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				params.setMargins(10, 0, 0, 0);
				holder.ll_promotionType.addView(textViews[0], params);
			}
			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					ProductDetailFragement productDetailFragement = new ProductDetailFragement();
					FragmentTransaction ft = arrivalInformFragment
							.getFragmentManager().beginTransaction();
					Bundle bundle = new Bundle();
					bundle.putString("code", code);
					bundle.putInt("stateFlag", 5);
					productDetailFragement.setArguments(bundle);
					// The detail fragment is added and the list hidden, not replaced, so popping
					// the back stack shows the list with its scroll and checkbox state intact.
					ft.add(R.id.center_layout_5, productDetailFragement,
							ProductDetailFragement.class.getName());
					ft.hide(arrivalInformFragment);
					ft.addToBackStack(ProductDetailFragement.class.getName());
					ft.commitAllowingStateLoss();
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return convertView;
	}

	/**
	 * Replaces the whole array rather than appending to it.
	 */
	public void addDatas(JSONArray Data) {
		this.dataList = Data;
		this.notifyDataSetChanged();
	}

	/**
	 * Joins checked codes with commas and drops the trailing one, e.g. ["A1","B2"] gives "A1,B2";
	 * returns null when nothing is checked.
	 */
	public String appendId() {
		if (ids.size() > 0) {
			StringBuffer sb = new StringBuffer();
			for (String ids : ids) {
				sb.append(ids).append(",");
			}
			return sb.toString().substring(0, sb.length() - 1);
		}
		return null;
	}

	/**
	 * Redraws all rows so the checkbox visibility change reaches views already on screen.
	 */
	public void setCheck(boolean ischecks) {
		if (ischecks == true) {
			ischeck = true;
		} else {
			ischeck = false;
		}
		this.notifyDataSetChanged();
	}

	/**
	 * Caches a row's child views on its tag so getView skips findViewById for recycled rows.
	 */
	class ViewHolder {

		private ImageView proImageView;
		private TextView productNameTextV;
		private TextView oldPriceTextV;
		private TextView newPriceTextV;
		private LinearLayout ll_promotionType;
		private CheckBox cb_delete;
	}

}
