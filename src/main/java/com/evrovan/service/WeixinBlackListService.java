/*
 * Matches queries against the list injected under qualifier weixinBlack and records hits as black
 * entries under the key "weixin", through the shared check in BaseBlackService.
 */
package com.evrovan.service;

import com.evrovan.blacklist.BaseBlackList;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

/**
 * 微信搜索黑名单匹配入口
 * 
 * 
 */
@Service
public class WeixinBlackListService extends BaseBlackService {

	@Autowired
	@Qualifier("weixinBlack")
	private BaseBlackList weixinBlackList;

	@Override
	BaseBlackList getBlackList() {
		return weixinBlackList;
	}

	@Override
	String getName() {
		return "weixin";
	}

}
