/*
 * Classifies a character into one of five type codes. Whitespace is tested first. ASCII characters
 * then split into digits, letters and other symbols. Non-ASCII characters count as HANZI unless
 * they are one of the seven marks that preserve also filters out.
 */
package com.evrovan.blacklist;

public class CharFilter {

	/**
	 * 空格符
	 */
	public static final int SPACE = 0;
	/**
	 * 数字
	 */
	public static final int DIGIT = 1;
	/**
	 * 字符
	 */
	public static final int LETTER = 2;
	/**
	 * 汉字
	 */
	public static final int HANZI = 3;
	/**
	 * 特殊符号
	 */
	public static final int WHITE = 4;

	public static int charType(char ch) {
		if (Character.isWhitespace(ch)) {
			return SPACE;
		}
		// The bound is exclusive, so char 127 (DEL) falls to the else branch and is classed as
		// HANZI.
		if (ch < 127) {
			if (Character.isDigit(ch)) {
				return DIGIT;
			}
			if (Character.isLetter(ch)) {
				return LETTER;
			}
			return WHITE;
		} else {
			if (ch == '《' || ch == '》' || ch == '、' || ch == '—' || ch == '￥'
					|| ch == '·' || ch == '…') {
				return WHITE;
			}
			return HANZI;
		}
	}

}
