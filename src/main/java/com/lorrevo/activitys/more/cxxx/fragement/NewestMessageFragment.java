/*
 * Shows a list of promotional banners fetched from a REST endpoint that takes the app version as
 * its "v" parameter, and opens the target of a tapped banner according to its type. onCreate
 * resolves the version name and clears the red marker on the host and application; onViewCreated
 * builds the views and then loads. Pull-to-refresh reloads the same URL, and the reply comes back
 * through onSuccess with tag 1, which hands the list to the inner adapter. Banner types "3", "2"
 * and "1" open a web activity, a web fragment or a product category screen.
 */
package com.lorrevo.activitys.more.cxxx.fragement;

import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrelin.frame.adapters.CommonListAdapter;
import com.renrelin.frame.components.RefreshListView;
import com.renrelin.frame.components.RefreshListView.OnFooterCliclListener;
import com.renrelin.frame.components.RefreshListView.OnRefreshListener;
import com.renrelin.frame.utils.StringUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lorrevo.R;
import com.lorrevo.activitys.channelcategory.fragement.ChannelProductCategoryFragment;
import com.lorrevo.activitys.home.activity.HomeActivity;
import com.lorrevo.activitys.home.model.BannerModel;
import com.lorrevo.activitys.webview.fragement.MbannerWebFragment;
import com.lorrevo.activitys.webview.fragement.VipAreaWebActivity;
import com.lorrevo.components.BaseFragment;
import com.lorrevo.components.CustomApplication;
import com.lorrevo.components.JsonResult;
import com.lorrevo.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class NewestMessageFragment extends BaseFragment implements OnClickListener{
	/**
	 * Replaced wholesale by each response; the adapter receives it only when non-empty.
	 */
	private List<BannerModel> bannerList = new ArrayList<BannerModel>();
	private HomeActivity activity;
	private ImageView leftBtn;
	// 标题
	private TextView tvTopTitle;
	private LayoutInflater inflater;
	private RefreshListView listView;
	private CustomApplication application;
	private MyAdapter adapter;
	private SharedPreferences preferences;
	/**
	 * Read from the "LORREVO" preferences, falling back to getVerName when empty; sent as the v
	 * query parameter.
	 */
	private String verName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflater = LayoutInflater.from(getActivity());
		// The cast assumes the host is a HomeActivity; any other host throws ClassCastException.
		activity = (HomeActivity) getActivity();
		// Without an activity, verName stays null and the request URL ends with "v=null" through
		// string concatenation.
		if (activity != null) {
			activity.removeRed();
			application = (CustomApplication) activity.getApplication();
			application.setHasRed("0");
			preferences = activity.getSharedPreferences("LORREVO", Context.MODE_PRIVATE);
			verName = preferences.getString("verName", "");
			if (StringUtil.isEmpty(verName)) {
				verName = this.getVerName(activity);
			}
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initViews(view);
		// Must follow initViews, since onSuccess uses listView and adapter.
		loadDate();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_message_item, null);
		return view;
	}

	private void initViews(View view) {
		tvTopTitle = (TextView) view.findViewById(R.id.tvTopTitle);
		tvTopTitle.setText("更多");
		leftBtn = (ImageView) view.findViewById(R.id.btnLeft);
		leftBtn.setOnClickListener(this);
		listView = (RefreshListView)view.findViewById(R.id.listimage_view);
		adapter = new MyAdapter();
		listView.setAdapter(adapter);
		
		//RefreshListView下拉刷新监听
		listView.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				loadDate();
			}
		});
		
		//RefreshListView上拉加载更多
		listView.setOnFooterClickListener(new OnFooterCliclListener() {
			@Override
			public void onLoadMore() {
				loadMore();
			}
		});
		
	}
	
	/**
	 * No page is fetched; ending the refresh only returns the footer to its idle state.
	 */
	private void loadMore() {
		listView.onRefreshComplete();		
	}
	
	
	private void loadDate() {
		String url = "http://app.store.example:20000/rest/activity/promotions?v=" + verName;
		// Tag 1 routes the reply to case 1 in onSuccess.
		getRequest(url,BannerModel.class, false, 1);
	}
	

	/**
	 * 点击事件监听
	 */
	public void onClick(View v) {
		// Only the back button is handled, and it pops this fragment off the back stack.
		if(v == leftBtn){
			this.getFragmentManager().popBackStack();
		}
	}
	
	@Override
	protected <T> void onSuccess(JsonResult<T> response, int tag) {
		super.onSuccess(response, tag);
		switch (tag) {
		case 1:
			// The refresh indicator is stopped before the list is checked, so an empty reply also
			// ends the spinner.
			listView.onRefreshComplete();
				bannerList = (List<BannerModel>) response.getList();
				// An empty reply leaves the adapter's previous banners showing and only displays a
				// toast.
				if (bannerList.size() > 0) {
					adapter.changeDatas(bannerList);
				}else {
					ToastUtil.show(activity, "更多精彩敬请期待");
				}
			break;
		}
	}

	/**
	 * Reads banners from CommonListAdapter's list field, which changeDatas fills.
	 */
	class MyAdapter extends CommonListAdapter{

		@Override
		public View bindView(int position, View convertView, ViewGroup parent) {
			HolderView holder = null;
			if (null == convertView) {
				holder = new HolderView();
				convertView = inflater.inflate(R.layout.more_newmessege_item, null);
				holder.textView = (TextView) convertView.findViewById(R.id.special_offer_title);
				holder.imageView = (ImageView) convertView.findViewById(R.id.message_imageView);
				convertView.setTag(holder);
			} else {
				holder = (HolderView) convertView.getTag();
			}
			// The holder's image listener is replaced on every bind so a recycled view opens the
			// banner now at this position.
			final BannerModel banner =  (BannerModel) list.get(position);
			if (banner != null) {
				String imageUrl = banner.getUrl_android();
				ImageLoader.getInstance().displayImage(imageUrl,holder.imageView);
			}
			holder.textView.setText(banner.getTitle());
			holder.imageView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Type 3 opens a web activity, 2 a web fragment, 1 a product category
					if (banner.getType().equals("3")) {
						// Any type other than "3", "2" or "1" leaves the tap with no effect.
						Intent intent = new Intent(activity, VipAreaWebActivity.class);
						intent.putExtra("UrlStr", banner.getTypeValue());
						intent.putExtra("titleName", banner.getTitle());
						intent.putExtra("endtime", banner.getEndDate());
						intent.putExtra("showtime", banner.getShowTime());
						activity.startActivity(intent);
					}else if(banner.getType().equals("2")){
						String url = banner.getTypeValue();
						MbannerWebFragment fragment = new MbannerWebFragment();
						Bundle caBundle = new Bundle();
						caBundle.putString("url", url);
						caBundle.putString("title", banner.getTitle());
						caBundle.putString("endtime", banner.getEndDate());
						caBundle.putInt("showtime", banner.getShowTime());
						caBundle.putInt("actId", banner.getActId());
						Log.e("TAG", "---1fa11------");
						fragment.setArguments(caBundle);
						// Replacing this fragment destroys its view, so returning via the back
						// stack runs onViewCreated again and reloads the banners.
						FragmentTransaction ft = getFragmentManager().beginTransaction();
						ft.replace(R.id.center_layout_5, fragment);
						ft.addToBackStack(null);
						// Allows the commit even after the activity has saved its state, at the
						// cost of the transaction being lost if that state is restored.
						ft.commitAllowingStateLoss();
					}else if(banner.getType().equals("1")){
						ChannelProductCategoryFragment cpFragment = new ChannelProductCategoryFragment();
						Bundle bundle = new Bundle();
						bundle.putString("fragment", "5");
						bundle.putString("titles", banner.getTitle());
						bundle.putString("endtime", banner.getEndDate());
						bundle.putInt("showtime", banner.getShowTime());
						bundle.putString("typeValue", banner.getTypeValue());
						bundle.putInt("stateFlag", 5);
						cpFragment.setArguments(bundle);
						FragmentTransaction ft = getFragmentManager().beginTransaction();
						ft.replace(R.id.center_layout_5, cpFragment);
						ft.addToBackStack(null);
						ft.commitAllowingStateLoss();
					}
				}
			});
			
			return convertView;
		}

	}

	/**
	 * Caches the title and image views of a row on its tag.
	 */
	class HolderView {
		ImageView imageView;
		TextView textView;
	}

	@Override
	public String getFragmentName() {
		return null;
	}
}
