/*
 * Stores word combinations in a SubKeyWordList and checks a space-separated query by joining its
 * terms with ExactWordList.WORD_SEPERATOR into one string for the tree to search. The shorter
 * insert overloads pass warnLevel -2 and both times as 0.
 */
package com.evrovan.blacklist.secadmin.word;

import com.evrovan.blacklist.Blacklist;
import com.evrovan.blacklist.BlacklistEntry;
import com.evrovan.blacklist.SubKeyWordList;

import java.util.regex.Pattern;

/**
 * 非确定匹配：一条记录的所有词都包含在query的词里（可以是词的一部分，顺序不限）即命中
 */
public class SubWordList implements Blacklist {

	/**
	 * volatile because empty swaps in a new tree rather than clearing the old one, so a check
	 * running at the same time works on either the old or the new tree whole.
	 */
	private volatile SubKeyWordList tree = new SubKeyWordList();

	public void insert(String[] words, String id, int value) {
		insert(words, id, value, -2);
	}

	public void insert(String[] words, String id, int value, int warnLevel) {
		insert(words, id, value, warnLevel, 0, 0);
	}

	public void insert(String[] words, String id, int value, int warnLevel, long startTime, long endTime) {
		if (words == null || words.length == 0) {
			return;
		}
		BlacklistEntry<String[]> entry = new BlacklistEntry<String[]>();
		entry.key = words;
		entry.id = id;
		entry.value = value;
		entry.warnLevel = warnLevel;
		entry.startTime = startTime;
		entry.endTime = endTime;
		tree.add(entry);
	}

	/**
	 * 词之间用分隔符连接后查找，分隔符不会出现在词中，所以一个词不会跨两个查询词命中
	 */
	public BlacklistEntry check(String[] keys) {
		return tree.findMatch(String.join(ExactWordList.WORD_SEPERATOR, keys));
	}

	private static final Pattern patt = Pattern.compile(" +");

	public BlacklistEntry check(String keys) {
		// " +" treats a run of spaces as one separator: "违规的  大组合" gives the terms 违规的 and 大组合,
		// which hold 违规 and 组合 and so hit the entry with those two words.
		return check(patt.split(keys));
	}

	public void empty() {
		tree = new SubKeyWordList();
	}
}
