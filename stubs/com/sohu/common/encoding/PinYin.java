/*
 * Stand-in for the outside com.sohu.common.encoding.PinYin, which can't be had here:
 * hands on to pinyin4j.
 */
package com.sohu.common.encoding;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class PinYin {

	private static final PinYin instance = new PinYin();

	private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

	private PinYin() {
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	public static PinYin getInstance() {
		return instance;
	}

	/**
	 * Each Chinese character becomes its first toneless lower-case reading; other characters stay.
	 */
	public String getPinYin(String str) {
		StringBuilder sb = new StringBuilder(str.length() * 4);
		for (int i = 0; i < str.length(); i++) {
			char ch = str.charAt(i);
			String[] readings = null;
			try {
				readings = PinyinHelper.toHanyuPinyinStringArray(ch, format);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
			}
			if (readings != null && readings.length > 0) {
				sb.append(readings[0]);
			} else {
				sb.append(ch);
			}
		}
		return sb.toString();
	}
}
