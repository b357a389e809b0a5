/*
 * Shows a paged gallery of promotion images loaded from the server. onViewCreated wires the
 * previous, next and back controls, prepares the ImageSwitcher, then sends a request with tag 1.
 * When that request succeeds, onSuccess replaces dataList and resets index to 0. The shared index
 * field decides both the "(n/N)" counter and which image the loader puts into the switcher's first
 * child. The image's own click handler reads the same index to open ImageZoomActivity. mFirst and
 * mLast stop the edge toasts from repeating while the user keeps tapping at the same end.
 */
package com.lorrevo.activitys.home;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lorrevo.R;
import com.lorrevo.activitys.home.model.PromotionListModel;
import com.lorrevo.components.BaseFragment;
import com.lorrevo.components.JsonResult;

import java.util.ArrayList;
import java.util.List;

/**
 * 促销信息
 */
public class PromotionMessageFragment extends BaseFragment implements View.OnClickListener, ViewSwitcher.ViewFactory {

    private static final String TAG = "PromotionMessage";

    /**
     * Starts as an empty list so that clicks made before the response arrives see a size of 0
     * instead of null.
     */
    private List<PromotionListModel> dataList = new ArrayList<PromotionListModel>();
    private HomeFragmentActivity homeActivity;

    private ImageSwitcher imageSwitcher;
    private LinearLayout preLayout, nextLayout;
    private TextView indexTextV;
    private ImageButton ibtnLeft;
    /**
     * Zero-based position in dataList; the counter shows it plus one, so index 1 of 5 items reads
     * "(2/ 5)".
     */
    private int index;// 图片显示的序号
    /**
     * Set when the matching edge toast has been shown, and cleared when a step away from that edge
     * succeeds.
     */
    private boolean mFirst, mLast;
    private SharedPreferences preference;
    private String verName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFirst = false;
        mLast = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.promotion_message, null);

        homeActivity = (HomeFragmentActivity) getActivity();
        // verName comes from the "LORREVO" preferences; when it is absent the empty default still
        // goes into the request query.
        preference = getActivity().getSharedPreferences("LORREVO", getActivity().MODE_PRIVATE);
        verName = preference.getString("verName", "");

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        imageSwitcher = (ImageSwitcher) view.findViewById(R.id.promotion_imageSw);
        preLayout = (LinearLayout) view.findViewById(R.id.pro_pre_layout);
        nextLayout = (LinearLayout) view.findViewById(R.id.pro_next_layout);
        preLayout.setOnClickListener(this);
        nextLayout.setOnClickListener(this);
        indexTextV = (TextView) view.findViewById(R.id.page_index_size_textv);
        ibtnLeft = (ImageButton) view.findViewById(R.id.ibtnLeft);
        ibtnLeft.setOnClickListener(this);

        // The factory has to be installed before initData, because onSuccess writes into
        // imageSwitcher.getChildAt(0), and that child only exists once makeView has been called.
        initImageSwitcher();

        initData();
    }

    /**
     * 初始化ImageSwitcher
     */
    private void initImageSwitcher() {
        imageSwitcher.setFactory(this);
        imageSwitcher.setInAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in));
        imageSwitcher.setOutAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out));
    }

    @Override
    public void onClick(View v) {
        if (v == nextLayout) {
            // Moves forward only when data exists and index is not already last; with 3 items and
            // index 2 this falls through to the toast branch.
            if (dataList.size() != 0 && index != dataList.size() - 1) {
                mLast = false;
                index++;
                indexTextV.setText("(" + (index + 1) + "/ " + dataList.size() + ")");
                ImageLoader.getInstance().displayImage(dataList.get(index).getImageUrl(), (ImageView) imageSwitcher.getChildAt(0));
            } else {
                // Shows the end toast once per arrival at the last image, since mLast is reset
                // only by a successful forward step.
                if (!mLast) {
                    Toast.makeText(homeActivity, "到最后一张", Toast.LENGTH_SHORT).show();
                    mLast = true;
                }
            }
        } else if (v == preLayout) {
            // An empty list also lands here, because index stays 0.
            if (index == 0) {
                if (!mFirst) {
                    Toast.makeText(homeActivity, "已是第一张", Toast.LENGTH_SHORT).show();
                    mFirst = true;
                }
            } else {
                mFirst = false;
                index--;
                indexTextV.setText("(" + (index + 1) + "/ " + dataList.size() + ")");
                ImageLoader.getInstance().displayImage(dataList.get(index).getImageUrl(), (ImageView) imageSwitcher.getChildAt(0));
            }
        } else if (v == ibtnLeft) {
            // Back control: pops the fragment back stack to return to the previous screen.
            this.getFragmentManager().popBackStack();
        }
    }

    @Override
    public View makeView() {
        // Builds the switcher's child view: a transparent, full-size, FIT_CENTER ImageView that
        // every displayImage call in this class targets.
        ImageView i = new ImageView(getActivity());
        i.setBackgroundColor(0x00000000);
        i.setScaleType(ImageView.ScaleType.FIT_CENTER);
        i.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
        i.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guards against a tap before data arrives; for example, index 0 with a size of 0
                // returns without opening the zoom screen.
                if (dataList == null || index >= dataList.size()) {
                    return;
                }
                Intent intent = new Intent(getActivity(), ImageZoomActivity.class);
                intent.putExtra("imageUrl", dataList.get(index).getImageUrl());
                getActivity().startActivity(intent);
            }

        });
        return i;
    }

    private void initData() {
        String url = "http://app.shopapi.example:20000/rest/salesMessage/messages?v=" + verName;
        // Tag 1 routes the parsed PromotionListModel list into the tag 1 branch of onSuccess.
        getRequest(url, PromotionListModel.class, true, 1);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected <T> void onSuccess(JsonResult<T> response, int tag) {
        super.onSuccess(response, tag);
        if (tag == 1) {
            // Replaces the list as a whole; a null list becomes empty so that later size checks
            // stay valid.
            dataList = (List<PromotionListModel>) response.getList();
            if (dataList == null) {
                dataList = new ArrayList<PromotionListModel>();
            }
            index = 0;

            // The first image and "(1/N)" are shown only when the first entry is not null;
            // otherwise the switcher and counter keep their previous contents.
            if (dataList != null && dataList.size() > 0 && dataList.get(0) != null) {
                ImageLoader.getInstance().displayImage(dataList.get(0).getImageUrl(), (ImageView) imageSwitcher.getChildAt(0));
                indexTextV.setText("(1/" + dataList.size() + ")");
            }
        }
    }

    @Override
    public String getFragmentName() {
        return TAG;
    }
}
