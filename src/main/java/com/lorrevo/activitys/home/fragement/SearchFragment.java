/*
 * Product search screen hosted by the home activity: it reads its arguments to pick keyword
 * search, category listing or brand listing, then loads product pages over HTTP into a paged,
 * pull-to-refresh list. Requests go through the inherited stringRequest with an integer tag, and
 * the base class calls back onSuccess or onResponseError with that tag: HOT for hot keywords, 6
 * for product pages, 8 for the cart count, and 16 for results tied to the adapter's timer task.
 * Product responses, either XML converted to JSON or plain JSON, become SeekModel rows, paired two
 * per row and handed to SeekAdapter. Search history is a comma-joined string under "seek" in
 * shared preferences, shown as a grid. infoView must run before initShow, because initShow reads
 * moodsData and the search box that infoView sets up.
 */
package com.lorrevo.activitys.home.fragement;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.welvilio.agent.android.instrumentation.Instrumented;
import com.welvilio.agent.android.instrumentation.JSONObjectInstrumentation;
import com.renrelin.frame.components.RefreshListView;
import com.renrelin.frame.components.RefreshListView.OnFooterCliclListener;
import com.renrelin.frame.utils.LogUtil;
import com.renrelin.frame.utils.StringUtil;
import com.lorrevo.R;
import com.lorrevo.activitys.home.activity.HomeActivity;
import com.lorrevo.activitys.home.adapter.SeekAdapter;
import com.lorrevo.activitys.home.model.SeekModel;
import com.lorrevo.components.BaseFragment;
import com.lorrevo.utils.MyTimerTask;
import com.lorrevo.utils.RegUtil;
import com.lorrevo.utils.ToastUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.XML;

@Instrumented
public class SearchFragment extends BaseFragment implements OnClickListener{
	
	/**
	 * Read from the arguments; the value "seek" selects keyword mode in infoView. Any other value
	 * is copied into the search box as the query.
	 */
	private String childName;
	/**
	 * When the arguments carry "brand", the search bar is hidden, history is not recorded, and the
	 * back button pops without reading the "fragment" argument.
	 */
	private String brandName;
	/**
	 * Category or brand id placed in the product URL path; a non-null value switches initShow and
	 * the sort handlers away from keyword search.
	 */
	private String childId;
	private View view;
	private RefreshListView listView = null;
	private LinearLayout llNoproduct = null;
	private ImageView ibtnLeft;
	private ImageView img_empty;
	/**
	 * Read from preferences with an empty default and appended as the v parameter of the
	 * hot-keyword request.
	 */
	private String verName;
	@SuppressWarnings("unused")
	private static final String TAG = "HomeSeekFragment";
	private TextView tv_hotSale;
	private TextView tv_hotSale1;
	private TextView tv_topRated;
	private TextView tv_topRated1;
	private TextView tv_topRated2;
	private TextView tv_price_desc;
	private TextView tv_price_desc1;
	private TextView tv_newPro;
	private TextView tv_newPro1;
	private HomeActivity homeActivity;
	private Bundle bundle;
	private MyTimerTask mytask;
	/**
	 * Only its nullness matters: together with a non-null childId it selects the BRAND endpoint
	 * instead of the CAT endpoint.
	 */
	private String childBrand;

	/**
	 * Zero-based page sent as currentPage. A new search, refresh or sort click resets it to 0,
	 * load-more increments it, and a parse failure steps it back by one.
	 */
	private int pageIndex = 0;
	/**
	 * Also read by initSeekDate: a response with exactly this many products marks the list as
	 * possibly having more pages.
	 */
	private int pageSize = 20;
	private LinearLayout seek_padding;

	/**
	 * Sort keys sent as the sort parameter. The handlers pair them with buttons as follows:
	 * tv_hotSale sends TOPRATED, tv_price_desc sends NEWPRO, tv_newPro sends HOTSALE, tv_topRated
	 * sends PRICEASC1 and tv_topRated1 or tv_topRated2 send PRICEASC.
	 */
	private String HOTSALE = "hotSale";
	private String NEWPRO = "newPro";
	private String TOPRATED = "topRated";
	private String PRICEASC = "price-asc";
	private String PRICEASC1 = "price-desc";
	/**
	 * Trimmed text of ed_seek at the moment a search starts; initMoods URL-encodes it for the
	 * keyword endpoint.
	 */
	private String query;
	/**
	 * ll is the ll_update container that is emptied and given a freshly inflated result layout on
	 * each search; ll_seek is the search bar that brand mode hides.
	 */
	private LinearLayout ll,ll_seek;
	private LinearLayout ll_show;
	private int rtu = 1;
	private EditText ed_seek;
	private String[] sourceStrArray;
	private static final int HOT = 1;
	private SeekAdapter seekAdapter;
	/**
	 * Backing list of the history grid; created in onViewCreated before infoView appends the
	 * stored entries to it.
	 */
	private ArrayList<HashMap<String, Object>> lstImageItem;
	/**
	 * Result layout most recently inflated into ll; initShow looks up the list and the empty-state
	 * view inside it, so this must be set first.
	 */
	private View moodsData;

	private boolean SEEK = false;
	/**
	 * Rows parsed from the latest product response; replaced on every parse and drained by
	 * initSeekDate.
	 */
	private List<SeekModel> sk;
	private String item;
	/**
	 * Preferences opened in onViewCreated and used by the history writes in the listeners and by
	 * the clear-history button.
	 */
	private SharedPreferences sp;

