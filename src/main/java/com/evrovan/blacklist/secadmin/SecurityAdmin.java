/*
 * Holds process-wide settings in one eagerly created instance reached through getInstance: enable
 * flag, request and response analysis URIs, connect and read timeouts, delete policy, log bit
 * flags, id codes and the result attribute name. Each setting is kept in a plain field with a
 * getter and setter. It also defines match-type codes and log-format bits. At class load it builds
 * a table from each sequentially numbered match type to its log bits, read through
 * getMatchTypeLog.
 */
package com.evrovan.blacklist.secadmin;

import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;

public class SecurityAdmin {
	
	private boolean isAnalysisResultValid = false;

	private boolean isEnabled = false;

	private String requestAnalysisUri = null;

	private String responseAnalysisUri = null;

	private int connectTimeout = 300;

	private int readTiemout = 900;

	/** 删除策略，0:赋空；1:置空；2：替换成CHEAT词 */
	public static final int DEL_POLICY_REMOVE = 0;

	public static final int DEL_POLICY_MARK = 1;

	public static final int DEL_POLICY_CHEAT = 2;
	
	public static final int DEL_POLICY_CHEAT_2 = 3;

	private int deletePolicy = DEL_POLICY_CHEAT_2;

	/** log配置，按位标志，默认全部置位 */
	private int logFlag = 0xFFFFFFFF;

	/** 默认丢弃的标点字符 */
	public static final String DISCARD_STRING = "!@#$%^&*()_+|\\=-`~/?.,><\"':;\uff0c\u3001\uff5e\uff01\uff20\u00b7\uff03\uffe5\uff05\u2026\u2026\uff06\u00d7\uff08\uff09\u2014\u2014\uff0b\u300a\u300b\uff5c\uff3c\uff1d\uff0d\u2018\u201c\u201d\u2019\uff1b\uff1a\uff1f\uff0e\uff0c\uff1e\uff1c \u3000";

	private String engineId = "001";

	private String locale = "01";

	private String encoding = "03";

	private String systemId = "002";

	private String searchtype = "00";
	
	/** 匹配类型，白名单 */
	public static final int MATCH_TYPE_WHITEIP = -1;
	public static final int MATCH_TYPE_WHITEURL = -2;

	/** 匹配类型，query匹配分析结果 */
	public static final int MATCH_TYPE_MONITOR_QUERY = 1;

	/** 匹配类型，摘要匹配分析结果 */
	public static final int MATCH_TYPE_MONITOR_DIGEST = 2;
	
	/** 匹配类型，网页匹配分析结果 */
	public static final int MATCH_TYPE_MONITOR_WEB = 4;
	
	public static final int MATCH_TYPE_INPUT_WITH_LEVEL_NEW = 5;
	
	/** 匹配类型，query匹配分析结果 */
	public static final int MATCH_TYPE_BLACK_INPUT = 11;

	/** 匹配类型，摘要匹配分析结果 */
	public static final int MATCH_TYPE_BLACK_DIGEST = 12;
	
	/** 匹配类型，网页匹配分析结果 */
	public static final int MATCH_TYPE_BLACK_WEB = 14;

	/** 匹配类型，IP黑名单*/
	public static final int MATCH_TYPE_BLACK_IP = 17;
	
	/** 匹配类型，URL黑名单*/
	public static final int MATCH_TYPE_BLACK_URL = 18;

	public static final int SECADMIN_MONITOR_LEVEL = 8;
		
	/**
	 * Counter for the sequential codes below. Static fields initialise in textual order, so
	 * UNKNOWN gets 0, INPUT_NO_RESULT 1 and so on up to EVENT at 7, leaving MATCH_TYPE_MAX at 8,
	 * the log table's length. A code added before the static block grows the table by one.
	 */
	private static int MATCH_TYPE_MAX=0;
	
