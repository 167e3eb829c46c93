/*
 * Lazily created singleton that turns a string into one Token per char, looking each char up with
 * pinyin4j in an upper-case, tone-less format. get builds a new list on each call, returns an
 * empty list for an empty string and throws NullPointerException for null.
 */
package com.beltevan.sortlist;

import java.util.ArrayList;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * One token per character: a Chinese character gives type 2 with its first reading as upper-case
 * pinyin without tone (e.g. "重" gives "ZHONG"); any other character gives type 1 with itself.
 */
public class HANziToPinyin {
	private static HANziToPinyin instance;
	private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

	public static class Token {
		public int type;
		public String source;
		public String target;
	}

	private HANziToPinyin() {
		format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		// WITH_V writes ü as v, so 女 gives "NV".
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	public static synchronized HANziToPinyin getInstance() {
		if (instance == null) {
			instance = new HANziToPinyin();
		}
		return instance;
	}

	public ArrayList<Token> get(String input) {
		ArrayList<Token> tokens = new ArrayList<Token>();
		for (int i = 0; i < input.length(); i++) {
			Token token = new Token();
			token.source = String.valueOf(input.charAt(i));
			String[] pinyin = null;
			try {
				pinyin = PinyinHelper.toHanyuPinyinStringArray(input.charAt(i), format);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				e.printStackTrace();
			}
			if (pinyin != null && pinyin.length > 0) {
				token.type = 2;
				// A character with several readings keeps only the first one pinyin4j lists.
				token.target = pinyin[0];
			} else {
				token.type = 1;
				token.target = token.source;
			}
			tokens.add(token);
		}
		return tokens;
	}
}
