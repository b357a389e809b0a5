/*
 * Renders a search result list in which each row shows up to two products side by side, and wires
 * each product cell either to open a detail fragment or to add the item to the cart. bindView
 * reads a List<SeekModel> from the inherited list for the row position, fills the left cell from
 * element 0 and the right cell from element 1, and caches views in a ViewHolder stored as the
 * row's tag. Tapping an image builds a ProductDetailFragement, places it in a container chosen by
 * stateFlag and hides the owning SearchFragment. Tapping a cart icon goes through AddShoppingCart,
 * which animates a copy of the image, schedules a MyTimerTask on the fragment's timer and has the
 * fragment send the cart request.
 */
package com.lorrevo.activitys.home.adapter;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrelin.frame.adapters.CommonListAdapter;
import com.renrelin.frame.utils.DeviceUtil;
import com.renrelin.frame.utils.StringUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lorrevo.R;
import com.lorrevo.activitys.home.fragement.SearchFragment;
import com.lorrevo.activitys.home.model.SeekModel;
import com.lorrevo.activitys.productdetail.fragement.ProductDetailFragement;
import com.lorrevo.utils.MyTimerTask;
import com.lorrevo.utils.ScreenUtils;
import com.lorrevo.utils.ToastUtil;

import java.text.DecimalFormat;
import java.util.List;

public class SeekAdapter extends CommonListAdapter {

	/**
	 * Chooses the container that receives the detail fragment: 0 and 1 both use center_layout_1,
	 * and 2 to 5 use center_layout_2 to center_layout_5. It is also passed to the detail fragment
	 * in its bundle. The constructor always overwrites the initial value of 1.
	 */
	int stateFlag = 1;

	private Context mContext;

	private LayoutInflater inflater;
	private SearchFragment sf;
	/**
	 * Holds the most recently scheduled cart timer task. Each cart tap replaces it, so only the
	 * latest task can be reached through getMytask.
	 */
	private MyTimerTask mytask;

	private int width;

	public SeekAdapter(Context context, SearchFragment sf, int stateFlag) {
		this.mContext = context;
		this.sf = sf;
		inflater = LayoutInflater.from(mContext);
		width = ScreenUtils.getScreenWidth(mContext);
		// Each cell's height is half the screen width after two 20dp margins. For example, a
		// 1080px screen where dip2px returns 60 gives (1080 - 2*60) / 2 = 480px.
		int dpwidth = ScreenUtils.dip2px(mContext, 20);
		params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				(width - dpwidth * 2) / 2);