	/**
	 * getMatchTypeLog indexes by number, so the explicit codes 1, 2, 4 and 5 above select the same
	 * slots as INPUT_NO_RESULT, INPUT_WITH_LEVEL, OUTPUT and OUTPUT2.
	 */
	public static final int MATCH_TYPE_UNKNOWN = MATCH_TYPE_MAX++;
	public static final int MATCH_TYPE_INPUT_NO_RESULT = MATCH_TYPE_MAX++;
	public static final int MATCH_TYPE_INPUT_WITH_LEVEL = MATCH_TYPE_MAX++;
	public static final int MATCH_TYPE_BLACKURL = MATCH_TYPE_MAX++;
	public static final int MATCH_TYPE_OUTPUT = MATCH_TYPE_MAX++;
	public static final int MATCH_TYPE_OUTPUT2 = MATCH_TYPE_MAX++;
	public static final int MATCH_TYPE_BLACKIP = MATCH_TYPE_MAX++;
	public static final int MATCH_TYPE_EVENT = MATCH_TYPE_MAX++;
	
	
	public static final int[] ARRAY_MATCH_TYPE_LOG;
	
	static{
		// The LOG_* fields are declared further down but are compile-time constants, so their
		// values are inlined here. Example: BLACKIP, code 6, maps to 1 | 4 = 5.
		ARRAY_MATCH_TYPE_LOG=new int[MATCH_TYPE_MAX];
		ARRAY_MATCH_TYPE_LOG[MATCH_TYPE_UNKNOWN]=0;
		ARRAY_MATCH_TYPE_LOG[MATCH_TYPE_INPUT_NO_RESULT]=SecurityAdmin.LOG_FORAMT_NON_MATCH;
		ARRAY_MATCH_TYPE_LOG[MATCH_TYPE_INPUT_WITH_LEVEL]=SecurityAdmin.LOG_FORMAT_MATCH;
		ARRAY_MATCH_TYPE_LOG[MATCH_TYPE_BLACKURL]=SecurityAdmin.LOG_FORAMT_NON_MATCH | SecurityAdmin.LOG_FORMAT_MATCH;
		ARRAY_MATCH_TYPE_LOG[MATCH_TYPE_OUTPUT]=SecurityAdmin.LOG_FORMAT_RESULT;
		ARRAY_MATCH_TYPE_LOG[MATCH_TYPE_OUTPUT2]=SecurityAdmin.LOG_FORMAT_RESULT;
		ARRAY_MATCH_TYPE_LOG[MATCH_TYPE_BLACKIP]=SecurityAdmin.LOG_FORAMT_NON_MATCH | SecurityAdmin.LOG_FORMAT_RESULT;
		ARRAY_MATCH_TYPE_LOG[MATCH_TYPE_EVENT]=SecurityAdmin.LOG_FORMAT_MATCH | SecurityAdmin.LOG_FORMAT_RESULT;
	}
	
	/** 日志级别，用于做日志定制 */
	public static final int LOG_FORAMT_NON_MATCH = 0x00000001;

	public static final int LOG_FORMAT_MATCH = 0x00000002;
	
	public static final int LOG_FORMAT_RESULT = 0x00000004;
	
	public static final int LOG_FLAG_IP_WHITEURL = 0x00000008;
	
	public static final int LOG_FLAG_INPUT_WHITEURL = 0x00000010;

	/** 风险网站的最大级别号 */
	public static final int MAX_URL_LEVEL_SET_ID = 15;

	/** 白名单类别号 */
	public static final int WHITE_URL_LEVEL_SET_ID = 16;

	/** 实际存储结果的字段名 */
	private String resultAttrName = "QueryResult";

	/** 类实例化 */
	private static final SecurityAdmin instance = new SecurityAdmin();

	/**
	 * Private, so code outside the class cannot create a second instance with new.
	 */
	private SecurityAdmin() {

	}

	/** 获得类实例 */
	public static final SecurityAdmin getInstance() {
		return instance;
	}

	public boolean isEnabled() {
		return isEnabled;
	}

	public void setEnabled(boolean isEnabled) {
		this.isEnabled = isEnabled;
	}

	public String getEngineId() {
		return engineId;
	}

