/*
 * Orders UserInfo by their sort letters through PinyinComprator2.compareLetters, so "#" sorts
 * after every other letter.
 */
package com.bm.yz.utils;

import com.bm.yz.bean.UserInfo;

import java.util.Comparator;

/**
 * 好友按拼音首字母排序，"#" 排在最后
 */
public class PinyinComparator implements Comparator<UserInfo> {

	@Override
	public int compare(UserInfo o1, UserInfo o2) {
		return PinyinComprator2.compareLetters(o1.getSortLetters(), o2.getSortLetters());
	}
}
