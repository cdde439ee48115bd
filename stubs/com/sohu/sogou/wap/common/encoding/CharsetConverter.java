/*
 * Stand-in for the outside com.sohu.sogou.wap.common.encoding.CharsetConverter, which can't be
 * had here: full-width forms to ASCII, U+3000 to a space, upper case to lower case.
 */
package com.sohu.sogou.wap.common.encoding;

public class CharsetConverter {

	public static char regulate(char ch) {
		if (ch >= '\uff01' && ch <= '\uff5e') {
			ch = (char) (ch - 0xfee0);
		} else if (ch == '\u3000') {
			ch = ' ';
		}
		return Character.toLowerCase(ch);
	}

	public static String regulate(String str) {
		char[] chars = str.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			chars[i] = regulate(chars[i]);
		}
		return new String(chars);
	}
}
