/*
 * Single-record variant of the multi-record list: it reuses the trie and entries that init fills.
 */
package com.evrovan.blacklist;

import org.ahocorasick.trie.Emit;

/**
 * 基于AC自动机的多模式匹配黑名单，同一个key只用第一条记录
 */
public class AdAhoCorasickBlackList extends AdAhoCorasickMultiBlackList {

	/**
	 * 返回text中从左到右最先出现的key的记录，没有则返回null
	 */
	public BlacklistEntry findMatch(String text) {
		if (trie == null || text == null) {
			return null;
		}
		Emit emit = trie.firstMatch(text);
		// Only the first record loaded for the found key is returned; in 哪里代开发票 the key 代开 ends
		// before 发票 and so wins.
		return emit == null ? null : entries.get(emit.getKeyword()).get(0);
	}
}
