/*
 * Shows a two-column product list whose mode comes from the fragment arguments. The modes are a
 * named channel with sort tabs ("title"), a category or direct URL ("typeValue"), a pushed listing
 * ("Jspush"), or the recently viewed history read from shared preferences. Product pages are
 * requested through stringRequest with tag 1, and the results are accumulated in dataList.
 * initPromotionDate splits them into rows of at most two products in entry, which ListAdapter
 * draws. The history mode builds entryAll instead, and ListAdapterAll draws it. Buy buttons post a
 * cart entry with tag 5, whose success triggers a cart-count request with tag 8 that updates the
 * host activity's badge.
 */
package com.lorrevo.activitys.home;

import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.renrelin.frame.components.RefreshListView;
import com.renrelin.frame.utils.DeviceUtil;
import com.renrelin.frame.utils.LogUtil;
import com.renrelin.frame.utils.StringUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lorrevo.R;
import com.lorrevo.activitys.home.model.ChannelProduct;
import com.lorrevo.activitys.more.VipAreaWebFragment;
import com.lorrevo.activitys.productdetail.ProductDetailActivity;
import com.lorrevo.components.BaseFragment;
import com.lorrevo.utils.RegUtil;
import com.lorrevo.utils.ScreenUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.StreamCorruptedException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.codec.binary.Base64;
import org.json.JSONException;
import org.json.JSONObject;

public class ChannelProductFragment extends BaseFragment implements OnClickListener {

	/**
	 * Also returned by getFragmentName, and used as the log tag when the cart-count response
	 * cannot be parsed.
	 */
	private static final String TAG = "PromotionFragment";

	private HomeFragmentActivity homeActivity;
	private RefreshListView listView;
	
	private DecimalFormat df;
	
	private ImageView imvLeft;

	private ImageView ivLeft;

	/**
	 * Zero-based page index appended to every product request. At 0, initPromotionDate replaces
	 * the accumulated data; above 0 it appends. Refresh and tab clicks reset it, and load-more
	 * increments it.
	 */
	private int currentPage = 0;
	
	/**
	 * Page size sent to the server. A response holding exactly this many products counts as a full
	 * page in initPromotionDate.
	 */
	private int pageSize = 10;
	
	/**
	 * Each sort tab has a plain and a highlighted variant. Whichever variant is currently visible
	 * records the active sort, and the load-more and refresh listeners read it back through
	 * isShown.
	 */
	private TextView tv_hotSale,tv_hotSale1,tv_price_desc,tv_price_desc1,tv_topRated1,tv_topRated,tv_topRated2,tv_newPro,tv_newPro1;
	

	private LinearLayout ll_channel;
	
	private LinearLayout ll_more;
	

	/**
	 * Rows for ListAdapter: each JsonArray holds one or two product objects, rebuilt from dataList
	 * on every response.
	 */
	private List<JsonArray> entry ;
	
	/**
	 * Every product received since the last page-0 response, in server order.
	 */
	private JsonArray dataList = new JsonArray();
	
	/**
	 * Rows for ListAdapterAll in the recently viewed mode, each holding one or two history
	 * entries.
	 */
	private List<List<ChannelProduct>> entryAll;
	
	private ListAdapter adapter;
	
	private ListAdapterAll adapterAll;
	
	private ImageView fee_icon_imageV1;
	
	/**
	 * Text of the last clicked sort tab; TabViewOnClickListener picks the sort parameter from it.
	 */
	private String orderStates;
	
	/**
	 * Opened in onCreate on the "LORREVO" file; getHistory reads the "historyList" entry from it.
	 */
	private SharedPreferences preferences ; 
	

	/**
	 * The position in this list is the index each TabViewOnClickListener receives, so the add
	 * order in initViews fixes which listener belongs to which tab.
	 */
	private List<TextView> tabViewList;
	
	/**
	 * Taken from getArguments in onCreateView. initViews calls containsKey on it and the URL
	 * builders read "url" from it, so arguments must always be supplied.
	 */
	private Bundle bundle;
	
	private String fragment;
	
	private RelativeLayout hottitleRealyout;
	private RelativeLayout rl_top;
	
	/**
	 * When non-null, initData builds the request from this instead of the channel URL.
	 */
	private String typeValue;
	
	/**
	 * Non-null means typeValue is already a full request URL; null means typeValue is a category
	 * code that needs escaping.
	 */
	private String type ="";
	
	private String title ="";
	/**
	 * Working copy of the history; initChannel empties it while pairing, so a leftover single item
	 * is added as its own row.
	 */
	private List<ChannelProduct> tempList;
	
	
	/**
	 * Set when a response comes back with fewer than pageSize products; ListAdapter then hides the
	 * divider under the final row.
	 */
	boolean isOver=false;
	private boolean isMember = false;
	
	/**
	 * Collections are created here so initViews and the adapters can use them before any data
	 * arrives.
	 */
	public ChannelProductFragment() {
		super();
		currentPage=0;
		tabViewList=new ArrayList<TextView>();
		entry=new ArrayList<JsonArray>();
		dataList = new JsonArray();
		entryAll = new ArrayList<List<ChannelProduct>>();
		tempList = new ArrayList<ChannelProduct>();
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Two fixed decimals, e.g. 12.5 is shown as "12.50"; shared by both adapters.
		df = new DecimalFormat("0.00");
		// The host must be a HomeFragmentActivity, because setCartCount and the dialog-free
		// navigation both go through this cast reference.
		homeActivity = (HomeFragmentActivity) getActivity();
		preferences = homeActivity.getSharedPreferences("LORREVO", Context.MODE_PRIVATE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.channel_product, null);
		// The arguments are captured before onViewCreated, which runs initViews and initData
		// against them.
		bundle = getArguments();
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// initViews must run first: initData uses listView, the adapters and the mode fields that
		// initViews sets up.
		initViews(view);
		initData();
	}

