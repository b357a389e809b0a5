/*
 * Lists special offers fetched from the server in a pull-to-refresh list and opens one of three
 * destinations when an offer's image is tapped. onViewCreated builds the views and fires request
 * tag 1, and onSuccess replaces the adapter's data with the returned BannerModel list. Pulling to
 * refresh repeats that whole request, while the footer's load-more only ends the refresh
 * indicator. The banner's type value picks the destination: "3" starts a web activity, and "2" and
 * "1" replace the center layout with a fragment on the back stack.
 */
package com.lorrevo.activitys.home.fragement;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrelin.frame.adapters.CommonListAdapter;
import com.renrelin.frame.components.RefreshListView;
import com.renrelin.frame.utils.StringUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lorrevo.R;
import com.lorrevo.activitys.channelcategory.fragement.ChannelProductCategoryFragment;
import com.lorrevo.activitys.home.activity.HomeActivity;
import com.lorrevo.activitys.home.model.BannerModel;
import com.lorrevo.activitys.webview.fragement.BannerWebFragment;
import com.lorrevo.activitys.webview.fragement.VipAreaWebActivity;
import com.lorrevo.components.BaseFragment;
import com.lorrevo.components.JsonResult;

import java.util.ArrayList;
import java.util.List;

/**
 *优惠活动
 */
public class SpecialOfferFragment extends BaseFragment implements View.OnClickListener {

