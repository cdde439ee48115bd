/*
 * Builds the query, IP and white-list filters as named Spring beans. Each file name comes from
 * blacklistFile.properties and is prefixed with base.dir. Every bean method creates a list object,
 * gives it its file paths, loads it and logs. The secadmin manager is loaded with no try block
 * around it. The other five catch any exception from loading, print it, and still return the
 * instance.
 */
package com.evrovan.bean;

import com.evrovan.blacklist.BaseBlackList;
import com.evrovan.blacklist.NewBlackList;
import com.evrovan.blacklist.NewsBlackList;
import com.evrovan.blacklist.SimpleBlackList;
import com.evrovan.blacklist.ZhihuBlacklist;
import com.evrovan.blacklist.secadmin.BlacklistManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.PropertySource;

@Configuration
@PropertySource("blacklistFile.properties")
public class BlackListBean {

	private Logger logger = LoggerFactory.getLogger(BlackListBean.class);

	/**
	 * This value is joined to each file name with no separator in between, so base.dir must end
	 * with a path separator, or each file name must start with one.
	 */
	@Value("${base.dir}")
	private String baseDir;

	@Value("${blacklist.secadminquery}")
	private String secadminQueryBlackFile;

	@Value("${white.frontweb}")
	private String webWhiteListFile;

	@Value("${blacklist.frontweb}")
	private String frontwebBlackFile;

	@Value("${blacklist.zhihu}")
	private String zhihuBlackFile;

	@Value("${blacklist.weixin}")
	private String weixinBlackFile;

	@Value("${blacklist.secadminip}")
	private String secadminBlackIp;

	@Value("${white.secadminip}")
	private String secadminWhiteIp;

	@Value("${blacklist.chui.news}")
	private String newsBlackFile;

	@Bean(name = "secadminQueryBlack")
	public BlacklistManager getSecadminQuery() {
		BlacklistManager manager = new BlacklistManager();
		// The array keeps the order query blacklist, blocked-IP file, allowed-IP file.
		manager.setFiles(new String[] { baseDir + secadminQueryBlackFile,
				baseDir + secadminBlackIp, baseDir + secadminWhiteIp });

		// No catch surrounds init, so an exception thrown from it leaves the bean method, the bean
		// is not created and the Spring context does not start.
		manager.init();
		logger.info("Init Secadmin BlackList {}, {}, {}", new Object[] {
				secadminQueryBlackFile, secadminBlackIp, secadminWhiteIp });
		return manager;
	}

	@Bean(name = "webBlackList")
	public BaseBlackList getWebBlackList() {
		NewBlackList blackList = new NewBlackList();
		// If setFiles or initAll throws, the stack trace is printed and the object is returned
		// anyway, so the bean is registered in whatever state loading reached.
		try {
			blackList.setFiles(new String[] { baseDir + frontwebBlackFile });
			blackList.initAll();
			logger.info("Init web black list {}", frontwebBlackFile);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return blackList;
	}

	@Bean(name = "zhihuBlackList")
	public BaseBlackList getZhihuBlackList() {
		ZhihuBlacklist zhihubl = new ZhihuBlacklist();
		try {
			zhihubl.setFiles(new String[] { baseDir + zhihuBlackFile });
			zhihubl.initAll();
			logger.info("Init ZhihuBlackList {}", zhihuBlackFile);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return zhihubl;
	}

	@Bean(name = "webWhiteList")
	public BaseBlackList getWebWhiteList() {
		// A SimpleBlackList holds the web white list as well; it is loaded the same way as the
		// black lists, from the white.frontweb file.
		SimpleBlackList webQueryWhiteList = new SimpleBlackList();
		try {
			logger.info("Init web query white list start");
			webQueryWhiteList.setFiles(new String[] { baseDir
					+ webWhiteListFile });
			webQueryWhiteList.initAll();
			logger.info("init white query end");
		} catch (Exception e) {
			e.printStackTrace();
		}

		return webQueryWhiteList;
	}

	@Bean(name = "weixinBlack")
	public BaseBlackList getWeixinBlackList() {
		SimpleBlackList weixinbl = new SimpleBlackList();
		try {
			logger.info("Init weixinBlack list start");
			weixinbl.setFiles(new String[] { baseDir + weixinBlackFile });
			weixinbl.initAll();
			logger.info("Init weixinBlack list end");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return weixinbl;
	}

	@Bean(name = "newsBlack")
	public BaseBlackList getNewsBlacklist() {
		NewsBlackList newsBl = new NewsBlackList();
		try {
			logger.info("Init news black list start");
			newsBl.setFiles(new String[] { baseDir + newsBlackFile });
			newsBl.initAll();
			logger.info("Init news black list end");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return newsBl;
	}
}
