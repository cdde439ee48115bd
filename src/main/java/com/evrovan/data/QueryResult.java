/*
 * Collects what the matching services find for one query: black and white entries keyed by service
 * name, plus a flag, a return code and a warn level set by the web service. One instance is
 * created per dispatch and passed to each service in turn, so every service writes into the same
 * maps.
 */
package com.evrovan.data;

import com.evrovan.blacklist.BlacklistEntry;

import java.util.HashMap;
import java.util.Map;

public class QueryResult {

	private String fuckHint = "";

	private long flag;

	private int ret;

	private int warnLevel;

	private long warnLevelSummaryStartTime;

	private long warnLevelEndTime;

	/**
	 * Both maps start empty and are never reassigned, so callers can test size() without a null
	 * check. The getters hand out these same live maps.
	 */
	private Map<String, BlacklistEntry> blackEntryMap = new HashMap<String, BlacklistEntry>();

	private Map<String, BlacklistEntry> whiteEntryMap = new HashMap<String, BlacklistEntry>();

	public String getFuckHint() {
		return fuckHint;
	}

	public void setFuckHint(String fuckHint) {
		this.fuckHint = fuckHint;
	}

	public long getFlag() {
		return flag;
	}

	public void setFlag(long flag) {
		this.flag = flag;
	}

	public int getRet() {
		return ret;
	}

	public void setRet(int ret) {
		this.ret = ret;
	}

	public void setWarnLevel(int warnLevel) {
		this.warnLevel = warnLevel;
	}

	public int getWarnLevel() {
		return warnLevel;
	}

	public long getWarnLevelSummaryStartTime() {
		return warnLevelSummaryStartTime;
	}

	public void setWarnLevelSummaryStartTime(long warnLevelSummaryStartTime) {
		this.warnLevelSummaryStartTime = warnLevelSummaryStartTime;
	}

	public long getWarnLevelEndTime() {
		return warnLevelEndTime;
	}

	public void setWarnLevelEndTime(long warnLevelEndTime) {
		this.warnLevelEndTime = warnLevelEndTime;
	}

	public Map<String, BlacklistEntry> getBlackEntryMap() {
		return blackEntryMap;
	}

	/**
	 * A second entry under the same key replaces the first, so each name keeps only its latest
	 * match.
	 */
	public void putBlackEntry(String key, BlacklistEntry value) {
		blackEntryMap.put(key, value);
	}

	public Map<String, BlacklistEntry> getWhiteEntryMap() {
		return whiteEntryMap;
	}

	public void putWhiteEntry(String key, BlacklistEntry value) {
		whiteEntryMap.put(key, value);
	}

}
