/*
 * Checks RefreshListView's footer and pull-to-refresh through its views. setOver(true) shows a
 * load-more footer and setOver(false) hides it. A footer click calls onLoadMore once until the
 * next setOver. A touch drag past the threshold calls onRefresh and pins the header until
 * onRefreshComplete. The footer listener set in setUp counts load requests in loads.
 */
package com.renrelin.frame.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.renrelin.frame.R;

/**
 * 分页列表的底部与下拉刷新：调用方拿到满页时 setOver(true)（显示“点击加载更多”），
 * 不满一页时 setOver(false)（最后一页，底部隐藏）；点击底部加载下一页；onRefreshComplete 结束刷新。
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RefreshListViewTest {

	private RefreshListView list;
	private int loads;

	@Before
	public void setUp() {
		list = new RefreshListView(RuntimeEnvironment.getApplication());
		list.setOnFooterClickListener(new RefreshListView.OnFooterCliclListener() {
			@Override
			public void onLoadMore() {
				loads++;
			}
		});
	}

	private TextView footerText() {
		return (TextView) list.findViewById(R.id.load_more);
	}

	/**
	 * The footer container is the text's parent; its visibility and clicks are what the tests
	 * check.
	 */
	private View footer() {
		return (View) footerText().getParent();
	}

	@Test
	public void fullPageOffersMoreAndShortPageEndsTheList() {
		list.setOver(true);
		assertEquals(View.VISIBLE, footer().getVisibility());
		assertEquals("点击加载更多", footerText().getText().toString());

		list.setOver(false);
		assertEquals(View.GONE, footer().getVisibility());
		// performClick runs the handler even on a GONE view, so zero loads shows that the list
		// itself refuses clicks after the last page.
		footer().performClick();
		assertEquals(0, loads);
	}

	@Test
	public void footerClickLoadsTheNextPageOnceUntilItArrives() {
		list.setOver(true);
		footer().performClick();
		footer().performClick(); // 加载中再点不再请求
		assertEquals(1, loads);
		assertEquals("正在加载...", footerText().getText().toString());

		// Only another setOver(true) re-arms the footer for the next click.
		list.setOver(true); // 下一页（满页）到了
		assertEquals("点击加载更多", footerText().getText().toString());
		footer().performClick();
		assertEquals(2, loads);
	}

	@Test
	public void pullStartsRefreshAndRefreshCompleteEndsIt() {
		final int[] refreshes = { 0 };
		list.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				refreshes[0]++;
			}
		});
		TextView tips = (TextView) list.findViewById(R.id.head_tipsTextView);
		View header = (View) tips.getRootView();
		// The header starts hidden by non-positive top padding, and this value must come back at
		// the end.
		int hidden = header.getPaddingTop();
		assertTrue(hidden <= 0);

		touch(MotionEvent.ACTION_DOWN, 0);
		touch(MotionEvent.ACTION_MOVE, 10);
		// The 2000 px move goes far past any release distance, so letting go starts a refresh.
		touch(MotionEvent.ACTION_MOVE, 2000);
		touch(MotionEvent.ACTION_UP, 2000);
		assertEquals(1, refreshes[0]);
		assertEquals("正在刷新...", tips.getText().toString());
		// Zero padding keeps the header fully shown while refreshing.
		assertEquals(0, header.getPaddingTop());

		list.onRefreshComplete();
		assertEquals("下拉刷新", tips.getText().toString());
		assertEquals(hidden, header.getPaddingTop());
		TextView updated = (TextView) list.findViewById(R.id.head_lastUpdatedTextView);
		assertTrue(updated.getText().toString().startsWith("最近更新："));
	}

	private void touch(int action, float y) {
		long now = SystemClock.uptimeMillis();
		// The down time and event time are both now; the event is recycled once the list has
		// handled it.
		MotionEvent e = MotionEvent.obtain(now, now, action, 100, y, 0);
		list.onTouchEvent(e);
		e.recycle();
	}
}
