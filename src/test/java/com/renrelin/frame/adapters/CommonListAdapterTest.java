/*
 * Checks CommonListAdapter's paging data: changeDatas replaces the list, addDatas appends, each
 * change notifies registered observers, and null data counts as empty.
 */
package com.renrelin.frame.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import android.app.Application;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/** 分页列表的数据规则：第一页 changeDatas 替换，后续页 addDatas 追加，无数据时为空。 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CommonListAdapterTest {

	/**
	 * bindView is stubbed out because only the data methods are exercised.
	 */
	private final CommonListAdapter adapter = new CommonListAdapter() {
		@Override
		public View bindView(int position, View convertView, ViewGroup parent) {
			return null;
		}
	};

	@Test
	public void firstPageReplacesLaterPagesAppend() {
		// A one-slot array lets the anonymous observer bump a count.
		final int[] changes = { 0 };
		adapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				changes[0]++;
			}
		});
		adapter.changeDatas(new ArrayList<String>(Arrays.asList("a", "b")));
		adapter.addDatas(Arrays.asList("c"));
		// Two items from the first page plus one appended make 3.
		assertEquals(3, adapter.getCount());
		assertEquals("a", adapter.getItem(0));
		assertEquals("c", adapter.getItem(2));

		adapter.changeDatas(new ArrayList<String>(Arrays.asList("d")));
		assertEquals(1, adapter.getCount());
		assertEquals("d", adapter.getItem(0));
		// Two changeDatas calls and one addDatas call each fire onChanged once.
		assertEquals(3, changes[0]); // 每次都刷新列表
	}

	@Test
	public void noDataCountsZeroAndAppendingStartsAList() {
		assertEquals(0, adapter.getCount());
		adapter.changeDatas(Arrays.asList("a"));
		adapter.changeDatas(null); // 购物车清空时
		assertEquals(0, adapter.getCount());
		// An index out of range on empty data gives null rather than throwing.
		assertNull(adapter.getItem(0));

		List<String> page = Arrays.asList("x", "y");
		// Appending when no list is held gives exactly the appended page.
		adapter.addDatas(page);
		assertEquals(2, adapter.getCount());
		assertEquals("y", adapter.getItem(1));
	}
}
