/*
 * Holds a list of IPMask rules and reports the first rule whose network contains a given address.
 * insert(IPMask, ...) appends an entry under the write lock. check(String) scans the entries in
 * insertion order under the read lock, and check(String[]) tries each address in turn. empty
 * clears the list under the write lock.
 */
package com.evrovan.blacklist.secadmin.url;

import com.evrovan.blacklist.Blacklist;
import com.evrovan.blacklist.BlacklistEntry;

import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class IPBlacklist implements Blacklist {

	public IPBlacklist() {
		this(10);
	}

	private IPBlacklist(int capacity) {
		maskList = new ArrayList<BlacklistEntry<IPMask>>(capacity);
	}
	
	/**
	 * Returns the entry for the first address in words that matches any mask. It returns null when
	 * words is null, is empty or matches nothing.
	 */
	public BlacklistEntry check(String[] words) {
		BlacklistEntry ent = null;
		if (words != null) {
			for (int i = 0; i < words.length; ++i) {
				ent = check(words[i]);
				if (null != ent) {
				    return ent;
				}
			}
		}
		return ent;
	}
	
	public void empty() {
		rwLock.writeLock().lock();
		maskList.clear();
		rwLock.writeLock().unlock();
	}

	public void insert(String[] strings, String id, int value) {
		// do nothing. Not implemented
	}

	public void insert(String[] strings, String id, int value, int warnLevel) {
		// do nothing. Not implemented
	}

	public void insert(String[] strings, String word, int value, int warnLevel, long startTime, long endTime) {
		// do nothing. Not implemented		
	}
	
	public void insert(IPMask mask, String id, int value) {
		BlacklistEntry<IPMask> ent = new BlacklistEntry<IPMask>();
		ent.key = mask;
		ent.id = id;
		ent.value = value;
		// warnLevel is fixed at -2, the same default that ExactWordList uses when no warn level is
		// given.
		ent.warnLevel = -2;
		
		rwLock.writeLock().lock();
		maskList.add(ent);
		rwLock.writeLock().unlock();
	}
	
	/**
	 * Masks are tried in insertion order and the first match wins, so an earlier, wider mask hides
	 * later ones for the same address.
	 */
	public BlacklistEntry check(String address) {
		BlacklistEntry<IPMask> ent = null;
		boolean matches = false;

		rwLock.readLock().lock();
		for (int i = 0; i < maskList.size(); ++i) {
			ent = maskList.get(i);
			// IPMask.matches throws for text that isn't four dotted numbers from 0 to 255; that
			// counts as no match. matches stays false here because the loop would already have
			// stopped on an earlier true.
			try{
				matches = ent.key.matches(address);
			}catch(IllegalArgumentException e){
				
			}
			if (matches) {
				break;
			}
		}
		rwLock.readLock().unlock();
		// ent holds the last mask examined, so it is returned only when matches is true.
		return  (matches ? ent : null);
	}
	
	private ArrayList<BlacklistEntry<IPMask>> maskList;
	private ReentrantReadWriteLock rwLock = new ReentrantReadWriteLock();
}
