/*
 * Groups records by their String key and builds one Aho-Corasick trie over the distinct keys, so a
 * single scan of the text finds every key and the map gives back all records loaded for it.
 */
package com.evrovan.blacklist;

import java.util.ArrayList;
import java.util.HashMap;

import org.ahocorasick.trie.Emit;
import org.ahocorasick.trie.Trie;

/**
 * 基于AC自动机的多模式匹配，一个key可以对应多条记录
 */
public class AdAhoCorasickMultiBlackList {

	/**
	 * Stays null until init gets a non-null list; findAll and findMatch treat null as no hit.
	 */
	Trie trie = null;

	HashMap<String, ArrayList<BlacklistEntry>> entries = new HashMap<String, ArrayList<BlacklistEntry>>();

	/**
	 * list为null时什么都不会命中
	 */
	public void init(ArrayList<BlacklistEntry> list) {
		if (list == null) {
			return;
		}
		for (BlacklistEntry entry : list) {
			entries.computeIfAbsent((String) entry.key, k -> new ArrayList<BlacklistEntry>()).add(entry);
		}
		trie = Trie.builder().addKeywords(entries.keySet()).build();
	}

	/**
	 * 返回text中出现的所有key的全部记录
	 */
	public ArrayList<BlacklistEntry> findAll(String text) {
		ArrayList<BlacklistEntry> found = new ArrayList<BlacklistEntry>();
		if (trie != null && text != null) {
			for (Emit emit : trie.parseText(text)) {
				// parseText reports every occurrence, so a key appearing twice in the text adds
				// its records twice.
				found.addAll(entries.get(emit.getKeyword()));
			}
		}
		return found;
	}
}
