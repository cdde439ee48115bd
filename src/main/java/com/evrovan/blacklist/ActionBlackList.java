/*
 * Matches a query only when a core keyword and an assist word of the same rule both appear in it:
 * one Aho-Corasick scan finds the core keywords, then each assist word is looked for by plain
 * substring search in the same text.
 */
package com.evrovan.blacklist;

import java.util.ArrayList;

/**
 * 行为黑名单：query中出现核心词，并且同时出现同类型（rule）的辅助词才命中
 */
public class ActionBlackList {

	private AdAhoCorasickMultiBlackList core;

	private ArrayList<BlacklistEntry> assist;

	public ActionBlackList(AdAhoCorasickMultiBlackList core, ArrayList<BlacklistEntry> assist) {
		this.core = core;
		this.assist = assist;
	}

	/**
	 * 返回命中的核心词记录，没有辅助词表时什么都不命中
	 */
	public BlacklistEntry findMatch(String preservedKey) {
		if (assist == null || preservedKey == null) {
			return null;
		}
		// Core hits come in findAll order, so the first hit with any same-rule assist word present
		// is returned even if later hits also qualify.
		for (BlacklistEntry entry : core.findAll(preservedKey)) {
			for (BlacklistEntry word : assist) {
				if (word.rule == entry.rule && preservedKey.contains((String) word.key)) {
					return entry;
				}
			}
		}
		return null;
	}
}
