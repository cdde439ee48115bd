/*
 * Carries one request's parameters as a mutable bean filled through its setters. query and wuid
 * start as empty strings, so code that reads them without a setter call gets "" rather than null,
 * while from, ip, ipLoc and requestId stay null.
 */
package com.evrovan.data;

/**
 * 查询参数，由/getblacklist的请求参数或/blacklist的JSON填充
 */
public class QueryData {

	private String query = "";

	private String from;

	private String ip;

	private String wuid = "";

	private String ipLoc;

	private String requestId;

	private long flag;

	/**
	 * Boxed Integer, unlike the long flag that defaults to 0, so null can stand for a level that
	 * was not given.
	 */
	private Integer warnLevel;

	private Integer superWarnLevel;

	public String getQuery() {
		return query;
	}

	public void setQuery(String query) {
		this.query = query;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getWuid() {
		return wuid;
	}

	public void setWuid(String wuid) {
		this.wuid = wuid;
	}

	public String getIpLoc() {
		return ipLoc;
	}

	public void setIpLoc(String ipLoc) {
		this.ipLoc = ipLoc;
	}

	public String getRequestId() {
		return requestId;
	}

	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}

	public long getFlag() {
		return flag;
	}

	public void setFlag(long flag) {
		this.flag = flag;
	}

	public Integer getWarnLevel() {
		return warnLevel;
	}

	public void setWarnLevel(Integer warnLevel) {
		this.warnLevel = warnLevel;
	}

	public Integer getSuperWarnLevel() {
		return superWarnLevel;
	}

	public void setSuperWarnLevel(Integer superWarnLevel) {
		this.superWarnLevel = superWarnLevel;
	}
}