	/**
	 * Binds the views and picks the display mode from the argument keys, testing "title", then
	 * "typeValue", then "Jspush". It then attaches the adapter and the paging listeners that match
	 * that mode.
	 */
	private void initViews(View view) {
		ll_channel = (LinearLayout)view.findViewById(R.id.ll_channel);
		rl_top = (RelativeLayout)view.findViewById(R.id.rl_top);
		tv_hotSale =(TextView) view.findViewById(R.id.tv_hotSale);
		tv_hotSale1 =(TextView) view.findViewById(R.id.tv_hotSale1);
		tv_price_desc = (TextView)view.findViewById(R.id.tv_price_desc);
		tv_price_desc1 = (TextView)view.findViewById(R.id.tv_price_desc1);
		
		tv_topRated1 = (TextView)view.findViewById(R.id.tv_topRated1);
		tv_topRated2 = (TextView)view.findViewById(R.id.tv_topRated2);
		tv_topRated = (TextView)view.findViewById(R.id.tv_topRated);
		tv_newPro = (TextView)view.findViewById(R.id.tv_newPro);
		tv_newPro1 = (TextView)view.findViewById(R.id.tv_newPro1);
		
		ll_more = (LinearLayout)view.findViewById(R.id.ll_more);
		
		ivLeft = (ImageView)view.findViewById(R.id.ivLeft);
		
		// Order must stay in step with the index handed to TabViewOnClickListener below.
		tabViewList.add(tv_topRated1);
		tabViewList.add(tv_hotSale);
		tabViewList.add(tv_price_desc);
		tabViewList.add(tv_newPro);
		tabViewList.add(tv_topRated);
		hottitleRealyout = (RelativeLayout)view.findViewById(R.id.hot_product_relayout);
		
		// Channel mode shows the header with a title and an icon. Each known title selects its own
		// grey icon, and unknown titles keep the layout's default.
		if(bundle.containsKey("title")){
			TextView name = (TextView) view.findViewById(R.id.name_textview1);
			fee_icon_imageV1 = (ImageView)view.findViewById(R.id.fee_icon_imageV1);
			imvLeft = (ImageView) view.findViewById(R.id.imvLeft);
			imvLeft.setOnClickListener(this);
			
			ll_more.setVisibility(View.VISIBLE);
			
			title = bundle.getString("title");
			if(title.equals("热力推荐")){
				fee_icon_imageV1.setBackgroundResource(R.drawable.icon_10_grey);
				// A non-empty "mTag" argument in this channel removes the container padding.
				if(!StringUtil.isEmpty(bundle.getString("mTag"))){
					ll_channel.setPadding(0, 0, 0, 0);
				}
			}else if(title.equals("畅销商品")){
				fee_icon_imageV1.setBackgroundResource(R.drawable.icon_09_grey);
			}else if(title.equals("特惠商品")){
				fee_icon_imageV1.setBackgroundResource(R.drawable.icon_12_grey);
			}else if(title.equals("TOP10")){
				fee_icon_imageV1.setBackgroundResource(R.drawable.icon_07_grey);
			}else if(title.equals("会员价")){
				// Marks the member-price channel; the flag is only set here.
				isMember = true;
				fee_icon_imageV1.setBackgroundResource(R.drawable.icon_03_grey);
			}else if(title.equals("自有品牌")){
				fee_icon_imageV1.setBackgroundResource(R.drawable.icon_08_grey);
			}else if(title.equals("最近浏览")){
				// History has no server paging, so the "more" area is hidden for it.
				ll_more.setVisibility(View.GONE);
				fee_icon_imageV1.setBackgroundResource(R.drawable.icon_02_grey);
			}else if(title.equals("组合价")){
				fee_icon_imageV1.setBackgroundResource(R.drawable.icon_04_grey);
			}else if(title.equals("买一送一")){
				fee_icon_imageV1.setBackgroundResource(R.drawable.icon_05_grey);
			}else if(title.equals("单品包邮")){
				fee_icon_imageV1.setBackgroundResource(R.drawable.icon_06_grey);
			}else if(title.equals("立减优惠")){
				fee_icon_imageV1.setBackgroundResource(R.drawable.icon_13_grey);
			}
			
			
			name.setText(title);
			
			// Sort tabs are wired only in channel mode; the other modes keep the layout's tab
			// views without listeners.
			for(int i=0;i<tabViewList.size();i++){
				tabViewList.get(i).setOnClickListener(new TabViewOnClickListener(i,title));
			}
		}else if(bundle.containsKey("typeValue")){
			ivLeft.setOnClickListener(this);
			// Defaults to "", so only a non-empty "fragment" argument removes the container
			// padding.
			fragment = bundle.getString("fragment","");

			if(!fragment.equals("")){
				ll_channel.setPadding(0, 0, 0, 0);
			}
		
			typeValue = bundle.getString("typeValue");
			type = bundle.getString("type");
			// In this mode the header text comes from "titles", and the channel header and "more"
			// area are replaced by rl_top.
			title = bundle.getString("titles");
			
			hottitleRealyout.setVisibility(View.GONE);
			ll_more.setVisibility(View.GONE);
			rl_top.setVisibility(View.VISIBLE);
			TextView name = (TextView) view.findViewById(R.id.tv_title);
			name.setText(title);
		}else if(bundle.containsKey("Jspush")){
			// Push mode reads its request from the pluralised keys "types" and "typeValues", and
			// hides the channel icon.
			fee_icon_imageV1 = (ImageView)view.findViewById(R.id.fee_icon_imageV1);

			hottitleRealyout.setBackgroundResource(R.drawable.item_grey_backdraw);
			imvLeft = (ImageView) view.findViewById(R.id.imvLeft);
			fee_icon_imageV1.setVisibility(View.GONE);
			type = bundle.getString("types");
			typeValue = bundle.getString("typeValues");
			title = bundle.getString("titles");
			imvLeft.setOnClickListener(this);
			
			ll_more.setVisibility(View.GONE);
			
			TextView name = (TextView) view.findViewById(R.id.name_textview1);
			
			name.setText(title);
			
		}else{
			// With none of the three keys, title keeps its "" default and initData falls through
			// to the channel URL branch.
			hottitleRealyout.setVisibility(View.VISIBLE);
		}
		
		listView = (RefreshListView) view.findViewById(R.id.pro_listview);

		// Both adapters are built, but only the one matching the mode is attached to the list.
		adapterAll =  new  ListAdapterAll(homeActivity);
		adapter =  new  ListAdapter(getActivity()); 

		
		// History mode gets pull-to-refresh, which reloads from preferences, and no load-more
		// footer.
		if(title!=null&&title.equals("最近浏览")){
			listView.setAdapter(adapterAll);
			
			listView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
				@Override
				public void onRefresh() {
						initData();	
				}
			});
			
		}else{
			listView.setAdapter(adapter);
			
			// Starts with the footer state off; initPromotionDate sets it again after every
			// product response.
			listView.setOver(false);
			listView.setOnFooterClickListener(new RefreshListView.OnFooterCliclListener() {

				@Override
				public void onLoadMore() {
						// The page is incremented before the URL is built, so the first load-more
						// asks for page 1.
						currentPage++;
					
						// Maps the visible highlighted tab to its sort, matching
						// TabViewOnClickListener: hotSale1 is topRated, price_desc1 is newPro,
						// topRated is price-desc, topRated2 is price-asc and newPro1 is hotSale.
						// isShown is false when the view or any ancestor is hidden.
						if(tv_hotSale1.isShown()){
						
							String url = bundle.getString("url") + "&currentPage=" + currentPage +"&pageSize="+ pageSize + "&sort=topRated"; 
							stringRequest(url, false, 1,null);
						}else if(tv_price_desc1.isShown()){
							String url = bundle.getString("url") + "&currentPage=" + currentPage +"&pageSize="+ pageSize + "&sort=newPro"; 
							stringRequest(url, false, 1,null);
						}else if(tv_topRated.isShown()){
							String url = bundle.getString("url") + "&currentPage=" + currentPage +"&pageSize="+ pageSize + "&sort=price-desc"; 
							stringRequest(url, false, 1,null);
						}else if(tv_topRated2.isShown()){
							String url = bundle.getString("url") + "&currentPage=" + currentPage +"&pageSize="+ pageSize + "&sort=price-asc"; 
							stringRequest(url, false, 1,null);
						}else if(tv_newPro1.isShown()){
							String url = bundle.getString("url") + "&currentPage=" + currentPage +"&pageSize="+ pageSize + "&sort=hotSale"; 
							stringRequest(url, false, 1,null);
						}else{
							// With no highlighted tab showing, initData rebuilds the mode's own
							// URL using the already incremented currentPage.
							initData();	
						}
				}
			});
			
	
			listView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
				@Override
				public void onRefresh() {
					// Back to page 0 so initPromotionDate replaces dataList instead of appending.
					currentPage=0;
					if(tv_topRated.isShown()){
					}
						if(tv_hotSale1.isShown()){
							String url = bundle.getString("url") + "&currentPage=" + currentPage +"&pageSize="+ pageSize + "&sort=topRated"; 
							stringRequest(url, false, 1,null);
						}else if(tv_price_desc1.isShown()){
							String url = bundle.getString("url") + "&currentPage=" + currentPage +"&pageSize="+ pageSize + "&sort=newPro"; 
							stringRequest(url, false, 1,null);
						}else if(tv_topRated.isShown()){
							String url = bundle.getString("url") + "&currentPage=" + currentPage +"&pageSize="+ pageSize + "&sort=price-desc"; 
							stringRequest(url, false, 1,null);
						}else if(tv_topRated2.isShown()){
							String url = bundle.getString("url") + "&currentPage=" + currentPage +"&pageSize="+ pageSize + "&sort=price-asc"; 
							stringRequest(url, false, 1,null);
						}else if(tv_newPro1.isShown()){
							String url = bundle.getString("url") + "&currentPage=" + currentPage +"&pageSize="+ pageSize + "&sort=hotSale"; 
							stringRequest(url, false, 1,null);
						}else{
							initData();	
						}
				}
			});
		}
	}

	/**
	 * Builds and sends the first request for the current mode, or loads the local history; also
	 * used as the fallback for refresh and load-more.
	 */
	private void initData() {
		// typeValue takes precedence over the title. With a type present, typeValue is the request
		// URL and the paging values are added to it. Without one it is escaped and placed in the
		// category path with type=CAT and the paging values.
		if(typeValue!=null){
			String url = "";
			if(type!=null){
				url = typeValue + "&currentPage=" + currentPage + "&pageSize=" + pageSize;
			}else{
				String typevalue = RegUtil.escape(typeValue);
				url = "https://www.shop.example/infinitycommercewebservices/v1/infinity/products/" + typevalue + "?type=CAT&currentPage="+currentPage+"&pageSize="+pageSize ;
			}

			stringRequest(url, true, 1,null);
		}else if(title.equals("最近浏览")){
			initChannel();	
		}else{
			// Channel default: popularity sort, which matches the tab state that the "人气" tab
			// sets.
			String url = bundle.getString("url") + "&currentPage=" + currentPage +"&pageSize="+ pageSize + "&sort=topRated"; 
			stringRequest(url, true, 1,null);
		}
	}
	
	/**
	 * Dispatches responses by request tag: 1 is a product page, 5 is an accepted cart entry and 8
	 * is the cart summary.
	 */
	@Override
	protected <T> void onSuccess(String response, int tag) {
		super.onSuccess(response, tag);
		
		switch (tag) {
		case 1:
			// The refresh indicator stops before parsing, so a response without "products" still
			// ends it.
			listView.onRefreshComplete();
			JsonObject obj = new JsonParser().parse(response).getAsJsonObject();
			// A response lacking "products" leaves the current list unchanged.
			if(obj != null && obj.has("products")) {
				JsonArray array = obj.get("products").getAsJsonArray();
				if(array != null) {
					initPromotionDate(array);
				}
			}
			break;
			
		// After an add-to-cart succeeds, the cart count is requested again so the badge reflects
		// it.
		case 5:
			Toast.makeText(homeActivity, "已加入购物车", Toast.LENGTH_SHORT).show();
			initCartData();
			break;
		// Reads "itemCount" as a string and passes it to the activity; a missing field is only
		// logged.
		case 8:
			try {
				String count = new JSONObject(response).getString("itemCount");
				homeActivity.setCartCount(count);
			} catch (JSONException e) {
				LogUtil.e(TAG, e.getMessage());
			}
			
			break;
		default:
			break;
		}
		
	}

	/**
	 * 更新购物车数量
	 */
	private void initCartData() {
		// Requests the mini cart summary with tag 8, which onSuccess turns into the badge count.
		String url = "https://www.shop.example/infinitycommercewebservices/v1/infinity/cart?isMini=true";
		this.stringRequest(url, false, 8,null);
	}

	/**
	 * Any failed request, whatever its tag, gives the same generic toast after the base class
	 * handling.
	 */
	@Override
	protected void onResponseError(VolleyError error, int tag) {
		super.onResponseError(error, tag);
		Toast.makeText(homeActivity, "系统异常", Toast.LENGTH_SHORT).show();
	}
	
	
	/**
	 * Rebuilds entryAll from the stored history in pairs. An empty or unreadable history gives an
	 * empty list, because getHistory returns null in those cases.
	 */
	private void initChannel(){
		tempList = getHistory();
		if(tempList == null){
			tempList = new ArrayList<ChannelProduct>();
		}
		listView.onRefreshComplete();
		entryAll.clear();
		// Example: 5 stored products give size 2, so two pairs are removed, and the one product
		// left in tempList becomes a third row by itself.
		int size = tempList.size() / 2;
		for(int i =0; i < size; i++){
			List<ChannelProduct> data = new ArrayList<ChannelProduct>();
			data.add(tempList.remove(0));
			data.add(tempList.remove(0));
			entryAll.add(data);
		}
		if(tempList.size() > 0){
			entryAll.add(tempList);
		}
		adapterAll.notifyDataSetChanged();
	}
	
	
	/**
	 * Decodes the Base64 "historyList" preference and deserialises it as a List of ChannelProduct.
	 * It returns null when the preference is empty or when any stream, corruption or class error
	 * is caught and logged.
	 */
	private List<ChannelProduct> getHistory() {
		List<ChannelProduct> proList = null;
		String tempBase64 = preferences.getString("historyList", "");// 读取字符串
		if (!StringUtil.isEmpty(tempBase64)) {
			byte[] base64 = Base64.decodeBase64(tempBase64.getBytes());

			// 解码
			ByteArrayInputStream bais = new ByteArrayInputStream(base64);
			try {
				ObjectInputStream ois = new ObjectInputStream(bais);
				// 读取对象
				proList = (List<ChannelProduct>) ois.readObject();

			} catch (StreamCorruptedException e) {
				LogUtil.e("HomePageAdapter", e.getMessage());
			} catch (IOException e) {
				LogUtil.e("HomePageAdapter", e.getMessage());
			} catch (ClassNotFoundException e) {
				LogUtil.e("HomePageAdapter", e.getMessage());
			}
		}
		
		return proList;
	}
	
	/**
	 * 加载商品信息
	 * 
	 * @param list
	 */
	
	private void initPromotionDate(JsonArray list) {
		// Merges one page into dataList and rebuilds the two-per-row entry list from all of it.
		// Page 0 starts over, and later pages append.
		if (currentPage == 0) {
			dataList = new JsonArray();
			dataList.addAll(list);
		}else {
			dataList.addAll(list);
		}
		
		// A full page means more may follow; a short page marks the end and sets isOver.
		if (list.size() == pageSize) {
			listView.setOver(true);
		} else {
			listView.setOver(false);
			isOver = true;
		}

		// Works on a copy, because the pairing loop removes elements and dataList must keep every
		// product for the next page.
		JsonArray tempList = new JsonArray();
		tempList.addAll(dataList);
		
		entry.clear();
		// Example: after pages of 10, 10 and 5 there are 25 products, giving 12 pairs plus a final
		// row with the one remaining product, 13 rows in all.
		int size = tempList.size() / 2;
		for(int i=0;i<size;i++) {
			JsonArray data = new JsonArray();
			data.add(tempList.remove(0));
			data.add(tempList.remove(0));
			entry.add(data);
		}

		if (tempList.size() > 0) {
			entry.add(tempList);
		}
		adapter.notifyDataSetChanged();
	}
	

	/**
	 * Draws the JSON product rows from entry, with a left and an optional right cell per row, each
	 * with price, promotion, stock state, detail link and buy button.
	 */
	class ListAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private RelativeLayout.LayoutParams params ;
		private Context context;
		
		
		
		public ListAdapter(Context context) {
			super();
			inflater = LayoutInflater.from(context);
			this.context = context;
			// Image height is half of the screen width less two 20dp margins. For example, 1080px
			// wide with 20dp equal to 60px gives (1080 - 120) / 2 = 480px.
			int width = ScreenUtils.getScreenWidth(context);
			int dpwidth = ScreenUtils.dip2px(context, 20)*2;
			
			params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, (width - dpwidth) / 2);
		}

		@Override
		public int getCount() {
			return entry.size();
		}

		@Override
		public Object getItem(int position) {
			return entry.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			Holder holder;
			// Views are recycled, so every field that varies by product is set again below on each
			// call.
			if (view == null) {
				holder = new Holder();
				view = inflater.inflate(R.layout.channel_list_item, null);
				holder.productLeftImageV = (ImageView) view.findViewById(R.id.product_left_imagev);
				holder.oldPriceLeftTextV = (TextView) view.findViewById(R.id.price_old_left_textv);
				holder.newPriceLeftTextV = (TextView) view.findViewById(R.id.price_new_left_textv);
				holder.productNameLeftTextV = (TextView) view.findViewById(R.id.product_name_left_textv);
				holder.buyProLeftImageV = (ImageView) view.findViewById(R.id.buy_product_imagev);
				holder.productRightImageV = (ImageView) view.findViewById(R.id.product_right_imagev);
				holder.oldPriceRightTextV = (TextView) view.findViewById(R.id.price_old_right_textv);
				holder.newPriceRightTextV = (TextView) view.findViewById(R.id.price_new_right_textv);
				holder.productNameRightTextV = (TextView) view.findViewById(R.id.product_name_right_textv);
				holder.buyProRightImageV = (ImageView) view.findViewById(R.id.buy_product_imagev_right);
				holder.lineView = (View) view.findViewById(R.id.line_bottom_view);
				holder.rightLayout = (LinearLayout)view.findViewById(R.id.pro_right_layout);
				holder.nopro_left_textview =(TextView)view.findViewById(R.id.nopro_left_textview);
				holder.nopro_right_textview =(TextView)view.findViewById(R.id.nopro_right_textview);
				view.setTag(holder);
			} else {
				holder = (Holder) view.getTag();
			}

			// Each row holds one or two products; a row with one product hides the right cell.
			JsonArray jList = entry.get(position);
			if (jList != null && jList.size() > 0) {
				JsonObject proModel;
				if (jList.get(0) != null) {
					proModel = (JsonObject) jList.get(0);

					holder.productLeftImageV.setLayoutParams(params);
					// The placeholder is reset before the asynchronous load, so a recycled cell
					// does not show the previous product's image.
					holder.productLeftImageV.setImageResource(R.drawable.defaultx);
					if (proModel.has("stockLevelStatus")) {
						// Stock is judged from stockLevelStatus.codeLowerCase compared
						// case-insensitively. When the field is absent, the left buy button's
						// listener is left as it was.
						if (proModel.getAsJsonObject("stockLevelStatus").get("codeLowerCase").getAsString().equalsIgnoreCase("outOfStock")) {
							holder.nopro_left_textview.setVisibility(View.VISIBLE);
							
							holder.buyProLeftImageV.setImageResource(R.drawable.buyx);
							holder.buyProLeftImageV.setClickable(false);
						} else {
							holder.nopro_left_textview.setVisibility(View.GONE);
							
							holder.buyProLeftImageV.setImageResource(R.drawable.buy);
							holder.buyProLeftImageV.setOnClickListener(new AddShoppingCart(proModel.get("code").getAsString(), holder.productLeftImageV, holder.buyProLeftImageV));
						}
					}
					
					
					if (proModel.has("images")) {
						// Only the first image is shown. The "http:" prefix forms a full URL only
						// when the stored url begins with "//".
						JsonObject images = proModel.get("images").getAsJsonArray().get(0).getAsJsonObject();
						ImageLoader.getInstance().displayImage("http:" + images.get("url").getAsString(), holder.productLeftImageV);
					}
					
					holder.productLeftImageV.setOnClickListener(new ToProductDetail(proModel.get("code").getAsString()));
					
					// The second price line starts hidden and appears only when a member price or
					// a fixed-price promotion supplies one.
					holder.newPriceLeftTextV.setVisibility(View.GONE);
				
					
					String price = proModel.get("price").getAsJsonObject().get("value").getAsString();
					holder.oldPriceLeftTextV.setText("\u00A5" + df.format(Float.valueOf(price)));
					// Paint flags persist on recycled views, so the strike-through is cleared here
					// before the pricing rules decide.
					holder.oldPriceLeftTextV.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);
					
					// price, potentialPromotions, code and name are read without a has() check, so
					// every product object must carry them.
					JsonArray promotions = proModel.get("potentialPromotions").getAsJsonArray();
					// A member price takes precedence over promotions. It is shown as the second
					// price while the regular price stays without strike-through.
					if(proModel.has("memberPrice")){
						JsonObject memObj = proModel.get("memberPrice").getAsJsonObject();
						if (memObj!=null&&memObj.has("value")){
							String value = memObj.get("value").getAsString();
							holder.newPriceLeftTextV.setVisibility(View.VISIBLE);
								holder.newPriceLeftTextV.setText("\u00A5" + df.format(Float.valueOf(value)).toString());
								holder.oldPriceLeftTextV.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);
						}
					}else{
						if(promotions.size()> 0) {
							// Every promotion of type "固定价格" with a non-empty specificAttrs sets
							// the second price from its first element and strikes the regular
							// price. When several match, the last one wins; for example, price 99
							// with attrs ["79"] shows ¥99.00 struck and ¥79.00.
							for(int j=0;j<promotions.size();j++) {
								JsonObject promot = promotions.get(j).getAsJsonObject();
								if (promot.get("promotionType").getAsString().equals("固定价格")) {
									if (promot.has("specificAttrs")) {
										if (promot.get("specificAttrs") != null) {
											if(promot.get("specificAttrs").getAsJsonArray().size()>0){
												String specificAttrs = promot.get("specificAttrs").getAsJsonArray().get(0).getAsString();
												holder.newPriceLeftTextV.setVisibility(View.VISIBLE);
												holder.newPriceLeftTextV.setText("\u00A5" + df.format(Float.valueOf(specificAttrs)));
												holder.oldPriceLeftTextV.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
											}
										}
									}
								}
								
							}
						} else {
							holder.oldPriceLeftTextV.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);
						}
					}
					
					holder.productNameLeftTextV.setText(proModel.get("name").getAsString());
				}
				
				// The right cell repeats the left cell's rules, with the same required fields.
				if (jList.size() == 2 && jList.get(1) != null) {
					proModel = (JsonObject) jList.get(1);

					holder.productRightImageV.setLayoutParams(params);
					holder.productRightImageV.setImageResource(R.drawable.defaultx);
					if (proModel.has("stockLevelStatus")) {
						if (proModel.getAsJsonObject("stockLevelStatus").get("codeLowerCase").getAsString().equalsIgnoreCase("outOfStock")) {
							holder.nopro_right_textview.setVisibility(View.VISIBLE);
							holder.buyProRightImageV.setImageResource(R.drawable.buyx);
							holder.buyProRightImageV.setClickable(false);
						} else {
							holder.nopro_right_textview.setVisibility(View.GONE);
							holder.buyProRightImageV.setImageResource(R.drawable.buy);
							holder.buyProRightImageV.setOnClickListener(new AddShoppingCart(proModel.get("code").getAsString(), holder.productRightImageV, holder.buyProRightImageV));
						}
					}
					
					if (proModel.has("images")) {
						JsonObject images = proModel.get("images").getAsJsonArray().get(0).getAsJsonObject();
						ImageLoader.getInstance().displayImage("http:" + images.get("url").getAsString(), holder.productRightImageV);
					}
					
					holder.productRightImageV.setOnClickListener(new ToProductDetail(proModel.get("code").getAsString()));
					
					holder.newPriceRightTextV.setVisibility(View.GONE);
					
					String price = proModel.get("price").getAsJsonObject().get("value").getAsString();
					holder.oldPriceRightTextV.setText("\u00A5" + df.format(Float.valueOf(price)));
					holder.oldPriceRightTextV.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);
					
					JsonArray promotions = proModel.get("potentialPromotions").getAsJsonArray();
					if(proModel.has("memberPrice")){
						JsonObject memObj = proModel.get("memberPrice").getAsJsonObject();
						if (memObj!=null&&memObj.has("value")){
							String value = memObj.get("value").getAsString();
							holder.newPriceRightTextV.setVisibility(View.VISIBLE);
								holder.newPriceRightTextV.setText("\u00A5" + df.format(Float.valueOf(value)));
								holder.oldPriceRightTextV.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);
							
						}
					}else{
						if(promotions.size() > 0) {
							for(int j=0;j<promotions.size();j++) {
								JsonObject promot = promotions.get(j).getAsJsonObject();
								if (promot.get("promotionType").getAsString().equals("固定价格")) {
									if (promot.has("specificAttrs")) {
										if (promot.get("specificAttrs") != null) {
											if(promot.get("specificAttrs").getAsJsonArray().size()>0){
												String specificAttrs = promot.get("specificAttrs").getAsJsonArray().get(0).getAsString();
												holder.newPriceRightTextV.setVisibility(View.VISIBLE);
												holder.newPriceRightTextV.setText("\u00A5" + df.format(Float.valueOf(specificAttrs)));
												holder.oldPriceRightTextV.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
											}
										}
									}
								}
								
							}
						} else {
							holder.oldPriceRightTextV.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);
						}
					}
					
					
					holder.productNameRightTextV.setText(proModel.get("name").getAsString());
					// A right-hand product without stockLevelStatus still gets a working buy
					// button.
					if (!proModel.has("stockLevelStatus")) {
						holder.buyProRightImageV.setOnClickListener(new AddShoppingCart(proModel.get("code").getAsString(), holder.productRightImageV, holder.buyProRightImageV));
					}
					holder.rightLayout.setVisibility(View.VISIBLE);
				}else{
					// INVISIBLE rather than GONE keeps the right cell's space, so a lone left
					// product stays at half width.
					holder.rightLayout.setVisibility(View.INVISIBLE);
				}
				
				// Only after a short page has marked the end is the last row's divider hidden.
				if (isOver){
					if(position == entry.size()-1){
						holder.lineView.setVisibility(View.INVISIBLE);
				    }
				}
			}

			return view;
		}

		/**
		 * Cached child views of one channel_list_item row, stored in the view tag.
		 */
		class Holder {
			ImageView productLeftImageV;
			ImageView productRightImageV;
			ImageView buyProLeftImageV;
			ImageView buyProRightImageV;
			TextView oldPriceLeftTextV;
			TextView newPriceLeftTextV;
			TextView productNameLeftTextV;
			TextView oldPriceRightTextV;
			TextView newPriceRightTextV;
			TextView productNameRightTextV;
			LinearLayout rightLayout;
			View lineView;
			TextView nopro_left_textview;
			TextView nopro_right_textview;
		}
	}
	
	/**
	 * Draws the recently viewed rows from entryAll, using the ChannelProduct fields stored in
	 * history instead of JSON.
	 */
	class ListAdapterAll extends BaseAdapter {
		private LayoutInflater inflater;
		private RelativeLayout.LayoutParams params ;
		private Context context;
		
		
		
		public ListAdapterAll(Context context) {
			super();
			inflater = LayoutInflater.from(context);
			this.context = context;
			int width = ScreenUtils.getScreenWidth(context);
			int dpwidth = ScreenUtils.dip2px(context, 20)*2;
			
			params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, (width - dpwidth) / 2);
		}

		@Override
		public int getCount() {
			return entryAll.size();
		}

		@Override
		public Object getItem(int position) {
			return entryAll.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			Holder holder;
			if (view == null) {
				holder = new Holder();
				view = inflater.inflate(R.layout.channel_list_item, null);
				holder.productLeftImageV = (ImageView) view.findViewById(R.id.product_left_imagev);
				holder.oldPriceLeftTextV = (TextView) view.findViewById(R.id.price_old_left_textv);
				holder.newPriceLeftTextV = (TextView) view.findViewById(R.id.price_new_left_textv);
				holder.productNameLeftTextV = (TextView) view.findViewById(R.id.product_name_left_textv);
				holder.buyProLeftImageV = (ImageView) view.findViewById(R.id.buy_product_imagev);
				holder.nopro_left_textview =(TextView)view.findViewById(R.id.nopro_left_textview);
				
				holder.productRightImageV = (ImageView) view.findViewById(R.id.product_right_imagev);
				holder.oldPriceRightTextV = (TextView) view.findViewById(R.id.price_old_right_textv);
				holder.newPriceRightTextV = (TextView) view.findViewById(R.id.price_new_right_textv);
				holder.productNameRightTextV = (TextView) view.findViewById(R.id.product_name_right_textv);
				holder.buyProRightImageV = (ImageView) view.findViewById(R.id.buy_product_imagev_right);
				holder.nopro_right_textview =(TextView)view.findViewById(R.id.nopro_right_textview);
				
				holder.rightLayout = (LinearLayout)view.findViewById(R.id.pro_right_layout);
				holder.lineView = (View) view.findViewById(R.id.line_bottom_view);
				view.setTag(holder);
			} else {
				holder = (Holder) view.getTag();
			}

			List<ChannelProduct> channelList = entryAll.get(position);
			if (channelList != null && channelList.size() > 0) {
				ChannelProduct proModel;
				if (channelList.get(0) != null) {
					proModel = channelList.get(0);
					
					holder.productLeftImageV.setLayoutParams(params);
					ImageLoader.getInstance().displayImage(proModel.getImageUrl(), holder.productLeftImageV);
					holder.productLeftImageV.setOnClickListener(new ToProductDetail(proModel.getId()));
					
					// The original price is always shown; the rules below may strike it and add a
					// second price.
					holder.oldPriceLeftTextV.setText("\u00A5" + df.format(proModel.getOriginalPrice()));
					
					// A positive promotion price strikes the original and shows the promotion
					// price; zero or less hides the second line.
					if(proModel.getPromotionPrice() > 0){
						holder.oldPriceLeftTextV.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
						holder.newPriceLeftTextV.setText("\u00A5" + df.format(proModel.getPromotionPrice()));
						holder.newPriceLeftTextV.setVisibility(View.VISIBLE);
					}else{
						holder.newPriceLeftTextV.setVisibility(View.GONE);
					}
					
					// A non-empty member price overrides the promotion display: the strike is
					// removed and the member price replaces the second line. For example, "88.5"
					// shows as ¥88.50.
					if(!StringUtil.isEmpty(proModel.getMemberPrice())){
						holder.oldPriceLeftTextV.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);
						double price = Double.parseDouble(proModel.getMemberPrice());
					
						DecimalFormat dft = new DecimalFormat("######0.00");
						String later = dft.format(price);
							holder.newPriceLeftTextV.setVisibility(View.VISIBLE);
							holder.newPriceLeftTextV.setText("\u00A5"+later);
							
					}
					holder.productNameLeftTextV.setText(proModel.getProductName());
					
					// This match is exact and case-sensitive, unlike ListAdapter. Out of stock
					// clears the buy listener, and any other status wires it.
					if(!StringUtil.isEmpty(proModel.getStockLevelStatus()) && proModel.getStockLevelStatus().equals("outOfStock")){
							holder.nopro_left_textview.setVisibility(View.VISIBLE);
							holder.buyProLeftImageV.setImageResource(R.drawable.buyx);
							holder.buyProLeftImageV.setOnClickListener(null);
					}else{
							holder.nopro_left_textview.setVisibility(View.GONE);
							holder.buyProLeftImageV.setImageResource(R.drawable.buy);
							holder.buyProLeftImageV.setOnClickListener(new AddShoppingCart(proModel.getId(),holder.productLeftImageV, holder.buyProLeftImageV));
					}
					
				}
				
				
				if (channelList.size() == 2 && channelList.get(1) != null) {
					proModel = channelList.get(1);

					holder.productRightImageV.setLayoutParams(params);
					ImageLoader.getInstance().displayImage(proModel.getImageUrl(), holder.productRightImageV);
					holder.productRightImageV.setOnClickListener(new ToProductDetail(proModel.getId()));
					
					holder.oldPriceRightTextV.setText("\u00A5" + df.format(proModel.getOriginalPrice()));
					
					if(proModel.getPromotionPrice() > 0){
						holder.oldPriceRightTextV.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
						holder.newPriceRightTextV.setText("\u00A5" + df.format(proModel.getPromotionPrice()));
						holder.newPriceRightTextV.setVisibility(View.VISIBLE);
					}else{
						holder.newPriceRightTextV.setVisibility(View.GONE);
					}
					
					if(!StringUtil.isEmpty(proModel.getMemberPrice())){
						holder.oldPriceRightTextV.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);
						double price = Double.parseDouble(proModel.getMemberPrice());
					
						DecimalFormat dft = new DecimalFormat("######0.00");
						String later = dft.format(price);
							holder.newPriceRightTextV.setVisibility(View.VISIBLE);
							holder.newPriceRightTextV.setText("\u00A5"+later);
					}
					holder.productNameRightTextV.setText(proModel.getProductName());
					holder.rightLayout.setVisibility(View.VISIBLE);
					
					if(!StringUtil.isEmpty(proModel.getStockLevelStatus()) && proModel.getStockLevelStatus().equals("outOfStock")){
							holder.nopro_right_textview.setVisibility(View.VISIBLE);
							holder.buyProRightImageV.setImageResource(R.drawable.buyx);
							holder.buyProRightImageV.setOnClickListener(null);
					}else{
							holder.nopro_right_textview.setVisibility(View.GONE);
							holder.buyProRightImageV.setImageResource(R.drawable.buy);
							holder.buyProRightImageV.setOnClickListener(new AddShoppingCart(proModel.getId(),holder.productRightImageV, holder.buyProRightImageV));
					}
				
				}else{	
					holder.rightLayout.setVisibility(View.INVISIBLE);
				}
				
				
				// There is no paging in this mode, so the last row always loses its divider.
				if (position == entryAll.size()-1) {
					holder.lineView.setVisibility(View.INVISIBLE);
				}
			}

			return view;
		}

		class Holder {
			ImageView productLeftImageV;
			ImageView productRightImageV;
			ImageView buyProLeftImageV;
			ImageView buyProRightImageV;
			TextView oldPriceLeftTextV;
			TextView newPriceLeftTextV;
			TextView productNameLeftTextV;
			TextView oldPriceRightTextV;
			TextView newPriceRightTextV;
			TextView productNameRightTextV;
			LinearLayout rightLayout;
			View lineView;
			TextView nopro_left_textview;
			TextView nopro_right_textview;
		}
	}

	/**
	 * Opens ProductDetailActivity for one product, passing its code.
	 */
	class ToProductDetail implements OnClickListener {
		private String code = "";
		
		public ToProductDetail(String code) {
			super();
			this.code = code;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(homeActivity, ProductDetailActivity.class);
			// The product code travels under the extra key "product_imagev".
			intent.putExtra("product_imagev", code);
			homeActivity.startActivity(intent);
		}
		
	}
	
	
	/**
	 * Replaces the center_layout_1 container with a VipAreaWebFragment for the given URL, marking
	 * it with fragment "1".
	 */
	class ToWebViewDetail implements OnClickListener {
		private String url = "";
		
		public ToWebViewDetail(String url) {
			super();
			this.url = url;
		}

		@Override
		public void onClick(View v) {
			VipAreaWebFragment fragment = new VipAreaWebFragment();
			Bundle bundle = new Bundle();
			bundle.putString("url", url);
			bundle.putString("fragment", "1");
			fragment.setArguments(bundle);
			FragmentTransaction transaction = getFragmentManager().beginTransaction();
			// Added to the back stack, so the back button returns to this list.
			transaction.replace(R.id.center_layout_1, fragment, "VipAreaWebFragment1");
			transaction.addToBackStack(null);
			transaction.commit();
		}
		
	}
	
	
	
	/**
	 * Runs the fly-to-cart animation from the pressed button and posts a cart entry for one unit
	 * of the product code.
	 */
	class AddShoppingCart implements OnClickListener {
		private String code = "";
		private ImageView imageView;
		private ImageView startAniImageView;
		private ImageView dropImageView;
		
		public AddShoppingCart(String code, ImageView imageView, ImageView startAniImageView) {
			super();
			this.code = code;
			this.imageView = imageView;
			this.startAniImageView = startAniImageView;
		}

		@Override
		public void onClick(View v) {
			/*购物车图标位置*/
	        int[] position = new int[2];
	        // Window coordinates of the buy button become the animation's starting point.
	        startAniImageView.getLocationInWindow(position);
	        // The first click adds one 40dp image view to the activity's content; later clicks
	        // reuse it.
	        if (dropImageView == null) {
	            dropImageView = new ImageView(homeActivity);
	            homeActivity.addContentView(dropImageView, new ViewGroup.LayoutParams(DeviceUtil.dip2px(homeActivity, 40), DeviceUtil.dip2px(homeActivity, 40)));
	        }
	        // The animation moves from the button to the horizontal screen centre, 120dp above the
	        // bottom. It lasts 500ms, speeds up as it goes, and does not hold its final position.
	        TranslateAnimation animation = new TranslateAnimation(position[0], DeviceUtil.getScreenWidth(homeActivity)/2, position[1], DeviceUtil.getScreenHeight(homeActivity) - DeviceUtil.dip2px(homeActivity, 120));
	        animation.setDuration(500);
	        animation.setFillAfter(false);
	        animation.setInterpolator(new AccelerateInterpolator());
	        animation.setStartOffset(0);
	        dropImageView.startAnimation(animation);
	        
	        /* 设置加入购物车图片 */
	        dropImageView.setImageDrawable(imageView.getDrawable());
	        
	        animation.setAnimationListener(new Animation.AnimationListener() {

	        	@Override
	        	public void onAnimationStart(Animation animation) {
	        	}

			    @Override
			    public void onAnimationRepeat(Animation animation) {
			    }

			    @Override
			    public void onAnimationEnd(Animation animation) {
			    	// The drop image is hidden when the animation ends.
			    	dropImageView.setVisibility(View.GONE);
			    }
			});
			
			// An empty or null code skips the request and shows a failure toast. Otherwise the
			// entry request uses tag 5, whose success refreshes the cart count.
			if(code != null && !"".equals(code)) {
				String url = "https://www.shop.example/infinitycommercewebservices/v1/infinity/cart/entry?code=" + code + "&qty=1";
				stringRequest(url, null, true, 5,null);
			} else {
				Toast.makeText(homeActivity, "加入购物车失败", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	
	/**
	 * Handles a sort tab click. The tab's text picks the sort, a page-0 request goes out, and the
	 * highlighted variant that records the sort for paging is shown.
	 */
	class TabViewOnClickListener implements OnClickListener{
		private int index;
		private String title1;
		
		public TabViewOnClickListener(int index,String title) {
			super();
			this.index=index;
			title1=title;
		}

		@Override
		public void onClick(View v) {
			// Only the clicked index does anything; the loop just locates that tab in tabViewList.
			for(int i=0;i<tabViewList.size();i++){
				
				if(i==index){
					orderStates = tabViewList.get(i).getText().toString();
					// A new sort always restarts from page 0, so its results replace the list.
					currentPage=0;
					
					if(orderStates.equals("人气")){
						String url =  bundle.getString("url") + "&currentPage=" + currentPage +"&pageSize="+ pageSize + "&sort=topRated"; 
						stringRequest(url, true, 1,null); 
						tv_hotSale1.setVisibility(View.VISIBLE);
						tv_hotSale.setVisibility(View.GONE);
						
						tv_price_desc.setVisibility(View.VISIBLE);
						tv_price_desc1.setVisibility(View.GONE);
						
						tv_topRated1.setVisibility(View.VISIBLE);
						tv_topRated2.setVisibility(View.GONE);
						tv_topRated.setVisibility(View.GONE);
						
						tv_newPro.setVisibility(View.VISIBLE);
						tv_newPro1.setVisibility(View.GONE);
						// Scrolls back to the top so the new ordering is seen from its start.
						listView.setSelection(0);
						
					}else if(orderStates.equals("新品")){
						String url =  bundle.getString("url") + "&currentPage=" + currentPage +"&pageSize="+ pageSize + "&sort=newPro"; 
						stringRequest(url, true, 1,null); 
						tv_hotSale.setVisibility(View.VISIBLE);
						tv_hotSale1.setVisibility(View.GONE);
						
						tv_price_desc.setVisibility(View.GONE);
						tv_price_desc1.setVisibility(View.VISIBLE);
						
						tv_topRated1.setVisibility(View.VISIBLE);
						tv_topRated2.setVisibility(View.GONE);
						tv_topRated.setVisibility(View.GONE);
						
						tv_newPro.setVisibility(View.VISIBLE);
						tv_newPro1.setVisibility(View.GONE);
						listView.setSelection(0);

					}else if(orderStates.equals("销量")){
						String url =  bundle.getString("url") + "&currentPage=" + currentPage +"&pageSize="+ pageSize + "&sort=hotSale"; 
						stringRequest(url, true, 1,null); 
						tv_hotSale.setVisibility(View.VISIBLE);
						tv_hotSale1.setVisibility(View.GONE);
						
						tv_price_desc.setVisibility(View.VISIBLE);
						tv_price_desc1.setVisibility(View.GONE);
						
						tv_topRated1.setVisibility(View.VISIBLE);
						tv_topRated2.setVisibility(View.GONE);
						tv_topRated.setVisibility(View.GONE);
						
						tv_newPro.setVisibility(View.GONE);
						tv_newPro1.setVisibility(View.VISIBLE);
						listView.setSelection(0);

					}else if(orderStates.equals("价格")){
						String url =  bundle.getString("url") + "&currentPage=" + currentPage +"&pageSize="+ pageSize + "&sort=price-desc"; 
						stringRequest(url, true, 1,null); 
						tv_hotSale.setVisibility(View.VISIBLE);
						tv_hotSale1.setVisibility(View.GONE);
						
						tv_price_desc.setVisibility(View.VISIBLE);
						tv_price_desc1.setVisibility(View.GONE);
						
						tv_topRated1.setVisibility(View.GONE);
						tv_topRated2.setVisibility(View.GONE);
						tv_topRated.setVisibility(View.VISIBLE);
						
						tv_newPro.setVisibility(View.VISIBLE);
						tv_newPro1.setVisibility(View.GONE);
						listView.setSelection(0);

					}else if(orderStates.equals("价格↓")){
						String url =  bundle.getString("url") + "&currentPage=" + currentPage +"&pageSize="+ pageSize + "&sort=price-asc"; 
						stringRequest(url, true, 1,null); 
						tv_hotSale.setVisibility(View.VISIBLE);
						tv_hotSale1.setVisibility(View.GONE);
						
						tv_price_desc.setVisibility(View.VISIBLE);
						tv_price_desc1.setVisibility(View.GONE);
						
						tv_topRated1.setVisibility(View.GONE);
						tv_topRated.setVisibility(View.GONE);
						tv_topRated2.setVisibility(View.VISIBLE);
						
						tv_newPro.setVisibility(View.VISIBLE);
						tv_newPro1.setVisibility(View.GONE);
						listView.setSelection(0);

					}
					
					
				}
				
			}
			
		}
		
		
	}
	
	@Override
	public String getFragmentName() {
		return TAG;
	}

	@Override
	public void onClick(View view) {
		// imvLeft exists in the channel and push modes, and ivLeft in the typeValue mode; either
		// one pops this fragment off the back stack.
		if(view == imvLeft) {
			getFragmentManager().popBackStack();
		} else if(view == this.ivLeft) {
			getFragmentManager().popBackStack();
		}
	}

}
