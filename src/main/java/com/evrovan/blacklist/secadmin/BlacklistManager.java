/*
 * Loads rule files into in-memory blacklists and answers lookups against them. setFiles gives
 * paths by position (word file, black IP, white IP). init reads each path, parses tab-separated
 * GBK lines into new list objects, and only then swaps them into the volatile fields, so lookups
 * keep using the previous lists until a load completes. Word lines fill an exact list, a sub-word
 * list and per-account lists, while IP lines fill an IPBlacklist. The check methods read whichever
 * lists are current.
 */
package com.evrovan.blacklist.secadmin;

import com.evrovan.blacklist.Blacklist;
import com.evrovan.blacklist.BlacklistEntry;
import com.evrovan.blacklist.secadmin.url.IPBlacklist;
import com.evrovan.blacklist.secadmin.url.IPMask;
import com.evrovan.blacklist.secadmin.word.AccountWordList;
import com.evrovan.blacklist.secadmin.word.ExactWordList;
import com.evrovan.blacklist.secadmin.word.SubWordList;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.regex.Pattern;

public class BlacklistManager {
	private static final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	private Pattern patt = Pattern.compile("\ue40a");

	/** Blacklist资源 ，0是确定匹配，1是非确定匹配*/
	private volatile Blacklist[] lists = new Blacklist[]{new ExactWordList(),new SubWordList()};
	/** 白名单IP */
	private volatile Blacklist whiteip = new IPBlacklist();

	/** 黑名单IP */
	private volatile Blacklist blackip = new IPBlacklist();

	/** 特殊账户词库 */
	private volatile AccountWordList accountWordList = new AccountWordList();

	/*
	 * 文件名列表，索引：0=>blackword；1=>blackip；2=>whiteip
	 */
	private volatile String[] filenames = null;

	/** 设置文件路径 */
	public void setFiles(String[] files) {
		if (files == null) {
			throw new IllegalArgumentException("Parameter is null!");
		}
		this.filenames = files;
	}

	/** 从文件中读黑名单 */
	public void init() {
		if (filenames == null) {
			return;
		}
		for (String filename : filenames) {
			init(filename);
		}
	}

	/** 从文件中读黑名单 */
	public void init(String filename) {
		if (filename == null || "".equals(filename)) {
			return;
		}
		// i moves on only when a condition's right side runs, so the branches compare with
		// filenames[0], [1] and [2] in turn. A path matching none of them is ignored, and a path
		// held in two slots takes the first slot's branch. filenames must already be set by
		// setFiles.
		int i=0;
		if(i<filenames.length && filename.equals(filenames[i++])) {
			try {
				// A failed read is only logged; the previous word lists stay in use because
				// loadWordFile assigns its fields only after the whole file is read.
				loadWordFile(filename);
			} catch (IOException e) {
				System.err.println("[WARN]Failed to Load INPUT blacklist from :" + filename + " for:" + e.getMessage());
			}
		} else if(i<filenames.length && filename.equals(filenames[i++])) {
			try {
				Blacklist bl = loadIPMaskFile(filename);
				if (bl != null) {
					this.blackip = bl;
				}
			} catch (IOException e) {
				System.err.println("[WARN]Failed to Load BLACKIP blacklist from :" + filename + " for:" + e.getMessage());
			}
		} else if(i<filenames.length && filename.equals(filenames[i++])) {
			try {
				Blacklist bl = loadIPMaskFile(filename);
				if (bl != null) {
					this.whiteip = bl;
				}
			} catch (IOException e) {
				System.err.println("[WARN]Failed to Load WHITEIP blacklist from :" + filename + " for:" + e.getMessage());
			}
		}
	}

