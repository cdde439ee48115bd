/*
 * Exposes two JSON endpoints that run a query through DispatchService and report whether any list
 * matched. /blacklist reads a JSON body, and /getblacklist takes fields already bound into
 * QueryData. Both end in getBlackList, which turns the QueryResult maps into the reply.
 */
package com.evrovan.controller;

import com.evrovan.blacklist.BlacklistEntry;
import com.evrovan.data.QueryData;
import com.evrovan.data.QueryResult;
import com.evrovan.service.DispatchService;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@EnableAutoConfiguration
public class BlackListController {

	@Autowired
	private DispatchService service;

	/**
	 * The body must be a JSON object. parseJson copies its fields into a QueryData before the
	 * shared lookup runs.
	 */
	@RequestMapping(value = "/blacklist", produces = "application/json;charset=UTF-8")
	public String blackListFilter(@RequestBody String json) throws JSONException {
		return getBlackList(parseJson(json));
	}

	@RequestMapping(value = "/getblacklist", produces = "application/json;charset=UTF-8")
	public String getBlackList(QueryData data) throws JSONException {
		QueryResult queryResult = service.dispatch(data);
		JSONObject resultJSON = new JSONObject();
		Map<String, BlacklistEntry> blacklistEntries = queryResult.getBlackEntryMap();
		// Any black entry wins: the reply then carries black=1 and only blackEntries, and white
		// matches are left out. Otherwise black=0, with whiteEntries added only when some list
		// whitelisted the query.
		if (blacklistEntries.size() > 0) {
			resultJSON.put("blackEntries", mapToJSON(blacklistEntries));
			resultJSON.put("black", 1);
			return resultJSON.toString();
		}
		Map<String, BlacklistEntry> whiteEntries = queryResult.getWhiteEntryMap();
		if (whiteEntries.size() > 0) {
			resultJSON.put("whiteEntries", mapToJSON(whiteEntries));
		}
		resultJSON.put("black", 0);
		return resultJSON.toString();
	}

	private JSONObject mapToJSON(Map<String, BlacklistEntry> entries) throws JSONException {
		JSONObject jsonObject = new JSONObject();
		for (Map.Entry<String, BlacklistEntry> entry : entries.entrySet()) {
			// Keys are the names the services stored under, such as "web" or "secadmin", and each
			// maps to that entry's own JSON form.
			jsonObject.put(entry.getKey(), entry.getValue().toJSON());
		}
		return jsonObject;
	}

	private QueryData parseJson(String json) throws JSONException {
		JSONObject params = new JSONObject(json);
		QueryData queryData = new QueryData();
		try {
			// A missing field reads as an empty string through optString. Only query is
			// URL-decoded, so "a+b%20c" becomes "a b c". A malformed % escape throws
			// IllegalArgumentException, which this catch does not handle.
			queryData.setQuery(URLDecoder.decode(params.optString("query"), "UTF-8"));
			queryData.setFrom(params.optString("from"));
			queryData.setIp(params.optString("userIp"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return queryData;
	}
	
	private JSONArray arrayToJSON(List<BlacklistEntry> entries) throws JSONException {
		JSONArray array = new JSONArray();
		for (BlacklistEntry entry : entries) {
			array.put(entry.toJSON());
		}
		return array;
	}
}
