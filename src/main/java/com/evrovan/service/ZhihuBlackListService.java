/*
 * Matches queries against the list injected under qualifier zhihuBlackList and records hits as
 * black entries under the key "zhihu", through the shared check in BaseBlackService.
 */
package com.evrovan.service;

import com.evrovan.blacklist.BaseBlackList;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

/**
 * 知乎搜索黑名单匹配入口
 * 
 * 
 */
@Service
public class ZhihuBlackListService extends BaseBlackService {

	@Autowired
	@Qualifier("zhihuBlackList")
	private BaseBlackList zhihuBlacklist;

	@Override
	BaseBlackList getBlackList() {
		return zhihuBlacklist;
	}

	@Override
	String getName() {
		return "zhihu";
	}

}
