/*
 * Checks that a WheelView with a three-item array adapter tells its changing listener about each
 * change of the current item, whether the change comes from setCurrentItem or from a slow drag. It
 * also checks that getCurrentItem already returns the new item inside the listener. setUp builds
 * the wheel and a listener that appends one entry per notification to the shared list, and each
 * test compares that list with the exact sequence it expects.
 */
package com.lorrevo.activitys.myaccount.wheelview;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import android.app.Application;
import android.view.MotionEvent;
import android.view.View;

import com.lorrevo.activitys.myaccount.wheelview.adapter.ArrayWheelAdapter;

/**
 * 省/市/区与反馈类型的滚轮：当前项改变时通知监听，监听里 getCurrentItem 已是新项
 * （AddAddressFragment.updateCities、FeedbackFragment.updateFeed 按它取数组元素）。
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WheelViewTest {

	private WheelView wheel;
	/** 每次通知：旧项、新项、通知时的 getCurrentItem */
	private final List<String> changes = new ArrayList<String>();

	@Before
	public void setUp() {
		wheel = new WheelView(RuntimeEnvironment.getApplication());
		wheel.setViewAdapter(new ArrayWheelAdapter<String>(RuntimeEnvironment.getApplication(),
				new String[] { "北京", "上海", "广东" }));
		wheel.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView w, int oldValue, int newValue) {
				// For setCurrentItem(2) from item 0 this records 0>2@2. If the wheel stored its
				// new item only after notifying, the suffix would read @0.
				changes.add(oldValue + ">" + newValue + "@" + w.getCurrentItem());
			}
		});
	}

	@Test
	public void setCurrentItemSelectsAndReports() {
		// A jump from item 0 to item 2 gives a single notification, not one for each item passed.
		wheel.setCurrentItem(2);
		assertEquals(2, wheel.getCurrentItem());
		assertEquals(Arrays.asList("0>2@2"), changes);
	}

	@Test
	public void draggingStepsThroughItemsAndStopsAtTheLast() {
		// Measuring first gives the wheel a height, so the drag distances below are in real item
		// heights.
		wheel.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		int itemHeight = wheel.getMeasuredHeight() / 5; // 默认显示5项
		// The finger moves up 2 and then 5 item heights, but only items 0 to 2 exist, so the wheel
		// must stop at item 2 instead of running past the end.
		drag(1000, 1000 - 2 * itemHeight, 1000 - 5 * itemHeight);
		assertEquals(2, wheel.getCurrentItem());
		assertEquals(Arrays.asList("0>1@1", "1>2@2"), changes);
	}

	/** 按下、依次移到各点、停一会儿再松手（不算快速滑动） */
	private void drag(float... ys) {
		long t = 0;
		wheel.onTouchEvent(MotionEvent.obtain(0, t, MotionEvent.ACTION_DOWN, 150, ys[0], 0));
		for (int i = 1; i < ys.length; i++) {
			t += 500;
			wheel.onTouchEvent(MotionEvent.obtain(0, t, MotionEvent.ACTION_MOVE, 150, ys[i], 0));
		}
		t += 1000;
		wheel.onTouchEvent(MotionEvent.obtain(0, t, MotionEvent.ACTION_UP, 150, ys[ys.length - 1], 0));
	}
}
