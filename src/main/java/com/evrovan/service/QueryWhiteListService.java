/*
 * Matches queries against the list injected as webWhiteList. Because isBlack returns false, a hit
 * is stored as a white entry under "web" and stops the rest of the dispatch chain.
 */
package com.evrovan.service;

import com.evrovan.blacklist.BaseBlackList;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

/**
 * 查询白名单入口
 * 
 * 
 */
@Service
public class QueryWhiteListService extends BaseBlackService {

	@Autowired
	@Qualifier("webWhiteList")
	private BaseBlackList whiteList;

	@Override
	BaseBlackList getBlackList() {
		return whiteList;
	}

	@Override
	String getName() {
		return "web";
	}

	@Override
	public boolean isBlack() {
		return false;
	}


}
