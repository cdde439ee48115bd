/*
 * Matches queries against the list injected under qualifier newsBlack and records hits as black
 * entries under the key "news", using the shared check in BaseBlackService.
 */
package com.evrovan.service;

import com.evrovan.blacklist.BaseBlackList;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

/**
 * 新闻搜索黑名单匹配入口
 * 
 * 
 */
@Service
public class NewsBlackListService extends BaseBlackService {

	@Autowired
	@Qualifier("newsBlack")
	private BaseBlackList newsBlackList;

	@Override
	BaseBlackList getBlackList() {
		return newsBlackList;
	}

	@Override
	String getName() {
		return "news";
	}

}
