/*
 * Stores records by their already-normalised String key and answers a query by normalising it with
 * BaseBlackList.preserve and looking the result up in one HashMap.
 */
package com.evrovan.blacklist;

import java.util.HashMap;

/**
 * 精确匹配黑名单：整个query规整后与某条记录的key相同才命中，key在加载时已规整
 */
public class ExactKeywordList {

	private HashMap<String, BlacklistEntry> map = new HashMap<String, BlacklistEntry>();

	/**
	 * 同一个key只保留第一条记录
	 */
	public void add(BlacklistEntry entry) {
		map.putIfAbsent((String) entry.key, entry);
	}

	public BlacklistEntry findMatch(String key) {
		return findMatch(key, null);
	}

	public BlacklistEntry findMatch(String key, StringBuffer sb) {
		return findMatch(key, sb, false);
	}

	/**
	 * halfUnified为true时按规则4的方式规整query（合并空格，保留所有字符）
	 */
	public BlacklistEntry findMatch(String key, StringBuffer sb, boolean halfUnified) {
		if (key == null) {
			return null;
		}
		if (halfUnified) {
			return map.get(BaseBlackList.preserve(key, true, true, false));
		}
		// For example " 赌博《网站》ＡＢＣ!" looks up "赌博网站abc", the same form preserve gave the stored
		// key.
		return map.get(BaseBlackList.preserve(key, true));
	}
}
