/*
 * Drives /, /getblacklist and /blacklist through MockMvc against the full application and checks
 * the JSON answer: black is 1 or 0, and each matching list adds its entry under blackEntries or
 * whiteEntries by list name. content().json(..., true) is strict, so {"black":0} also asserts that
 * no entries are present.
 */
package com.evrovan.controller;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.context.SpringBootTest.WebEnvironment;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;

/**
 * 通过整个Spring上下文和data/下的示例黑名单测试各个接口。
 * 用真实的web服务器启动：模拟的ServletContext会把@PropertySource的文件名当作web资源去找
 */
@SpringBootTest(webEnvironment = WebEnvironment.RANDOM_PORT)
@AutoConfigureMockMvc
class BlackListControllerTest {

	@Autowired
	MockMvc mvc;

	ResultActions query(String from, String query, String ip, String wuid) throws Exception {
		return mvc.perform(get("/getblacklist").param("from", from).param("query", query).param("ip", ip)
				.param("wuid", wuid));
	}

	ResultActions query(String from, String query) throws Exception {
		return query(from, query, "1.2.3.4", "");
	}

	@Test
	void homeAnswersHello() throws Exception {
		mvc.perform(get("/")).andExpect(content().string("Hello My Spring World! "));
	}

	@Test
	void webFrontRules() throws Exception {
		query("web", "赌博网站").andExpect(jsonPath("$.black").value(1))
				.andExpect(jsonPath("$.blackEntries.web.rule").value(3));
		// A wap request is answered from the web list, and the run of spaces is merged before the
		// exact lookup finds 六合 彩票.
		query("wap", "六合   彩票").andExpect(jsonPath("$.blackEntries.web.key").value("六合 彩票"));
		query("web", "哪里可以代开发票").andExpect(jsonPath("$.blackEntries.web.key").value("代开发票"));
	}

	@Test
	void weixinList() throws Exception {
		query("web", "窃听器购买").andExpect(jsonPath("$.blackEntries.weixin.key").value("窃听器"));
	}

	@Test
	void zhihuCombinationInAnyOrder() throws Exception {
		// The key's first word 代写 is found in the query's second term, so the words match in any
		// order across terms and the key comes back as an array.
		query("web", "论文 找人代写").andExpect(jsonPath("$.blackEntries.zhihu.key[0]").value("代写"));
	}

	@Test
	void secadminWordsAccountsAndIp() throws Exception {
		query("web", "违禁词语").andExpect(jsonPath("$.blackEntries.secadmin.id").value("101"));
		query("web", "违规的组合").andExpect(jsonPath("$.blackEntries.secadmin.id").value("102"));
		// These two queries must give black 0; 账户专用词 hits id 104 only once wuid TestUser is sent.
		query("web", "精确匹配词语").andExpect(content().json("{\"black\":0}", true));
		query("web", "账户专用词").andExpect(content().json("{\"black\":0}", true));
		query("web", "账户专用词", "1.2.3.4", "TestUser").andExpect(jsonPath("$.blackEntries.secadmin.id").value("104"));
		query("web", "你好", "203.0.113.9", "").andExpect(jsonPath("$.blackEntries.secadmin.id").value("9001"))
				.andExpect(jsonPath("$.blackEntries.secadmin.matchType").value(17));
	}

	@Test
	void whitelistedQueryIsNotBlack() throws Exception {
		// A whitelist hit clears black to 0 while still reporting the entry under whiteEntries.
		query("web", "举报代开发票").andExpect(jsonPath("$.black").value(0))
				.andExpect(jsonPath("$.whiteEntries.web.key").value("举报代开发票"));
	}

	@Test
	void emptyQueryIsNotBlack() throws Exception {
		query("web", "").andExpect(content().json("{\"black\":0}", true));
		// Blank and whitespace-only queries give nothing but {"black":0}.
		query("web", "   ").andExpect(content().json("{\"black\":0}", true));
	}

	@Test
	void newsList() throws Exception {
		query("news", "内幕消息").andExpect(jsonPath("$.blackEntries.news.id").value("1001"));
	}

	@Test
	void originsWithoutServicesAreNotBlack() throws Exception {
		// Origins zhihu and unknown get no list at all for a query that web marks black.
		query("zhihu", "赌博网站").andExpect(content().json("{\"black\":0}", true));
		query("unknown", "赌博网站").andExpect(content().json("{\"black\":0}", true));
	}

	@Test
	void postedJsonGetsTheSameAnswer() throws Exception {
		// The POST body carries the query percent-encoded and the IP under userIp rather than ip,
		// and must give exactly the GET answer for 赌博网站; a body without an IP asking about hello
		// gives black 0.
		String body = "{\"query\":\"%E8%B5%8C%E5%8D%9A%E7%BD%91%E7%AB%99\",\"from\":\"web\",\"userIp\":\"1.2.3.4\"}";
		String expected = query("web", "赌博网站").andReturn().getResponse().getContentAsString();
		mvc.perform(post("/blacklist").content(body)).andExpect(content().json(expected, true));
		mvc.perform(post("/blacklist").content("{\"query\":\"hello\",\"from\":\"web\"}"))
				.andExpect(content().json("{\"black\":0}", true));
	}
}
