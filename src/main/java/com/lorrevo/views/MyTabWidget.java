/*
 * Builds a horizontal bottom tab bar from a text array read from XML attributes, inflating one
 * item layout per label and giving it an icon from a fixed five-entry drawable list. Clicking an
 * item recolors the tabs through setTabsDisplay and then notifies the registered
 * OnTabSelectedListener with that tab's index. Badge views are kept in tab order so setCount and
 * setIndicateDisplay can show or hide them by position.
 */
package com.lorrevo.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrelin.frame.utils.DeviceUtil;
import com.renrelin.frame.utils.LogUtil;
import com.lorrevo.R;

import java.util.ArrayList;
import java.util.List;

/**   
 * @ClassName MyTabWidget 
 * @Description 自定义底部标签页
 */
public class MyTabWidget extends LinearLayout{
	/**日志标签*/
	private static final String TAG="MyTabWidget";
	/**标签切换监听**/
	private OnTabSelectedListener mTabListener;
	/**底部导航说明文字**/
	private CharSequence[] mLabels;
	
	/**底部导航图片**/
	private int[] mDrawableIds={R.drawable.tab_icon_1,R.drawable.tab_icon_2,R.drawable.tab_icon_3,R.drawable.tab_icon_4,R.drawable.tab_icon_5};
	/**tabWidge 导航**/
	private List<View> mViewList=new ArrayList<View>();
	/**
	 * Badge views, one per tab in label order, looked up by position.
	 */
	private List<TextView> mIndicateImgs=new ArrayList<TextView>();
	
	
	/**
	 * Without attributes mLabels stays null, so init adds no tabs.
	 */
	public MyTabWidget(Context context) {
		super(context);
		init(context);
	}
	