		this.stateFlag = stateFlag;

	}

	/**
	 * A single params instance, assigned in the constructor, is shared by both cells of every row.
	 */
	private LinearLayout.LayoutParams params;

	@Override
	public View bindView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		SeekModel seekModel = null;
		// Views are inflated and looked up only when there is no recycled view. Later binds read
		// the cached holder from the tag and skip findViewById.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.home_seek_list_item,
					parent, false);
			holder = new ViewHolder();
			holder.product_imagev = (ImageView) convertView
					.findViewById(R.id.product_imagev);
			holder.product_value = (TextView) convertView
					.findViewById(R.id.product_value);
			holder.product_originalPrice = (TextView) convertView
					.findViewById(R.id.product_originalPrice);

			holder.product_name = (TextView) convertView
					.findViewById(R.id.product_name);
			holder.product_imagev1 = (ImageView) convertView
					.findViewById(R.id.product_imagev1);
			holder.product_value1 = (TextView) convertView
					.findViewById(R.id.product_value1);
			holder.product_originalPrice1 = (TextView) convertView
					.findViewById(R.id.product_originalPrice1);

			holder.product_name1 = (TextView) convertView
					.findViewById(R.id.product_name1);
			holder.tv_img = (TextView) convertView.findViewById(R.id.tv_img);
			holder.tv_sign = (TextView) convertView.findViewById(R.id.tv_sign);
			holder.tv_sign1 = (TextView) convertView.findViewById(R.id.tv_sign1);
			holder.v_wire = convertView.findViewById(R.id.v_wire);
			holder.rl_overall = (RelativeLayout) convertView
					.findViewById(R.id.rl_overall);
			holder.rl_overall1 = (RelativeLayout) convertView
					.findViewById(R.id.rl_overall1);
			holder.rightLayout = (LinearLayout) convertView
					.findViewById(R.id.pro_right_layout);

			holder.tv_icon = (TextView) convertView.findViewById(R.id.tv_icon);
			holder.tv_icon1 = (TextView) convertView.findViewById(R.id.tv_icon1);

			holder.img_right_cart = (ImageView) convertView
					.findViewById(R.id.img_right_cart);
			holder.img_left_cart = (ImageView) convertView
					.findViewById(R.id.img_left_cart);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// This is an unchecked cast: each element of the inherited list must be a List<SeekModel>,
		// otherwise a ClassCastException is thrown here.
		List<SeekModel> modelList = (List<SeekModel>) list.get(position);

		if (modelList != null && modelList.size() > 0) {

			if (modelList.get(0) != null) {
				seekModel = modelList.get(0);
				// Applies the shared height so the cells keep the size computed in the
				// constructor.
				holder.rl_overall.setLayoutParams(params);
				// The value of getCodeLowerCase is compared with "outOfStock" ignoring case. An
				// out-of-stock cell shows tv_icon and the buyx drawable instead of attaching a
				// cart listener.
				if (seekModel.getCodeLowerCase().equalsIgnoreCase("outOfStock")) {
					holder.tv_icon.setVisibility(View.VISIBLE);
					holder.img_left_cart.setImageResource(R.drawable.buyx);
					holder.img_left_cart.setClickable(false);
				} else {
					holder.tv_icon.setVisibility(View.GONE);

					holder.img_left_cart.setImageResource(R.drawable.buy);
					// A new AddShoppingCart is created on every bind and carries this cell's
					// product code, image view and cart icon.
					holder.img_left_cart
							.setOnClickListener(new AddShoppingCart(seekModel
									.getCode(), holder.product_imagev,
									holder.img_left_cart));
				}

				String url = new StringBuilder("http:").append(
						seekModel.getUrl()).toString();
				ImageLoader.getInstance().displayImage(url,
						holder.product_imagev);

			
				// This final copy lets the listener capture the left model, because seekModel is
				// reassigned to the right model further down.
				final SeekModel model = seekModel;

				holder.product_imagev.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ProductDetailFragement productDetailFragement = new ProductDetailFragement();

						FragmentTransaction transaction = sf
								.getFragmentManager().beginTransaction();
						Bundle bundle = new Bundle();
						bundle.putString("code", model.getCode());
						bundle.putInt("stateFlag", stateFlag);
						productDetailFragement.setArguments(bundle);
						// The container is picked from stateFlag; for example, 3 puts the fragment
						// in center_layout_3. The left cell replaces whatever the container
						// currently holds.
						if (stateFlag == 0 || stateFlag == 1) {
							transaction.replace(
									R.id.center_layout_1, productDetailFragement,
									ProductDetailFragement.class.getName());
						} else if (stateFlag == 2) {
							transaction.replace(
									R.id.center_layout_2, productDetailFragement,
									ProductDetailFragement.class.getName());
						} else if (stateFlag == 3) {
							transaction.replace(
									R.id.center_layout_3, productDetailFragement,
									ProductDetailFragement.class.getName());
						} else if (stateFlag == 4) {
							transaction.replace(
									R.id.center_layout_4, productDetailFragement,
									ProductDetailFragement.class.getName());
						} else if (stateFlag == 5) {
							transaction.replace(
									R.id.center_layout_5, productDetailFragement,
									ProductDetailFragement.class.getName());
						}

						// Hiding the search fragment and adding the transaction to the back stack
						// means Back pops the detail fragment and shows the search fragment again.
						transaction.hide(sf);
						transaction.addToBackStack(ProductDetailFragement.class
								.getName());
						// commitAllowingStateLoss commits even after the activity has saved its
						// state, at the risk that this change is lost if that state is restored.
						transaction.commitAllowingStateLoss();
					}
				});

				
				String money = seekModel.getValue();
						
				// The value is parsed and shown with two decimals, so "12.5" becomes "12.50". An
				// empty string skips parsing, and a non-numeric one makes parseDouble throw
				// NumberFormatException.
				if(money.length()>0){
					double value = Double.parseDouble(money);
					DecimalFormat df = new DecimalFormat("######0.00");
					String fo = df.format(value);
					holder.product_value.setText(fo);
					// setFlags replaces the whole flag set, which clears any strike-through left
					// on a recycled view.
					holder.product_value.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);
				}
				
						
				// When formattedValue is present, the current value is struck through and
				// formattedValue is shown, with two decimals, in product_originalPrice next to
				// tv_sign.
				if (seekModel.getFormattedValue() != null) {
					holder.product_value.getPaint().setFlags(
							Paint.STRIKE_THRU_TEXT_FLAG
									| Paint.ANTI_ALIAS_FLAG);

					double price = Double.parseDouble(seekModel
							.getFormattedValue());
					DecimalFormat dft = new DecimalFormat("######0.00");
					String later = dft.format(price);
					holder.product_originalPrice.setVisibility(View.VISIBLE);
					holder.tv_sign.setVisibility(View.VISIBLE);
					holder.product_originalPrice.setText(later);

				} else {
					// Resets the text to plain anti-aliased and hides the second price, since a
					// recycled cell may still show the previous product's strike-through.
					holder.product_value.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);
					
					holder.tv_sign.setVisibility(View.GONE);
					holder.product_originalPrice.setVisibility(View.GONE);
				}
										
				// This check runs after the formattedValue check, so a member price wins. For
				// example, formattedValue "99" with memberPrice "80" ends with
				// product_originalPrice showing "80.00" and product_value struck through.
				if(!StringUtil.isEmpty(seekModel.getMemberPrice())){
					holder.product_value.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);
					double price = Double.parseDouble(seekModel.getMemberPrice());
					DecimalFormat dft = new DecimalFormat("######0.00");
					String later = dft.format(price);
					holder.product_originalPrice.setVisibility(View.VISIBLE);
					holder.tv_sign.setVisibility(View.VISIBLE);
					holder.product_originalPrice.setText(later);
					holder.product_value.getPaint().setFlags(
							Paint.STRIKE_THRU_TEXT_FLAG
									| Paint.ANTI_ALIAS_FLAG);
					
				}

				holder.product_name.setText(seekModel.getName());
			}

			// The right cell is filled only when the row has exactly two models and the second is
			// non-null. Otherwise rightLayout becomes INVISIBLE, which keeps its space in the row.
			if (modelList.size() == 2 && modelList.get(1) != null) {
				seekModel = modelList.get(1);
				holder.rl_overall1.setLayoutParams(params);
				if (seekModel.getCodeLowerCase().equalsIgnoreCase("outOfStock")) {
					holder.tv_icon1.setVisibility(View.VISIBLE);
					holder.img_right_cart.setImageResource(R.drawable.buyx);
					holder.img_right_cart.setClickable(false);
				} else {
					holder.tv_icon1.setVisibility(View.GONE);

					holder.img_right_cart.setImageResource(R.drawable.buy);
					holder.img_right_cart
							.setOnClickListener(new AddShoppingCart(seekModel
									.getCode(), holder.product_imagev1,
									holder.img_right_cart));
				}
				String url = new StringBuilder("http:").append(
						seekModel.getUrl()).toString();
				ImageLoader.getInstance().displayImage(url,
						holder.product_imagev1);

				final SeekModel model = seekModel;
				holder.product_imagev1
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								ProductDetailFragement productDetailFragement = new ProductDetailFragement();

								FragmentTransaction transaction = sf
										.getFragmentManager()
										.beginTransaction();
								Bundle bundle = new Bundle();
								bundle.putString("code", model.getCode());
								bundle.putInt("stateFlag", stateFlag);
								productDetailFragement.setArguments((bundle));
								// Unlike the left cell, the right cell adds the detail fragment to
								// the container rather than replacing what the container holds.
								if (stateFlag == 0 || stateFlag == 1) {
									transaction
											.add(R.id.center_layout_1,
													productDetailFragement,
													ProductDetailFragement.class
															.getName());
								} else if (stateFlag == 2) {
									transaction
											.add(R.id.center_layout_2,
													productDetailFragement,
													ProductDetailFragement.class
															.getName());
								} else if (stateFlag == 3) {
									transaction
											.add(R.id.center_layout_3,
													productDetailFragement,
													ProductDetailFragement.class
															.getName());
								} else if (stateFlag == 4) {
									transaction
											.add(R.id.center_layout_4,
													productDetailFragement,
													ProductDetailFragement.class
															.getName());
								} else if (stateFlag == 5) {
									transaction
											.add(R.id.center_layout_5,
													productDetailFragement,
													ProductDetailFragement.class
															.getName());
								}
								transaction.hide(sf);
								transaction
										.addToBackStack(ProductDetailFragement.class
												.getName());
								transaction.commitAllowingStateLoss();
							}
						});

				// This uses the same two-decimal formatting as the left cell. The strike-through
				// state of product_value1 is set by the formattedValue check that follows, in
				// either branch.
				String money = seekModel.getValue();
				
				if(money.length()>0){
					double value = Double.parseDouble(money);
					DecimalFormat df = new DecimalFormat("######0.00");
					String later = df.format(value);
					holder.product_value1.setText(later);
				}
				
			
				String formattedValue = seekModel.getFormattedValue();
				if (formattedValue != null) {
					holder.product_value1.getPaint().setFlags(
							Paint.STRIKE_THRU_TEXT_FLAG
									| Paint.ANTI_ALIAS_FLAG);

					double price = Double.parseDouble(formattedValue);
					DecimalFormat dft = new DecimalFormat("######0.00");
					String de = dft.format(price);
					holder.tv_sign1.setVisibility(View.VISIBLE);
					holder.product_originalPrice1.setVisibility(View.VISIBLE);
					holder.product_originalPrice1.setText(de);

				} else {
					holder.product_value1.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);
					
					holder.tv_sign1.setVisibility(View.GONE);
					holder.product_originalPrice1.setVisibility(View.GONE);
				}
					
				if(!StringUtil.isEmpty(seekModel.getMemberPrice())){
					holder.product_value1.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);
					double price = Double.parseDouble(seekModel.getMemberPrice());
					DecimalFormat dft = new DecimalFormat("######0.00");
					String later = dft.format(price);
					holder.product_originalPrice1.setVisibility(View.VISIBLE);
					holder.tv_sign1.setVisibility(View.VISIBLE);
					holder.product_originalPrice1.setText(later);
					holder.product_value1.getPaint().setFlags(
							Paint.STRIKE_THRU_TEXT_FLAG
									| Paint.ANTI_ALIAS_FLAG);
					
				}

				holder.product_name1.setText(seekModel.getName());
				// The right layout is shown again because an earlier bind of this recycled row may
				// have made it invisible.
				holder.rightLayout.setVisibility(View.VISIBLE);
			} else {
				holder.rightLayout.setVisibility(View.INVISIBLE);
			}

		}

		// The divider v_wire is hidden only under the last row. INVISIBLE keeps the row height the
		// same as the other rows.
		if (list.size() - 1 == position) {
			holder.v_wire.setVisibility(View.INVISIBLE);
		} else {
			holder.v_wire.setVisibility(View.VISIBLE);
		}

		return convertView;
	}

	/**
	 * Fields without a suffix belong to the left cell, and fields ending in 1 belong to the right
	 * cell. The left and right cart icons are named explicitly.
	 */
	class ViewHolder {
		ImageView product_imagev;
		
		TextView product_value;
		TextView product_originalPrice;
		 
		TextView product_name;
		TextView tv_img;
		ImageView product_imagev1;
		
		TextView product_value1;
		TextView product_originalPrice1;
		
		TextView product_name1;
		TextView tv_sign,tv_sign1;
		LinearLayout rightLayout;
		View v_wire;
		RelativeLayout rl_overall1, rl_overall;

		ImageView img_left_cart, img_right_cart;

		TextView tv_icon, tv_icon1;

	}

	// Drops a copy of the product image toward the cart, then requests adding the product
	class AddShoppingCart implements View.OnClickListener {

		/**
		 * Holds the product code sent with the request. A null or empty code stops onClick after
		 * the animation has started.
		 */
		private String code = "";

		/**
		 * This is the product image whose current drawable is copied onto the flying overlay.
		 */
		private ImageView imageView;
		

		/**
		 * The overlay is created on the first tap and reused by later taps on this listener
		 * instance.
		 */
		private ImageView dropImageView;
		

		/**
		 * This is the cart icon whose window position is the starting point of the animation.
		 */
		private ImageView startAniImageView;

		public AddShoppingCart(String code, ImageView imageView,
				ImageView startImageView) {
			this.code = code;
			this.imageView = imageView;
			this.startAniImageView = startImageView;
		}

		@Override
		public void onClick(View v) {
			int[] startVector = new int[2];
			startAniImageView.getLocationInWindow(startVector);
			// The first tap attaches one 40dp view to the Activity content. mContext must be an
			// Activity or this cast throws.
			if (dropImageView == null) {
				dropImageView = new ImageView(mContext);
				((Activity) mContext).addContentView(dropImageView,
						new ViewGroup.LayoutParams(DeviceUtil.dip2px(mContext, 40),
								DeviceUtil.dip2px(mContext, 40)));
			}
			dropImageView.setVisibility(View.VISIBLE);

			// Animates the overlay from the cart icon's window coordinates to the horizontal
			// middle of the screen, 120dp above the bottom edge. It lasts 500ms and accelerates as
			// it goes.
			TranslateAnimation transAnim = new TranslateAnimation(
					startVector[0],
					DeviceUtil.getScreenWidth(mContext) / 2, startVector[1],
					DeviceUtil.getScreenHeight(mContext)
							- DeviceUtil.dip2px(mContext, 120));
			transAnim.setDuration(500);
			// With fillAfter false and the GONE in onAnimationEnd, the copy disappears once the
			// drop ends instead of staying at its end point.
			transAnim.setFillAfter(false);
			transAnim.setInterpolator(new AccelerateInterpolator());
			transAnim.setStartOffset(0);
			dropImageView.startAnimation(transAnim);
			// The drawable is set right after the animation starts, before the first animated
			// frame is drawn.
			dropImageView.setImageDrawable(imageView.getDrawable());
			transAnim.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					dropImageView.setVisibility(View.GONE);
				}
			});
			// The animation has already started at this point, so an empty code still shows the
			// drop, then shows the toast and returns without scheduling a task or sending a
			// request.
			if (code == null || "".equals(code)) {
				ToastUtil.show(mContext, "加入购物车失败");
				return;
			}
			
			// Each tap asks for exactly one unit of the product through qty=1.
			final String url = "https://shop.example/infinitycommercewebservices/v1/infinity/cart/entry?code="
					+ code + "&qty=1";
			// A new MyTimerTask is scheduled on the fragment's timer to run 10000ms after the tap.
			// The request then goes through the fragment's stringRequest.
			mytask = new MyTimerTask(sf.getActivity());
			setMytask(mytask);
			sf.timer.schedule(mytask, 10000);
			sf.stringRequest(url, null, true, 16, null);
		}

	}

	/**
	 * Returns the task from the latest cart tap, or null if no cart request has been scheduled
	 * yet.
	 */
	public MyTimerTask getMytask() {
		return mytask;
	}

	public void setMytask(MyTimerTask mytask) {
		this.mytask = mytask;
	}

}
