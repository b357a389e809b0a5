/*
 * Drives ScrollerNumberPicker under Robolectric: setData fills the wheel, setDefault picks an
 * item, and a drag released at rest must snap to the nearest item. The listener set in setUp
 * records each endSelect as id:text in ends, and the drag test waits on that list and then checks
 * it holds exactly one report.
 */
package com.lorrevo.views;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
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
import android.os.Looper;
import android.view.MotionEvent;

/** CityStorePicker 的省/市/区滚轮：选中项与文字，拖动停下后对齐到最近一项并报告。 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ScrollerNumberPickerTest {

	private ScrollerNumberPicker picker;
	private final List<String> ends = new ArrayList<String>();

	@Before
	public void setUp() {
		picker = new ScrollerNumberPicker(RuntimeEnvironment.getApplication());
		picker.setOnSelectListener(new ScrollerNumberPicker.OnSelectListener() {
			@Override
			public void selecting(int id, String text) {
			}

			@Override
			public void endSelect(int id, String text) {
				ends.add(id + ":" + text);
			}
		});
	}

	@Test
	public void emptyPickerHasEmptyText() {
		picker.setData(new ArrayList<String>());
		// An index past an empty list leaves the selection at 0 and the text empty.
		picker.setDefault(1);
		assertEquals(0, picker.getSelected());
		assertEquals("", picker.getSelectedText()); // getCity_string 拼接时不出现 null
	}

	@Test
	public void setDefaultSelectsThatItem() {
		picker.setData(new ArrayList<String>(Arrays.asList("北京", "上海", "天津")));
		picker.setDefault(1);
		assertEquals(1, picker.getSelected());
		assertEquals("上海", picker.getSelectedText());
	}

	@Test
	public void dragSnapsToTheNearestItemAndReportsIt() {
		picker.setData(new ArrayList<String>(Arrays.asList("", "北京", "上海", "天津")));
		// Zero measure specs are UNSPECIFIED, so the picker sizes itself and the item height can
		// be read from it.
		picker.measure(0, 0);
		int unit = picker.getMeasuredHeight() / 5; // 默认显示5项
		// 向上慢慢拖 1.6 项，停住后松手
		long t = 0;
		picker.onTouchEvent(MotionEvent.obtain(0, t, MotionEvent.ACTION_DOWN, 50, 1000, 0));
		picker.onTouchEvent(MotionEvent.obtain(0, t += 500, MotionEvent.ACTION_MOVE, 50, 1000 - 1.6f * unit, 0));
		// A second move at the same spot 300 ms later leaves no speed, so the release snaps
		// instead of flinging.
		picker.onTouchEvent(MotionEvent.obtain(0, t += 300, MotionEvent.ACTION_MOVE, 50, 1000 - 1.6f * unit, 0));
		picker.onTouchEvent(MotionEvent.obtain(0, t, MotionEvent.ACTION_UP, 50, 1000 - 1.6f * unit, 0));
		// Nothing draws in the test, so the loop advances the main looper and calls computeScroll
		// by hand, up to five rounds, until the end is reported.
		for (int i = 0; i < 5 && ends.isEmpty(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
			picker.computeScroll();
		}
		// Starting at item 0, a drag of 1.6 items lands nearest item 2.
		assertEquals(Arrays.asList("2:上海"), ends);
		assertEquals("上海", picker.getSelectedText());
	}
}