	public MyTabWidget(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	@SuppressLint("NewApi")
	public MyTabWidget(Context context, AttributeSet attrs,int defStyle) {
		super(context, attrs, defStyle);
		final TypedArray array = context.obtainStyledAttributes(attrs,R.styleable.TabWidget, defStyle, 0);
		mLabels=array.getTextArray(0);
		// With no labels the error is only printed and logged, and init is skipped, so the widget
		// has no children.
		if(mLabels==null||mLabels.length<=0){
			try {
				throw new Exception("底部菜单的文字数组未添加...");
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				LogUtil.i(TAG, MyTabWidget.class.getSimpleName()+" 出错");
			}
			array.recycle();
		}else{
			array.recycle();
			init(context);
		}
	}

	private void init(Context context){
		setOrientation(HORIZONTAL);
		LayoutInflater inflater = LayoutInflater.from(context);
		LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		params.weight=1;
		params.gravity=Gravity.CENTER;
		// Each label index also picks from mDrawableIds, so at most five labels are supported.
		int count=mLabels==null?0:mLabels.length;
		for (int i = 0; i < count; i++) {
			final int index=i;
			View customView=inflater.inflate(R.layout.home_tab_item, null);
			LinearLayout tabLayout=(LinearLayout)customView.findViewById(R.id.tab_layout);
			RelativeLayout tabRelayout=(RelativeLayout)customView.findViewById(R.id.tab_relayout);
			ImageView tabImageV=(ImageView) customView.findViewById(R.id.item_image_imageV);
			TextView tabNameTextV=(TextView) customView.findViewById(R.id.item_name_textV);
			TextView indicateImg=(TextView) customView.findViewById(R.id.indicate_img);
			tabImageV.setBackgroundDrawable(getResources().getDrawable(mDrawableIds[i]));
			tabNameTextV.setText(mLabels[i]);
			// All tabs share one params object with weight 1, so the width is split evenly: four
			// tabs get a quarter each.
			addView(customView,params);
			tabImageV.setTag(i);
			mIndicateImgs.add(indicateImg);
			mViewList.add(tabRelayout);
			// Recolors before notifying, so the listener sees the new selection already shown;
			// tapping the current tab still fires the callback.
			customView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					setTabsDisplay(context, index);
					if(mTabListener!=null){
						mTabListener.onTabSelected(index);
					}
				}
			});
			// Tab 0 starts in the selection teal on the whole inflated item, while setTabsDisplay
			// colors only the inner tab_relayout.
			if (i == 0) {
				customView.setBackgroundColor(Color.rgb(1, 158, 151));
			} else {
				customView.setBackgroundColor(getResources().getColor(R.color.tab_black));
			}
		}
	}
	
	/**
	 * 状态提示
	 */
	public void setCount(String count){
		// Needs at least three tabs; only the third badge is affected.
		TextView view=mIndicateImgs.get(2);
		
		// count must parse as an integer or NumberFormatException is thrown: "5" shows 5, "150"
		// shows "...", and "0" or a negative value hides the badge.
		if(Integer.parseInt(count)>0){
			view.setVisibility(View.VISIBLE);
			view.setText(count);
			if(Integer.parseInt(count)>=100){
				view.setText("...");
			}
		}else{
			view.setVisibility(View.GONE);
		}
	}
	
	/**
     * 标记标签按钮状态
     */
    public void setIndicateDisplay(Context context,int pos,boolean state){
    	// Positions at or beyond the number of badges are ignored.
    	int count=mIndicateImgs.size(); 
    	if(count>pos){
			TextView view=mIndicateImgs.get(pos);
			// The fifth badge becomes a 15dp circle set 5dp from the top and 12dp from the right
			// of its RelativeLayout parent.
			if(pos==4){
				view.setBackground(getResources().getDrawable(R.drawable.circle));
				RelativeLayout.LayoutParams parmas=new RelativeLayout.LayoutParams(DeviceUtil.dip2px(context, 15), DeviceUtil.dip2px(context, 15));
				parmas.setMargins(0, DeviceUtil.dip2px(context, 5), DeviceUtil.dip2px(context, 12), 0);
				parmas.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				view.setLayoutParams(parmas);
			}
			if(state){
				view.setVisibility(View.VISIBLE);
			}else{
				view.setVisibility(View.GONE);
			}
		}
    }
    
    /**
     * 标签按钮状态设置
     * @param index 索引
     */
    public void setTabsDisplay(Context context, int index) {
		// Only the entry matching index is highlighted; an out-of-range index leaves every tab
		// tab_black.
		int count = mViewList.size();
		for (int i = 0; i < count; i++) {
			if (i == index) {
				mViewList.get(i).setBackgroundColor(Color.rgb(1, 158, 151));
			} else {
				mViewList.get(i).setBackgroundColor(getResources().getColor(R.color.tab_black));
			}
		}
	}
    
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		final int measuredWidthMode = MeasureSpec.getMode(widthMeasureSpec);
		final int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
		final int measuredHeightMode = MeasureSpec.getMode(heightMeasureSpec);
		final int measuredHeight = MeasureSpec.getSize(heightMeasureSpec);
		// A dimension given EXACTLY is never smaller than its spec size: for example, an EXACTLY
		// 1080 width gives max(measured, 1080). Under AT_MOST or UNSPECIFIED the desired size is
		// 0, so LinearLayout's own measurement stands.
		final int desireWidth = measuredWidthMode == MeasureSpec.EXACTLY ? measuredWidth : 0;
		final int desireHeight = measuredHeightMode == MeasureSpec.EXACTLY ? measuredHeight : 0;
		final int width = Math.max(getMeasuredWidth(), desireWidth);
		final int height = Math.max(getMeasuredHeight(), desireHeight);
		setMeasuredDimension(width, height);
	}

	/**
	 * Only one listener is kept; a later call replaces it.
	 */
	public void setOnTabSelectedListener(OnTabSelectedListener listener) {
        mTabListener = listener;
    }
	
	public interface OnTabSelectedListener {
        void onTabSelected(int index);
    }
}
