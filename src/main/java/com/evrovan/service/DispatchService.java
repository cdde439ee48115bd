/*
 * Chooses an ordered chain of matching services from the query's origin and runs it into one
 * shared QueryResult. afterPropertiesSet builds the chains after Spring has injected the services,
 * and they are only read afterwards.
 */
package com.evrovan.service;

import com.evrovan.QueryOrigin;
import com.evrovan.data.QueryData;
import com.evrovan.data.QueryResult;

import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 分发黑名单服务
 * 
 * 
 */
@Service
public class DispatchService implements InitializingBean {

	@Autowired
	private QueryWhiteListService queryWhiteListService;

	@Autowired
	private WebQueryBlackListService webQueryBlackListService;

	@Autowired
	private WeixinBlackListService weixinBlackListService;

	@Autowired
	private ZhihuBlackListService zhihuBlackListService;
	
	@Autowired
	private NewsBlackListService newsBlackListService;

	private Map<QueryOrigin, BaseBlackService[]> serviceMap = new HashMap<QueryOrigin, BaseBlackService[]>();

	public QueryResult dispatch(QueryData queryData) {
		// An origin with no chain returns an empty result, which the controller reports as
		// black=0.
		BaseBlackService[] services = serviceMap.get(QueryOrigin.value(queryData.getFrom()));
		QueryResult result = new QueryResult();
		if (services == null || services.length <= 0) {
			return result;
		}
		// Services run in array order and the loop stops at the first false. For wap, a whitelist
		// hit from queryWhiteListService therefore skips every blacklist after it.
		for (BaseBlackService service : services) {
			if (!service.check(queryData, result)) {
				return result;
			}
		}
		return result;
	}

	@Override
	public void afterPropertiesSet() throws Exception {
		serviceMap.put(QueryOrigin.wap, new BaseBlackService[] { queryWhiteListService, webQueryBlackListService,
				weixinBlackListService, zhihuBlackListService });
		// web reuses the very same array as wap, so both origins always run the same chain.
		serviceMap.put(QueryOrigin.web, serviceMap.get(QueryOrigin.wap));
		serviceMap.put(QueryOrigin.news, new BaseBlackService[] { webQueryBlackListService, newsBlackListService });
	}

}
