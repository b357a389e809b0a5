/*
 * Drives a product search screen. On open it shows locally stored search history and, in
 * blank-search mode, a grid of hot keywords fetched from the server; otherwise it jumps straight
 * to results for a category, brand or keyword passed in the arguments. Every request goes through
 * stringRequest with a numeric tag, and onSuccess dispatches on that tag: 1 fills the hot-keyword
 * grid, 6 parses a product page into SeekModel rows, 8 updates the cart badge and 16 triggers a
 * cart refresh. The shared fields childId, childBrand, query and pageIndex decide which endpoint
 * and page each request uses, so they must be set before initShow or a sort tab fires. Sort tabs,
 * pull-to-refresh and load-more all rebuild the same URL with a new sort key or page number.
 */
package com.lorrevo.activitys.home;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.renrelin.frame.components.RefreshListView;
import com.renrelin.frame.utils.LogUtil;
import com.lorrevo.R;
import com.lorrevo.activitys.home.adapter.SeekAdapter;
import com.lorrevo.activitys.home.model.SeekModel;
import com.lorrevo.components.BaseFragment;
import com.lorrevo.utils.RegUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索界面
 */
public class HomeSeekFragment extends BaseFragment implements View.OnClickListener {
	private static final String TAG = "HomeSeekFragment";
	/**
	 * Request tag for the hot-keyword call; onSuccess also handles the literal tags 6 (product
	 * page), 8 (cart count) and 16.
	 */
	private static final int HOT = 1;
	private ImageView ibtnLeft;
	private TextView tv_price_desc, tv_hotSale, tv_topRated, tv_topRated1,tv_topRated2, tv_newPro,
			tv_hotSale1, tv_price_desc1, tv_newPro1;
	private ImageView img_empty;
	private LinearLayout seek_padding;
	private View view, moodsData;
	/**
	 * ll is the container that receives each freshly inflated results layout; llNoproduct stays
	 * null until initShow finds it inside that layout.
	 */
	private LinearLayout ll_hot, ll , ll_seek , ll_show , llNoproduct = null;
	/**
	 * Rows for the history grid, created once in onViewCreated and appended to on every infoView
	 * run.
	 */
	private ArrayList<HashMap<String, Object>> lstImageItem;
	private String item ;
	/**
	 * The LORREVO preferences, holding verName and the comma-joined search history under seek.
	 */
	private SharedPreferences sp;
	private String[] sourceStrArray;
	private EditText ed_seek  ;
	private RefreshListView listView;
	private SeekAdapter seekAdapter;
	/**
	 * Zero-based page number sent as currentPage. It is reset to 0 on a new search, sort change or
	 * refresh and incremented by load-more, and initSeekDate reads it to choose between replacing
	 * and appending rows.
	 */
	private int pageIndex = 0;
	/**
	 * Page size sent to the server; a reply with exactly this many products is treated as possibly
	 * having more.
	 */
	private int pageSize = 20;
	private String query ;
    private String verName;
	/**
	 * Filled from the fragment arguments in infoView. childId alone selects the category endpoint,
	 * childId plus childBrand the brand endpoint, and neither of them the keyword endpoint.
	 */
	private String childId, childName, brandName, childBrand;
	private Bundle bundle;
	private HomeFragmentActivity homeActivity;
	/**
	 * Values of the sort query parameter; each tab handler below states which one it sends.
	 */
	private String HOTSALE = "hotSale";
	private String NEWPRO = "newPro";
	private String TOPRATED = "topRated";
	private String PRICEASC = "price-asc";
	private String PRICEASC1 = "price-desc";
	/**
	 * Products parsed from the latest tag-6 reply; initSeekDate empties it while pairing rows.
	 */
	private List<SeekModel> sk ;
	private int rtu = 1;
    /**
     * Checked before re-registering the refresh and load-more listeners; while it is false they
     * are replaced on every sort change.
     */
    private boolean SEEK = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public String getFragmentName() {
		return null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflates without a parent, so the layout_ attributes of the root are not applied from a
		// container. The host must be a HomeFragmentActivity, since tag 8 pushes the cart count to
		// it; bundle may be null, which infoView checks.
		view = inflater.inflate(R.layout.activity_home_seek, null);
		homeActivity = (HomeFragmentActivity) getActivity();
		bundle = getArguments();
		return view;

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The list and preferences must exist before infoView runs, because infoView appends
		// history rows and, for a direct search, writes the query into these same preferences.
		lstImageItem = new ArrayList<HashMap<String, Object>>();
		sp = getActivity().getSharedPreferences("LORREVO", Context.MODE_PRIVATE);
		verName = sp.getString("verName", "");
		infoView(view);
	}

	/**
	 * Requests the hot keywords, passing the stored app version as v; the reply arrives in
	 * onSuccess under tag HOT.
	 */
	private void initHot() {

		String url = "http://app.shop.example:20000/rest/hotkey/keys" + "?v="+verName;

		stringRequest(url, false, HOT, null);
	}

