/*
 * Binds a JSON array of product objects to list rows. Each row shows the name, the first image,
 * the price, an optional discounted price, the first promotion tag and a selection checkbox.
 * getView reads each row's JSONObject when the row is drawn, so replacing the array through
 * addDatas and calling notifyDataSetChanged is how the list refreshes. Checked product codes
 * collect in the shared ids list across rows; appendId joins them for the owning fragment, and
 * setCheck shows or hides every row's checkbox. Tapping a row pushes a product detail fragment
 * over the owning fragment.
 */
package com.lorrevo.activitys.more.dhtz.adapter;

import android.app.FragmentTransaction;
import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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
	private Context context;
	private LayoutInflater inflater;
	private JSONArray dataList;
	/**
	 * Whether row checkboxes are shown; only setCheck changes it, and every getView call applies
	 * it to the row being bound.
	 */
	private boolean ischeck;
	/**
	 * Codes of checked rows, kept apart from the views because recycled rows are re-bound and take
	 * their checkbox state from this list; a code is added each time its box becomes checked and
	 * one occurrence is removed when unchecked.
	 */
	private List<String> ids=new ArrayList<String>();
	/**
	 * Always two decimals, e.g. 12.5 formats as "12.50".
	 */
	DecimalFormat df = new DecimalFormat("0.00");
	ArrivalInformFragment arrivalInformFragment;

	public ArrivalListAdapte(Context context,ArrivalInformFragment arrivalInformFragment,JSONArray dataList) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.dataList = dataList;
		this.arrivalInformFragment = arrivalInformFragment;
	}

	public int getCount() {
		// dataList is null until addDatas is called, so the list reports zero rows instead of
		// failing.
		return dataList == null ? 0 : dataList.length();
	}

	public Object getItem(int position) {
		try {
			// JSONArray.get throws JSONException for an index outside the array; that is caught
			// and null is returned.
			return dataList == null ? null : dataList.get(position);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		// Inflate and look up child views only for a new row; recycled rows reuse the holder
		// stored in the tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.arrival_item, null);
			viewHolder = new ViewHolder();
			viewHolder.ll_promotionType = (LinearLayout) convertView.findViewById(R.id.ll_promotionType);
			viewHolder.oldPriceTextV = (TextView) convertView.findViewById(R.id.tvshopmoney);
			viewHolder.proImageView = (ImageView) convertView.findViewById(R.id.ivpro);
			viewHolder.productNameTextV = (TextView) convertView.findViewById(R.id.tvproname);
			viewHolder.newPriceTextV = (TextView) convertView.findViewById(R.id.tvfavourmoney);
			viewHolder.cb_delete=(CheckBox) convertView.findViewById(R.id.cb_delete);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		try {			
			if(ischeck){
				// 0 is View.VISIBLE and 4 is View.INVISIBLE, so a hidden checkbox still keeps its
				// space in the row.
				viewHolder.cb_delete.setVisibility(0);
			}else{
				viewHolder.cb_delete.setVisibility(4);
			}
			JSONObject shopInfo = dataList.getJSONObject(position);
			viewHolder.productNameTextV.setText(shopInfo.getString("name"));
			final String code=shopInfo.getString("code");
			// Resets the flags to anti-alias only, clearing a strike-through left on a recycled
			// row that last showed a discount.
			viewHolder.oldPriceTextV.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);
				// A missing or empty images array throws JSONException here, which ends binding
				// for this row at this point.
				JSONObject images = (JSONObject) shopInfo.getJSONArray("images").get(0);
			// The image url from the JSON gets "http:" put in front before loading.
			String url = "http:" +images.getString("url");
			ImageLoader.getInstance().displayImage(url, viewHolder.proImageView);
			viewHolder.oldPriceTextV.setText(shopInfo.getJSONObject("price").getString("formattedValue") + "");
			// The discount line is hidden by default and only the branches below make it visible.
			viewHolder.newPriceTextV.setVisibility(View.GONE);
			// memberPrice wins over potentialPromotions: the original price is struck through and
			// the member price is shown beside it.
			if(shopInfo.has("memberPrice")){
				viewHolder.newPriceTextV.setVisibility(View.VISIBLE);
				viewHolder.oldPriceTextV.setText(shopInfo.getJSONObject("price").getString("formattedValue") + "");
				viewHolder.oldPriceTextV.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG|Paint.STRIKE_THRU_TEXT_FLAG);
				viewHolder.newPriceTextV.setText(shopInfo.getJSONObject("memberPrice").getString("formattedValue") + "");
			}else if(shopInfo.has("potentialPromotions")){
				JSONArray potentialPromotions = shopInfo.getJSONArray("potentialPromotions");
				for(int i = 0; i < potentialPromotions.length(); i++){
					JSONObject object = potentialPromotions.getJSONObject(i);
					// For a promotion of this type that has specificAttrs, the first attribute is
					// parsed as a float and formatted, e.g. "99.5" becomes "¥99.50"; when several
					// match, the last one written stays.
					if(object.get("promotionType").equals("固定价格") && object.has("specificAttrs")){
						viewHolder.oldPriceTextV.setText(shopInfo.getJSONObject("price").getString("formattedValue") + "");
						viewHolder.oldPriceTextV.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG|Paint.STRIKE_THRU_TEXT_FLAG);
						viewHolder.newPriceTextV.setText("¥" + df.format(Float.valueOf(object.getJSONArray("specificAttrs").get(0).toString())));
						
						viewHolder.newPriceTextV.setVisibility(View.VISIBLE);
					}
				}
			}
			// The same promotions array is reused for the tag below; an empty array stands in when
			// the key is absent, so the length check needs no has() test.
			JSONArray promotionTypeList = shopInfo.has("potentialPromotions") ? shopInfo.getJSONArray("potentialPromotions") : new JSONArray();
			// The old listener is detached before setChecked, so restoring a recycled row's state
			// cannot fire the previous row's listener and add or remove the wrong code.
			viewHolder.cb_delete.setOnCheckedChangeListener(null);
			viewHolder.cb_delete.setChecked(ids.contains(code));
			viewHolder.cb_delete.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if(isChecked){
						ids.add(code);
					}else{
						if(ids.contains(code)){
							ids.remove(code);
						}						
					}
					
				}
			});
			// recycled rows still hold the previous row's promotion tag
			viewHolder.ll_promotionType.removeAllViews();
			// INVISIBLE rather than GONE keeps the tag area's space, so rows with and without a
			// tag lay out alike.
			if (promotionTypeList.length() == 0) {
				viewHolder.ll_promotionType.setVisibility(View.INVISIBLE);
			} else {
				viewHolder.ll_promotionType.setVisibility(View.VISIBLE);
				// Only the first promotion's type is shown as a tag, even when several exist.
				TextView[] tvs = new TextView[promotionTypeList.length()];
					TextView tv = new TextView(context);
					tv.setPadding(10, 5, 10, 5);
					tv.setGravity(Gravity.CENTER);
					tv.setText(promotionTypeList.getJSONObject(0).getString("promotionType"));
					tv.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.privilege_btn_pink));
					tv.setTextColor(context.getResources().getColor(R.color.title_text_color));
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					params.setMargins(10, 0, 0, 0);
					tvs[0] = tv;
					viewHolder.ll_promotionType.addView(tvs[0], params);
			}
			// A new listener is set on each bind, so a recycled row opens the code it now shows.
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ProductDetailFragement productDetailFragement = new ProductDetailFragement();
					// The detail fragment is added into center_layout_5 and this list is hidden
					// rather than replaced, so popping the back stack brings the list back as it
					// was.
					FragmentTransaction trans=arrivalInformFragment.getFragmentManager().beginTransaction();
					Bundle bundle = new Bundle();
					bundle.putString("code", code);
					bundle.putInt("stateFlag", 5);
					productDetailFragement.setArguments(bundle);
					trans.add(R.id.center_layout_5, productDetailFragement,"com.lorrevo.activitys.productdetail.fragement.ProductDetailFragement");
					trans.hide(arrivalInformFragment);
					trans.addToBackStack("com.lorrevo.activitys.productdetail.fragement.ProductDetailFragement");
					// Commits even if the activity state is already saved, accepting that the
					// transaction can be lost on restore.
					trans.commitAllowingStateLoss();
				}
			});
		} catch (JSONException e) {
			
			// Any missing key skips the rest of this row's binding; the view is still returned.
			e.printStackTrace();
		}
		return convertView;
	}

	/**
	 * Caches each row's child views so findViewById runs only when a row is inflated.
	 */
	class ViewHolder {
		private TextView oldPriceTextV;
		private TextView newPriceTextV;
		private ImageView proImageView;
		private TextView productNameTextV;
		private LinearLayout ll_promotionType;
		private CheckBox cb_delete;
		
	}

	public void addDatas(JSONArray jsonArray) {
		// Replaces the whole array; ids is kept, so checked codes survive a reload into the same
		// adapter.
		this.dataList = jsonArray;
		this.notifyDataSetChanged();
	}
	/**
	 * Joins ids with commas and trims the trailing one, e.g. ["A","B"] gives "A,B"; returns null
	 * when nothing is checked, which the fragment tests before deleting.
	 */
	public String appendId(){
		StringBuffer sb=new StringBuffer();
		if(ids.size()>0){
			for (String s : ids) {
				sb.append(s).append(",");
			}
			return sb.toString().substring(0, sb.length()-1);
		}else{
			return null;
		}
	}
	/**
	 * Sets the checkbox flag and re-binds every visible row; the checked ids are left as they are.
	 */
	public void setCheck(boolean ischecks){
		if(ischecks)
			ischeck=true;
		else
			ischeck=false;
		
		this.notifyDataSetChanged();
	}
}
