/*
 * Checks the letter index behind the A-Z brand list. CharacterParser.getSelling maps each Chinese
 * character it knows to a lowercase pinyin initial and leaves every other character as it is.
 * PinyinComparator orders sort letters with "@" first, "A" to "Z" next and "#" last.
 */
package com.lorrevo.activitys.channelcategory.bean;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/** A-Z 品牌列表：品牌名的拼音首字母（CategoryFragment 取第一个字母做索引）和按字母的排序。 */
public class BrandLettersTest {

	private final CharacterParser parser = CharacterParser.getInstance();

	@Test
	public void chineseCharactersGiveTheirPinyinInitials() {
		assertEquals("xhx", parser.getSelling("雪花秀"));
		assertEquals("bql", parser.getSelling("百雀羚"));
		assertEquals("zst", parser.getSelling("资生堂"));
		assertEquals("oly", parser.getSelling("欧莱雅"));
		// Spaces and Latin letters pass through unchanged, while each Chinese character becomes
		// one letter.
		assertEquals("lz Laneige", parser.getSelling("兰芝 Laneige"));
		// 字母分界两侧：啊(首字) 澳|芭 座(末字)
		assertEquals("aabz", parser.getSelling("啊澳芭座"));
	}

	@Test
	public void otherCharactersStayAsTheyAre() {
		assertEquals("3CE", parser.getSelling("3CE"));
		assertEquals("Dior", parser.getSelling("Dior"));
		// 二级汉字查不到首字母，原样保留（列表里归入 "#"）
		assertEquals("亍", parser.getSelling("亍"));
	}

	@Test
	public void atSortsFirstHashLastLettersInOrder() {
		List<SortModel> brands = new ArrayList<SortModel>();
		// The input has "#" twice and both "@" and "#" among letters. The sort must put "@" before
		// "A" and both "#" entries after "Z", next to each other.
		for (String letter : new String[] { "#", "Z", "@", "A", "#", "L" }) {
			SortModel m = new SortModel();
			m.setSortLetters(letter);
			brands.add(m);
		}
		Collections.sort(brands, new PinyinComparator());
		List<String> sorted = new ArrayList<String>();
		for (SortModel m : brands) {
			sorted.add(m.getSortLetters());
		}
		assertEquals(Arrays.asList("@", "A", "L", "Z", "#", "#"), sorted);
	}
}