	public void setEngineId(String engineId) {
		this.engineId = engineId;
	}

	public String getSearchtype() {
		return searchtype;
	}

	/**
	 * Matches exact upper-case names only; any other value, including null or 'web', yields '99'.
	 */
	public String getSearchTypeCode(String type) {
		if("WEB".equals(type)) {
			return "00";
		}else if("WAP".equals(type)) {
			return "01";
		}else if("APP".equals(type)) {
			return "02";
		}
		return "99";
	}
	
	public String getSearchTypeNumber() {
		return "WEB".equals(searchtype)?"":"";
	}

	public void setSearchtype(String searchtype) {
		this.searchtype = searchtype;
	}

	public int getReadTiemout() {
		return readTiemout;
	}

	public void setReadTiemout(int readTiemout) {
		this.readTiemout = readTiemout;
	}

	public int getConnectTimeout() {
		return connectTimeout;
	}

	public void setConnectTimeout(int connectTimeout) {
		this.connectTimeout = connectTimeout;
	}

	public String getRequestAnalysisUri() {
		return requestAnalysisUri;
	}

	public void setRequestAnalysisUri(String requestAnalysisUri) {
		this.requestAnalysisUri = requestAnalysisUri;
	}

	public String getResponseAnalysisUri() {
		return responseAnalysisUri;
	}

	public void setResponseAnalysisUri(String responseAnalysisUri) {
		this.responseAnalysisUri = responseAnalysisUri;
	}

	public String getEncoding() {
		return encoding;
	}

	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}

	public String getLocale() {
		return locale;
	}

	public void setLocale(String locale) {
		this.locale = locale;
	}

	public String getSystemId() {
		return systemId;
	}

	public void setSystemId(String systemId) {
		this.systemId = systemId;
	}

	/**
	 * One UTF-8 charset and one encoder made from it; every caller of getDefaultEncoder gets that
	 * same encoder object.
	 */
	private static final Charset defaultCharset = Charset.forName("UTF-8");

	private static final CharsetEncoder defaultEncoder = defaultCharset.newEncoder();

	public static Charset getDefaultCharset() {
		return defaultCharset;
	}

	public static CharsetEncoder getDefaultEncoder() {
		return defaultEncoder;
	}

	/**
	 * logFlag starts as 0xFFFFFFFF, which is -1 as an int with all 32 bits set, so each LOG_* bit
	 * tests as on until setLogFlag changes it.
	 */
	public int getLogFlag() {
		return logFlag;
	}

	public void setLogFlag(int logFlag) {
		this.logFlag = logFlag;
	}

	public String getResultAttrName() {
		return resultAttrName;
	}

	public void setResultAttrName(String resultAttrName) {
		this.resultAttrName = resultAttrName;
	}

	public boolean isAnalysisResultValid() {
		return isAnalysisResultValid;
	}

	/**
	 * Only the value 1 turns the flag on; 0, 2 or -1 each turn it off.
	 */
	public void setAnalysisResultValid(int isAnalysisResultValid) {
		this.isAnalysisResultValid = isAnalysisResultValid==1;
	}

	/*** 删除策略，0:赋空；1:置空；2:替换成CHEAT词 */
	public int getDeletePolicy() {
		return deletePolicy;
	}

	/*** 删除策略，0:赋空；1:置空；2:替换成CHEAT词 */
	public void setDeletePolicy(int deletePolicy) {
		this.deletePolicy = deletePolicy;
	}

	/** 获得匹配类别的LOG配置，越界时返回-1 */
	public static final int getMatchTypeLog(int match_type) {
		// Negative codes such as MATCH_TYPE_WHITEIP (-1) return -1, and so do explicit codes from
		// 8 up, such as MATCH_TYPE_BLACK_INPUT (11). Because -1 has every bit set, a caller
		// masking the result with LOG_* bits needs to test for it first.
		if(match_type<0 || match_type>=MATCH_TYPE_MAX) {
			return -1;
		}
		return ARRAY_MATCH_TYPE_LOG[match_type];
	}

}