	/** 装载词表文件 */
	private void loadWordFile(String filename) throws IOException {
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(filename), "GBK"));
			String line;
			// New lists are filled locally and published as one new array, so check sees either
			// the old exact/sub pair or the complete new one.
			ExactWordList exact = new ExactWordList();
			SubWordList sub = new SubWordList();
			AccountWordList wordList = new AccountWordList();
			// Reused for every line: parseLine rewrites all ten slots, so no column carries over
			// from the previous line.
			String[] data = new String[10];
			while ((line = reader.readLine()) != null) {
				preserveLine(line.toLowerCase(), exact, sub, data, wordList);
			}
			this.lists = new Blacklist[]{exact,sub};
			this.accountWordList = wordList;
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {}
				reader = null;
			}
		}
	}

	/** 装载IP文件 */
	private Blacklist loadIPMaskFile(String filename) throws IOException {
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(filename), "GBK"));){
			IPBlacklist bl = new IPBlacklist();
			String[] data = new String[6];
			String line;
			while ((line = reader.readLine()) != null) {
				preserveLine(line, bl, data);
			}
			return bl;
		}
	}

	/** 装载IP类型的一行 */
	private void preserveLine(String line, IPBlacklist bl, String[] data) {
		parseLine(line, data);
		String rule_id = data[0];
		String warnLevel = data[2];
		String list = data[1];

		// 规则等级
		int level = -1;
		boolean valid = false;
		try {
			// parseLine turns a missing column into an empty string, which makes parseInt throw,
			// so a line without a numeric level is logged and skipped.
			if (warnLevel != null) {
				level = Integer.parseInt(warnLevel);
				valid = true;
			}
		} catch (NumberFormatException e) {
		}
		if (!valid) {
			System.err.println("[WARN]Invalid Line in IPBlacklist:" + line);
			return;
		}

		// 字段
		valid = false;
		IPMask mask = null;
		if (list != null) {
			try {
				mask = IPMask.getIPAddrMask(list);
			} catch (IllegalArgumentException ex) {
			}
			if (mask != null) {
				valid = true;
			}
		}
		if (!valid) {
			System.err.println("[WARN]Invalid Line in IPBlacklist:" + line);
			return;
		}

		bl.insert(mask, rule_id, level);
	}

	/** 装载字符类型的一行 */
	private void preserveLine(String line, ExactWordList exact, SubWordList sub, String[] data, AccountWordList wordList) {
		// Columns read are 0 words, 1 match mode, 2 warning level, 3 group, 4 word level, 5 start
		// time, 8 rule id and 9 account; the text is already lowercased.
		parseLine(line, data);
		String group = data[3];
		// Lines of any other group are dropped without a warning.
		if(!"75".equals(group)) {
			return;
		}
		String rule_id = data[8];
		String match_mode = data[1];
		String warnLevel = data[2];
		String list = data[0];
		String strLevel = data[4];
		String startTimeStr = data[5];
		String account = data[9];
		
		long startTime=0l;
		long endTime=0l;
		
		try {
			// Both zero-date texts leave startTime at 0, and any parse failure does the same
			// because the catch ignores it; endTime is 0 for every line.
			if(!"0000-00-00 00:00:00".equals(startTimeStr) && !"1970-01-01 00:00:00".equals(startTimeStr)) {
				startTime = format.parse(startTimeStr).getTime();
			}
		}catch(Exception e) {}

		// 规则等级
		int level = -1;
		int wLevel = -2;
		boolean valid = false;
		try {
			if (warnLevel != null) {
				level = Integer.parseInt(warnLevel);
				valid = true;
			}
		} catch (NumberFormatException e) {
		}
		if (!valid) {
			System.err.println("[WARN]Invalid Line in WordBlacklist:" + line);
			return;
		}

		// 分词等级
		valid = false;

		try {
			if (strLevel != null) {
				wLevel = Integer.parseInt(strLevel);
				valid = true;
			}
		} catch (NumberFormatException e) {
		}
		if (!valid) {
			System.err.println("[WARN]Invalid Line in WordBlacklist:" + line);
			return;
		}

		// 词语
		valid = false;
		String[] words = null;
		if (list != null) {
			words = patt.split(list);
			if (words != null && words.length > 0) {
				valid = true;
			}
		}
		if (!valid) {
			System.err.println("[WARN]Invalid Line in WordBlacklist:" + line);
			return;
		}
		// An account of two or more characters sends the line only to that account's pair of
		// lists: match mode 2 goes to slot 0 and any other mode to slot 1. If getBlacklist yields
		// null, the line is dropped.
		if(account.length()>1) {
			Blacklist[] accountList = wordList.getBlacklist(account);
			if(accountList==null) {
				return;
			}
			if(!"2".equals(match_mode)) {
				accountList[1].insert(words, rule_id, level,wLevel,startTime,endTime);
			} else {
				accountList[0].insert(words, rule_id, level,wLevel,startTime,endTime);
			}
			return;
		} else if (!"2".equals(match_mode)){
			sub.insert(words, rule_id, level,wLevel,startTime,endTime);
		}
		
		exact.insert(words, rule_id, level,wLevel,startTime,endTime);
	}

	/** 解析txt行 */
	private int parseLine(String line, String[] data) {
		// Splits on tabs: the text a, tab, tab, b fills six slots with 'a', '', 'b' and then ''
		// for the rest, returning 3. A trailing tab adds no field, and columns past data.length
		// are counted but not stored.
		int left = 0;
		int fi = 0;
		while (left < line.length()) {
			int right = line.indexOf('\t', left);
			if (right < 0) {
				right = line.length();
			}
			String val = line.substring(left, right);
			if (fi < data.length) {
				data[fi] = val;
			}
			left = right + 1;
			++fi;
		}
		for (int i = fi; i < data.length; ++i) {
			data[i] = "";
		}
		return fi;
	}

	/** 检查匹配结果。词的匹配规则优先级为：精确>普通 ，即精确匹配黑词表,普通分词匹配*/
	public BlacklistEntry check(String[] strs) {
		// The exact list at index 0 is tried before the sub-word list at index 1, and the first
		// non-null entry wins; null means neither list matched.
		BlacklistEntry ent=null;
		for(int i=0;i<lists.length;i++) {
			ent = checkBlacklist(lists[i],strs);
			if(ent!=null) {
				break;
			}
		}
		return ent;
	}

	/** 检查匹配结果 */
	private BlacklistEntry checkBlacklist(Blacklist blacklist, String[] strs) {
		BlacklistEntry ent = null;
		if (blacklist != null) {
			ent = blacklist.check(strs);
		}
		return ent;
	}

	/** 检查匹配结果 */
	private BlacklistEntry checkBlacklist(Blacklist blacklist, String strs) {
		BlacklistEntry ent = null;
		if (blacklist != null) {
			ent = blacklist.check(strs);
		}
		return ent;
	}

	public BlacklistEntry checkAccount(String[] strs,String account) {
		return accountWordList.check(strs, account);
	}

	/** 返回命中白名单IP */
	public BlacklistEntry checkWhiteIP(String ip) {
		return checkBlacklist(whiteip, ip);
	}

	/** 返回命中黑名单IP */
	public BlacklistEntry checkBlackIP(String ip) {
		return checkBlacklist(blackip, ip);
	}

}
