/*
 * Turns Chinese text into lowercase toneless pinyin with pinyin4j, returning the full spelling and
 * the initials, the two forms Selector stores.
 */
package com.torneza.wuyitong.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;

public class StringUtil {

	private HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

	public StringUtil() {
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
	}

	/**
	 * 汉字转拼音
	 * 
	 * @return {全拼, 首字母}
	 */
	public String[] toPinYin(String s) {
		StringBuilder full = new StringBuilder();
		StringBuilder first = new StringBuilder();
		if (s != null) {
			for (char c : s.toCharArray()) {
				String[] py = null;
				try {
					// Characters pinyin4j cannot map give null or throw, and are then copied
					// unchanged into both strings, e.g. "A1" stays "A1".
					py = PinyinHelper.toHanyuPinyinStringArray(c, format);
				} catch (Exception e) {
				}
				if (py != null && py.length > 0) {
					// Only the first reading of a character with several readings is used.
					full.append(py[0]);
					first.append(py[0].charAt(0));
				} else {
					full.append(c);
					first.append(c);
				}
			}
		}
		// Null input gives two empty strings.
		return new String[] { full.toString(), first.toString() };
	}
}
