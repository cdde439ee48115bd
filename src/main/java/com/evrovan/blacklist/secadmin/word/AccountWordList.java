/*
 * Keeps blacklists per account, mapping each account to an array holding an ExactWordList followed
 * by a SubWordList. getBlacklist creates that pair on first request. check runs a word list
 * against the lists in array order and returns the first entry found. A read-write lock guards the
 * map, but the lists are used after the lock is released.
 */
package com.evrovan.blacklist.secadmin.word;

import com.evrovan.blacklist.Blacklist;
import com.evrovan.blacklist.BlacklistEntry;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class AccountWordList {
	
	public boolean isContainsAccount(String account) {
		rwLock.readLock().lock();
		boolean ret = this.accountMap.containsKey(account);
		rwLock.readLock().unlock();
		return ret;
	}
	
	/**
	 * Takes the write lock even for an existing account because the test and the put must happen
	 * together; otherwise two callers could each create a pair and one would be lost.
	 */
	public Blacklist[] getBlacklist(String account) {
		if (account == null) {
			return null;
		}
		rwLock.writeLock().lock();
		if (!accountMap.containsKey(account)) {
			accountMap.put(account, new Blacklist[] { new ExactWordList(),new SubWordList() });
		}
		Blacklist[] ret = accountMap.get(account);
		rwLock.writeLock().unlock();
		return ret;
	}

	public BlacklistEntry check(String[] keys, String account) {
		if (account==null || account.isEmpty()) {
			return null;
		}
		BlacklistEntry ent = null;
		rwLock.readLock().lock();
		// The lookup uses the lower-cased name, so only accounts registered under a lower-case
		// name are found here.
		Blacklist[] blacklists = accountMap.get(account.toLowerCase());
		rwLock.readLock().unlock();
		// An unknown account yields null, and a null slot in the array is skipped.
		if (blacklists != null) {
			for (int i = 0; i < blacklists.length; ++i) {
				if (blacklists[i] != null) {
					ent = blacklists[i].check(keys);
					if (ent != null) {
						break;
					}
				}
			}
			return ent;
		}
		return null;
	}
	
	private ReentrantReadWriteLock rwLock = new ReentrantReadWriteLock();
	
	private volatile Map<String, Blacklist[]>  accountMap = new HashMap<String,Blacklist[]>();
}
