/*
 * Works out a warn level for a query and records matching entries, first by asking the secadmin
 * BlacklistManager about the client IP and query terms, then by matching the web blacklist. It
 * replaces the shared check and always returns true, so it never stops a dispatch chain. The level
 * starts at 120 and is reshaped from a mask. An hourly property then sets its low bits, and the
 * manual and supervisor levels in QueryData may override it.
 */
package com.evrovan.service;

import com.evrovan.blacklist.BaseBlackList;
import com.evrovan.blacklist.BlacklistEntry;
import com.evrovan.blacklist.NewBlackList;
import com.evrovan.blacklist.secadmin.BlacklistManager;
import com.evrovan.blacklist.secadmin.SecurityAdmin;
import com.evrovan.blacklist.util.BufferUtil;
import com.evrovan.data.QueryData;
import com.evrovan.data.QueryResult;
import com.evrovan.utils.ScribeLogger;
import com.sohu.sogou.wap.common.PropertyManager;
import com.sohu.sogou.wap.common.log.LogData;

import java.util.regex.Pattern;

import org.apache.oro.text.regex.Perl5Matcher;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

/**
 * 网页搜索黑名单匹配入口
 * 
 * 
 */
@Service
public class WebQueryBlackListService extends BaseBlackService {


	@Autowired
	@Qualifier("secadminQueryBlack")
	private BlacklistManager manager;

	@Autowired
	@Qualifier("webBlackList")
	private BaseBlackList webBlacklist;


	private static final int MASK_UNKNOWN = -1;
	private static final Pattern patt = Pattern.compile(" +");

	private static final String[] HOURS_PARAM = { "blacklist.pornlevel.time0", "blacklist.pornlevel.time1",
			"blacklist.pornlevel.time2", "blacklist.pornlevel.time3", "blacklist.pornlevel.time4",
			"blacklist.pornlevel.time5", "blacklist.pornlevel.time6", "blacklist.pornlevel.time7",
			"blacklist.pornlevel.time8", "blacklist.pornlevel.time9", "blacklist.pornlevel.time10",
			"blacklist.pornlevel.time11", "blacklist.pornlevel.time12", "blacklist.pornlevel.time13",
			"blacklist.pornlevel.time14", "blacklist.pornlevel.time15", "blacklist.pornlevel.time16",
			"blacklist.pornlevel.time17", "blacklist.pornlevel.time18", "blacklist.pornlevel.time19",
			"blacklist.pornlevel.time20", "blacklist.pornlevel.time21", "blacklist.pornlevel.time22",
			"blacklist.pornlevel.time23" };
	public static final long QUERY_FLAG_POLITIC = 0x80;



