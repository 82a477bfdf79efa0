// Stand-in for the Easemob chat SDK, written for this app: splits a name into tokens,
// Chinese characters turned into pinyin by ICU's "Han-Latin" transliterator.
package com.easemob.util;

import android.icu.text.Transliterator;

import java.util.ArrayList;
import java.util.Locale;

public class HanziToPinyin {

	public static class Token {
		public static final int LATIN = 1;
		public static final int PINYIN = 2;
		public static final int UNKNOWN = 3;

		public int type;
		public String source;
		public String target;

		public Token(int type, String source, String target) {
			this.type = type;
			this.source = source;
			this.target = target;
		}
	}

	private static HanziToPinyin instance;
	private Transliterator transliterator;

	public static synchronized HanziToPinyin getInstance() {
		if (instance == null) {
			instance = new HanziToPinyin();
		}
		return instance;
	}

	private HanziToPinyin() {
		transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII");
	}

	public synchronized ArrayList<Token> get(String input) {
		ArrayList<Token> tokens = new ArrayList<Token>();
		if (input == null) {
			return tokens;
		}
		StringBuilder latin = new StringBuilder();
		int i = 0;
		while (i < input.length()) {
			int c = input.codePointAt(i);
			i += Character.charCount(c);
			if (c < 128 && Character.isLetterOrDigit(c)) {
				latin.appendCodePoint(c);
				continue;
			}
			if (latin.length() > 0) {
				tokens.add(new Token(Token.LATIN, latin.toString(), latin.toString()));
				latin.setLength(0);
			}
			String source = new String(Character.toChars(c));
			if (Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN) {
				// Pinyin comes out lower-case here; the library's HanziToPinyin gives it in upper
				// case.
				String pinyin = transliterator.transliterate(source).trim().toLowerCase(Locale.US);
				tokens.add(new Token(Token.PINYIN, source, pinyin));
			} else if (!Character.isWhitespace(c)) {
				tokens.add(new Token(Token.UNKNOWN, source, source));
			}
		}
		if (latin.length() > 0) {
			tokens.add(new Token(Token.LATIN, latin.toString(), latin.toString()));
		}
		return tokens;
	}
}
