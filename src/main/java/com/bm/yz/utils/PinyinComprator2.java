/*
 * Orders CommunicateGroupInfo by sortLetters; compareLetters is shared with PinyinComparator.
 */
package com.bm.yz.utils;

import com.bm.yz.bean.CommunicateGroupInfo;

import java.util.Comparator;

/**
 * 群按拼音首字母排序，"#" 排在最后
 */
public class PinyinComprator2 implements Comparator<CommunicateGroupInfo> {

	@Override
	public int compare(CommunicateGroupInfo o1, CommunicateGroupInfo o2) {
		return compareLetters(o1.sortLetters, o2.sortLetters);
	}

	/**
	 * Equal strings tie, "#" goes after any other string, and the rest compare by
	 * String.compareTo; neither argument may be null.
	 */
	static int compareLetters(String a, String b) {
		if (a.equals(b)) {
			return 0;
		}
		if (a.equals("#")) {
			return 1;
		}
		if (b.equals("#")) {
			return -1;
		}
		return a.compareTo(b);
	}
}