	/**
	 * Builds the category listing URL for childId, escaped by RegUtil, with the current page, page
	 * size and sort key; for example, pageIndex 1 with price-asc yields
	 * currentPage=1&pageSize=20&sort=price-asc. The reply arrives under tag 6.
	 */
	private void initSeek(String select) {
		String params = RegUtil.escape(childId);
		String url = "https://www.shop.example/infinitycommercewebservices/v1/infinity/products/" + params + "?type=CAT"
				+ "&currentPage=" + pageIndex + "&pageSize=" + pageSize
				+ "&sort=" + select;
		stringRequest(url, true, 6, null);
	}

	/**
	 * Same as initSeek but with type=BRAND; the brand id is escaped the same way.
	 */
	private void initSeekBrand(String select) {
		String params = RegUtil.escape(childId);
		// For this one brand id, any degree sign left after escaping is replaced with its UTF-8
		// percent-encoding %C2%B0; apart from that, both branches build the same URL.
		if (childId.equals("LORREVO WATER360°")) {
			params = params.replace("°", "%C2%B0");
			String url = "https://www.shop.example/infinitycommercewebservices/v1/infinity/products/" + params
					+ "?type=BRAND" + "&currentPage=" + pageIndex
					+ "&pageSize=" + pageSize + "&sort=" + select;
			stringRequest(url, true, 6, null);
		} else {
			String url = "https://www.shop.example/infinitycommercewebservices/v1/infinity/products/" + params
					+ "?type=BRAND" + "&currentPage=" + pageIndex
					+ "&pageSize=" + pageSize + "&sort=" + select;
			stringRequest(url, true, 6, null);
		}
	}

