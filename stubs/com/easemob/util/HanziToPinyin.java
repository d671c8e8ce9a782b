// In-process stand-in for the Easemob chat SDK's HanziToPinyin (com.easemob.util), which is not
// served by any package registry. Splits a text into tokens: each Chinese character becomes a token
// whose target is its pinyin in capitals without tone (from pinyin4j, the first reading of a
// character with several), and each run of other characters becomes one token whose target is the
// run itself. GetUserInfo takes the first letter of the first token as a contact's index letter.
package com.easemob.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.ArrayList;

public class HanziToPinyin {
	public static class Token {
		/** the characters of the input this token covers */
		public String source;
		/** the pinyin of a Chinese character, else the same text as source */
		public String target;

		Token(String source, String target) {
			this.source = source;
			this.target = target;
		}
	}

	private static HanziToPinyin instance;
	private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

	private HanziToPinyin() {
		format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	public static synchronized HanziToPinyin getInstance() {
		if (instance == null) {
			instance = new HanziToPinyin();
		}
		return instance;
	}

	public ArrayList<Token> get(String input) {
		ArrayList<Token> tokens = new ArrayList<Token>();
		if (input == null) {
			return tokens;
		}
		StringBuilder other = new StringBuilder();
		for (int i = 0; i < input.length(); i++) {
			char c = input.charAt(i);
			String pinyin = pinyinOf(c);
			if (pinyin == null) {
				other.append(c);
				continue;
			}
			if (other.length() > 0) {
				tokens.add(new Token(other.toString(), other.toString()));
				other.setLength(0);
			}
			tokens.add(new Token(String.valueOf(c), pinyin));
		}
		if (other.length() > 0) {
			tokens.add(new Token(other.toString(), other.toString()));
		}
		return tokens;
	}

	private String pinyinOf(char c) {
		try {
			String[] readings = PinyinHelper.toHanyuPinyinStringArray(c, format);
			return readings == null || readings.length == 0 ? null : readings[0];
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			return null;
		}
	}
}