	private RefreshListView listView;
	private ImageButton ibtnLeft;
	private TextView tv_titile;
	private MyAdapter adapter;
    /**
     * Taken from the activity in onCreate and used by the adapter to inflate rows.
     */
    private LayoutInflater inflater;
    private SharedPreferences preferences;
    private HomeActivity activity;
    private String verName;
    /**
     * Replaced wholesale by each response, never appended to.
     */
    private List<BannerModel> bannerList = new ArrayList<BannerModel>();
    private Bundle bundle;
    @Override
	public void onCreate(Bundle savedInstanceState) {
    	// Runs before super.onCreate; getActivity already returns the attached activity at this
    	// point.
    	inflater = LayoutInflater.from(getActivity());
    	activity = (HomeActivity) getActivity();
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.special_offer_main,null);
		preferences = getActivity().getSharedPreferences("LORREVO", Activity.MODE_PRIVATE);
        verName = preferences.getString("verName", "");
        // Empty stored version falls back to getVerName.
        if(StringUtil.isEmpty(verName))
        	verName = getVerName(getActivity());
		return view;
	}
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initViews(view);
		loadDate();
	}
	
	private void initViews(View view) {
		ibtnLeft = (ImageButton)view.findViewById(R.id.ibtnLeft);
		ibtnLeft.setOnClickListener(this);
		
		tv_titile = (TextView)view.findViewById(R.id.tv_titile);
		bundle = getArguments();
		if(bundle!=null){
		// The "titleName" argument is shown as given, even if null.
		tv_titile.setText(bundle.getString("titleName"));
		}else{
			//如果参数传递丢失标题显示默认值
			tv_titile.setText("优惠活动");
		}
		listView = (RefreshListView)view.findViewById(R.id.special_offer_listView);
		adapter = new MyAdapter();
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A refresh reruns the full first-page request.
				loadDate();
			}
		});
		listView.setOnFooterClickListener(new RefreshListView.OnFooterCliclListener() {
			@Override
			public void onLoadMore() {
				// Makes no request, so the list never grows beyond the first response.
				loadMore();
			}});
	}
    
	private void loadDate() {
		// verName is sent as the v parameter.
		String url = "http://app.example:20000" + "/rest/activity/specialOffers?v="+verName;
		getRequest(url, BannerModel.class, false, 1);
	}
	
	private void loadMore(){
		listView.onRefreshComplete();
	}
	@SuppressWarnings("unchecked")
	@Override
	protected <T extends Object> void onSuccess(JsonResult<T> result, int tag) {
		super.onSuccess(result, tag);
		switch (tag) {
		case 1:
			// Stops the refresh indicator before the new list replaces the old one.
			listView.onRefreshComplete();
			bannerList = (List<BannerModel>) result.getList();
			adapter.changeDatas(bannerList);
			break;
		}
	}
	
	class MyAdapter extends CommonListAdapter {

		@Override
		public View bindView(int position, View convertView, ViewGroup parent) {
			HolderView holderView = null;
			// View holder pattern: a fresh row caches its image and title views in its tag, and a
			// recycled row reuses them.
			if(convertView == null){
				holderView = new HolderView();
				convertView = inflater.inflate(R.layout.special_offer_listview_item, null);
				holderView.imageView = (ImageView) convertView.findViewById(R.id.specialoffer_imageView);
				holderView.textView = (TextView) convertView.findViewById(R.id.special_offer_title);
				convertView.setTag(holderView);
			}else{
				holderView = (HolderView)convertView.getTag();
			}
			// list is the adapter's inherited data.
			final BannerModel banner = (BannerModel) list.get(position);
			String imageUrl;
			if(banner != null){
				imageUrl = banner.getUrl_android();
				ImageLoader.getInstance().displayImage(imageUrl, holderView.imageView);
			}
			holderView.textView.setText(banner.getTitle());
			
			// A new listener is set on every bind, so a recycled row always opens its current
			// banner.
			holderView.imageView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(banner.getType().equals("3")){// 跳外网
						// Type "3" opens a separate activity and passes typeValue as "UrlStr".
						Intent intent = new Intent(activity, VipAreaWebActivity.class);
						intent.putExtra("UrlStr", banner.getTypeValue());    
						intent.putExtra("titleName", banner.getTitle());
						intent.putExtra("endtime", banner.getEndDate());
						intent.putExtra("showtime", banner.getShowTime());
					      activity.startActivity(intent);
					}else if(banner.getType().equals("2")){// 跳活动页面
						String url2 = banner.getTypeValue();
						// Type "2" opens the banner page in a fragment and passes showtime as an
						// int.
						BannerWebFragment webFragment = new BannerWebFragment();
						Bundle bundle = new Bundle();
						bundle.putString("url",url2);
						bundle.putString("type", "2");
						bundle.putInt("actId", banner.getActId());
						Log.e("TAG", "----------2fe2222222---------");
						bundle.putString("title", banner.getTitle());
						bundle.putString("endtime", banner.getEndDate());
						bundle.putInt("showtime", banner.getShowTime());
						webFragment.setArguments(bundle);
						FragmentTransaction activitys = getFragmentManager().beginTransaction();
						// replace with a back stack entry means Back returns to this list.
						activitys.replace(R.id.center_layout_1, webFragment,"spwebFragment");
						activitys.addToBackStack(null);
						activitys.commitAllowingStateLoss();
					
					} else if(banner.getType().equals("1")){// 跳活动列表(弹出商品列表)
						// Type "1" passes showtime as a String and stateFlag 1; any other type
						// does nothing on tap.
						ChannelProductCategoryFragment cpFragment = new ChannelProductCategoryFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("typeValue", banner.getTypeValue());
                        bundle.putString("titles", banner.getTitle());
                        bundle.putString("endtime", banner.getEndDate());
						bundle.putString("showtime", String.valueOf(banner.getShowTime()));
						// 1：特价标准
						bundle.putInt("stateFlag" , 1);
                        cpFragment.setArguments(bundle);
                        FragmentTransaction transaction = getFragmentManager()
                                .beginTransaction();
                        transaction.replace(R.id.center_layout_1, cpFragment,"spchannel");
                       
                        transaction.addToBackStack(null);
                        transaction.commitAllowingStateLoss();
                        
					}
				}
			});

			return convertView;
		}
		
	}
	class HolderView{
		ImageView imageView;
		TextView textView;
	}

	@Override
	public void onClick(View v) {
		if(v == ibtnLeft){
			// Back pops whichever fragment transaction is on top.
			getFragmentManager().popBackStack();
		}
		
	}

	@Override
	public String getFragmentName() {
		// Returns null rather than a name.
		return null;
	}
	
}
