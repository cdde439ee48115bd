/*
 * Loads keyword blacklist records from the first configured file and answers whether a query hits
 * one of them. initWebFront reads that file three times, each pass keeping only one rule number: 3
 * goes to exact, 4 to halfunifiedExact and 2 to the multi-pattern matcher. A list is swapped in
 * only when its pass returns non-null, so a failed reload leaves the previous list in use. matches
 * tries halfunifiedExact, then exact, then the multi-pattern matcher, and returns the first entry
 * found.
 */
package com.evrovan.blacklist;

import com.sohu.common.util.StringUtils;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.oro.text.regex.Perl5Matcher;

/**
 * 通用黑名单查询接口
 * 统一对外的黑名单查询接口，暂时只支持默认接口
 *
 */
public class SimpleBlackList extends BaseBlackList {

	private static final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private static Log logger = LogFactory.getLog(SimpleBlackList.class);
	/**
	 * 精确匹配黑名单
	 */
	ExactKeywordList exact = null;
	// 基于AC算法的多模式匹配黑名单
	AdAhoCorasickBlackList multiMatch = null;
	/**
	 * 规则4的精确匹配黑名单
	 */
	ExactKeywordList halfunifiedExact = null;
	
	static final Charset charset = Charset.forName("GBK");

	/**
	 * 测试串，这里部分黑名单逻辑无法判定其正确与否，需要专门的测试串
	 * 如A由于结构是/A,全词匹配，因此如果初始化A会因为被认为是全部匹配无法导入,
	 * 再如ABC,如果mask是全词匹配，那么一旦测试串值为.*? 类似,就会认为该Entry仅为.*? 而不能导入
	 */
	public static final String EXAM_STR = ".*? ";

	@Override
	public void initAll() {
		initWebFront();
	}

    public void initWebFront() {
        //只初始化第一个文件
        if( this.files == null || this.files.length <= 0){
            return;
        }
        String filename = this.files[0];
        ExactKeywordList list = this.initExactNew( filename, 3 );
        //如果初始化不成功，就不会更换为新的阵列
        if( list != null )
            this.exact = list;
        list = this.initExactNew(filename, 4);
        if( list != null )
            this.halfunifiedExact = list;
        AdAhoCorasickBlackList adlist = this.initMultiMatch(filename, 2);
        if( adlist != null )
            this.multiMatch = adlist;
    }

	@Override
    public ExactKeywordList initExactNew(String filename, int matchrule) {
        if (filename == null) {
            return null;
        }
        ExactKeywordList exact = null;
        // Try-with-resources closes the reader; an IOException skips the assignment below, so null
        // is returned and the caller keeps its old list.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(filename), charset))) {
            ExactKeywordList loaded = null;
            String line = null;
            while ((line = reader.readLine()) != null) {
                BlacklistEntry entry = getNewBlackRecord(line, matchrule);
                if (entry == null)
                    continue;
                // Rule-4 keys go through preserve with three extra flags, while other rules use
                // the single-flag form.
                if (entry.rule == 4)
                    entry.key = preserve((String) entry.key, true, true, false);
                else
                    entry.key = preserve((String) entry.key, true);
                // A key for which spawn reports a match against EXAM_STR is logged and left out.
                if (StringUtils.spawn((String) entry.key, EXAM_STR)) {
                    if (logger.isWarnEnabled())
                        logger.warn("黑名单有错误(warning):" + line);
                } else {
                    // The list is created on the first accepted entry, so a file with no accepted
                    // line of this rule yields null and the previous list is kept.
                    if (loaded == null)
                        loaded = new ExactKeywordList();
                    loaded.add(entry);
                }
            }
            //整个文件读完才生效
            exact = loaded;
        } catch (IOException e) {
            e.printStackTrace();
            logger.error( e.getMessage() );
        }
        return exact;
    }

	@Override
    BlacklistEntry getNewBlackRecord(String line, int matchRule) {
        if (line == null) {
            return null;
        }
        // Fields are tab-separated: keyword, rule number, mask, start time; a line with fewer than
        // four fields is skipped.
        String[] temp = line.split("\t");
        if (temp.length < 4) {
            return null;
        }
        int mask = -1;
        int rule = -1;
        // If the rule field fails to parse, rule stays -1 and the record is dropped below; a bad
        // mask alone leaves mask at -1 but keeps the record.
        try {
            rule = Integer.parseInt(temp[1]);
            mask = Integer.parseInt(temp[2]);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (rule != matchRule)
            return null;
        long startTime = 0;
        long endTime = 0;
        // Either sentinel string, or text that fails to parse, leaves startTime at 0; endTime is
        // never read from the line and stays 0.
        try {
            if ("0000-00-00 00:00:00".equals(temp[3]) || "1970-01-01 00:00:00".equals(temp[3]))
                ;
            else
                startTime = format.parse(temp[3]).getTime();
        } catch (Exception e) {
        }
        BlacklistEntry ret = new BlacklistEntry();
        ret.key = temp[0];
        ret.mask = mask;
        ret.rule = rule;
        ret.startTime = startTime;
        ret.endTime = endTime;
        return ret;
    }

	@Override
	public BlacklistEntry matches(String key, Perl5Matcher matcher, StringBuffer sb, boolean strictMode) {
		if( key == null )
			return null;
		// Only the multi-pattern matcher gets the preserved form; both exact lists receive the raw
		// key.
		String preservedKey = preserve(key, true);
		BlacklistEntry entry = null;
		//单纯的各种完全匹配算法
		if( halfunifiedExact != null ){
			entry = this.halfunifiedExact.findMatch(key, sb, true);
			if( entry != null )
				return entry;
		}
		if( exact != null ){
			entry = exact.findMatch(key, sb);
			if( entry != null )
				return entry;
		}
		//基于AC算法的多模式匹配
	    if( multiMatch != null ){
	    	entry = multiMatch.findMatch(preservedKey);
			if( entry != null )
	    		return entry;
	    }

		return null;
	}
}