	/**
	 * Keyword search: query is URL-encoded as UTF-8 and sent as the query parameter, so red bag
	 * becomes red+bag. UTF-8 is a charset every Java platform must support, so the catch is not
	 * expected to run.
	 */
	private void initMoods(String select) {

		try {
			String strGBK = URLEncoder.encode(query, "UTF-8");
			
			String url = "https://www.shop.example/infinitycommercewebservices/v1/infinity/products" + "?query="
					+ strGBK + "&currentPage=" + pageIndex + "&pageSize="
					+ pageSize + "&sort=" + select;
			stringRequest(url, true, 6, null);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fetches the mini cart; only its itemCount is used, under tag 8.
	 */
	private void initCartData() {

		String url = "https://www.shop.example/infinitycommercewebservices/v1/infinity/cart"+"?isMini=true";

		stringRequest(url, false, 8, null);
	}

	
	
	/**
	 * Receives the tag that was passed to stringRequest; super runs first, then the branch for
	 * that tag.
	 */
	@Override
	protected <T> void onSuccess(String response, int tag) {
		super.onSuccess(response, tag);
		if (tag == HOT) {
			try {
				JSONObject obj = new JSONObject(response);
				// Expects an object with a list array of keyword strings; a missing list throws,
				// the catch prints it, and no grid adapter is set.
				JSONArray array = obj.getJSONArray("list");
				
				// gridview2 is looked up on each reply, and a new adapter replaces any previous
				// one.
				GridView gridview2 = (GridView) view.findViewById(R.id.gridview2);
				 ArrayList<HashMap<String, Object>> lstImageItem1 = new ArrayList<HashMap<String, Object>>();
				for(int i = 0 ; i < array.length() ; i ++){
					 HashMap<String, Object> map = new HashMap<String, Object>();
			            map.put("ItemImage", R.drawable.button_white_case);// 添加图像资源的ID
			            map.put("ItemText",array.getString(i));// 热词文字
			            lstImageItem1.add(map);
				}
				 SimpleAdapter saImageItems1 = new SimpleAdapter(getActivity(),
				                lstImageItem1,// 数据来源
				                R.layout.activity_seek_item,
				 
				                // 动态数组与ImageItem对应的子项
				                new String[] { "ItemImage", "ItemText" },
				 
				                // ImageItem的XML文件里面的一个ImageView和一个TextView的ID
				                new int[] { R.id.ItemImage, R.id.ItemText });
				            // 添加并且显示
				        gridview2.setAdapter(saImageItems1);
				        gridview2.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			                // Tapping a hot keyword runs it as a keyword search without saving it
			                // to history. The text is copied into the search box, the results area
			                // is replaced with a fresh list layout, and initShow requests page 0
			                // with the default sort; if childId was set from the arguments, the
			                // category or brand endpoint is used instead of the keyword.
			                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			                  
			                    TextView ItemText = (TextView)view.findViewById(R.id.ItemText);
			                    String text=(String) ItemText.getText();

			                    rtu = 2;
								ed_seek.setText(text);

								// The query is read back from the box and trimmed, the same way a
								// typed query is.
								query = ed_seek.getText().toString().trim();
								
								// Removing the old views first gives each search its own
								// RefreshListView and adapter inside moodsData; initShow looks
								// them up there, so moodsData must be added before it runs.
								ll.removeAllViews();
								moodsData = LayoutInflater.from(getActivity()).inflate(R.layout.home_seek_list, ll, false);
								ll.addView(moodsData);
								initShow();
			                }

			            });
				} catch (JSONException e) {
				e.printStackTrace();
			}

		}else if(tag == 16){
			
			// None of the request builders here use tag 16; when it arrives, the mini cart is
			// re-fetched under tag 8 so the badge updates, and a success toast is shown.
			initCartData();

            Toast.makeText(getActivity(), "加入购物车成功", Toast.LENGTH_SHORT).show();
		} else if (tag == 8) {
			try {
				JSONObject jsonObject = new JSONObject(response);
				// getString throws if itemCount is absent; the error is logged and the badge is
				// left unchanged.
				String count = jsonObject.getString("itemCount");
				homeActivity.setCartCount(count);
			} catch (JSONException e) {
				LogUtil.e(TAG, e.getMessage());
			}
		} else if (tag == 6) {
			// The pull-to-refresh indicator is stopped before parsing, so it stops even when
			// parsing fails.
			listView.onRefreshComplete();
			try {
				JSONObject obj = new JSONObject(response);
				sk = new ArrayList<SeekModel>();
				// An empty JSON object, or an empty products array on the first page, shows the
				// no-product view instead of the list. An empty later page only ends load-more.
				if(obj != null && obj.length()>0){
					// A non-empty object without a products key throws here, and the catch below
					// drops the whole page.
					JSONArray array = obj.getJSONArray("products");
					int length = array.length();
					if(length>0){
						for (int i = 0; i < length; i++) {
							SeekModel seekModel = new SeekModel();
							JSONObject obj1 = new JSONObject(array.getString(i));
							String name = obj1.optString("name");
							seekModel.setName(name);
							
							//判断商品状态（有货 /无货）
							JSONObject stock = obj1.optJSONObject("stockLevelStatus");
							// A missing stockLevelStatus object yields an empty code instead of
							// throwing.
							String stockLevelStatus = stock == null ? "" : stock.optString("code");
							seekModel.setCodeLowerCase(stockLevelStatus);
							
							if(obj1.has("images")){
								JSONArray array1 = obj1.getJSONArray("images");
								
								// Only the first image is used; an images array that is present
								// but empty throws and drops the page.
								JSONObject obj2 = new JSONObject(array1.getString(0));
								String url = obj2.optString("url");
								seekModel.setUrl(url);
								
							}else{
								seekModel.setUrl(null);
							}
							// price.value is preferred; without a price object the top-level
							// originalPrice is used, and optString gives an empty string if that
							// is also absent.
							if (obj1.has("price")) {
								JSONObject obj3 = obj1.getJSONObject("price");
								String value = obj3.optString("value");
								seekModel.setValue(value);
							} else {
								String value = obj1.optString("originalPrice");
								seekModel.setValue(value);
							}
							
							// potentialPromotions must be present, since getJSONArray throws
							// otherwise.
							JSONArray array2 = obj1.getJSONArray("potentialPromotions");
							if(array2.length()>0){
								for(int j = 0 ; j < array2.length();j++){
									JSONObject obj4 = new JSONObject(array2.getString(j));
									if(obj4.has("specificAttrs")){
										// Only promotions of type 固定价格 that carry specificAttrs
										// set the formatted value, to their first attribute, and
										// if several qualify the last one wins. Other promotions
										// leave an earlier value untouched, and an empty
										// promotions list sets it to null.
										if (obj4.optString("promotionType").equals("固定价格")) {

											JSONArray array4 = obj4.getJSONArray("specificAttrs");
											String originalPrice = array4.getString(0);
											
											seekModel.setFormattedValue(originalPrice);
										} else {
											if((seekModel.getFormattedValue()==null)){
												seekModel.setFormattedValue(null);
											}
										}
									}
								}
								
							}else{
								seekModel.setFormattedValue(null);
							}
							
							// memberPrice is optional, but when it is present it must hold a value
							// or the page is dropped.
							if(obj1.has("memberPrice")){
								JSONObject memberObject = obj1.getJSONObject("memberPrice");
								seekModel.setMemberPrice(memberObject.getString("value"));
							}
							
							String code = obj1.optString("code");
							seekModel.setCode(code);
							sk.add(seekModel);
						}
					}else if (pageIndex > 0) {
						listView.setOver(false);
					}else{
						listView.setVisibility(View.GONE);
						llNoproduct.setVisibility(View.VISIBLE);
					}
				}else{
					listView.setVisibility(View.GONE);
					llNoproduct.setVisibility(View.VISIBLE);
				}
				// Any parsed products bring the list back over the no-product view, which matters
				// after an earlier empty result has hidden the list.
				if (sk.size() > 0) {
					initSeekDate(sk);
					listView.setVisibility(View.VISIBLE);
					llNoproduct.setVisibility(View.GONE);
				}
			} catch (JSONException e) {
				// Parse errors are only printed, and the list keeps its previous contents.
				e.printStackTrace();
			}
		}

	}
	/**
	 * Binds the header views, builds the history grid from stored searches, reads the fragment
	 * arguments, then picks one of three modes from childName: blank search with hot keywords,
	 * brand listing, or an immediate keyword search. It runs again after the history is cleared,
	 * which repeats the whole setup including the mode branch.
	 */
	public void infoView(View view){
		ibtnLeft = (ImageView) view.findViewById(R.id.ibtnLeft);
		ibtnLeft.setOnClickListener(this);
		img_empty = (ImageView) view.findViewById(R.id.img_empty);
		img_empty.setOnClickListener(this);
		  GridView gridview1 = (GridView) view.findViewById(R.id.gridview1);
		  gridview1.setSelector(new ColorDrawable(Color.TRANSPARENT));
          List<String> list = new ArrayList<String>();
		SharedPreferences sp1 = getActivity()
				.getSharedPreferences("LORREVO", Context.MODE_PRIVATE);
		seek_padding = (LinearLayout) view.findViewById(R.id.seek_padding);
		item = sp1.getString("seek", "");
		ll_show = (LinearLayout) view.findViewById(R.id.ll_show);
		ll_hot = (LinearLayout) view.findViewById(R.id.ll_hot);
		// History lives under "seek" in the LORREVO preferences as a comma-joined string, oldest
		// first. A blank value hides the history block.
		if (item.trim().length() > 0) {
			ll_show.setVisibility(View.VISIBLE);
			sourceStrArray = item.split(",");
			for (int i = 0; i < sourceStrArray.length; i++) {
				if (!sourceStrArray[i].equals("")) {
					// Entries after index 6 shift the oldest kept entry out, so when the first
					// seven are non-empty the grid holds the last seven; for example
					// a,b,c,d,e,f,g,h,i keeps c through i. Empty entries, such as the one from a
					// leading comma, are skipped.
					if(i>6){
						list.remove(0);
						list.add(sourceStrArray[i]);
					}else{
						list.add(sourceStrArray[i]);
					}
				}

			}

			// 最近的搜索记录排在前面
			int history = list.size();
			for(int i = history-1 ; i >= 0 ; i--){
				HashMap<String, Object> map = new HashMap<String, Object>();
	            map.put("ItemImage", R.drawable.button_white_case);// 添加图像资源的ID
	            map.put("ItemText",list.get(i));// 历史搜索文字
	            lstImageItem.add(map);
			}
		
			SimpleAdapter saImageItems = new SimpleAdapter(getActivity(),
	                lstImageItem,// 数据来源
	                R.layout.activity_seek_item,
	 
	                // 动态数组与ImageItem对应的子项
	                new String[] { "ItemImage", "ItemText" },
	 
	                // ImageItem的XML文件里面的一个ImageView和一个TextView的ID
	                new int[] { R.id.ItemImage, R.id.ItemText });
	            // 添加并且显示
	        gridview1.setAdapter(saImageItems);
	        gridview1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                // History taps behave like hot-keyword taps: they search the tapped text without
                // adding it to history again.
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    rtu = 2;
                    TextView ItemText = (TextView)view.findViewById(R.id.ItemText);
                    String text=(String) ItemText.getText();
					ed_seek.setText(text);
                    
                    query = ed_seek.getText().toString().trim();

                    ll.removeAllViews();
                    moodsData = LayoutInflater.from(getActivity())
                            .inflate(R.layout.home_seek_list, ll, false);
                    ll.addView(moodsData);
                    initShow();
                }

            });
	        
		} else {
			ll_show.setVisibility(View.GONE);
		}
		
		// The grid handlers above use ll and ed_seek only when tapped, after these assignments
		// have run.
		ll = (LinearLayout) view.findViewById(R.id.ll_update);
		ll_seek = (LinearLayout) view.findViewById(R.id.ll_seek);
		 ed_seek = (EditText) view.findViewById(R.id.ed_seek);
		
		// Only keys present in the arguments overwrite the fields, so values from an earlier run
		// survive when infoView runs again.
		if (bundle != null) {
			if (bundle.containsKey("childName")) {
				childName = bundle.getString("childName");
			}
			if (bundle.containsKey("brand")) {
				brandName = bundle.getString("brand");
			}
			if (bundle.containsKey("childId")) {
				childId = bundle.getString("childId");
			}
			if (bundle.containsKey("childBrand")) {
				childBrand = bundle.getString("childBrand");
			}
		}

		// childName must be present in the arguments. The value seek selects blank-search mode,
		// where results appear only after the user submits or taps a keyword.
		if (childName.equals("seek")) {
			initHot();

			// 弹出软键盘
			InputMethodManager imm1 = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			// Requests the soft keyboard so the user can type at once.
			imm1.showSoftInputFromInputMethod(ed_seek.getWindowToken(), 0);

			// Any editor action, such as the done key, submits the typed text. The results area is
			// replaced before the emptiness check, so an empty submission leaves an empty list
			// layout and shows the toast; returning false then reports the action as not consumed.
			ed_seek.setOnEditorActionListener(new TextView.OnEditorActionListener() {

				@Override
				public boolean onEditorAction(TextView v, int actionId,
						KeyEvent event) {
					// 点击完成按钮

					query = ed_seek.getText().toString().trim();

					ll.removeAllViews();
					moodsData = LayoutInflater.from(getActivity()).inflate(
							R.layout.home_seek_list, ll, false);
					ll.addView(moodsData);

					// 隐藏软键盘
					InputMethodManager imm = (InputMethodManager) getActivity()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(ed_seek.getWindowToken(), 0);

					rtu = 2;
					// A non-empty query is appended to the history as ,query only when it occurs
					// nowhere in the stored string. The check is a substring match, so with the
					// history shoes,bags the query bag is not stored. An empty history becomes
					// ,query, because splitting an empty string still yields one element; infoView
					// skips that leading empty entry.
					if (query != null && !query.equals("")) {
						// 将搜索数据保存到本地
						String value = sp.getString("seek", "");
						String[] split = value.split(",");
						if (split.length > 0) {
							for (int i = 0; i < split.length; i++) {
								int c = value.indexOf(query);
								if (c == -1) {
									SharedPreferences.Editor edit = sp.edit();
									edit.putString("seek", value + "," + query);
									edit.commit();
									break;
								} else {
									if (split.length > 5 && c == -1) {
										SharedPreferences.Editor edit = sp.edit();
										edit.putString("seek",
												value + "," + query);
										edit.commit();
										break;
									}
								}

							}
						} else if(value.equals("")) {
							SharedPreferences.Editor edit = sp.edit();
							edit.putString("seek", query + ",");
							edit.commit();
						}

						// initShow then requests page 0; with childId unset this is the keyword
						// endpoint.
						initShow();
						return true;
					} else {
						Toast.makeText(getActivity(), "请输入关键字",
								Toast.LENGTH_SHORT).show();
					}
					return false;
				}
			});
		} else if (brandName != null) {
			// Brand mode: the search bar is hidden and its padding removed, childName is shown as
			// the query, and results load at once; nothing is written to history.
			seek_padding.setPadding(0, 0, 0, 0);
			ed_seek.setText(childName);
			query = ed_seek.getText().toString().trim();
			ll_seek.setVisibility(View.GONE);
			ll.removeAllViews();
			moodsData = LayoutInflater.from(getActivity()).inflate(
					R.layout.home_seek_list, ll, false);
			ll.addView(moodsData);
			initShow();
		} else {

			// Any other childName runs immediately as a keyword search and is saved to history
			// under the same rule as the editor listener.
			rtu = 2;
			ed_seek.setText(childName);
			
			query = ed_seek.getText().toString().trim();
			ll.removeAllViews();
			moodsData = LayoutInflater.from(getActivity()).inflate(
					R.layout.home_seek_list, ll, false);
			ll.addView(moodsData);
			if (query != null && !query.equals("")) {
				// 将搜索数据保存到本地
				String value = sp.getString("seek", "");
				String[] split = value.split(",");
				if (split.length > 0) {
					// Same substring rule: the first pass appends and breaks when the query is
					// new, and when it is already present every pass gives the same result and
					// nothing is written.
					for (int i = 0; i < value.length(); i++) {
						int c = value.indexOf(query);
						if (c == -1) {
							SharedPreferences.Editor edit = sp.edit();
							edit.putString("seek", value + "," + query);
							edit.commit();
							break;
						} else {
							if (split.length > 5 && c == -1) {
								SharedPreferences.Editor edit = sp.edit();
								edit.putString("seek", value + "," + query);
								edit.commit();
								break;
							}
						}

					}
				} else if(value.equals("")) {
					SharedPreferences.Editor edit = sp.edit();
					edit.putString("seek", query + ",");
					edit.commit();
				}

				initShow();
			} else {
				// An empty childName leaves the fresh list layout empty and only shows the toast.
				Toast.makeText(getActivity(), "请输入关键字",
						Toast.LENGTH_SHORT).show();
			}

		}

	}
	/**
	 * Starts a results session in the current moodsData with a new adapter, list and no-product
	 * view, requests page 0 with the top-rated sort, and registers refresh and load-more to keep
	 * that sort. It also binds the sort tabs; each one resets to page 0, sends its own sort key
	 * and re-registers refresh and load-more with that key, so later pages keep the chosen order.
	 */
	private void initShow(){
		seekAdapter = new SeekAdapter(getActivity(), this);
		listView = (RefreshListView) moodsData.findViewById(R.id.seek_listview);
		listView.setOver(false);
		llNoproduct = (LinearLayout) moodsData.findViewById(R.id.ll_no_product);
		// Endpoint choice, repeated in every handler below: brand needs both childBrand and
		// childId, category needs childId, and anything else searches by query.
		if (childBrand != null && childId != null) {
			pageIndex = 0;
			initSeekBrand(TOPRATED);
		} else if (childId != null) {
			pageIndex = 0;
			initSeek(TOPRATED);
		} else {
			pageIndex = 0;
			initMoods(TOPRATED);
		}
		listView.setAdapter(seekAdapter);
		listView.setOver(false);
        if (!SEEK) {
            listView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {

        @Override
        public void onRefresh() {
                // Refresh reloads page 0, so initSeekDate replaces the rows instead of appending.
                pageIndex = 0;
                if (childBrand != null
                        && childId != null) {
                    initSeekBrand(TOPRATED);
                } else if (childId != null) {
                    initSeek(TOPRATED);
                } else {
                    initMoods(TOPRATED);
                }
        }
});

            listView
                    .setOnFooterClickListener(new RefreshListView.OnFooterCliclListener() {

        @Override
        public void onLoadMore() {
                // Load-more advances pageIndex before the request, so the reply is appended; after
                // two loads it asks for currentPage=2.
                pageIndex++;
                if (childBrand != null
                        && childId != null) {
                    initSeekBrand(TOPRATED);
                } else if (childId != null) {
                    initSeek(TOPRATED);
                } else {
                    initMoods(TOPRATED);
                }
        }
});
        }
		// The tab views are looked up from the fragment root view rather than moodsData, and each
		// initShow call replaces the click listeners set by earlier calls.
		tv_hotSale = (TextView) view.findViewById(R.id.tv_hotSale);
		tv_hotSale1 = (TextView) view.findViewById(R.id.tv_hotSale1);
		// The hot-sale tab shows its selected twin tv_hotSale1, resets the other tabs to
		// unselected, shows the neutral price label tv_topRated1 and sends the top-rated sort key.
		tv_hotSale.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Normalises the price label: 价格↑ stays as it is, and any other text becomes 价格↓.
				if(tv_topRated1.getText().toString().equals("价格↑")){
					tv_topRated1.setText("价格↑");
				}else{
					tv_topRated1.setText("价格↓");
				}
				tv_hotSale1.setVisibility(View.VISIBLE);
				tv_hotSale.setVisibility(View.GONE);
				tv_price_desc.setVisibility(View.VISIBLE);
				tv_price_desc1.setVisibility(View.GONE);
				tv_topRated1.setVisibility(View.VISIBLE);
				tv_topRated.setVisibility(View.GONE);
				tv_topRated2.setVisibility(View.GONE);
				tv_newPro.setVisibility(View.VISIBLE);
				tv_newPro1.setVisibility(View.GONE);
				if (childId != null && childBrand != null) {
					pageIndex = 0;
					initSeekBrand(TOPRATED);
				} else if (childId != null) {
					pageIndex = 0;
					initSeek(TOPRATED);
				} else {
					pageIndex = 0;
					initMoods(TOPRATED);
				}
				listView.setOver(false);
				listView.setAdapter(seekAdapter);
				// These two listeners are set without the SEEK check that the other tabs use.
				listView
						.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
							@Override
							public void onRefresh() {
								pageIndex = 0;
								if (childBrand != null
										&& childId != null) {
									initSeekBrand(TOPRATED);
								} else if (childId != null) {
									initSeek(TOPRATED);
								} else {
									initMoods(TOPRATED);
								}
							}
						});

				listView
						.setOnFooterClickListener(new RefreshListView.OnFooterCliclListener() {
							@Override
							public void onLoadMore() {
								pageIndex++;
								if (childBrand != null
										&& childId != null) {
									initSeekBrand(TOPRATED);
								} else if (childId != null) {
									initSeek(TOPRATED);
								} else {
									initMoods(TOPRATED);
								}
								
							}
						});

			}
		});
		
		tv_price_desc = (TextView) view.findViewById(R.id.tv_price_desc);
		tv_price_desc1 = (TextView) view.findViewById(R.id.tv_price_desc1);
		// Selects this tab through tv_price_desc1 and sends the newPro sort key; refresh and
		// load-more keep that key.
		tv_price_desc.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				
				if(tv_topRated1.getText().toString().equals("价格↑")){
					tv_topRated1.setText("价格↑");
				}else{
					tv_topRated1.setText("价格↓");
				}
				
				
				tv_hotSale.setVisibility(View.VISIBLE);
				tv_hotSale1.setVisibility(View.GONE);
				tv_price_desc.setVisibility(View.GONE);
				tv_price_desc1.setVisibility(View.VISIBLE);
				tv_topRated1.setVisibility(View.VISIBLE);
				tv_topRated.setVisibility(View.GONE);
				tv_topRated2.setVisibility(View.GONE);
				tv_newPro.setVisibility(View.VISIBLE);
				tv_newPro1.setVisibility(View.GONE);
				
				if (childId != null && childBrand != null) {
					pageIndex = 0;
					initSeekBrand(NEWPRO);
				} else if (childId != null) {
					pageIndex = 0;
					initSeek(NEWPRO);
				} else {
					pageIndex = 0;
					initMoods(NEWPRO);
				}
				listView.setOver(false);
				listView.setAdapter(seekAdapter);
                if (!SEEK) {
                    listView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
                        @Override
                        public void onRefresh() {
                            pageIndex = 0;
                            if (childId != null && childBrand != null) {
                                initSeekBrand(NEWPRO);
                            } else if (childId != null) {

                                initSeek(NEWPRO);
                            } else {

                                initMoods(NEWPRO);
                            }
                        }
                    });

                    listView
                            .setOnFooterClickListener(new RefreshListView.OnFooterCliclListener() {
                                @Override
                                public void onLoadMore() {
                                    pageIndex++;
                                    if (childId != null && childBrand != null) {
                                        initSeekBrand(NEWPRO);
                                    } else if (childId != null) {
                                        initSeek(NEWPRO);
                                    } else {
                                        initMoods(NEWPRO);
                                    }
                                }
                            });
                }

			}
		});
		// The price tab uses three views: tv_topRated1 is the label shown while another tab is
		// active, tv_topRated is visible after an ascending request, and tv_topRated2 after a
		// descending one.
		tv_topRated1 = (TextView) view.findViewById(R.id.tv_topRated1);
		tv_topRated = (TextView) view.findViewById(R.id.tv_topRated);
		tv_topRated2 = (TextView) view.findViewById(R.id.tv_topRated2);
		// Tapping tv_topRated switches to price-desc and shows tv_topRated2; it also leaves 价格↓ on
		// the hidden neutral label for when another tab is chosen.
		tv_topRated.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				
				tv_hotSale.setVisibility(View.VISIBLE);
				tv_hotSale1.setVisibility(View.GONE);
				tv_price_desc.setVisibility(View.VISIBLE);
				tv_price_desc1.setVisibility(View.GONE);
				tv_topRated1.setVisibility(View.GONE);
				tv_topRated1.setText("价格↓");
				tv_topRated.setVisibility(View.GONE);
				tv_topRated2.setVisibility(View.VISIBLE);
				tv_newPro.setVisibility(View.VISIBLE);
				tv_newPro1.setVisibility(View.GONE);
				
				
				if (childId != null && childBrand != null) {
					pageIndex = 0;
					initSeekBrand(PRICEASC1);
				} else if (childId != null) {
					pageIndex = 0;
					initSeek(PRICEASC1);
				} else {
					pageIndex = 0;
					initMoods(PRICEASC1);
				}
				listView.setOver(false);
				listView.setAdapter(seekAdapter);

                if (!SEEK) {
                    listView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
                        @Override
                        public void onRefresh() {
                            pageIndex = 0;
                            if (childId != null && childBrand != null) {
                                initSeekBrand(PRICEASC1);
                            } else if (childId != null) {
                                initSeek(PRICEASC1);
                            } else {
                                initMoods(PRICEASC1);
                            }
                        }
                    });

                    listView
                            .setOnFooterClickListener(new RefreshListView.OnFooterCliclListener() {
                                @Override
                                public void onLoadMore() {
                                    pageIndex++;
                                    if (childId != null && childBrand != null) {
                                        initSeekBrand(PRICEASC1);
                                    } else if (childId != null) {
                                        initSeek(PRICEASC1);
                                    } else {
                                        initMoods(PRICEASC1);
                                    }
                                }
                            });
                }

				
			}
		});
		// Tapping tv_topRated2 switches back to price-asc and shows tv_topRated, leaving 价格↑ on
		// the neutral label.
		tv_topRated2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				
				tv_hotSale.setVisibility(View.VISIBLE);
				tv_hotSale1.setVisibility(View.GONE);
				tv_price_desc.setVisibility(View.VISIBLE);
				tv_price_desc1.setVisibility(View.GONE);
				tv_topRated1.setVisibility(View.GONE);
				tv_topRated1.setText("价格↑");
				tv_topRated.setVisibility(View.VISIBLE);
				tv_topRated2.setVisibility(View.GONE);
				tv_newPro.setVisibility(View.VISIBLE);
				tv_newPro1.setVisibility(View.GONE);
				
				
				if (childId != null && childBrand != null) {
					pageIndex = 0;
					initSeekBrand(PRICEASC);
				} else if (childId != null) {
					pageIndex = 0;
					initSeek(PRICEASC);
				} else {
					pageIndex = 0;
					initMoods(PRICEASC);
				}
				listView.setOver(false);
				listView.setAdapter(seekAdapter);

                if (!SEEK) {
                    listView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
                        @Override
                        public void onRefresh() {
                            pageIndex = 0;
                            if (childId != null && childBrand != null) {
                                initSeekBrand(PRICEASC);
                            } else if (childId != null) {
                                initSeek(PRICEASC);
                            } else {
                                initMoods(PRICEASC);
                            }
                        }
                    });

                    listView
                            .setOnFooterClickListener(new RefreshListView.OnFooterCliclListener() {
                                @Override
                                public void onLoadMore() {
                                    pageIndex++;
                                    if (childId != null && childBrand != null) {
                                        initSeekBrand(PRICEASC);
                                    } else if (childId != null) {
                                        initSeek(PRICEASC);
                                    } else {
                                        initMoods(PRICEASC);
                                    }
                                }
                            });
                }

				
			}
		});
		// Tapping the neutral label always starts with price-asc and shows tv_topRated, whatever
		// arrow it displayed.
		tv_topRated1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				
				tv_hotSale.setVisibility(View.VISIBLE);
				tv_hotSale1.setVisibility(View.GONE);
				tv_price_desc.setVisibility(View.VISIBLE);
				tv_price_desc1.setVisibility(View.GONE);
				tv_topRated1.setVisibility(View.GONE);
				tv_topRated1.setText("价格↑");
				tv_topRated2.setVisibility(View.GONE);
				tv_topRated.setVisibility(View.VISIBLE);
				tv_newPro.setVisibility(View.VISIBLE);
				tv_newPro1.setVisibility(View.GONE);
				
				
				if (childId != null && childBrand != null) {
					pageIndex = 0;
					initSeekBrand(PRICEASC);
				} else if (childId != null) {
					pageIndex = 0;
					initSeek(PRICEASC);
				} else {
					pageIndex = 0;
					initMoods(PRICEASC);
				}
				listView.setOver(false);
				listView.setAdapter(seekAdapter);

                if (!SEEK) {
                    listView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
                        @Override
                        public void onRefresh() {
                            pageIndex = 0;
                            if (childId != null && childBrand != null) {
                                initSeekBrand(PRICEASC);
                            } else if (childId != null) {
                                initSeek(PRICEASC);
                            } else {
                                initMoods(PRICEASC);
                            }
                        }
                    });

                    listView
                            .setOnFooterClickListener(new RefreshListView.OnFooterCliclListener() {
                                @Override
                                public void onLoadMore() {
                                    pageIndex++;
                                    if (childId != null && childBrand != null) {
                                        initSeekBrand(PRICEASC);
                                    } else if (childId != null) {
                                        initSeek(PRICEASC);
                                    } else {
                                        initMoods(PRICEASC);
                                    }
                                }
                            });
                }

				
			}
		});
		tv_newPro = (TextView) view.findViewById(R.id.tv_newPro);
		tv_newPro1 = (TextView) view.findViewById(R.id.tv_newPro1);
		
		// The new-product tab shows tv_newPro1 and sends the hotSale sort key.
		tv_newPro.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				
				if(tv_topRated1.getText().toString().equals("价格↑")){
					tv_topRated1.setText("价格↑");
				}else{
					tv_topRated1.setText("价格↓");
				}
				
				tv_hotSale.setVisibility(View.VISIBLE);
				tv_hotSale1.setVisibility(View.GONE);
				tv_price_desc.setVisibility(View.VISIBLE);
				tv_price_desc1.setVisibility(View.GONE);
				tv_topRated1.setVisibility(View.VISIBLE);
				tv_topRated.setVisibility(View.GONE);
				tv_topRated2.setVisibility(View.GONE);
				tv_newPro.setVisibility(View.GONE);
				tv_newPro1.setVisibility(View.VISIBLE);
				
				
				if (childId != null && childBrand != null) {
					pageIndex = 0;
					initSeekBrand(HOTSALE);
				} else if (childId != null) {
					pageIndex = 0;
					initSeek(HOTSALE);
				} else {
					pageIndex = 0;
					initMoods(HOTSALE);
				}
				listView.setOver(false);
				listView.setAdapter(seekAdapter);
                if (!SEEK) {
                    listView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
                        @Override
                        public void onRefresh() {
                            pageIndex = 0;
                            if (childId != null && childBrand != null) {
                                initSeekBrand(HOTSALE);
                            } else if (childId != null) {
                                initSeek(HOTSALE);
                            } else {
                                initMoods(HOTSALE);
                            }
                        }
                    });

                    listView
                            .setOnFooterClickListener(new RefreshListView.OnFooterCliclListener() {
                                @Override
                                public void onLoadMore() {
                                    pageIndex++;
                                    if (childId != null && childBrand != null) {
                                        initSeekBrand(HOTSALE);
                                    } else if (childId != null) {
                                        initSeek(HOTSALE);
                                    } else {
                                        initMoods(HOTSALE);
                                    }
                                }
                            });
                }


			}
		});

	}
	/**
	 * Groups a page of products into rows of two for the adapter, consuming list from the front;
	 * for example, 5 products give rows [p0,p1] and [p2,p3], plus a final one-item row that is the
	 * leftover list itself.
	 */
	private void initSeekDate(List<SeekModel> list) {
		int length = list.size();
		// 每一行两个
        int size = list.size() / 2;
        // 格式分组
        // 二维数组
        List<List<SeekModel>> entry = new ArrayList<List<SeekModel>>();
        for (int i = 0; i < size; i++) {
        	List<SeekModel> data = new ArrayList<SeekModel>();
            data.add(list.remove(0));
            data.add(list.remove(0));
            entry.add(data);
        }
        if (list.size() > 0) {
            entry.add(list);
        }
        // 第一页替换数据，其余页追加
        if (pageIndex == 0) {
        	seekAdapter.changeDatas(entry);
        } else {
        	seekAdapter.addDatas(entry);
        }

        // Uses the count taken before pairing emptied the list: exactly 20 products calls
        // setOver(true), and anything fewer calls setOver(false). For example, pages of 20, 20 and
        // then 7 end on false after the third page.
        if (length == pageSize) {
            listView.setOver(true);
        } else {
            listView.setOver(false);
        }

	}

	@Override
	public void onClick(View v) {
		// Back pops this fragment off the back stack in every branch; when brandName is null the
		// arguments must contain a fragment string, because it is compared before popping.
		if (v == ibtnLeft) {
			if (brandName != null) {
				getFragmentManager().popBackStack();
			} else {
				if (getArguments().getString("fragment").equals("homepage")) {
					getFragmentManager().popBackStack();
				} else {
					getFragmentManager().popBackStack();
				}
			}

		} else if (v == img_empty) {
			// Clearing writes an empty history and re-runs infoView, which hides the history block
			// and also repeats the mode setup, such as fetching hot keywords again in blank-search
			// mode.
			SharedPreferences.Editor edit = sp.edit();
			edit.putString("seek", "");
			edit.commit();
			
			infoView(view);
		}
	}
}
