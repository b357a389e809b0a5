/*
 * Orders SortModel objects by sortLetters through compareLetters, which PritComparator inherits.
 */
package com.lorrevo.activitys.channelcategory.bean;

import java.util.Comparator;

/**
 * 品牌列表按拼音首字母排序："@" 排最前，"#"（非字母开头）排最后，其余按字母顺序
 */
public class PinyinComparator implements Comparator<SortModel> {

    @Override
    public int compare(SortModel o1, SortModel o2) {
        return compareLetters(o1.getSortLetters(), o2.getSortLetters());
    }

    /**
     * Null counts as '#'. '@' wins and '#' loses before plain compareTo runs, so 'b' against '#'
     * gives -1 and '#' against 'a' gives 1. compareTo is case-sensitive, putting 'Z' before 'a'.
     */
    static int compareLetters(String l1, String l2) {
        if (l1 == null) {
            l1 = "#";
        }
        if (l2 == null) {
            l2 = "#";
        }
        if (l1.equals(l2)) {
            return 0;
        }
        if (l1.equals("@") || l2.equals("#")) {
            return -1;
        }
        if (l1.equals("#") || l2.equals("@")) {
            return 1;
        }
        return l1.compareTo(l2);
    }
}
