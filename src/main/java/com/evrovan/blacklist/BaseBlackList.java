/*
 * Provides the shared loading machinery for keyword filter lists. A subclass receives file paths
 * through setFiles, implements initAll to load them, and implements getNewBlackRecord to turn one
 * line into an entry. The two loaders read a GBK file line by line and normalize each entry key
 * with preserve. They gather the entries into an ExactKeywordList, or into an
 * AdAhoCorasickBlackList built from the whole list at once. matches is left to subclasses and
 * receives its Perl5Matcher and StringBuffer from the caller.
 */
package com.evrovan.blacklist;

import com.sohu.common.util.StringUtils;
import com.sohu.sogou.wap.common.encoding.CharsetConverter;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;

import org.apache.oro.text.regex.Perl5Matcher;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 黑名单基础类,定义了一些常用方法和基本框架
 */
public abstract class BaseBlackList{
	/**
	 * This stays null until setFiles gets a non-null array. It holds a copy of that array, so
	 * later writes to the caller's array do not reach it.
	 */
	String[] files = null;
	
	private static final Logger logger = LoggerFactory.getLogger(BaseBlackList.class);

	/**
	 * Every list file is decoded as GBK.
	 */
	final static Charset charset = Charset.forName("GBK");

	/**
	 * 匹配过程中的一些辅助串，见matches的实现方式
	 */
	final static String EXAM_STR = ".*? ";
	
	public abstract BlacklistEntry matches(String query,
                                           Perl5Matcher matcher, StringBuffer sb, boolean isReg);

	public void setFiles(String[] fs) {
		// A null argument leaves any files set earlier unchanged.
		if (fs == null) {
			return;
		}
		int num = fs.length;
		String[] files = new String[num];
		System.arraycopy(fs, 0, files, 0, num);
		this.files = files;
	}
	
	public abstract void initAll();

	// ===============初始化家族===========================

	@SuppressWarnings("resource")
	ExactKeywordList initExactNew(String fileName, int matchRule) {
		// Returns null for a null name and for an IOException, after printing it. It also returns
		// null for a readable file where getNewBlackRecord accepts no line, because keywords is
		// only created on the first entry.
		if (fileName == null) {
			return null;
		}
		ExactKeywordList exact = null;
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(
				new FileInputStream(fileName), charset))) {
			// 只有整个文件读完才生效，读取失败时返回null
			ExactKeywordList keywords = null;
			String line;
			while ((line = reader.readLine()) != null) {
				BlacklistEntry entry = getNewBlackRecord(line, matchRule);
				if (entry == null) {
					continue;
				}
				// Rule 4 keys keep punctuation, and each run of spaces is collapsed and trimmed.
				// Keys under any other rule keep only letters, digits and non-ASCII characters
				// outside the listed punctuation.
				if (entry.rule == 4) {
					entry.key = preserve((String) entry.key, true, true, false);
				} else {
					entry.key = preserve((String) entry.key, true);
				}
				// A key flagged by StringUtils.spawn against EXAM_STR is only logged here and is
				// still added, whereas initMultiMatch drops it.
				if (StringUtils.spawn((String) entry.key, EXAM_STR)) {
					if (logger.isWarnEnabled())
						logger.warn("黑名单有错误(warning):" + line);
				}
				if (keywords == null) {
					keywords = new ExactKeywordList();
				}
				keywords.add(entry);
			}
			exact = keywords;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return exact;
	}

	/**
	 * 多关键字模式的黑名单加载函数
	 */
	@SuppressWarnings("resource")
	AdAhoCorasickBlackList initMultiMatch(String filename, int matchRule) {
		if (filename == null) {
			return null;
		}
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(
				new FileInputStream(filename), charset));) {
			ArrayList<BlacklistEntry> list = null;
			String line;
			while ((line = reader.readLine()) != null) {
				BlacklistEntry entry = getNewBlackRecord(line, matchRule);
				if (entry == null) {
					continue;
				}
				entry.key = preserve((String) entry.key, true);
				if (StringUtils.spawn((String) entry.key, EXAM_STR)) {
					if (logger.isWarnEnabled())
						logger.warn("黑名单有错误(warning):" + line);
					continue;
				}
				if (list == null) {
					list = new ArrayList<BlacklistEntry>();
				}
				list.add(entry);
			}
			if(logger.isInfoEnabled()) logger.info(" loaded(SUCC) from " + filename);
			// The automaton is built from the full list in one call after reading. If no line
			// produced an entry, list is still null when it is passed to init.
			AdAhoCorasickBlackList ret = new AdAhoCorasickBlackList();
			ret.init(list);
			return ret;
		} catch (IOException e) {
			// On a read failure the caller gets null instead of a partly built automaton.
			if (logger.isWarnEnabled())
				logger.warn( " loaded(FAIL) from " + filename, e);

			return null;
		}
	}

	// ===============读黑名单中的一记录===========================
	/**
	 * 从一串字符串中构名成一BlacklistEntry对象。
	 * 
	 * @param line
	 * @return 构建后的BlacklistEntry对象。
	 */
	abstract BlacklistEntry getNewBlackRecord(String line, int matchRule);

	// ==============检测字符串中的非法字符===========================
	static String preserve(CharSequence query, boolean check) {
		// This default form regulates each character and keeps only word characters, without
		// merging spaces.
		return preserve(query, check, false, true);
	}

	/**
	 * Example with check false: preserve("a   b ", false, true, false) keeps the first space of
	 * each run and skips the rest, giving "a b ", which trim turns into "a b". preserve("a 《b》",
	 * false, false, true) drops the space and both brackets, giving "ab".
	 */
	static String preserve(CharSequence query, boolean check,
			boolean mergeSpace, boolean onlyWords) {
		String ret = null;
		boolean inspaceseq = false;

		StringBuffer sb = new StringBuffer(query.length());
		for (int i = 0; i < query.length(); i++) {

			char ch = query.charAt(i);
			if (check) {
				// Regulation happens before the space and character tests, so those tests see the
				// converted character.
				ch = CharsetConverter.regulate(ch);
			}

			if (ch == ' ') {
				if (mergeSpace) {
					if (inspaceseq) {
						continue;
					}
					inspaceseq = true;
				}
			} else if (inspaceseq) {
				inspaceseq = false;
			}
			if (onlyWords) {
				// Characters above 127 pass unless they are one of the seven listed marks. ASCII
				// characters pass only as letters or digits, so spaces are always dropped in this
				// mode.
				if (Character.isLetterOrDigit(ch) || ch > 127 && ch != '《'
						&& ch != '》' && ch != '、' && ch != '—' && ch != '￥'
						&& ch != '·' && ch != '…') {
					sb.append(ch);
				}
			} else {
				sb.append(ch);
			}
		}
		ret = sb.toString();
		if (mergeSpace) {
			ret = ret.trim();
		}
		return ret;
	}

}
