/*
 * Builds the home page's channel list inside a LinearLayout, one channel at a time. initViews
 * inflates the header for the channel at the current position and hands its product container to
 * loadproduct, which either sends a request tagged with a per-title code or reads the browsing
 * history from SharedPreferences. Responses come back through onSuccess, which maps the code back
 * to a title, looks up that channel's container and item limit in layoutMap and numMap, and calls
 * createProListView to lay products out two per row. createProListView, or the empty-channel
 * branch, then calls initViews with the advanced index, so the next header appears only after the
 * previous channel is rendered or hidden. Click listeners open product detail, a web page, the
 * category list, or add an item to the cart with a drop animation.
 */
package com.lorrevo.activitys.home.adapter;

import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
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

import com.renrelin.frame.utils.DeviceUtil;
import com.renrelin.frame.utils.LogUtil;
import com.renrelin.frame.utils.StringUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lorrevo.R;
import com.lorrevo.activitys.channelcategory.fragement.ChannelProductCategoryFragment;
import com.lorrevo.activitys.home.activity.GlobalShoppingActivity;
import com.lorrevo.activitys.home.activity.HomeActivity;
import com.lorrevo.activitys.home.fragement.HomePageFragment;
import com.lorrevo.activitys.home.model.ChannelModel;
import com.lorrevo.activitys.home.model.ChannelProduct;
import com.lorrevo.activitys.productdetail.fragement.ProductDetailFragement;
import com.lorrevo.components.JsonResult;
import com.lorrevo.utils.MyTimerTask;
import com.lorrevo.utils.ScreenUtils;
import com.lorrevo.utils.ToastUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.StreamCorruptedException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;

/**
 * 首页，频道列表
 * 
 */
public class HomePageAdapter{

	/**
	 * Channel title to the LinearLayout that receives that channel's product rows; onSuccess uses
	 * it to route a response back to its header.
	 */
	private Map<String, LinearLayout> layoutMap;
	/**
	 * Channel title to the channel's product limit from getNumber; a missing entry makes the
	 * callers use 0.
	 */
	private Map<String, Integer> numMap;
	private LayoutInflater inflater;
	private HomeActivity homeActivity;
	private HomePageFragment fragment;
	/**
	 * Screen width in pixels, used only to size the product images.
	 */
	private int width;
	/**
	 * Layout params shared by every product image. Full width, with the height computed once in
	 * the constructor.
	 */
	private RelativeLayout.LayoutParams params;
	private LinearLayout listLayout;
	private List<ChannelModel> list;
	/**
	 * Position in list of the next channel initViews will inflate. It advances by one per header
	 * and is reset to 0 by resetHomeChannel.
	 */
	private int index=0;
	/**
	 * Timer task from the most recent add-to-cart click. It is exposed through getMytask.
	 */
	private MyTimerTask mytask;
	private SharedPreferences preferences;
	/**
	 * Formats prices with exactly two decimals, e.g. 12.5 becomes "12.50" and 3 becomes "3.00".
	 */
	private DecimalFormat df = new DecimalFormat("0.00");
	/**
	 * App version appended to the global-purchase request, read from preferences or else from the
	 * package.
	 */
	private String verName;
	
