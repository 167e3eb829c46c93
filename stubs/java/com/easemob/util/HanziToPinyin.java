// Stand-in for Easemob's HanziToPinyin (not served by any registry): one token per character, pinyin through pinyin4j.
package com.easemob.util;

import net.sourceforge.pinyin4j.PinyinHelper;

import java.util.ArrayList;

public class HanziToPinyin {
	private static final HanziToPinyin instance = new HanziToPinyin();

	public static HanziToPinyin getInstance() {
		return instance;
	}

	public ArrayList<Token> get(String input) {
		ArrayList<Token> tokens = new ArrayList<Token>();
		for (char c : input.toCharArray()) {
			String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(c);
			tokens.add(new Token(pinyin != null && pinyin.length > 0 ? pinyin[0].replaceAll("[0-9]", "").toUpperCase() : String.valueOf(c)));
		}
		return tokens;
	}

	public static class Token {
		public final String target;

		Token(String target) {
			this.target = target;
		}
	}
}
