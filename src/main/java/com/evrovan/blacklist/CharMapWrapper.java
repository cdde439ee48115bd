/*
 * Normalises a regular expression's full-width characters before it is compiled, without
 * lower-casing.
 */
package com.evrovan.blacklist;

/**
 * 正则编译前的字符映射：全角字符（U+FF01..U+FF5E）转为对应的ASCII字符，全角空格转为空格，
 * 其他字符（包括大小写）不变，以保留\S之类的转义
 */
public class CharMapWrapper {

	public static String map(String str) {
		StringBuilder sb = new StringBuilder(str.length());
		for (int i = 0; i < str.length(); i++) {
			char ch = str.charAt(i);
			if (ch >= '\uff01' && ch <= '\uff5e') {
				// The full-width block sits 0xFEE0 above ASCII: 'Ａ' U+FF21 - 0xFEE0 = U+0041 'A',
				// and '！' U+FF01 becomes '!'.
				ch = (char) (ch - 0xfee0);
			} else if (ch == '\u3000') {
				ch = ' ';
			}
			sb.append(ch);
		}
		return sb.toString();
	}
}
