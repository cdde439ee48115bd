/*
 * Gives each list-backed service one matching routine, where the subclass supplies the list, a
 * name and whether hits count as black or white. The boolean result tells DispatchService whether
 * to keep calling later services.
 */
package com.evrovan.service;

import com.evrovan.blacklist.BaseBlackList;
import com.evrovan.blacklist.BlacklistEntry;
import com.evrovan.data.QueryData;
import com.evrovan.data.QueryResult;

import org.apache.oro.text.regex.Perl5Matcher;

/**
 * 黑名单匹配基类
 */
public abstract class BaseBlackService {

	public boolean check(QueryData queryData, QueryResult queryResult) {
		try {
			// A fresh matcher and buffer per call keep concurrent requests from sharing match
			// state.
			Perl5Matcher matcher = new Perl5Matcher();
			StringBuffer buff = new StringBuffer(80);
			BlacklistEntry ent = getBlackList().matches(queryData.getQuery(), matcher, buff, false);
			// No match, or a black hit, lets the chain continue. Only a white hit returns false
			// and stops later services. An exception is printed and treated like no match.
			if (ent == null) {
				return true;
			}
			if (isBlack()) {
				queryResult.putBlackEntry(getName(), ent);
				return true;
			} else {
				queryResult.putWhiteEntry(getName(), ent);
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return true;
		}
	}

	/**
	 * 获取黑名单
	 */
	abstract BaseBlackList getBlackList();

	/**
	 * 获取黑名单入口类的名字
	 */
	abstract String getName();

	/**
	 * 是否是黑名单，默认是
	 */
	public boolean isBlack() {
		return true;
	}

}
