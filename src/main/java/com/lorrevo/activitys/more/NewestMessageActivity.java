/*
 * Shows a pull-to-refresh list of promotions, loaded in one request, and sends a tap on an item's
 * image to a screen chosen by the item's type. Opening this screen clears the application's
 * new-message flag and the host's red dot, so MoreFtagment hides its badge afterwards. Each
 * refresh loads the whole list again, and the footer's load-more only ends the refresh state.
 * Results come back through onSuccess under tag 1 and go to the inner adapter.
 */
package com.lorrevo.activitys.more;

import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.renrelin.frame.adapters.CommonListAdapter;
import com.renrelin.frame.components.RefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lorrevo.R;
import com.lorrevo.activitys.home.ChannelProductFragment;
import com.lorrevo.activitys.home.HomeFragmentActivity;
import com.lorrevo.activitys.home.model.BannerModel;
import com.lorrevo.activitys.webview.MbannerWebFragment;
import com.lorrevo.activitys.webview.VipAreaWebActivity;
import com.lorrevo.components.BaseFragment;
import com.lorrevo.components.CustomApplication;
import com.lorrevo.components.JsonResult;

import java.util.ArrayList;
import java.util.List;

public class NewestMessageActivity extends BaseFragment implements View.OnClickListener {
	private LayoutInflater inflater;
	private HomeFragmentActivity activity;
	private RefreshListView listView;
	private MyAdapter adapter;
	private List<BannerModel> bannerList = new ArrayList<BannerModel>();
	private ImageView leftBtn;
	private TextView tvTopTitle;
	private SharedPreferences preferences;
	private String verName;
	private CustomApplication application;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflater = LayoutInflater.from(getActivity());
		activity = (HomeFragmentActivity)getActivity();
		application = (CustomApplication) activity.getApplication();
		// Clearing the flag to "0" stops MoreFtagment.initViews from showing btn_newcount.
		application.setHasRed("0");
		activity.removeRed();
		preferences = activity.getSharedPreferences("LORREVO",
				getActivity().MODE_PRIVATE);
		verName = preferences.getString("verName", "");
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initViews(view);
		// Loads the list right after the views are bound, because onSuccess needs listView and
		// adapter to exist.
		loadDate();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.activity_message_item, null);
		return view;
	}
	private void initViews(View view) {
		tvTopTitle = (TextView) view.findViewById(R.id.tvTopTitle);
		tvTopTitle.setText("更多");
		leftBtn = (ImageView) view.findViewById(R.id.btnLeft);
		leftBtn.setOnClickListener(this);
		listView = (RefreshListView) view.findViewById(R.id.listimage_view);
		adapter = new MyAdapter();
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				loadDate();

			}
		});
		listView.setOnFooterClickListener(new RefreshListView.OnFooterCliclListener() {

			@Override
			public void onLoadMore() {
				NewestMessageActivity.this.loadMore();

			}
		});
	}

	private void loadMore() {
		// There is no paging. It only ends the refresh indicator.
		listView.onRefreshComplete();
	}

	private void loadDate() {
		String url ="http://app.retail.example:20000/rest/activity/promotions?v="+verName;
		// The response is parsed into BannerModel items and delivered to onSuccess with tag 1.
		getRequest(url, BannerModel.class, false, 1);

	}
	
	@Override
	public String getFragmentName() {
		return null;
	}
	@Override
	public void onClick(View v) {
		if(v==leftBtn){
			// The back button returns to the screen that added this one to the back stack.
			getFragmentManager().popBackStack();
		}
	}
	
	@Override
	protected <T> void onSuccess(JsonResult<T> result, int tag) {
		super.onSuccess(result, tag);
		switch (tag) {
		case 1:
			// The refresh indicator stops before the list is checked, so it also stops on an empty
			// result.
			listView.onRefreshComplete();
			bannerList = ((JsonResult<BannerModel>) result).getList();
			// An empty result keeps the rows already shown and only shows the toast "More exciting
			// content coming soon".
			if (bannerList.size() >0) {
				adapter.changeDatas(bannerList);
			} else {
				Toast.makeText(activity, "更多精彩敬请期待", Toast.LENGTH_SHORT).show();
			}
			break;
		}
		
	}
	
	
	
	/**
	 * Uses the view-holder pattern. A recycled row reuses the TextView and ImageView stored in its
	 * tag, so findViewById runs only when a row is first inflated.
	 */
	class MyAdapter extends CommonListAdapter {

		@Override
		public View bindView(int position, View convertView, ViewGroup parent) {
			HolderView holder ;
			if (convertView == null) {
				holder=new HolderView();
				convertView = inflater.inflate(R.layout.more_newmessege_item, null);
				holder.textView=(TextView) convertView.findViewById(R.id.special_offer_title);
				holder.imageView=(ImageView) convertView.findViewById(R.id.message_imageView);
				convertView.setTag(holder);
			}else{
				holder=(HolderView) convertView.getTag();
			}
			BannerModel banner = (BannerModel) list.get(position);
			if (banner != null) {
				String imageUrl = banner.getUrl_android();
				ImageLoader.getInstance().displayImage(imageUrl, holder.imageView);
			}
			holder.textView.setText(banner.getTitle());
			holder.imageView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Type "3" starts VipAreaWebActivity with the URL and title as extras. Type
					// "2" opens MbannerWebFragment, and type "1" opens ChannelProductFragment with
					// fragment "5". Both fragments replace center_layout_5 and go on the back
					// stack. Any other type does nothing.
					if(banner.getType().equals("3")){
						Intent intent = new Intent(activity,VipAreaWebActivity.class);
						intent.putExtra("UrlStr", banner.getTypeValue());
						intent.putExtra("titleName", banner.getTitle());
						activity.startActivity(intent);
					}else if(banner.getType().equals("2")){
						String url = banner.getTypeValue();
						MbannerWebFragment webFragment = new MbannerWebFragment();
						 Bundle bundle = new Bundle();
						 bundle.putString("url", url);
						 bundle.putString("title", banner.getTitle());
						 webFragment.setArguments(bundle);
						FragmentTransaction trans = getFragmentManager()
								.beginTransaction();
						trans.replace(R.id.center_layout_5, webFragment);
						trans.addToBackStack(null);
						trans.commit();
					}else if(banner.getType().equals("1")){
						ChannelProductFragment cpFragment = new ChannelProductFragment();
						Bundle bundle = new Bundle();
						bundle.putString("fragment", "5");
						bundle.putString("titles", banner.getTitle());
						bundle.putString("typeValue", banner.getTypeValue());
						cpFragment.setArguments(bundle);
						FragmentTransaction trans = getFragmentManager()
								.beginTransaction();
						trans.replace(R.id.center_layout_5, cpFragment);
						trans.addToBackStack(null);
						trans.commit();
					}
				}
			});
			return convertView;
		}

	}
	/**
	 * Holds the row's views in the convertView tag so bindView can reuse them.
	 */
	class HolderView{
		TextView textView;
		ImageView imageView;
	}
}
