/*
 * Shows sales-message images one at a time in an ImageSwitcher, with previous/next controls and an
 * "(n/ total)" counter. onViewCreated binds the views, makes this class the switcher's view
 * factory with fade animations, and requests the whole message list. onSuccess with tag 1 replaces
 * dataList, resets index to 0 and shows the first image. index is shared by the next/previous
 * handlers and by the tap listener from makeView, which opens ImageZoomActivity with the current
 * image's URL. mFirst and mLast stop the boundary toasts from repeating until the user moves away
 * from that end.
 */
package com.lorrevo.activitys.slidemenu;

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
import android.widget.ViewSwitcher;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lorrevo.R;
import com.lorrevo.activitys.home.activity.HomeActivity;
import com.lorrevo.activitys.home.activity.ImageZoomActivity;
import com.lorrevo.activitys.home.model.PromotionListModel;
import com.lorrevo.components.BaseFragment;
import com.lorrevo.components.JsonResult;
import com.lorrevo.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * @description 促销信息
 * 
 */
public class PromotionMessageFragment extends BaseFragment implements
		View.OnClickListener, ViewSwitcher.ViewFactory {

	private static final String TAG = "PromotionMessage";

	private ImageButton ibtnLeft;

	private ImageSwitcher imageSwitcher;

	private LinearLayout preLayout;

	private LinearLayout nextLayout;

	private TextView indexTextV;

	private HomeActivity homeActivity;

	// 到第一张
	private boolean mFirst;

	// 到最后一张
	private boolean mLast;

	/**
	 * Starts empty, so next-clicks and image taps before data arrive take their empty-list paths.
	 */
	private List<PromotionListModel> dataList = new ArrayList<PromotionListModel>();

	/**
	 * Position in dataList of the image shown; changed by the previous/next clicks and reset to 0
	 * when a list arrives.
	 */
	private int index;

	private SharedPreferences preference;

	private String verName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Cleared on each creation so the first press at either end shows its toast.
		mFirst = false;
		mLast = false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.promotion_message, null);
		// The cast requires the host activity to be a HomeActivity; it is used as the toast
		// context.
		homeActivity = (HomeActivity) getActivity();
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
		ibtnLeft=(ImageButton)view.findViewById(R.id.ibtnLeft);
		ibtnLeft.setOnClickListener(this);
		initImageSwitcher();
		initData();
	}

	private void initImageSwitcher() {
		// setFactory calls makeView to build the switcher's children, and the handlers below load
		// images into child 0.
		imageSwitcher.setFactory(this);
		imageSwitcher.setInAnimation(AnimationUtils.loadAnimation(getActivity(),
				android.R.anim.fade_in));
		imageSwitcher.setOutAnimation(AnimationUtils.loadAnimation(getActivity(),
				android.R.anim.fade_out));
	}

	@Override
	public void onClick(View v) {
		if (v == nextLayout) {
			// With 3 images at index 2, the first press shows the toast and sets mLast, and
			// further presses do nothing until the user moves back.
			if (dataList.size() == 0 || index == dataList.size() - 1) {
				if (mLast == false) {
					ToastUtil.show(homeActivity, "到最后一张");
					mLast = true;
				}
			} else {
				// Moving away from the end clears mLast, so reaching the end again shows the toast
				// again.
				mLast = false;
				index++;
				// For example, index 1 of 3 images shows "(2/ 3)".
				indexTextV.setText("(" + (index + 1) + "/ " + dataList.size()
						+ ")");
				// The image is loaded straight into the switcher's first child, so the switcher
				// does not change children here.
				ImageLoader.getInstance().displayImage(
						dataList.get(index).getImageUrl(),
						(ImageView) imageSwitcher.getChildAt(0));
			}
		} else if (v == preLayout) {
			// Mirrors the next branch: at index 0 the toast appears once until mFirst is cleared
			// by a step back.
			if (index == 0) {
				if (mFirst == false) {
					ToastUtil.show(homeActivity, "已是第一张");
					mFirst = true;
				}
			} else {
				mFirst = false;
				index--;
				indexTextV.setText("(" + (index + 1) + "/ " + dataList.size()
						+ ")");
				ImageLoader.getInstance().displayImage(
						dataList.get(index).getImageUrl(),
						(ImageView) imageSwitcher.getChildAt(0));
			}
		}else if(v == ibtnLeft){
			getFragmentManager().popBackStack();
		}
	}

	/**
	 * 
	 * @description 根据条件请求数据
	 * 
	 */
	private void initData() {
		// Fetches the whole list in one request without paging; v carries the stored version name
		// or an empty string.
		String url = "http://app.shop.example:20000/rest/salesMessage/messages?v=" + verName;
		getRequest(url, PromotionListModel.class, true, 1);
	}

	@Override
	protected <T> void onSuccess(JsonResult<T> response, int tag) {
		super.onSuccess(response, tag);
		switch (tag) {
		case 1:
			// The whole list is replaced and index is reset. The counter and image are set
			// only when the list is non-empty and its first entry is non-null.
			dataList = (List<PromotionListModel>) response.getList();
			if (dataList == null) {
				dataList = new ArrayList<PromotionListModel>();
			}
			// Set even for an empty list, so the next and previous handlers start from the first
			// position.
			index = 0;
			if (dataList != null && dataList.size() > 0
					&& dataList.get(0) != null) {
				ImageLoader.getInstance().displayImage(
						dataList.get(0).getImageUrl(),
						(ImageView) imageSwitcher.getChildAt(0));
				indexTextV.setText("(" + 1 + "/" + dataList.size() + ")");
			}
			break;
		default:
			break;
		}
	}

	@Override
	public View makeView() {
		ImageView i = new ImageView(getActivity());
		// Transparent background, with the image scaled to fit inside the switcher's full area.
		i.setBackgroundColor(0x00000000);
		i.setScaleType(ImageView.ScaleType.FIT_CENTER);
		i.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
		i.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 数据未加载时不打开大图
				if (dataList == null || index >= dataList.size()) {
					return;
				}
				Intent intent = new Intent(getActivity(),
						ImageZoomActivity.class);
				// Uses the shared index, so the zoom view opens the image currently on screen.
				intent.putExtra("imageUrl",
						dataList.get(index).getImageUrl());
				getActivity().startActivity(intent);
			}
		});
		return i;
	}

	@Override
	public String getFragmentName() {
		return TAG;
	}
}
