/*
 * Stand-in for the outside com.sohu.sogou.wap.common.log.LogData, which can't be had here:
 * key=value pairs in insertion order, joined by tabs.
 */
package com.sohu.sogou.wap.common.log;

import java.util.LinkedHashMap;
import java.util.StringJoiner;

public class LogData {

	private final LinkedHashMap<String, String> data = new LinkedHashMap<String, String>();

	public void set(String key, String value) {
		data.put(key, value);
	}

	@Override
	public String toString() {
		StringJoiner sj = new StringJoiner("\t");
		data.forEach((key, value) -> sj.add(key + "=" + value));
		return sj.toString();
	}
}