	/**
	 * Passed to each new SeekAdapter; stays 1 unless the arguments override it.
	 */
	int stateFlag = 1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without a parent and kept in the view field, which onSuccess, initShow and the
		// clear-history click use to find views in the root layout.
		view = inflater.inflate(R.layout.activity_home_seek, null);
		// The host must be a HomeActivity; the cast result is used to push the cart count after a
		// tag-8 response.
		homeActivity = (HomeActivity) getActivity();
		bundle = getArguments();
		getIntentBaseInfo();
		// Placeholder task; a tag-16 success replaces it with the adapter's task before
		// cancelling.
		mytask = new MyTimerTask(getActivity());
		return view;
	}

	public void getIntentBaseInfo() {
		if (getArguments() != null) {
			// Bundle.getInt returns 0 when the key is absent, so arguments without "stateFlag"
			// turn the default 1 into 0.
			stateFlag = getArguments().getInt("stateFlag");
		}
	}

	/**
	 * 初始化行为在这儿进行 网络请求
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Must exist before infoView, which appends history entries to it and binds it to the grid
		// adapter.
		lstImageItem = new ArrayList<HashMap<String, Object>>();
		// Mode 0 is MODE_PRIVATE; the same preference file also holds the "seek" history string.
		sp = getActivity().getSharedPreferences("LORREVO", 0);
		verName = sp.getString("verName", "");
		infoView(view);
	}

	/**
	 * 请求热门搜索关键字
	 */
	private void initHot() {
		String url = "http://app.store.example:20000/rest/hotkey/keys?v=" + verName;
		// Tag HOT routes the response to the keyword-grid branch of onSuccess.
		stringRequest(url, false, HOT, null);
	}

	/**
	 * 查询分类的名下商品
	 */
	private void initSeek(String select) {

		String child =RegUtil.escape(childId);

		// Example: with pageIndex 1, pageSize 20 and sort "topRated" the query part is
		// ?type=CAT&currentPage=1&pageSize=20&sort=topRated. Tag 6 sends the response to the
		// product parsers.
		String url_childId_member = "https://www.store.example/infinitycommercewebservices/v1/infinity/products/"
				+ child
				+ "?type=CAT&currentPage="
				+ pageIndex
				+ "&pageSize="
				+ pageSize
				+ "&sort=" + select;
		stringRequest(url_childId_member, true, 6, null);
	}

	/**
	 * 查询品牌的名下商品
	 */

	private void initSeekBrand(String select) {

		// With an empty childId no request is sent, so no tag-6 callback arrives to complete a
		// pending refresh.
		if(!StringUtil.isEmpty(childId)){

			// An id containing a degree sign is used without escaping; only the degree sign is
			// replaced by its UTF-8 percent-encoding, so "ABC 360°" becomes "ABC 360%C2%B0" and
			// any other character enters the path as it stands.
			if(childId.contains("°")){

				String  childIdUf8 =childId;
				// Both branches here build the same BRAND URL with the same page, size and sort,
				// so the equality test does not change the request.
				if(childId.equals("LORREVO WATER360°")){
					if(childIdUf8.contains("°")){
						childIdUf8 =childIdUf8.replace("°","%C2%B0");
					}
					String url_brand ="https://www.store.example/infinitycommercewebservices/v1/infinity/products/"
							+ childIdUf8
							+ "?type=BRAND&currentPage="
							+ pageIndex
							+ "&pageSize="
							+ pageSize
							+ "&sort=" + select;
					stringRequest(url_brand, true, 6, null);
				}else {

					if(childIdUf8.contains("°")){
						childIdUf8 =childIdUf8.replace("°","%C2%B0");
					}

					String url_brand = "https://www.store.example/infinitycommercewebservices/v1/infinity/products/"
							+ childIdUf8
							+ "?type=BRAND&currentPage="
							+ pageIndex
							+ "&pageSize="
							+ pageSize
							+ "&sort=" + select;



					stringRequest(url_brand, true, 6, null);
				}

			}else {
				// Ids without a degree sign go through RegUtil.escape first; the degree
				// replacement below runs only if the escaped text still contains one.
				String  childIdUf8 =RegUtil.escape(childId);
				if(childId.equals("LORREVO WATER360°")){
					if(childIdUf8.contains("°")){
						childIdUf8 =childIdUf8.replace("°","%C2%B0");
					}
					String url_brand ="https://www.store.example/infinitycommercewebservices/v1/infinity/products/"
							+ childIdUf8
							+ "?type=BRAND&currentPage="
							+ pageIndex
							+ "&pageSize="
							+ pageSize
							+ "&sort=" + select;
					stringRequest(url_brand, true, 6, null);
				}else {

					if(childIdUf8.contains("°")){
						childIdUf8 =childIdUf8.replace("°","%C2%B0");
					}

					String url_brand = "https://www.store.example/infinitycommercewebservices/v1/infinity/products/"
							+ childIdUf8
							+ "?type=BRAND&currentPage="
							+ pageIndex
							+ "&pageSize="
							+ pageSize
							+ "&sort=" + select;

					stringRequest(url_brand, true, 6, null);
				}

			}



		}

	}

	/**
	 * 点击关键字搜索名下商品
	 */
	private void initMoods(String select) {
		try {
			// Form encoding in UTF-8, so "red shoes" becomes "red+shoes". UTF-8 is a charset every
			// Java platform supports, so the catch is not expected to run; if it did, no request
			// would be sent.
			String str_utf = URLEncoder.encode(query, "UTF-8");
			String url_gbk = "https://www.store.example/infinitycommercewebservices/v1/infinity/products?query="
					+ str_utf
					+ "&currentPage="
					+ pageIndex
					+ "&pageSize="
					+ pageSize
					+ "&sort=" + select;
			stringRequest(url_gbk, true, 6, null);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取购物车信息
	 */
	private void initCartData() {
		// The isMini cart view is requested only for its itemCount; tag 8 hands that count to the
		// home activity.
		String url = "https://www.store.example/infinitycommercewebservices/v1/infinity/cart?isMini=true";
		stringRequest(url, false, 8, null);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected <T> void onSuccess(String result, int tag) {
		// The base class runs its handling first; the branches below then dispatch on the request
		// tag.
		super.onSuccess(result, tag);
		if (tag == HOT) {
			try {
				JSONObject obj1 = JSONObjectInstrumentation.init(result);
				JSONArray names = obj1.getJSONArray("list");
				// The hot-keyword grid lives in the root layout, not in the result layout that
				// searches swap in.
				GridView gridview2 = (GridView) view.findViewById(R.id.gridview2);
				ArrayList<HashMap<String, Object>> lstImageItem1 = new ArrayList<HashMap<String, Object>>();
				for (int i = 0; i < names.length(); i++) {
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("ItemImage", R.drawable.button_white_case);// 添加图像资源的ID
					map.put("ItemText", names.getString(i));
					lstImageItem1.add(map);
				}
				// A response can arrive after the fragment is detached, when getActivity() returns
				// null; the grid is then left unbound.
				if (getActivity() != null && lstImageItem1 != null && gridview2 != null) {
					SimpleAdapter saImageItems1 = new SimpleAdapter(getActivity(), lstImageItem1,
							R.layout.activity_seek_item, new String[] { "ItemImage", "ItemText" }, new int[] {
									R.id.ItemImage, R.id.ItemText });
					gridview2.setAdapter(saImageItems1);
					// Tapping a hot keyword runs a search the same way the editor action does, but
					// it does not add the keyword to the stored history.
					gridview2.setOnItemClickListener(new OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							hideKeySoft();
							TextView tv = (TextView) view.findViewById(R.id.ItemText);
						    String query = tv.getText().toString();
							rtu = 2;
							ed_seek.setText(query);
							SearchFragment.this.query = ed_seek.getText().toString().trim();
							// Clearing before inflating keeps a single result layout in ll, and
							// initShow must come after addView because it looks views up inside
							// moodsData.
							ll.removeAllViews();
							moodsData = LayoutInflater.from(getActivity()).inflate(R.layout.home_seek_list, ll, false);
							ll.addView(moodsData);
							initShow();
						}
					});
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} 
		else if (tag == 16) {
			// Takes over the adapter's timer task and cancels it before the cart count is fetched
			// again and the success toast is shown.
			mytask = seekAdapter.getMytask();
			if (mytask != null) {
				mytask.cancel();
			}
			initCartData();
			ToastUtil.show(getActivity(), "加入购物车成功");
		} else if (tag == 8) {
			String cartCount;
			try {
				// A response without itemCount throws; the error is logged and the cart badge
				// keeps its old value.
				cartCount = JSONObjectInstrumentation.init(result).getString("itemCount");
				homeActivity.setCartCount(cartCount);
			} catch (JSONException e) {
				LogUtil.e(TAG, e.getMessage());
			}
		}else if(tag == 6){
			// Called before parsing, so the refresh header resets even when the body is empty or
			// fails to parse.
			listView.onRefreshComplete();

			if(!StringUtil.isEmpty(result)){
				// Any body containing the text "xml" is treated as XML and converted first; other
				// bodies are parsed as JSON with a top-level "products" array.
				if(result.contains("xml")){
					dataParse(xml2JSON(result),"com.arvato.infinity.facades.product.data.InfinityProductData");
				}else {
					dataParse2(result,"products");
				}

			}
		}
	}

	/**
	 * Parses the converted XML shape: a root keyed by the search-page class name, whose products
	 * member is an object holding the product array under key. Each nested level is read back as
	 * text with getString and parsed again.
	 */
	public void dataParse(String json, String key) {
		try {
			JSONObject obj = JSONObjectInstrumentation.init(json);
			// Replaced on each call so rows from an earlier page are not shown again.
			sk = new ArrayList<SeekModel>();
			if (obj != null && obj.length() > 0) {
				if (obj.has("de.hybris.platform.commerceservices.search.facetdata.ProductCategorySearchPageData")) {
					String data = obj.getString("de.hybris.platform.commerceservices.search.facetdata.ProductCategorySearchPageData");
					if(!StringUtil.isEmpty(data)){
						JSONObject data1 = JSONObjectInstrumentation.init(data);
						String data2 = data1.getString("products");
						if(!StringUtil.isEmpty(data2)){
							JSONObject data3 = JSONObjectInstrumentation.init(data2);

							// XML.toJSONObject turns repeated elements into an array but a single
							// element into an object; in that case getJSONArray throws and the
							// catch below runs.
							JSONArray array = data3.getJSONArray(key);
							int length = array.length();
							if (length > 0) {
								for (int i = 0; i < length; i++) {
									SeekModel seekModel = new SeekModel();
									JSONObject jo2 = JSONObjectInstrumentation.init(array.getString(i));
									String name = jo2.optString("name");
									seekModel.setName(name);
									final JSONObject stockLevelStatusJo = jo2.optJSONObject("stockLevelStatus");
									// Stock status code, or an empty string when the product has
									// no stockLevelStatus object.
									final String codeLowerCase = stockLevelStatusJo == null ? "" : stockLevelStatusJo.optString("code");
									seekModel.setCodeLowerCase(codeLowerCase);

									// In the XML shape images.image is one object, and its url
									// becomes the row image; products without images get a null
									// url.
									if (jo2.has("images")) {
										JSONObject jo3 = jo2.getJSONObject("images");
										JSONObject jo4 = JSONObjectInstrumentation.init(jo3.getString("image"));
										String url = jo4.optString("url");
										seekModel.setUrl(url);
									} else {
										seekModel.setUrl(null);
									}
									// price.value is preferred; otherwise originalPrice is used,
									// and optString yields "" when that is missing too.
									if (jo2.has("price")) {
										JSONObject jo5 = jo2.getJSONObject("price");
										String value = jo5.optString("value");
										seekModel.setValue(value);
									} else {
										String value = jo2.optString("originalPrice");
										seekModel.setValue(value);
									}
									// Only promotions of the promotion type shown here set the
									// formatted value, from the first specificAttrs entry, and a
									// later match overwrites an earlier one; the else branch
									// leaves an existing value in place.
									if (jo2.has("potentialPromotions")&&
											!StringUtil.isEmpty(jo2.getString("potentialPromotions" ))) {
										JSONArray jo5 = jo2.getJSONArray("potentialPromotions");
										if (jo5.length() > 0) {
											for (int j = 0; j < jo5.length(); j++) {
												JSONObject jo6 = JSONObjectInstrumentation.init(jo5.getString(j));
												if (jo6.has("specificAttrs")) {
													if (jo6.optString("promotionType").equals("固定价格")) {
														JSONArray jo7 = jo6.getJSONArray("specificAttrs");
														String originalPrice = jo7.getString(0);
														seekModel.setFormattedValue(originalPrice);
													} else {
														if (seekModel.getFormattedValue() == null) {
															seekModel.setFormattedValue(null);
														}
													}
												}
											}
										} else {
											seekModel.setFormattedValue(null);
										}
									}
									// Member price is set only when the memberPrice object carries
									// a value.
									if (jo2.has("memberPrice")) {
										JSONObject memberObject = jo2.getJSONObject("memberPrice");
										if (memberObject.has("value")) {
											seekModel.setMemberPrice(memberObject.getString("value"));
										}
									}

									if (jo2.has("code")) {
										String code = jo2.optString("code");
										seekModel.setCode(code);
									}

									sk.add(seekModel);
								}
							} else if (pageIndex > 0) {
								listView.setOver(false);
							} else {
								listView.setVisibility(View.GONE);
								llNoproduct.setVisibility(View.VISIBLE);
							}



						}else {
							listView.setVisibility(View.GONE);
							llNoproduct.setVisibility(View.VISIBLE);
						}
					}

				}
			}
			// The list is shown only when at least one row was parsed; initSeekDate then empties
			// sk into adapter rows.
			if (sk.size() > 0) {
				initSeekDate(sk);
				listView.setVisibility(View.VISIBLE);
				llNoproduct.setVisibility(View.GONE);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// Lets load-more ask for the same page again. Example: load-more raises pageIndex from
			// 2 to 3, page 3 fails to parse, pageIndex returns to 2, and the next tap requests
			// page 3 once more.
			if (pageIndex > 0) {
				pageIndex--;
			}
		}
	}




	/**
	 * Parses the plain JSON shape: a root object with the product array under key, where images is
	 * an array and its first entry supplies the url. A memberPrice object without value throws,
	 * which sends the whole page to the catch.
	 */
	public void  dataParse2(String json, String key){

		try {
			JSONObject obj = JSONObjectInstrumentation.init(json);
			sk = new ArrayList<SeekModel>();
			// An empty root object is handled like an empty first page: the list is hidden and the
			// no-product view shown.
			if (obj != null && obj.length() > 0) {

				JSONArray array = obj.getJSONArray(key);
				int length = array.length();
				if (length > 0) {
					for (int i = 0; i < length; i++) {
						SeekModel seekModel = new SeekModel();
						JSONObject jo2 = JSONObjectInstrumentation.init(array.getString(i));
						String name = jo2.optString("name");
						seekModel.setName(name);
						final JSONObject stockLevelStatusJo = jo2.optJSONObject("stockLevelStatus");
						final String codeLowerCase = stockLevelStatusJo == null ? "" : stockLevelStatusJo.optString("code");
						seekModel.setCodeLowerCase(codeLowerCase);

						if (jo2.has("images")) {
							JSONArray jo3 = jo2.getJSONArray("images");
							JSONObject jo4 = JSONObjectInstrumentation.init(jo3.getString(0));
							String url = jo4.optString("url");
							seekModel.setUrl(url);
						} else {
							seekModel.setUrl(null);
						}
						if (jo2.has("price")) {
							JSONObject jo5 = jo2.getJSONObject("price");
							String value = jo5.optString("value");
							seekModel.setValue(value);
						} else {
							String value = jo2.optString("originalPrice");
							seekModel.setValue(value);
						}
						// A missing potentialPromotions array is treated as having no promotions.
						JSONArray jo5 = jo2.optJSONArray("potentialPromotions");
						if (jo5 != null && jo5.length() > 0) {
							for (int j = 0; j < jo5.length(); j++) {
								JSONObject jo6 = JSONObjectInstrumentation.init(jo5.getString(j));
								if (jo6.has("specificAttrs")) {
									if (jo6.optString("promotionType").equals("固定价格")) {
										JSONArray jo7 = jo6.getJSONArray("specificAttrs");
										String originalPrice = jo7.getString(0);
										seekModel.setFormattedValue(originalPrice);
									} else {
										if (seekModel.getFormattedValue() == null) {
											seekModel.setFormattedValue(null);
										}
									}
								}
							}
						} else {
							seekModel.setFormattedValue(null);
						}
						if (jo2.has("memberPrice")) {
							JSONObject memberObject = jo2.getJSONObject("memberPrice");
							seekModel.setMemberPrice(memberObject.getString("value"));
						}

						// optString gives "" when code is missing, so every row gets a non-null
						// code.
						String code = jo2.optString("code");
						seekModel.setCode(code);

						sk.add(seekModel);
					}
				} else if (pageIndex > 0) {
					listView.setOver(false);
				} else {
					listView.setVisibility(View.GONE);
					llNoproduct.setVisibility(View.VISIBLE);
				}

			} else {
				listView.setVisibility(View.GONE);
				llNoproduct.setVisibility(View.VISIBLE);
			}
			if (sk.size() > 0) {
				initSeekDate(sk);
				listView.setVisibility(View.VISIBLE);
				llNoproduct.setVisibility(View.GONE);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			if (pageIndex > 0) {
				pageIndex--;
			}
		}
	}

	/**
	 * Builds the history grid from preferences, reads the arguments, then starts the search the
	 * mode calls for. It runs again after history is cleared, which repeats the mode setup.
	 */
	public void infoView(View view) {
		ibtnLeft = (ImageView) view.findViewById(R.id.ibtnLeft);
		ibtnLeft.setOnClickListener(this);
		img_empty = (ImageView) view.findViewById(R.id.img_empty);
		img_empty.setOnClickListener(this);
		GridView gridview1 = (GridView) view.findViewById(R.id.gridview1);
		gridview1.setSelector(new ColorDrawable(Color.TRANSPARENT));
		List<String> list = new ArrayList<String>();
		// Local preferences object for the history read; it opens the same file as the sp field.
		SharedPreferences sp = getActivity().getSharedPreferences("LORREVO", 0);
		seek_padding = (LinearLayout) view.findViewById(R.id.seek_padding);
		item = sp.getString("seek", "");
		ll_show = (LinearLayout) view.findViewById(R.id.ll_show);
		// The history section is shown only when the stored string has non-blank content.
		if (item.trim().length() > 0) {
			ll_show.setVisibility(View.VISIBLE);
			sourceStrArray = item.split(",");
			int i = 0;
			for (i = 0; i < sourceStrArray.length; i++) {
				// Empty entries are skipped, such as the leading one produced when the first query
				// is stored as "," plus the query.
				if (!sourceStrArray[i].equals("")) {
					// Once seven are kept, each entry drops the oldest kept one, so the grid
					// shows the latest seven. Example: "a,b,c,d,e,f,g,h,i" keeps c to i.
					if (list.size() > 6) {
						list.remove(0);
						list.add(sourceStrArray[i]);
					} else {
						list.add(sourceStrArray[i]);
					}
				}
			}
			// Entries are added in reverse so the newest shows first. Example: kept entries c to i
			// appear as i, h, g and so on down to c.
			int history = list.size();
			for (i = history - 1; i >= 0; i--) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("ItemImage", R.drawable.button_white_case);
				map.put("ItemText", list.get(i));
				lstImageItem.add(map);
			}
			SimpleAdapter saImageItems = new SimpleAdapter(getActivity(), lstImageItem, R.layout.activity_seek_item,
					new String[] { "ItemImage", "ItemText" }, new int[] { R.id.ItemImage, R.id.ItemText });
			gridview1.setAdapter(saImageItems);
			gridview1.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
					hideKeySoft();
					rtu = 2;
					TextView tv = (TextView) view.findViewById(R.id.ItemText);
					String query = (String) tv.getText();
					ed_seek.setText(query);
					SearchFragment.this.query = ed_seek.getText().toString().trim();
					ll.removeAllViews();
					moodsData = LayoutInflater.from(getActivity()).inflate(R.layout.home_seek_list, ll, false);
					ll.addView(moodsData);
					initShow();
				}
			});
		} else {
			ll_show.setVisibility(View.GONE);
		}

		ll = (LinearLayout) view.findViewById(R.id.ll_update);
		ll_seek = (LinearLayout) view.findViewById(R.id.ll_seek);
		ed_seek = (EditText) view.findViewById(R.id.ed_seek);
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
			if(bundle.containsKey("childBrand")){
				childBrand = bundle.getString("childBrand");
			}
			if(bundle.containsKey("searchString")){
				ed_seek.setText(bundle.getString("searchString"));
			}

			// getBoolean defaults to false, so the keyboard opens only when the flag is passed as
			// true.
			if(bundle.getBoolean("isFromSearchClick")){
				ed_seek.setFocusable(true);
				ed_seek.requestFocus();
				showKeySoft();
			}
		}
		// The arguments must supply childName, since equals is called on it directly; "seek"
		// enables hot keywords and the editor-action search.
		if (childName.equals("seek")) {
			initHot();
			ed_seek.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					boolean b = false;
					// The query is read when the keyboard action fires, and the result layout is
					// replaced before the empty check, so an empty query leaves an empty result
					// area plus the toast.
					query = ed_seek.getText().toString().trim();
					ll.removeAllViews();
					moodsData = LayoutInflater.from(getActivity()).inflate(R.layout.home_seek_list, ll, false);
					ll.addView(moodsData);
					hideKeySoft();
					rtu = 2;
					// Returning true only for a non-empty query marks the editor action as
					// consumed.
					if (query != null && !query.equals("")) {
						String text = sp.getString("seek", "");
						String[] sourceStrArray = text.split(",");
						if (sourceStrArray.length > 0) {
							for (int i = 0; i < sourceStrArray.length; i++) {
								// The loop body runs once because of the break. The query is
								// stored only if it is not already a substring of the whole
								// history string, so "sh" is not stored once "shoes" is. Example:
								// empty history "" plus "shoes" becomes ",shoes".
								int position = text.indexOf(query);
								if (position == -1) {

									SharedPreferences.Editor editor = sp.edit();
									editor.putString("seek", text + "," + query);
									editor.commit();
								} else {
									if (sourceStrArray.length > 5) {
										if (position == -1) {
											SharedPreferences.Editor editor = sp.edit();
											editor.putString("seek", text + "," + query);
											editor.commit();
										}
									}
								}
								break;
							}
						} else {
							if (text.equals("")) {
								SharedPreferences.Editor editor = sp.edit();
								editor.putString("seek", query + ",");
								editor.commit();
							}
						}
						initShow();
						b = true;
					} else {
						ToastUtil.show(getActivity(), "请输入关键字");
					}
					return b;
				}
			});
		} else {
			// Brand mode: the search bar is hidden and padding removed, and the listing loads at
			// once with childName as the query and no history entry.
			if (brandName != null) {
				seek_padding.setPadding(0, 0, 0, 0);
				ed_seek.setText(childName);
				query = ed_seek.getText().toString().trim();
				ll_seek.setVisibility(View.GONE);
				ll.removeAllViews();
				moodsData = LayoutInflater.from(getActivity()).inflate(R.layout.home_seek_list, ll, false);
				ll.addView(moodsData);
				initShow();
			} else {
				// Any other mode uses childName as the query and records it in history with the
				// same substring rule as the editor action before loading results.
				rtu = 2;
				ed_seek.setText(childName);
				query = ed_seek.getText().toString().trim();
				ll.removeAllViews();
				moodsData = LayoutInflater.from(getActivity()).inflate(R.layout.home_seek_list, ll, false);
				ll.addView(moodsData);
				if (query != null && !query.equals("")) {
					String text = sp.getString("seek", "");
					String[] sourceStrArray = text.split(",");
					if (sourceStrArray.length > 0) {
						for (int i = 0; i < sourceStrArray.length; i++) {
							int position = text.indexOf(query);
							if (position == -1) {
								SharedPreferences.Editor editor = sp.edit();
								editor.putString("seek", text + "," + query);
								editor.commit();
							} else {
								if (sourceStrArray.length > 5) {
									if (position == -1) {
										SharedPreferences.Editor editor = sp.edit();
										editor.putString("seek", text + "," + query);
										editor.commit();
									}
								}
							}
							break;
						}
					} else {
						if (text.equals("")) {
							SharedPreferences.Editor editor = sp.edit();
							editor.putString("seek", query + ",");
							editor.commit();
						}
					}
					initShow();
				} else {
					ToastUtil.show(getActivity(), "请输入关键字");
				}
			}
		}
	}

	/**
	 * 初始化商品列表及排序按钮
	 * 
	 */
	private void initShow() {
		// A new adapter on each search drops rows from the previous search; initSeekDate fills it
		// when page 0 arrives.
		seekAdapter = new SeekAdapter(getActivity(),this, stateFlag);
		listView = (RefreshListView) moodsData.findViewById(R.id.seek_listview);
		listView.setOver(false);
		llNoproduct = (LinearLayout) moodsData.findViewById(R.id.ll_no_product);
		// Endpoint priority: brand when childBrand and childId are both set, category when only
		// childId is set, otherwise keyword search on query. The first request uses TOPRATED.
		if(childBrand!=null&&childId!=null){
			pageIndex = 0;
			initSeekBrand(TOPRATED);
		}else if(childId != null){
			pageIndex = 0;
			initSeek(TOPRATED);
		}else{
			pageIndex = 0;
			initMoods(TOPRATED);
		}


		// The request above completes asynchronously, so the adapter is attached before any rows
		// arrive.
		listView.setAdapter(seekAdapter);
		listView.setOver(false);
		if (!SEEK) {
			// Refresh reloads page 0 and load-more fetches the next page, both with the initial
			// sort key until a sort button replaces these listeners.
			listView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
				@Override
				public void onRefresh() {
					pageIndex = 0;
					if(childBrand!=null&&childId!=null){
						initSeekBrand(TOPRATED);
					}else if(childId != null){
						initSeek(TOPRATED);
					}else{
						initMoods(TOPRATED);
					}
				}
			});

			listView.setOnFooterClickListener(new OnFooterCliclListener() {
				@Override
				public void onLoadMore() {
					pageIndex++;

					if(childBrand!=null&&childId!=null){
						initSeekBrand(TOPRATED);
					}else if(childId != null){
						initSeek(TOPRATED);
					}else {
						initMoods(TOPRATED);
					}
				}
			});
		}
		// The sort buttons sit in the root layout. Each click reloads page 0 with its key and
		// registers new refresh and load-more listeners so paging keeps that key.
		tv_hotSale = (TextView) view.findViewById(R.id.tv_hotSale);
		tv_hotSale1 = (TextView) view.findViewById(R.id.tv_hotSale1);
		tv_hotSale.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Keeps the up-arrow label when present and otherwise sets the down-arrow label;
				// the fields used here are assigned later in initShow, before any click can occur.
				if (tv_topRated1.getText().toString().equals("价格↑")) {
					tv_topRated1.setText("价格↑");
				} else {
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

				if(childId != null&&childBrand!=null){
					pageIndex = 0;
					initSeekBrand(TOPRATED);
				}else if(childId != null){
					pageIndex = 0;
					initSeek(TOPRATED);
				}else{
					pageIndex = 0;
					initMoods(TOPRATED);
				}
				listView.setOver(false);
				listView.setAdapter(seekAdapter);
				listView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
					@Override
					public void onRefresh() {
						pageIndex = 0;

						if(childBrand!=null&&childId!=null){
							initSeekBrand(TOPRATED);
						}else if(childId != null){
							initSeek(TOPRATED);
						}else {
							initMoods(TOPRATED);
						}
					}
				});

				listView.setOnFooterClickListener(new OnFooterCliclListener() {
					@Override
					public void onLoadMore() {
						pageIndex++;

						if(childBrand!=null&&childId!=null){
							initSeekBrand(TOPRATED);
						}else if(childId != null){
							initSeek(TOPRATED);
						}else {
							initMoods(TOPRATED);
						}
					}
				});
			}
		});

		tv_price_desc = (TextView) view.findViewById(R.id.tv_price_desc);
		tv_price_desc1 = (TextView) view.findViewById(R.id.tv_price_desc1);

		tv_price_desc.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (tv_topRated1.getText().toString().equals("价格↑")) {
					tv_topRated1.setText("价格↑");
				} else {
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

				if(childId != null&&childBrand!=null){
					pageIndex = 0;
					initSeekBrand(NEWPRO);
				}else if(childId != null){
					pageIndex = 0;
					initSeek(NEWPRO);
				}else{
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
							if(childId != null&&childBrand!=null){
								initSeekBrand(NEWPRO);
							}else if(childId != null){
								initSeek(NEWPRO);
							} else {
								initMoods(NEWPRO);
							}
						}
					});

					listView.setOnFooterClickListener(new OnFooterCliclListener() {
						@Override
						public void onLoadMore() {
							pageIndex++;
							if(childId != null&&childBrand!=null){
								initSeekBrand(NEWPRO);
							}else if(childId != null){
								initSeek(NEWPRO);
							} else {
								initMoods(NEWPRO);
							}
						}
					});
				}
			}
		});

		tv_topRated1 = (TextView) view.findViewById(R.id.tv_topRated1);
		tv_topRated = (TextView) view.findViewById(R.id.tv_topRated);
		tv_topRated2 = (TextView) view.findViewById(R.id.tv_topRated2);
		// Tapping here sends PRICEASC1 and shows tv_topRated2 in its place, so the next price tap
		// sends PRICEASC; the two views alternate as a price-order toggle.
		tv_topRated.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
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

				if(childId != null&&childBrand!=null){
					pageIndex = 0;
					initSeekBrand(PRICEASC1);
				}else if(childId != null){
					pageIndex = 0;
					initSeek(PRICEASC1);
				}else{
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
							if(childId != null&&childBrand!=null){
								initSeekBrand(PRICEASC1);
							}else if(childId != null){
								initSeek(PRICEASC1);
							} else {
								initMoods(PRICEASC1);
							}
						}
					});

					listView.setOnFooterClickListener(new OnFooterCliclListener() {
						@Override
						public void onLoadMore() {
							pageIndex++;
							if(childId != null&&childBrand!=null){
								initSeekBrand(PRICEASC1);
							}else if(childId != null){
								initSeek(PRICEASC1);
							} else {
								initMoods(PRICEASC1);
							}
						}
					});
				}
			}
		});
		tv_topRated2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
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

				if(childId != null&&childBrand!=null){
					pageIndex = 0;
					initSeekBrand(PRICEASC);
				}else if(childId != null){
					pageIndex = 0;
					initSeek(PRICEASC);
				}else{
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
							if(childId != null&&childBrand!=null){
								initSeekBrand(PRICEASC);
							}else if(childId != null){
								initSeek(PRICEASC);
							} else {
								initMoods(PRICEASC);
							}
						}
					});

					listView.setOnFooterClickListener(new OnFooterCliclListener() {
						@Override
						public void onLoadMore() {
							pageIndex++;
							if(childId != null&&childBrand!=null){
								initSeekBrand(PRICEASC);
							}else if(childId != null){
								initSeek(PRICEASC);
							} else {
								initMoods(PRICEASC);
							}
						}
					});
				}
			}
		});
		// Behaves like tv_topRated2: sends PRICEASC and brings tv_topRated back.
		tv_topRated1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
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

				if(childId != null&&childBrand!=null){
					pageIndex = 0;
					initSeekBrand(PRICEASC);
				}else if(childId != null){
					pageIndex = 0;
					initSeek(PRICEASC);
				}else{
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
							if(childId != null&&childBrand!=null){
								initSeekBrand(PRICEASC);
							}else if(childId != null){
								initSeek(PRICEASC);
							} else {
								initMoods(PRICEASC);
							}
						}
					});

					listView.setOnFooterClickListener(new OnFooterCliclListener() {
						@Override
						public void onLoadMore() {
							pageIndex++;
							if(childId != null&&childBrand!=null){
								initSeekBrand(PRICEASC);
							}else if(childId != null){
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
		// Despite its view name, this button sends HOTSALE as the sort key.
		tv_newPro.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (tv_topRated1.getText().toString().equals("价格↑")) {
					tv_topRated1.setText("价格↑");
				} else {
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

				if(childId != null&&childBrand!=null){
					pageIndex = 0;
					initSeekBrand(HOTSALE);
				}else  if(childId != null){
					pageIndex = 0;
					initSeek(HOTSALE);
				}else{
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
							if(childId != null&&childBrand!=null){
								initSeekBrand(HOTSALE);
							}else  if(childId != null){
								initSeek(HOTSALE);
							} else {
								initMoods(HOTSALE);
							}
						}
					});

					listView.setOnFooterClickListener(new OnFooterCliclListener() {
						@Override
						public void onLoadMore() {
							pageIndex++;
							if(childId != null&&childBrand!=null){
								initSeekBrand(HOTSALE);
							}else if(childId != null){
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
	 * 分页设置
	 * 
	 * @param dataList
	 */
	private void initSeekDate(List<SeekModel> dataList) {
		// Size is taken before draining, because the loop below removes items from dataList.
		int length = dataList.size();
		List<List<SeekModel>> newDatas = new ArrayList<List<SeekModel>>();
		// Rows hold two products each. Example: 5 products give [1,2], [3,4] and a last row [5];
		// the odd leftover list itself becomes that last row.
		int dataListSize = dataList.size() / 2;
		for (int i = 0; i < dataListSize; i++) {
			ArrayList<SeekModel> seek = new ArrayList<SeekModel>();
			seek.add(dataList.remove(0));
			seek.add(dataList.remove(0));
			newDatas.add(seek);
		}
		if (dataList.size() > 0) {
			newDatas.add(dataList);
		}
		// Page 0 replaces the adapter data, and later pages append to it.
		if (pageIndex == 0) {
			seekAdapter.changeDatas(newDatas);
		} else {
			seekAdapter.addDatas(newDatas);
		}
		// A full page of 20 marks the list as possibly having more; a short page, such as 13, ends
		// paging.
		if (length == pageSize) {
			listView.setOver(true);
		} else {
			listView.setOver(false);
		}
	}

	@Override
	public void onClick(View v) {
		// Every branch pops the back stack. When brandName is null, the arguments must contain
		// "fragment", since equals is called on its value.
		if (v == ibtnLeft) {
			hideKeySoft();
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
			// Clearing the stored string and running infoView again hides the history grid. It
			// also re-reads the arguments and repeats the mode setup, which in keyword mode
			// requests hot keywords again.
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("seek", "");
			editor.commit();
			infoView(view);
		}
	}

	/**
	 * 出现异常时的请求操作
	 * 
	 * @param error
	 * @param tag
	 */
	@Override
	protected void onResponseError(VolleyError error, int tag) {
		super.onResponseError(error, tag);
		// Only tag-16 errors are examined: the body is decoded as UTF-8 and its errorCode, default
		// "nodata", is matched against two codes that each show their own toast. Other codes and
		// tags show nothing.
		switch (tag) {
		case 16:
			if (error.networkResponse != null) {
				String errorCode = null;
				byte[] errorBytes = error.networkResponse.data;
				try {
					String s = new String(errorBytes, "utf-8");
					if (s != null && !s.equals("")) {
						try {
							JSONObject jsonObject = JSONObjectInstrumentation.init(s);
							errorCode = jsonObject.optString("errorCode", "nodata");
							if (errorCode.equals("E130002")) {
								ToastUtil.show(getActivity(), "库存不足");
							} else if (errorCode.equals("E200000")) {
								ToastUtil.show(getActivity(), "系统错误");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				} catch (UnsupportedEncodingException e2) {
					e2.printStackTrace();
				}
			}
			break;

		default:
			break;
		}
	}

	@Override
	public String getFragmentName() {
		// Returns null for this fragment's name.
		return null;
	}
	
	/**
	 * Converts an XML body to JSON text for dataParse; on a conversion error the message is
	 * printed and an empty string is returned.
	 */
	public String xml2JSON(String xmlString) {
        String jsonStr = "";
        try {
            JSONObject xmlJSONObj = XML.toJSONObject(xmlString);
            if (xmlJSONObj instanceof JSONObject) {
                jsonStr = JSONObjectInstrumentation.toString(xmlJSONObj);
            } else {
                jsonStr = xmlJSONObj.toString();
            }
        } catch (JSONException e) {
            System.err.println("xml->json失败" + e.getLocalizedMessage());
        }
        return jsonStr;
    }
	/**
	 * 隐藏键盘
	 */
	public void hideKeySoft() {
		// 隐藏软键盘
		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(getActivity().INPUT_METHOD_SERVICE);
		// Uses the search box's window token, so ed_seek must already be bound by infoView.
		imm.hideSoftInputFromWindow(ed_seek.getWindowToken(), 0);
	}
	
	public void showKeySoft() {
		// 显示软键盘
		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(getActivity().INPUT_METHOD_SERVICE);
		// Asks the input method to show the keyboard for the search box; infoView calls this after
		// requesting focus on it.
		imm.showSoftInput(ed_seek, 0);
	}


}
