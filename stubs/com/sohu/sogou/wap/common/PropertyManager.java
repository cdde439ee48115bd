/*
 * Stand-in for the outside com.sohu.sogou.wap.common.PropertyManager, which can't be had here:
 * the values are Java system properties (-Dname=value).
 */
package com.sohu.sogou.wap.common;

public class PropertyManager {

	private static final PropertyManager instance = new PropertyManager();

	public static PropertyManager getInstance() {
		return instance;
	}

	public String getParameter(String name) {
		return System.getProperty(name);
	}

	public int getIntParameter(String name, int defaultValue) {
		try {
			return Integer.parseInt(getParameter(name));
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}
}
