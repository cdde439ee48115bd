/*
 * Holds one blacklist record as public fields and turns it into a JSON object carrying every
 * field; the key type varies by list, such as String for words and String[] for word combinations.
 */
package com.evrovan.blacklist;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 一条黑名单记录，key可以是词、组合词数组、正则或IP掩码
 */
public class BlacklistEntry<T> {

	public T key;

	public String id;

	public int value;

	public int warnLevel;

	public int mask;

	public int rule;

	public long startTime;

	public long endTime;

	public int matchType;

	/**
	 * String[]的key输出为JSON数组，其他key输出为文本
	 */
	public JSONObject toJSON() {
		JSONObject json = new JSONObject();
		// A null key becomes the text "null" through String.valueOf, while combination keys come
		// out as arrays, which is why callers can read key[0].
		json.put("key", key instanceof String[] ? new JSONArray(key) : String.valueOf(key));
		json.put("id", id);
		json.put("value", value);
		json.put("warnLevel", warnLevel);
		json.put("mask", mask);
		json.put("rule", rule);
		json.put("startTime", startTime);
		json.put("endTime", endTime);
		json.put("matchType", matchType);
		return json;
	}
}
