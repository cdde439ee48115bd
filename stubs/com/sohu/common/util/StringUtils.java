/*
 * Stand-in for the outside com.sohu.common.util.StringUtils, which can't be had here:
 * only the member the blacklist loaders call.
 */
package com.sohu.common.util;

public class StringUtils {

	/**
	 * True when the key would match everything: it is empty or made only of examStr's characters.
	 */
	public static boolean spawn(String key, String examStr) {
		for (int i = 0; i < key.length(); i++) {
			if (examStr.indexOf(key.charAt(i)) < 0) {
				return false;
			}
		}
		return true;
	}
}