	@Override
	public boolean check(QueryData queryData, QueryResult queryResult) {

		BlacklistEntry ent = null;
		BlacklistEntry entry = null;
		int mask = MASK_UNKNOWN;

		int matchSecadminType = SecurityAdmin.MATCH_TYPE_UNKNOWN;

		int matchType = SecurityAdmin.MATCH_TYPE_UNKNOWN;

		// The checks run in a fixed order and stop at the first hit: white IP, black IP, account,
		// then plain query terms. The query is split on runs of spaces before the term checks.
		ent = manager.checkWhiteIP(queryData.getIp());
		if (ent != null) {
			matchSecadminType = SecurityAdmin.MATCH_TYPE_WHITEIP;
		} else {
			ent = manager.checkBlackIP(queryData.getIp());
			if (ent != null) {
				matchSecadminType = SecurityAdmin.MATCH_TYPE_BLACK_IP;
			} else {
				String[] str = patt.split(queryData.getQuery());
				ent = manager.checkAccount(str, queryData.getWuid());
				if (ent == null) {
					ent = manager.check(str);
				}
				if (ent != null) {
					if (ent.warnLevel == SecurityAdmin.SECADMIN_MONITOR_LEVEL) {
						matchSecadminType = SecurityAdmin.MATCH_TYPE_MONITOR_QUERY;
					} else {
						matchSecadminType = SecurityAdmin.MATCH_TYPE_BLACK_INPUT;
						// For a black input, a warn level listed in NewBlackList.mapType supplies
						// the mask used below. An unlisted level keeps mask at -1 and only records
						// whether the entry's value was positive.
						if (!NewBlackList.mapType.containsKey(ent.warnLevel)) {
							if (ent.value <= 0) {
								matchType = SecurityAdmin.MATCH_TYPE_INPUT_NO_RESULT;
							} else {
								matchType = SecurityAdmin.MATCH_TYPE_INPUT_WITH_LEVEL;
							}
						} else {
							mask = NewBlackList.mapType.get(ent.warnLevel).intValue();
						}
					}
				}
			}
		}

		if (ent != null) {
			ent.matchType = matchSecadminType;
		}
		// The web blacklist is consulted only when secadmin found nothing or only a monitor-level
		// entry, and its mask then replaces any mask set above.
		if (ent == null || ent.warnLevel == SecurityAdmin.SECADMIN_MONITOR_LEVEL) {
			Perl5Matcher matcher = new Perl5Matcher();
			StringBuffer buff = new StringBuffer(80);
			entry = webBlacklist.matches(queryData.getQuery(), matcher, buff, false);
			if (entry != null) {
				mask = entry.mask;
			}
		}

		int wlevel = 120;
		// Example: mask 5 has bit 3 clear, so 120 loses bit 6 and becomes 56. The & 0xc7 clears
		// bits 3 to 5, giving 0. The mask's low three bits shifted up give 40. A set bit 4 makes
		// the level -1 instead, and any mask other than 0xf also sets QUERY_FLAG_POLITIC.
		if (mask == MASK_UNKNOWN || ((((mask >> 5) & 1) != 0) && (queryData.getIpLoc() != null))) {
			// unknown mask, or a bit-5 entry with a known IP location: keep the default level
		} else if (((mask >> 4) & 1) != 0) {
			wlevel = MASK_UNKNOWN;
		} else {
			if ((mask & (1 << 3)) == 0) {
				wlevel &= ~(1 << 6);
			}
			wlevel &= 0xc7;
			wlevel |= (mask & 0x7) << 3;
			if (mask != 0xf) {
				queryResult.setFlag(queryData.getFlag() | QUERY_FLAG_POLITIC);
			}
		}
		if (wlevel != MASK_UNKNOWN) {
			long rid = 0;
			try {
				// A missing or non-numeric request id leaves rid at 0, so the current clock is
				// used instead.
				rid = Long.parseLong(queryData.getRequestId());
			} catch (Exception e) {
			}
			if (rid == 0) {
				rid = System.currentTimeMillis();
			}
			// rid is read as epoch milliseconds, and whole hours plus 8, modulo 24, pick the
			// property. For example, 16:00 UTC gives (16 + 8) % 24 = 0. The property's low three
			// bits, default 7, are ORed in, so 40 becomes 47.
			String hour = HOURS_PARAM[(int) ((((rid) / 3600000) + 8) % 24)];
			int t = PropertyManager.getInstance().getIntParameter(hour, 7);
			wlevel |= (t & 7);

			int manualWarnlevel = queryData.getWarnLevel() == null ? wlevel : queryData.getWarnLevel();

			// A manual level can only lower the computed level or set it to -1. Higher values, and
			// negative values other than -1, are ignored.
			if ((manualWarnlevel >= 0 && manualWarnlevel < wlevel) || manualWarnlevel == MASK_UNKNOWN) {
				wlevel = manualWarnlevel;
			}
		} else {
			queryResult.setRet(400);
		}

		int supervisorManualWarnLevel = queryData.getSuperWarnLevel() == null ? wlevel : queryData.getSuperWarnLevel();
		// When a supervisor level is present, it replaces the result outright if it is 0 or more
		// or exactly -1, even raising it. When it is absent, wlevel stands.
		if ((supervisorManualWarnLevel >= 0) || supervisorManualWarnLevel == MASK_UNKNOWN) {
			wlevel = supervisorManualWarnLevel;
		}

		queryResult.setWarnLevel(wlevel);
		if (entry != null) {
			queryResult.putBlackEntry("web", entry);
		}

		if (ent != null) {
			queryResult.putBlackEntry("secadmin", ent);
		}
		// Only a secadmin hit on a non-empty query is logged, to the secadminlog scribe logger and
		// to stdout. A logging failure only prints its message.
		if (matchSecadminType != SecurityAdmin.MATCH_TYPE_UNKNOWN && ent != null && queryData.getQuery() != null
				&& queryData.getQuery().length() > 0) {
			String searchPort = "WAP";
			try {
				LogData secadminLog = new LogData();
				StringBuilder sb = BufferUtil.dologNew(queryData, searchPort, ent, matchSecadminType);
				secadminLog.set("secadminlog", sb.toString());
				secadminLog.set("match_type", String.valueOf(matchSecadminType));
				secadminLog.set("refer", searchPort);
				ScribeLogger.getInstance("secadminlog").log("secadminlog:" + secadminLog.toString());
				System.out.println("secadminlog:" + secadminLog.toString());
			} catch (Exception e) {
				System.out.println(e.getMessage());
			}
		}


		return true;
	}

	@Override
	BaseBlackList getBlackList() {
		return null;
	}

	@Override
	String getName() {
		return "web";
	}

}
