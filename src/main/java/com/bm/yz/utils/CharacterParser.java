/*
 * Turns text into lowercase ASCII with an ICU transliterator that goes from Han to Latin and then
 * from Latin to ASCII, and removes the spaces. One lazily created instance is shared, and calls
 * are synchronized because they share the transliterator.
 */
package com.bm.yz.utils;

import android.icu.text.Transliterator;

import java.util.Locale;

/**
 * 汉字转换为拼音
 */
public class CharacterParser {

	private static CharacterParser instance;
	private Transliterator transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII");

	public static synchronized CharacterParser getInstance() {
		if (instance == null) {
			instance = new CharacterParser();
		}
		return instance;
	}

	/** 整个字符串的拼音（小写，无空格），其它字符原样保留 */
	public synchronized String getSelling(String chs) {
		return transliterator.transliterate(chs).replace(" ", "").toLowerCase(Locale.US);
	}
}
