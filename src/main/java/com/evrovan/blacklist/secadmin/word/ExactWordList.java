/*
 * Matches a set of words exactly, regardless of their order, against stored rules. makeWord turns
 * a word array into one key by sorting it with quickSort and compareTo and joining it with
 * WORD_SEPERATOR. insert and check both go through makeWord, so ["b","a"] and ["a","b"] hit the
 * same entry. A HashMap from key to entry holds the rules under a read-write lock.
 */
package com.evrovan.blacklist.secadmin.word;

import com.evrovan.blacklist.Blacklist;
import com.evrovan.blacklist.BlacklistEntry;

import java.util.HashMap;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.regex.Pattern;

public class ExactWordList implements Blacklist {

	public ExactWordList() {
		this(10);
	}

	public ExactWordList(int capacity) {
		wordMap = new HashMap<String,BlacklistEntry<String[]>>(capacity);
	}

	/**
	 * Defaults warnLevel to -2 and both times to 0.
	 */
	public void insert(String[] word, String id, int value) {
		insert(word, id, value, -2);
	}

	public void insert(String[] word, String id, int value, int warnLevel) {
		insert(word, id, value, warnLevel, 0, 0);
	}

	public void insert(String[] word, String id, int value, int warnLevel, long startTime, long endTime) {
		if(word == null || word.length == 0){
			return;
		}
		// makeWord sorts word in place, so the caller's array, which also becomes entry.key, ends
		// up sorted.
		String word_key = makeWord(word);
		rwLock.writeLock().lock();
		// The first rule stored for a key is kept, and a later insert of the same words in any
		// order is ignored.
		if (wordMap.containsKey(word_key)) {
			rwLock.writeLock().unlock();
			return;
		}
		BlacklistEntry<String[]> entry = new BlacklistEntry<String[]>();
		entry.key = word;
		entry.value = value;
		entry.id = id;
		entry.warnLevel = warnLevel;
		entry.startTime = startTime;
		entry.endTime = endTime;
		wordMap.put(word_key, entry);
		rwLock.writeLock().unlock();
	}

	/**
	 * keys is sorted in place when it holds more than one word. No words match nothing.
	 */
	public BlacklistEntry check(String[] keys) {
		if (keys.length == 0) {
			return null;
		}
		String key = makeWord(keys);
		rwLock.readLock().lock();
		BlacklistEntry ret = wordMap.get(key);
		rwLock.readLock().unlock();
		return ret;

	}
	/**
	 * WORD_SEPERATOR is a compile-time constant, so reading it here, before its declaration,
	 * already sees its value.
	 */
	public static final int WORD_SEPERATOR_LENGTH = ExactWordList.WORD_SEPERATOR.length();

	/**
	 * A single word is returned as is without sorting. The buffer capacity is the sum of the word
	 * lengths plus one separator between each pair, which is exactly the length of the joined key.
	 */
	private static final String makeWord(String strings[]) {
		if (strings.length == 1) {
			return strings[0];
		}

		int i = 0, len = 0;

		for (i = 0; i < strings.length; i++) {
			len += strings[i].length() + WORD_SEPERATOR_LENGTH;
		}
		len -= WORD_SEPERATOR_LENGTH;

		StringBuffer buffer = new StringBuffer(len);

		quickSort(strings, 0, strings.length - 1);

		for (i = 0; i < strings.length; i++) {
			if (i > 0) {
				buffer.append(WORD_SEPERATOR);
			}
			buffer.append(strings[i]);
		}
		return buffer.toString();
	}

	/**
	 * Sorts pData[left..right] in place around a middle-element pivot. i and j move toward each
	 * other past elements already on the correct side, out-of-place pairs are swapped, and the
	 * ranges left..j and i..right are then sorted recursively. The range must be non-empty and
	 * hold no nulls, since compareTo reads every element.
	 */
	public static final void quickSort(String[] pData, int left, int right) {
		int i, j;

		i = left;
		j = right;

		String middle = pData[(left + right) / 2];

		do {
			// The bound checks keep i and j inside the range even when no element stops them.
			while (compareTo(pData[i], middle) < 0 && i < right) {
				i++;
			}
			while (compareTo(pData[j], middle) > 0 && j > left) {
				j--;
			}

			if (i <= j) {
				String strTemp = pData[i];
				pData[i] = pData[j];
				pData[j] = strTemp;

				i++;
				j--;
			}
		} while (i <= j);

		if (left < j) {
			quickSort(pData, left, j);
		}
		if (right > i) {
			quickSort(pData, i, right);
		}
	}

	/**
	 * Orders strings by char code, with a prefix sorting first, and the magnitude is the 1-based
	 * position of the first difference. ("abc","abd") gives -3, ("ab","abc") gives -3 and
	 * ("abc","ab") gives 3.
	 */
	public static int compareTo(String s, String t) {
		assert (s != null && t != null);
		int i = 0;
		while(i < s.length()){
			if(i >= t.length()){
				return (i+1);
			}
			char cs = s.charAt(i);
			char ct = t.charAt(i);
			if(cs < ct){
				return -(i+1);
			}
			else if(cs > ct){
				return (i+1);
			}
			i++;
		}
		if(i < t.length()){
			return -(i+1);
		}
		return 0;
	}

	public static final String WORD_SEPERATOR = "\ue40a";

	public void empty() {
		rwLock.writeLock().lock();
		wordMap.clear();
		rwLock.writeLock().unlock();
	}
	
	/**
	 * Runs of spaces act as one separator, and a leading space yields an empty first word that
	 * becomes part of the key.
	 */
	private static final Pattern patt = Pattern.compile(" +");
	public BlacklistEntry check(String keys) {
		return check(ExactWordList.patt.split(keys));
	}

	private HashMap<String,BlacklistEntry<String[]>> wordMap;
	private ReentrantReadWriteLock rwLock = new ReentrantReadWriteLock();

}
