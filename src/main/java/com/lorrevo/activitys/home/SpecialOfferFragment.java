/*
 * Lists promotional banners in a pull-to-refresh list. onViewCreated builds the list and its
 * adapter, then requests the offers with tag 1. Both the first load and every pull-to-refresh go
 * through loadDate. onSuccess ends the refresh state and gives the returned list to the adapter.
 * Tapping a row's image dispatches on the banner type: "3" opens VipAreaWebActivity, "2" places
 * BannerWebFragment in center_layout_1, "1" places ChannelProductFragment there, and any other
 * type does nothing. Both fragment cases are added to the back stack. Load-more fetches nothing
 * and only ends the footer state.
 */
package com.lorrevo.activitys.home;

import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrelin.frame.adapters.CommonListAdapter;
import com.renrelin.frame.components.RefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lorrevo.R;
import com.lorrevo.activitys.home.model.BannerModel;
import com.lorrevo.activitys.webview.BannerWebFragment;
import com.lorrevo.activitys.webview.VipAreaWebActivity;
import com.lorrevo.components.BaseFragment;
import com.lorrevo.components.JsonResult;

import java.util.ArrayList;
import java.util.List;

/**
 * 活动广告
 */
public class SpecialOfferFragment extends BaseFragment implements View.OnClickListener {

    private RefreshListView listView;
    private List<BannerModel> bannerList = new ArrayList<BannerModel>();
    private MyAdapter adapter;
    private LayoutInflater inflater;
    private HomeFragmentActivity activity;
    private Bundle bundle;
    private ImageButton ibtnLeft;
    private TextView tv_titile;
    private SharedPreferences preferences;
    private String verName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The inflater and the host activity are captured here because adapter rows inflate with
        // them and the click handlers start activities through them.
        inflater = LayoutInflater.from(getActivity());
        activity = (HomeFragmentActivity) getActivity();
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.special_offer_main, null);
        preferences = getActivity().getSharedPreferences("LORREVO", getActivity().MODE_PRIVATE);
        verName = preferences.getString("verName", "");
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        loadDate();
    }

    private void initViews(View view) {
        ibtnLeft = (ImageButton) view.findViewById(R.id.ibtnLeft);
        ibtnLeft.setOnClickListener(this);
        tv_titile = (TextView) view.findViewById(R.id.tv_titile);
        // The title comes from the "titleName" argument when arguments exist; otherwise a fixed
        // default title is shown.
        bundle = getArguments();
        if (null != bundle) {
            tv_titile.setText(bundle.getString("titleName"));
        } else {
            tv_titile.setText("优惠活动");
        }
        listView = (RefreshListView) view.findViewById(R.id.special_offer_listView);
        adapter = new MyAdapter();
        listView.setAdapter(adapter);
        // A pull-to-refresh reloads the whole list through the same request as the first load.
        listView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                loadDate();
            }
        });

        listView.setOnFooterClickListener(new RefreshListView.OnFooterCliclListener() {

            @Override
            public void onLoadMore() {
                loadMore();
            }
        });
    }

    private void loadDate() {
        String url = "http://app.shopapi.example:20000/rest/activity/specialOffers?v=" + verName;
        // Tag 1 sends the BannerModel list to the tag 1 case in onSuccess.
        getRequest(url, BannerModel.class, false, 1);
    }

    /**
     * No further page is requested, so the list only ever holds the first response.
     */
    private void loadMore() {

        //必须调用此方法去把FootView隐藏
        listView.onRefreshComplete();
    }

    @SuppressWarnings("unchecked")
    @Override
    protected <T> void onSuccess(JsonResult<T> response, int tag) {
        super.onSuccess(response, tag);
        switch (tag) {
            case 1:
                // Clears the refresh indicator first, then swaps in the new data.
                listView.onRefreshComplete();
                // Replaces the previous list as a whole instead of appending to it.
                bannerList = (List<BannerModel>) response.getList();
                adapter.changeDatas(bannerList);
                break;

            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        if (v == ibtnLeft) {
            this.getFragmentManager().popBackStack();
        }

    }

    class MyAdapter extends CommonListAdapter {

        /**
         * View-holder pattern: a new row is inflated and its holder stored in the view tag; a
         * recycled row gets its holder back from that tag.
         */
        @Override
        public View bindView(int position, View convertView, ViewGroup parent) {
            HolderView holder = null;
            if (convertView == null) {
                holder = new HolderView();
                convertView = inflater.inflate(R.layout.special_offer_listview_item, null);
                holder.imageView = (ImageView) convertView.findViewById(R.id.specialoffer_imageView);
                holder.textView = (TextView) convertView.findViewById(R.id.special_offer_title);
                convertView.setTag(holder);
            } else {
                holder = (HolderView) convertView.getTag();
            }
            // list is the adapter's data, as last set by changeDatas in onSuccess.
            final BannerModel banner = (BannerModel) list.get(position);
            if (null != banner) {
                String imageUrl = banner.getUrl_android();
                ImageLoader.getInstance().displayImage(imageUrl, holder.imageView);
            }
            holder.textView.setText(banner.getTitle());

            // The listener is attached again on every bind so that it captures this position's
            // banner; otherwise a recycled row would open the banner it showed before.
            holder.imageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (banner.getType().equals("3")) {
                        Intent intent = new Intent(activity, VipAreaWebActivity.class);
                        intent.putExtra("UrlStr", banner.getTypeValue());
                        intent.putExtra("titleName", banner.getTitle());
                        activity.startActivity(intent);
                    } else if (banner.getType().equals("2")) {
                        String Url = banner.getTypeValue();
                        BannerWebFragment bannerwebFragment = new BannerWebFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("url", Url);
                        bundle.putString("type", "2");
                        bundle.putString("title", banner.getTitle());
                        bannerwebFragment.setArguments(bundle);
                        FragmentTransaction transs = getFragmentManager().beginTransaction();
                        // replace removes the current fragment from center_layout_1, and the back
                        // stack entry restores it when Back is pressed.
                        transs.replace(R.id.center_layout_1, bannerwebFragment, "spwebFragment");
                        transs.addToBackStack(null);
                        transs.commit();
                    } else if (banner.getType().equals("1")) {
                        ChannelProductFragment channelfragment = new ChannelProductFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("typeValue", banner.getTypeValue());
                        bundle.putString("titles", banner.getTitle());
                        channelfragment.setArguments(bundle);
                        FragmentTransaction trastranss = getFragmentManager().beginTransaction();
                        trastranss.replace(R.id.center_layout_1, channelfragment, "spchannel");
                        trastranss.addToBackStack(null);
                        trastranss.commit();
                    }
                }
            });

            return convertView;
        }

    }

    class HolderView {
        ImageView imageView;
        TextView textView;
    }

    @Override
    public String getFragmentName() {
        // Returns null as the fragment name.
        return null;
    }
}
