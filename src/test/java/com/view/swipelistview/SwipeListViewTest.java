/*
 * Robolectric tests drive a SwipeListView with synthetic touch sequences over three rows, each a
 * front view stacked on a back view, and judge whether a row opened by reading its front view's
 * translationX. The listener appends opened and closed events to a list, which the tests compare
 * as a string. setUp must attach the list to an activity and run the looper once, so the list is
 * laid out before a test reads its width or children. After each gesture or click, idle advances
 * the main looper so the animations finish before anything is asserted.
 */
package com.view.swipelistview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lorrevo.R;

/**
 * 购物车的侧滑删除：向左滑过半行露出后视图（删除），点后视图时购物车 closeAnimate 收回，
 * 数据变化（删除后刷新）时打开的行全部收回。
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SwipeListViewTest {

	/**
	 * Sets both the height of each row and the touch y in swipe, so the two stay aligned; with
	 * 100, row 1 is touched at y = 150.
	 */
	private static final int ROW_HEIGHT = 100;

	private SwipeListView list;
	private BaseAdapter adapter;
	/**
	 * JUnit makes a new test instance per test method, so this list starts empty in each test.
	 */
	private final List<String> events = new ArrayList<String>();

	@Before
	public void setUp() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		list = new SwipeListView(activity);
		adapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return 3;
			}

			@Override
			public Object getItem(int position) {
				return position;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Every row is built the same way, so a recycled view can be returned without
				// rebinding.
				if (convertView != null) {
					return convertView;
				}
				FrameLayout row = new FrameLayout(parent.getContext());
				row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ROW_HEIGHT));
				TextView back = new TextView(parent.getContext());
				back.setId(R.id.back);
				back.setText("删除");
				TextView front = new TextView(parent.getContext());
				front.setId(R.id.front);
				front.setBackgroundColor(0xFFFFFFFF);
				row.addView(back, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ROW_HEIGHT));
				// The front is added after the back so it draws on top and hides the back until it
				// is translated.
				row.addView(front, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ROW_HEIGHT));
				return row;
			}
		};
		list.setAdapter(adapter);
		// 与 ShoppingCartFragment.initSwipeListView 相同：点后视图收回该行
		list.setSwipeListViewListener(new BaseSwipeListViewListener() {
			@Override
			public void onClickBackView(int position) {
				list.closeAnimate(position);
			}

			@Override
			public void onOpened(int position, boolean toRight) {
				events.add("opened " + position);
			}

			@Override
			public void onClosed(int position, boolean fromRight) {
				events.add("closed " + position);
			}
		});
		activity.setContentView(list);
		// getWidth and getChildAt both depend on this first layout pass.
		idle(0);
	}

	private void idle(long millis) {
		// Moves the paused main looper's clock forward and runs the frames and callbacks posted in
		// that time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private View front(int position) {
		// The child index matches the adapter position only while all rows are visible and the
		// list is not scrolled.
		return list.getChildAt(position).findViewById(R.id.front);
	}

	/** 在某行上从 fromX 横向慢慢拖到 toX 后松手（不算快速滑动） */
	private void swipe(int position, float fromX, float toX) {
		float y = position * ROW_HEIGHT + ROW_HEIGHT / 2f;
		long t = android.os.SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
		// The intermediate moves give the list movement beyond its touch slop, so it treats the
		// gesture as a horizontal drag.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_MOVE, toX, y, 0));
		// 在终点停住再松手，松手时速度为 0
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_MOVE, toX, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 650, MotionEvent.ACTION_MOVE, toX, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 650, MotionEvent.ACTION_UP, toX, y, 0));
		idle(1000);
	}

	@Test
	public void leftSwipePastHalfOpensRowAndBackClickClosesIt() {
		int width = list.getWidth();
		// With a width of 320 the finger goes from 310 to 96, a 214 px pull, which is more than
		// half the row.
		swipe(1, width - 10, width * 0.3f);
		assertEquals(-width, front(1).getTranslationX(), 0.5f);
		assertEquals(0, front(0).getTranslationX(), 0.5f);

		// The listener answers this click by calling closeAnimate on the same row.
		list.getChildAt(1).findViewById(R.id.back).performClick();
		idle(1000);
		assertEquals(0, front(1).getTranslationX(), 0.5f);
		assertEquals("[opened 1, closed 1]", events.toString());
	}

	@Test
	public void shortSwipeFallsBackClosed() {
		int width = list.getWidth();
		// With a width of 320 this is 310 to 224, only 86 px, so the row is expected to spring
		// back without any event.
		swipe(0, width - 10, width * 0.7f);
		assertEquals(0, front(0).getTranslationX(), 0.5f);
		assertEquals("[]", events.toString());
	}

	@Test
	public void dataChangeClosesOpenedRows() {
		int width = list.getWidth();
		swipe(2, width - 10, 10);
		assertEquals(-width, front(2).getTranslationX(), 0.5f);

		// Only the data changes, with no gesture; the test expects the open row to close anyway.
		adapter.notifyDataSetChanged(); // 删除商品后购物车刷新
		idle(1000);
		assertEquals(0, front(2).getTranslationX(), 0.5f);
	}
}