	/**
	 * Needs the fragment already attached: the activity is cast to HomeActivity, and if
	 * getActivity() is null no channels are loaded and preferences stays null.
	 */
	public HomePageAdapter(Context context, HomePageFragment fragment, List<ChannelModel> datalist, LinearLayout listLayout){
		this.inflater = LayoutInflater.from(context);
		this.fragment=fragment;
		this.homeActivity=(HomeActivity) fragment.getActivity();
		layoutMap=new HashMap<String, LinearLayout>();
		numMap=new HashMap<String, Integer>();
		this.width = ScreenUtils.getScreenWidth(context);
		int dpwidth = ScreenUtils.dip2px(context, 10*2);
		// Image height is half of the screen width minus twice dpwidth, e.g. width 1080 and
		// dpwidth 60 give (1080 - 120) / 2 = 480 pixels.
		this.params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (width-dpwidth*2)/2);
		this.list=datalist;
		this.listLayout=listLayout;
		if(fragment.getActivity() != null){
			preferences = fragment.getActivity().getSharedPreferences("LORREVO",Context.MODE_PRIVATE);
			// The cached "verName" preference wins; the installed version name is only queried
			// when that value is empty.
			verName=preferences.getString("verName", "");
			if (StringUtil.isEmpty(verName)) {
				verName=getVerName(context);
			}
			//加载频道
			initViews(0);
		}
	}
	
	/**
	 * 重新设置频道，数据
	 * @param datalist
	 */
	public void resetHomeChannel(List<ChannelModel> datalist){
		// Clearing the maps is required because loadproduct only registers a title when it is
		// absent, so stale containers from removed views would otherwise keep receiving rows.
		listLayout.removeAllViews();
		this.list=datalist;
		index=0;
		layoutMap.clear();
		numMap.clear();
		initViews(0);
	}	
	
	/**
	 * 绘制频道标题
	 * @param index
	 */
	private void initViews(int index) {
		// The parameter shadows the field and picks the channel, while the field is advanced
		// below; callers pass this.index, so both agree. Past the end nothing happens, which ends
		// the chain.
		if (list!=null && list.size()>index) {
			View view=inflater.inflate(R.layout.homepager_listitem, null);
			final ChannelModel channel=list.get(index);
			ImageView titleRalayout=(ImageView) view.findViewById(R.id.list_item_title_bg);
			LinearLayout productListLayout=(LinearLayout) view.findViewById(R.id.product_list_content);
			TextView name = (TextView) view.findViewById(R.id.name_textview);
			TextView moreText=(TextView) view.findViewById(R.id.more_textview);
			name.setText(channel.getTitle());
			// Advanced before loadproduct runs, so a synchronous call back into initViews from
			// there moves on to the following channel.
			this.index++;
			loadImage(channel.getLogoImageUrl_android(), titleRalayout);
			// The title tag lets removeView find this header again with findViewWithTag.
			view.setTag(channel.getTitle());
			listLayout.addView(view);		
			// For most titles loadproduct sends a request and returns at once; the next channel
			// waits for that response.
			loadproduct(productListLayout, channel, moreText);		
		}
	}
	
	/**
	 * 频道数据加载
	 * @param layout
	 * @param channel
	 */
	private void loadproduct(LinearLayout layout, ChannelModel channel,
							 TextView textview) {
		
		// The first registration for a title wins, so two channels with the same title share the
		// first one's container and limit.
		if (layoutMap.get(channel.getTitle())==null) {
			layoutMap.put(channel.getTitle(), layout);
		}
		if (numMap.get(channel.getTitle())==null) {
			numMap.put(channel.getTitle(), channel.getNumber());
		}
		// Stays null for the history channel, for an unknown title, or when encoding fails; that
		// null reaches the "more" listener.
		String url = null;	
		// Global purchase is the only channel fetched as typed ChannelProduct results, and it
		// answers through the JsonResult overload with code 11.
		if (channel.getTitle().equals("全球购")) {
			// Without a version name, the request goes out with no version parameter.
			if (verName==null || verName.equals("")) {
				url = "http://global.mall.example:20000/rest/globalPurchase/goods";
			}else {
				url = "http://global.mall.example:20000/rest/globalPurchase/goods?v="+verName;
			}
			fragment.getRequest(url, ChannelProduct.class, false, 11);
		}else if ("立减优惠".equals(channel.getTitle())) {
			url = "https://www.mall.example/infinitycommercewebservices/v1/infinity/products/categories?query=:relevance:ePromotions:true:promotionTypes:%E5%9B%BA%E5%AE%9A%E4%BB%B7%E6%A0%BC&type=CAT";
			// Codes 12 to 21 passed to stringRequest here must match the switch in
			// onSuccess(String), which maps each code back to its title.
			fragment.stringRequest(url, false, 12,null);
		}else if ("TOP10".equals(channel.getTitle())) {
			url = "https://www.mall.example/infinitycommercewebservices/v1/infinity/products/homepage_top_10?type=CAT";
			fragment.stringRequest(url, false, 13,null);
			
		}else if ("畅销商品".equals(channel.getTitle())) {
			url = "https://www.mall.example/infinitycommercewebservices/v1/infinity/products/%20homepage_hot_sale?type=CAT";
			fragment.stringRequest(url, false, 14,null);
			
		}else if ("热力推荐".equals(channel.getTitle())) {
			url = "https://www.mall.example/infinitycommercewebservices/v1/infinity/products/homepage_new_in?type=CAT";
			fragment.stringRequest(url, false, 15,null);			
		}else if ("特惠商品".equals(channel.getTitle())) {
			url = "https://www.mall.example/infinitycommercewebservices/v1/infinity/products/homepage_special_offer?type=CAT&query=%3AhotSale";
			fragment.stringRequest(url, false, 16,null);
			
		}else if ("自有品牌".equals(channel.getTitle())) {
			url = "https://www.mall.example/infinitycommercewebservices/v1/infinity/products/OwnBrand?type=CAT";
			fragment.stringRequest(url, false, 21,null);
		}else if ("单品包邮".equals(channel.getTitle())) {				
			url = "https://www.mall.example/infinitycommercewebservices/v1/infinity/products/special?query=:relevance:ePromotions:true:promotionTypes:Product%20free%20shipping&type=CAT";
			fragment.stringRequest(url, false, 17,null);
		}else if ("买一送一".equals(channel.getTitle())) {
			url = "https://www.mall.example/infinitycommercewebservices/v1/infinity/products?query=%E4%B9%B0%E4%B8%80%E9%80%81%E4%B8%80";
			fragment.stringRequest(url, false, 18,null);
		}else if ("组合价".equals(channel.getTitle())) {
			url = "https://www.mall.example/infinitycommercewebservices/v1/infinity/products?query=%E7%BB%84%E5%90%88%E4%BB%B7";
			fragment.stringRequest(url, false, 19,null);
		}else if ("会员价".equals(channel.getTitle())) {
			// The title is percent-encoded as UTF-8 before it is put into the query. On failure
			// only a log entry is written and no request is sent.
			String name=null;
			try {
				name = URLEncoder.encode("会员价", "UTF-8");
				url = "https://www.mall.example/infinitycommercewebservices/v1/infinity/products/special?query=:relevance:ePromotions:true:promotionTypes:"+name+"&type=CAT";
				fragment.stringRequest(url, false, 20,null);
			} catch (UnsupportedEncodingException e) {
				LogUtil.e("UnsupportedEncodingException",e.getMessage());
			}
		}else if ("最近浏览".equals(channel.getTitle())) {
			// Browsing history is rendered synchronously, with no network request.
			List<ChannelProduct> productList=getHistory();
			if (productList!=null && productList.size()>0) {
				// The channel limit caps how many history items are shown, just as for the network
				// channels.
				createProListView(productList, layout, channel.getNumber());	
			}else {
				((View) layout.getParent()).setVisibility(View.GONE);
				//去出最近浏览
				initViews(this.index);	
			}
		}		
		// Attached for every title, including those that sent no request, in which case url is
		// null.
		textview.setOnClickListener(new MoreOnclickListener(channel, url));
	}
	
	/**
	 * 获取历史浏览的商品列表
	 * @return
	 */
	private List<ChannelProduct> getHistory() {		
		// History is stored as Base64 text of a Java-serialized List<ChannelProduct>.
		String tempBase64=preferences.getString("historyList", "");
		if (!StringUtil.isEmpty(tempBase64)) {
			// The String bytes use the platform default charset, which is enough for Base64 text.
			byte[] base64 = Base64.decodeBase64(tempBase64.getBytes());  
			ByteArrayInputStream bais = new ByteArrayInputStream(base64);  
			ObjectInputStream ois;
			try {
				ois = new ObjectInputStream(bais);
				// Unchecked cast. A stored object of another type surfaces later, when the
				// elements are read.
				return (List<ChannelProduct>) ois.readObject();
			} catch (StreamCorruptedException e) {
				LogUtil.e("HomePageAdapter",e.getMessage());
			} catch (IOException e) {
				LogUtil.e("HomePageAdapter",e.getMessage());
			} catch (ClassNotFoundException e) {
				LogUtil.e("HomePageAdapter",e.getMessage());
			}  
		}		
		// Returned for an empty preference and for every read failure above, so callers treat null
		// like an empty history.
		return null;
	}

	/**
	 * 请求，响应成功
	 * @param response
	 * @param requestCode
	 */
	public <T> void onSuccess(String response,int requestCode) {
		// Expects the body to be a JSON object. Its "products" array, when present, holds the
		// channel's items.
		JsonParser parse =new JsonParser();
		JsonObject obj=parse.parse(response).getAsJsonObject();
		JsonArray array = null;
		if (obj.has("products")) {
			 array =obj.get("products").getAsJsonArray();
		}
		LinearLayout layout=null;
		// Stays 0 when the title has no registered limit. In createProListView any non-empty array
		// then gives tag true with zero rows, so nothing is shown but the next channel still
		// loads.
		int num=0;
		// Each case maps a request code sent by loadproduct back to its channel title. Codes not
		// listed leave layout null and num 0.
		switch (requestCode) {
		case 12:
			//立减优惠
			if (layoutMap.get("立减优惠")!=null) {
				layout=layoutMap.get("立减优惠");
			}
			if (numMap.get("立减优惠")!=null) {
				num=numMap.get("立减优惠");
			}
			break;
		case 13:
			//TOP10
			if (layoutMap.get("TOP10")!=null) {
				layout=layoutMap.get("TOP10");
			}
			if (numMap.get("TOP10")!=null) {
				num=numMap.get("TOP10");
			}
			break;
		case 14:
			//畅销商品
			if (layoutMap.get("畅销商品")!=null) {
				layout=layoutMap.get("畅销商品");
			}
			if (numMap.get("畅销商品")!=null) {
				num=numMap.get("畅销商品");
			}
			break;
		case 15:
			//热力推荐
			if (layoutMap.get("热力推荐")!=null) {
				layout=layoutMap.get("热力推荐");
			}
			if (numMap.get("热力推荐")!=null) {
				num=numMap.get("热力推荐");
			}
			break;
		case 16:
			//特惠商品
			if (layoutMap.get("特惠商品")!=null) {
				layout=layoutMap.get("特惠商品");
			}
			if (numMap.get("特惠商品")!=null) {
				num=numMap.get("特惠商品");
			}
			break;
		case 17:
			//单品包邮
			if (layoutMap.get("单品包邮")!=null) {
				layout=layoutMap.get("单品包邮");
			}
			if (numMap.get("单品包邮")!=null) {
				num=numMap.get("单品包邮");
			}
			break;
		case 18:
			//买一送一
			if (layoutMap.get("买一送一")!=null) {
				layout=layoutMap.get("买一送一");
			}
			if (numMap.get("买一送一")!=null) {
				num=numMap.get("买一送一");
			}
			break;
		case 19:
			//组合价
			if (layoutMap.get("组合价")!=null) {
				layout=layoutMap.get("组合价");
			}
			if (numMap.get("组合价")!=null) {
				num=numMap.get("组合价");
			}
			break;
		case 20:
			//会员价
			if (layoutMap.get("会员价")!=null) {
				layout=layoutMap.get("会员价");
			}
			if (numMap.get("会员价")!=null) {
				num=numMap.get("会员价");
			}
			break;
		case 21:
			//自有品牌
			if (layoutMap.get("自有品牌")!=null) {
				layout=layoutMap.get("自有品牌");
			}
			if (numMap.get("自有品牌")!=null) {
				num=numMap.get("自有品牌");
			}
			break;
		default:
			break;
		}	
			
		// Empty or missing products hide the whole channel item (the container's parent) and move
		// on. With a null layout nothing is hidden and the chain stops here.
		if (array!=null && array.size()>0) {
			createProListView(array, layout, num);
		}else {
			if (layout!=null) {
				((View) layout.getParent()).setVisibility(View.GONE);	
				//隐藏空频道，加载下一个频道
				initViews(this.index);	
			}
		}
			
	}
	
	/**
	 * 请求，响应成功
	 * @param result
	 */
	public <T>  void onSuccess(JsonResult<T> result,int requestCode) {
		// Only code 11, the global-purchase list, is handled; other codes are ignored.
		switch (requestCode){
		case 11:
			List<ChannelProduct> list=(List<ChannelProduct>) result.getList();
			LinearLayout layout=null;
			int num=0;
			if (layoutMap.get("全球购")!=null) {
				layout=layoutMap.get("全球购");
			}
			if (numMap.get("全球购")!=null) {
				num=numMap.get("全球购");
			}
			// Gets the container and limit of the global-purchase channel, or null and 0 if that
			// title was never registered.
			createProListView(list, layout, num);			
			break;
		default:
			break;
		}
	}
	
	/**
	 * 全球购、最近浏览，数据加载
	 * @param list
	 * @param layout
	 * @param num
	 */
	private void createProListView(List<ChannelProduct> list, LinearLayout layout, int num) {	
		// Each entry becomes one row: two products, or a single trailing one.
		List<List<ChannelProduct>> entry=new ArrayList<List<ChannelProduct>>();	
		boolean tag=false;//是否还有多余的数据
		int size = 0;
		// When there are more products than the limit, exactly num are shown. E.g. 7 products with
		// num 5 give 2 pairs plus 1 single, 3 rows. Otherwise all are shown: 5 products with num 6
		// give 2 pairs plus the leftover single.
		if (list.size()>num) {
			tag=true;
			size=num/2;
		}else {
			size=list.size()/2;
		}			
		//拆分数据
		int remainder;
		for (int i = 0; i < size; i++) {
			List<ChannelProduct> data=new ArrayList<ChannelProduct>();
			// remove(0) consumes the caller's list, so after splitting it holds only the products
			// that were not taken.
			data.add(list.remove(0));
			data.add(list.remove(0));
			entry.add(data);
		}					
		if (tag) {
			remainder = num%2;
			if (remainder!=0) {
				List<ChannelProduct> data=new ArrayList<ChannelProduct>();
				data.add(list.remove(0));
				entry.add(data);
			}
		}else {
			if (list.size()>0) {
				// At most one product can remain here (size was list.size()/2), and the leftover
				// list itself becomes the last row.
				entry.add(list);
			}				
		}			
		//数据展示
		for (int k = 0; k < entry.size(); k++) {
			final List<ChannelProduct> channelList=entry.get(k);
			View view=inflater.inflate(R.layout.channel_list_item, null);
			ImageView productLeftImageV=(ImageView) view.findViewById(R.id.product_left_imagev);
			TextView oldPriceLeftTextV=(TextView) view.findViewById(R.id.price_old_left_textv);
			TextView newPriceLeftTextV=(TextView) view.findViewById(R.id.price_new_left_textv);
			TextView productNameLeftTextV=(TextView) view.findViewById(R.id.product_name_left_textv);
			ImageView buyProLeftImageV=(ImageView) view.findViewById(R.id.buy_product_imagev);
			TextView noProLeftTextV=(TextView) view.findViewById(R.id.nopro_left_textview);
			ImageView productRightImageV=(ImageView) view.findViewById(R.id.product_right_imagev);
			TextView oldPriceRightTextV=(TextView) view.findViewById(R.id.price_old_right_textv);
			TextView newPriceRightTextV=(TextView) view.findViewById(R.id.price_new_right_textv);
			TextView productNameRightTextV=(TextView) view.findViewById(R.id.product_name_right_textv);
			ImageView buyProRightImageV=(ImageView) view.findViewById(R.id.buy_product_imagev_right);
			LinearLayout rightLayout=(LinearLayout) view.findViewById(R.id.pro_right_layout);
			TextView noProRightTextV=(TextView) view.findViewById(R.id.nopro_right_textview);
			View lineView=view.findViewById(R.id.line_bottom_view);
			view.setTag(list);
			if (channelList!=null && channelList.size()>0) {
				ChannelProduct proModel=null;
				if (channelList.get(0)!=null) {
					proModel=channelList.get(0);
					// Every image shares params, so all product images get the same computed
					// height.
					productLeftImageV.setLayoutParams(params);
					loadImage(proModel.getImageUrl(), productLeftImageV);
					oldPriceLeftTextV.setText("\u00a5"+df.format(StringUtil.toDouble(proModel.getOriginalPrice())));
					// A promotion price of "0" means no promotion. Otherwise the original price is
					// struck through and the promotion price shown, e.g. original "99" and
					// promotion "79" show ¥99.00 struck and ¥79.00.
					if (!proModel.getPromotionPrice().equals("0")) {
						oldPriceLeftTextV.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG|Paint.ANTI_ALIAS_FLAG);
						newPriceLeftTextV.setText("\u00a5"+df.format(StringUtil.toDouble(proModel.getPromotionPrice()))); 	
					}else {
						newPriceLeftTextV.setVisibility(View.GONE);
					}
					// A member price takes over the second price slot. setFlags replaces all
					// flags, so this removes any strike-through set just above.
					if (!StringUtil.isEmpty(proModel.getMemberPrice())) {
						oldPriceLeftTextV.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);
						newPriceLeftTextV.setVisibility(View.VISIBLE);
						newPriceLeftTextV.setText("\u00a5"+df.format(StringUtil.toDouble(proModel.getMemberPrice())));	
					}
						
					productNameLeftTextV.setText(proModel.getProductName());													
					// Identity comparison with the global-purchase container. Those products open
					// a web page by URL and hide their buy button.
					if (layout == layoutMap.get("全球购")) {
						productLeftImageV.setOnClickListener(new ToWebViewDetail(proModel.getUrl()));
						buyProLeftImageV.setVisibility(View.GONE);
					} else {
						productLeftImageV.setOnClickListener(new ToProductDetail(proModel.getId()));
					}
					// Out-of-stock items get the disabled buy image and no click listener. Every
					// other status enables add-to-cart.
					if (!StringUtil.isEmpty(proModel.getStockLevelStatus()) && proModel.getStockLevelStatus().equals("outOfStock")) {
						noProLeftTextV.setVisibility(View.VISIBLE);
						buyProLeftImageV.setImageResource(R.drawable.buyx);	
						buyProLeftImageV.setOnClickListener(null);
					}else {
						noProLeftTextV.setVisibility(View.GONE);
						buyProLeftImageV.setImageResource(R.drawable.buy);
						buyProLeftImageV.setOnClickListener(new AddShoppingCart(proModel.getId(),
								productLeftImageV, buyProLeftImageV));
					}	
				}
				// The right half is only filled when the row has two products. Otherwise it is
				// made INVISIBLE, not GONE, so the left item keeps its half-width slot.
				if (channelList.size()==2 && channelList.get(1)!=null) {						
					proModel=channelList.get(1);
					productRightImageV.setLayoutParams(params);
					loadImage(proModel.getImageUrl(),productRightImageV);
					
					productRightImageV.setOnClickListener(new ToProductDetail(proModel.getId()));
					oldPriceRightTextV.setText("\u00a5"+df.format(StringUtil.toDouble(proModel.getOriginalPrice())));
					if (!proModel.getPromotionPrice().equals("0")) {
						oldPriceRightTextV.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG|Paint.ANTI_ALIAS_FLAG);
						newPriceRightTextV.setText("\u00a5"+df.format(StringUtil.toDouble(proModel.getPromotionPrice())));
					}else {
						newPriceRightTextV.setVisibility(View.GONE);
					}
					if (!StringUtil.isEmpty(proModel.getMemberPrice())) {
						oldPriceRightTextV.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);
						newPriceRightTextV.setVisibility(View.VISIBLE);
						newPriceRightTextV.setText("\u00a5"+df.format(StringUtil.toDouble(proModel.getMemberPrice())));	
					}
					
					productNameRightTextV.setText(proModel.getProductName());												
					rightLayout.setVisibility(View.VISIBLE);
					
					// This listener is replaced by the stock-status branch below, which sets the
					// final one.
					buyProRightImageV.setOnClickListener(new AddShoppingCart(proModel.getId(),
							productRightImageV, buyProRightImageV));
					if (layout == layoutMap.get("全球购")) {							
						productRightImageV.setOnClickListener(new ToWebViewDetail(proModel.getUrl()));
						buyProRightImageV.setVisibility(View.GONE);
					}else {
						productRightImageV.setOnClickListener(new ToProductDetail(proModel.getId()));	
					}
					if (!StringUtil.isEmpty(proModel.getStockLevelStatus()) && proModel.getStockLevelStatus().equals("outOfStock")) {
						noProRightTextV.setVisibility(View.VISIBLE);
						buyProRightImageV.setImageResource(R.drawable.buyx);
						buyProRightImageV.setOnClickListener(null);
					}else {
						noProRightTextV.setVisibility(View.GONE);
						buyProRightImageV.setImageResource(R.drawable.buy);
						buyProRightImageV.setOnClickListener(new AddShoppingCart(proModel.getId(),
								productRightImageV, buyProRightImageV));
					}																	
				}else {
					rightLayout.setVisibility(View.INVISIBLE);
				}
			}
			
			// The last row of a channel hides its bottom divider line.
			if (k==entry.size()-1) {
				lineView.setVisibility(View.INVISIBLE);
			}
			layout.addView(view);			
		}	
		
		// Rendering this channel done; load the next channel header if one remains.
		if (this.list!=null && index<this.list.size()) {
			initViews(this.index);
		}	
	}
	
	/**
	 * 除全球购外，数据加载
	 * @param productList
	 * @param layout
	 * @param num
	 */
	private void createProListView(JsonArray productList, LinearLayout layout, int num) {
		JsonArray list=productList;
		// Checked before splitting, because the split below empties the array step by step.
		if (list.size() > 0) {
			List<JsonArray> entry=new ArrayList<JsonArray>();	
			boolean tag=false;//是否还有多余的数据
			int size = 0;
			if (list.size()>num) {
				size=num/2;
				tag=true;
			}else {
				size=list.size()/2;
			}			
			//拆分
			for (int i = 0; i < size; i++) {
				JsonArray array =new JsonArray();
				// JsonArray.remove(0) consumes the response array in place, exactly like the list
				// overload.
				array.add(list.remove(0));
				array.add(list.remove(0));
				
				entry.add(array);
			}			
			int remainder;
			if (tag) {
				remainder = num%2;
				if (remainder!=0) {
					JsonArray array =new JsonArray();
					array.add(list.remove(0));
					entry.add(array);
				}
			}else {
				if (list.size()>0) {
					entry.add(list);
				}
			}	
			for (int k = 0; k < entry.size(); k++) {
				final JsonArray jList=entry.get(k);
				View view=inflater.inflate(R.layout.channel_category_list_item, null);
				ImageView productLeftImageV=(ImageView) view.findViewById(R.id.product_left_imagev);
				TextView oldPriceLeftTextV=(TextView) view.findViewById(R.id.price_old_left_textv);
				TextView newPriceLeftTextV=(TextView) view.findViewById(R.id.price_new_left_textv);
				TextView productNameLeftTextV=(TextView) view.findViewById(R.id.product_name_left_textv);
				ImageView buyProLeftImageV=(ImageView) view.findViewById(R.id.buy_product_imagev);
				TextView noProLeftTextV=(TextView) view.findViewById(R.id.nopro_left_textview);
				ImageView productRightImageV=(ImageView) view.findViewById(R.id.product_right_imagev);
				TextView oldPriceRightTextV=(TextView) view.findViewById(R.id.price_old_right_textv);
				TextView newPriceRightTextV=(TextView) view.findViewById(R.id.price_new_right_textv);
				TextView productNameRightTextV=(TextView) view.findViewById(R.id.product_name_right_textv);
				ImageView buyProRightImageV=(ImageView) view.findViewById(R.id.buy_product_imagev_right);
				TextView noProRightTextV=(TextView) view.findViewById(R.id.nopro_right_textview);
				LinearLayout rightLayout=(LinearLayout) view.findViewById(R.id.pro_right_layout);
				View lineView=view.findViewById(R.id.line_bottom_view);
				// Tags the row with the remaining response array, not with its own pair.
				view.setTag(list);
				if (jList!=null && jList.size()>0) {
					JsonObject proModel=null;
					if (jList.get(0)!=null) {
						proModel=(JsonObject) jList.get(0);
						productLeftImageV.setLayoutParams(params);
						if (proModel.has("images")) {
							// Only the first image is used. Its URL gets "http:" in front, so the
							// service is expected to return a path without a scheme.
							JsonObject images=proModel.get("images").getAsJsonArray().get(0).getAsJsonObject();
							loadImage("http:"+images.get("url").getAsString(), productLeftImageV);
						}							
						productLeftImageV.setOnClickListener(new ToProductDetail(proModel.get("code").getAsString()));
						// The second price starts hidden and only shows if a member price or a
						// fixed-price promotion is found below.
						newPriceLeftTextV.setVisibility(View.GONE);
						String price=null;
						if (proModel.get("price")!=null) {
							// The price object's "value" is parsed as a Float. The text stays as
							// inflated when "price" is missing.
							price=proModel.get("price").getAsJsonObject().get("value").getAsString();
							oldPriceLeftTextV.setText("\u00a5"+ df.format(Float.valueOf(price)));						
						}							
						oldPriceLeftTextV.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);
						// Missing or non-array promotion data becomes an empty array, so the loop
						// below is skipped.
						JsonArray array =(proModel.get("potentialPromotions")!=null && proModel.get("potentialPromotions").isJsonArray()) ? proModel.get("potentialPromotions").getAsJsonArray() : new JsonArray();
						// A member price takes precedence, and then promotions are not examined at
						// all.
						if (proModel.has("memberPrice")) {
							JsonObject memObj=proModel.get("memberPrice").getAsJsonObject();
							if (memObj!=null && memObj.has("value")) {
								String memberPrice=memObj.get("value").getAsString();
								newPriceLeftTextV.setVisibility(View.VISIBLE);
								newPriceLeftTextV.setText("\u00a5"+ df.format(Float.valueOf(memberPrice)));
								oldPriceLeftTextV.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);
							}
						}else if (array.size()>0) {
							// No break: when several fixed-price promotions match, the last one's
							// first attribute is what remains displayed.
							for (int j = 0; j < array.size(); j++) {
								JsonObject obj=array.get(j).getAsJsonObject();
								String promotionType=obj.get("promotionType").getAsString();
								if (promotionType.equals("固定价格") && 
										obj.has("specificAttrs") && obj.get("specificAttrs")!=null) {
									JsonArray attrs=obj.get("specificAttrs").getAsJsonArray();
									String attrsa=attrs.get(0).getAsString();
									newPriceLeftTextV.setVisibility(View.VISIBLE);
									newPriceLeftTextV.setText("\u00a5"+df.format(Float.valueOf(attrsa)));
									oldPriceLeftTextV.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG|Paint.ANTI_ALIAS_FLAG);
								}
							}
						}		
						
						// 该商品是否有库存
						if (proModel.has("stockLevelStatus")) {
							JsonObject obj = proModel.get("stockLevelStatus").getAsJsonObject();
							String stockLevel = obj.get("code").getAsString();
							if (stockLevel != null && "outOfStock".equals(stockLevel)) {
								noProLeftTextV.setVisibility(View.VISIBLE);
								buyProLeftImageV.setImageResource(R.drawable.buyx);
								buyProLeftImageV.setOnClickListener(null);
							} else {
								noProLeftTextV.setVisibility(View.GONE);
								buyProLeftImageV.setImageResource(R.drawable.buy);
								// 加入购物车
								buyProLeftImageV.setOnClickListener(new AddShoppingCart(proModel.get("code").getAsString(), productLeftImageV, buyProLeftImageV));
							}
						}
												
						productNameLeftTextV.setText(proModel.get("name").getAsString());
						
					}
					
					// Mirrors the left-hand rules for the second product of the row.
					if (jList.size()==2 && jList.get(1)!=null) {
						proModel=(JsonObject) jList.get(1);
						productRightImageV.setLayoutParams(params);
						if (proModel.has("images")) {
							JsonObject images=proModel.get("images").getAsJsonArray().get(0).getAsJsonObject();
							loadImage("http:"+images.get("url").getAsString(), productRightImageV);							
						}		
						productRightImageV.setOnClickListener(new ToProductDetail(proModel.get("code").getAsString()));
						newPriceRightTextV.setVisibility(View.GONE);
						String price=null;
						if (proModel.get("price")!=null) {
							price=proModel.get("price").getAsJsonObject().get("value").getAsString();
							oldPriceRightTextV.setText("\u00a5"+ df.format(Float.valueOf(price)));							
						}
						oldPriceRightTextV.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);
						JsonArray array =(proModel.get("potentialPromotions")!=null && proModel.get("potentialPromotions").isJsonArray()) ? proModel.get("potentialPromotions").getAsJsonArray() : new JsonArray();	
						if (proModel.has("memberPrice")) {
							JsonObject memObj=proModel.get("memberPrice").getAsJsonObject();
							if (memObj!=null && memObj.has("value")) {
								String memberPrice=memObj.get("value").getAsString();
								newPriceRightTextV.setVisibility(View.VISIBLE);
								newPriceRightTextV.setText("\u00a5"+df.format(Float.valueOf(memberPrice)));
								oldPriceRightTextV.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);
							}
						}else if (array.size()>0) {
							for (int j = 0; j < array.size(); j++) {
								JsonObject obj=array.get(j).getAsJsonObject();
								String promotionType=obj.get("promotionType").getAsString();
								if (promotionType.equals("固定价格") && 
										obj.has("specificAttrs") && obj.get("specificAttrs")!=null) {
									JsonArray attrs=obj.get("specificAttrs").getAsJsonArray();
									String attrsa=attrs.get(0).getAsString();
									newPriceRightTextV.setVisibility(View.VISIBLE);
									newPriceRightTextV.setText("\u00a5"+df.format(Float.valueOf(attrsa)));
									oldPriceRightTextV.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG|Paint.ANTI_ALIAS_FLAG);
								}
							}
						}
						
						// 该商品是否有库存
						if (proModel.has("stockLevelStatus")) {
							JsonObject obj = proModel.get("stockLevelStatus").getAsJsonObject();
							String stockLevel = obj.get("code").getAsString();
							if (stockLevel != null && "outOfStock".equals(stockLevel)) {
								noProRightTextV.setVisibility(View.VISIBLE);
								buyProRightImageV.setImageResource(R.drawable.buyx);
								buyProRightImageV.setOnClickListener(null);
							} else {
								noProRightTextV.setVisibility(View.GONE);
								buyProRightImageV.setImageResource(R.drawable.buy);
								// 加入购物车
								buyProRightImageV.setOnClickListener(new AddShoppingCart(proModel.get("code").getAsString(), productRightImageV, buyProRightImageV));
								
							}
						}
											
						productNameRightTextV.setText(proModel.get("name").getAsString());	
						rightLayout.setVisibility(View.VISIBLE);
					}else {
						rightLayout.setVisibility(View.INVISIBLE);
					}
				}		
				
				// Set both ways here, while the list overload only hides the last divider.
				if (k==entry.size()-1) {
					lineView.setVisibility(View.INVISIBLE);
				}else{
					lineView.setVisibility(View.VISIBLE);
				}
				// Rows are built but not attached when no container is registered, e.g. after
				// removeView or for an unmapped request code; the chain still continues below.
				if(layout != null){
					layout.addView(view);	
				}	
			}		
		
			if (this.list!=null && index<this.list.size()) {
				initViews(this.index);
			}	
		}
	}

	
	/**
	 * Opens the product detail screen for one product code on top of the home fragment.
	 */
	class ToProductDetail implements View.OnClickListener {
		
		private String code="";
		
		public ToProductDetail(String code) {
			this.code=code;
		}
		@Override
		public void onClick(View v) {
			
			ProductDetailFragement productDetailFragement=new ProductDetailFragement();
			FragmentTransaction transaction=fragment.getFragmentManager().beginTransaction();
			Bundle bundle=new Bundle();
			bundle.putString("code", code);
			// Same stateFlag value as the one passed to the category screen by
			// MoreOnclickListener.
			bundle.putInt("stateFlag", 1);
			productDetailFragement.setArguments(bundle);
			transaction.add(R.id.center_layout_1, productDetailFragement,"com.lorrevo.activitys.productdetail.fragement.ProductDetailFragement");
			// Detail is added and home is hidden rather than replaced, so the home views and this
			// adapter's state survive; the back stack entry brings home back on Back.
			transaction.hide(fragment);
			transaction.addToBackStack("com.lorrevo.activitys.productdetail.fragement.ProductDetailFragement");
			// Does not throw if the activity state has already been saved; the transaction may
			// then be lost on restore.
			transaction.commitAllowingStateLoss();
		}		
	}
	
	/**
	 * Opens a product's web page in a separate activity, used for global-purchase items.
	 */
	class ToWebViewDetail implements View.OnClickListener {
		
		private String url="";
		
		public ToWebViewDetail(String url) {
			this.url=url;
		}
		
		@Override
		public void onClick(View v) {
			 Intent intent = new Intent(homeActivity, GlobalShoppingActivity.class);
			 intent.putExtra("url", url);
			 homeActivity.startActivity(intent);
		}
	}
	
	/**
	 * Plays a drop animation from the buy button, then sends an add-to-cart request for one unit
	 * of the product code.
	 */
	class AddShoppingCart implements View.OnClickListener {

		private ImageView imageView;
		private ImageView startAniImageView;
		private String code = "";
		/**
		 * Created on the first click and reused by later clicks on the same listener.
		 */
		private ImageView dropImageView;
		
		public AddShoppingCart(String code, ImageView imageView, ImageView startAniImageView) {
			this.code = code;
			
			this.imageView = imageView;
			this.startAniImageView = startAniImageView;
		}

		@Override
		public void onClick(View v) {
			// 动画
			int[] position = new int[2];
			// Window coordinates of the buy button become the start point. The end point is
			// horizontal screen center and 120dp above the bottom edge.
			startAniImageView.getLocationInWindow(position);
			
			// The floating view is added at the content view's origin, so these translation deltas
			// act as window positions.
			TranslateAnimation animation = new TranslateAnimation(position[0],
					DeviceUtil.getScreenWidth(homeActivity) / 2, position[1],
					DeviceUtil.getScreenHeight(homeActivity) - DeviceUtil.dip2px(homeActivity, 120));
			animation.setDuration(500);
			// The view does not stay at the end point; onAnimationEnd hides it.
			animation.setFillAfter(false);
			animation.setInterpolator(new AccelerateInterpolator());
			animation.setStartOffset(0);
			if (dropImageView == null) {
				dropImageView = new ImageView(homeActivity);
				// A 40dp square view is attached directly to the activity's content view, above
				// the page layout.
				homeActivity.addContentView(dropImageView, new ViewGroup.LayoutParams(DeviceUtil.dip2px(
						homeActivity, 40), DeviceUtil.dip2px(homeActivity, 40)));
			}
			dropImageView.setVisibility(View.VISIBLE);
			dropImageView.startAnimation(animation);
			
			// Shows a copy of the product image's current drawable, which may still be the
			// placeholder if loading has not finished.
			dropImageView.setImageDrawable(imageView.getDrawable());
			
			animation.setAnimationListener(new Animation.AnimationListener() {
					
				@Override
				public void onAnimationStart(Animation animation) {}
				@Override
				public void onAnimationRepeat(Animation animation) {}
				@Override
				public void onAnimationEnd(Animation animation) {
					dropImageView.setVisibility(View.GONE);
				}
			});
			
			// 加入购物车
			if (code == null || "".equals(code)) {
				ToastUtil.show(homeActivity, "加入购物车失败");
			} else {
				String url = "https://www.mall.example/infinitycommercewebservices/v1/infinity/cart/entry?code=" + code + "&qty=1";
				Map<String, String> headerMap = new HashMap<String, String>();
				// The cart request carries the stored "mobiToken" preference as the X-Token
				// header, or "" when none is saved.
				headerMap.put("X-Token", preferences.getString("mobiToken", ""));
				// A fresh task per click, scheduled 10 seconds later on the fragment's timer and
				// kept as mytask so the fragment can read it.
				mytask=new MyTimerTask(fragment.getActivity());
				setMytask(mytask);
				fragment.timer.schedule(mytask, 10*1000);
				// Request code 5, with headers, goes through the fragment's request method; the
				// reply is not handled by this class.
				fragment.stringRequest(url, null, true, 5, headerMap);
			}
		}
	}
	
	/**
	 * Handles the "more" link of a channel header.
	 */
	class MoreOnclickListener implements View.OnClickListener{
		
		private ChannelModel model;
		private String url;
		
		public MoreOnclickListener(ChannelModel model, String url) {
			this.model=model;
			this.url=url;
		}
		
		@Override
		public void onClick(View v) {
			if (model.getTitle().equals("全球购")) {
				// Global purchase ignores its stored list URL and asks for the "more" page with
				// code 23 instead of opening a new screen.
				url="http://global.mall.example:20000/rest/globalPurchase/more";
				fragment.stringRequest(url, false,
						23, null);
			}else {
				//更多
				ChannelProductCategoryFragment channelFragment=new ChannelProductCategoryFragment();
				Bundle bundle=new Bundle();
				bundle.putString("title", model.getTitle());
				bundle.putString("imageUrl", model.getLogoImageUrl_android());
				// For other channels the channel's list URL is passed on, which is null for the
				// history channel.
				bundle.putString("url", url);
				bundle.putInt("stateFlag", 1);
				channelFragment.setArguments(bundle);
				FragmentTransaction transaction=fragment.getFragmentManager().beginTransaction();
				transaction.hide(fragment)
					.add(R.id.center_layout_1, channelFragment);
				// Added and the home fragment hidden, as in ToProductDetail, so Back returns to
				// the intact home list.
				transaction.addToBackStack("xx1");
				transaction.commitAllowingStateLoss();
			}			
		}
		
	}
	
	/**
	 * Removes a channel header by its title tag and forgets its container, so a later response for
	 * that title renders nowhere. numMap keeps the limit.
	 */
	public void removeView(String title) {
		View view=listLayout.findViewWithTag(title);
		if (view!=null) {
			listLayout.removeView(view);
		}
		if (layoutMap.get(title)!=null) {
			layoutMap.remove(title);
		}
	}
	
	public MyTimerTask getMytask() {
		return mytask;
	}

	public void setMytask(MyTimerTask mytask) {
		this.mytask = mytask;
	}
	
	/**
	 * APP版本号
	 * @param context
	 * @return
	 */
	public String getVerName(Context context) {
		// Returns "" when the package lookup fails.
		String verName = "";
		try {
			PackageManager packageManager = context.getPackageManager();
			PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
			verName = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {}
		return verName;
	}
	
	/**
	 * 图片加载
	 * @param url
	 * @param imageView
	 */
	public void loadImage(String url, ImageView imageView) {
		// Uses the Universal Image Loader singleton, which loads the image asynchronously into the
		// view.
		ImageLoader.getInstance().displayImage(url, imageView);
	}
	
}
