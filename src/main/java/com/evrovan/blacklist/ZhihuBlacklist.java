/*
 * Extends the keyword blacklist with combination-word records of rule 1, read from the same first
 * file after the parent's three lists are loaded. Each record's keyword field is split on a
 * separator character into a word array, and each word is preserved and checked against EXAM_STR.
 * Records that pass go into a SubKeyWordList. matches keeps the parent's lookup order and adds
 * this list as the last step, searched with the preserved query.
 */
package com.evrovan.blacklist;

import com.sohu.common.util.StringUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.oro.text.regex.Perl5Matcher;
import org.springframework.stereotype.Repository;

/**
 * 在通用黑名单的基础上增加组合词匹配
 *
 */
@Repository
public class ZhihuBlacklist extends SimpleBlackList {

	private static final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private static Log logger = LogFactory.getLog(ZhihuBlacklist.class);
	
	/**
	 * 组合词中各个词之间的分隔符
	 */
	private static final char WORD_SEPERATOR = '\ue40a';
	/**
	 * 组合词
	 */
    SubKeyWordList sub = null;
    /**
     * A run of consecutive separators counts as one break, so doubled separators create no empty
     * words between them.
     */
    private Pattern patt = Pattern.compile(WORD_SEPERATOR + "+");
	
    @Override
    public void initWebFront() {
    	super.initWebFront();
        if( this.files == null || this.files.length <= 0){
            return;
        }
        //只初始化第一个文件
        String filename = this.files[0];
        SubKeyWordList sublist = this.initSubwordList(filename, 1);
        //如果重新初始化失败，至少目前原表还能用
        if( sublist != null )
            this.sub = sublist;
    }
    public SubKeyWordList initSubwordList(String filename, int matchrule) {
    	if( filename == null )
    		return null;
    	try (BufferedReader reader =
                Files.newBufferedReader(Paths.get(filename), charset)) {
    		String line = null;
			String[] keywords = null;
			int index = 0;
    		BlacklistEntry entry;
    		boolean valid;
    		// Unlike the exact lists, a fresh list is returned even when no line is accepted, so a
    		// file with no rule-1 lines replaces the previous combination list with an empty one;
    		// only an IOException returns null.
    		SubKeyWordList sub = new SubKeyWordList();
    		while ((line = reader.readLine()) != null) {
                entry = getSubWordRecord(line, matchrule);
                if (entry == null) {
                    continue;
                }
                keywords = (String[])entry.key;
                valid = true;
                // Words are preserved in place; if any single word is rejected, the whole record
                // is dropped rather than loaded with fewer words.
                for( index = 0; keywords != null && index < keywords.length; index++ ){
                    keywords[index] = preserve(keywords[index], true);
                    if (StringUtils.spawn(keywords[index], EXAM_STR)) {
                        if( logger.isWarnEnabled() )
                        	logger.warn( "组合词黑名单有错误(warning):" + line);
                        valid = false;
                        break;
                    }
                }
                if (valid) {
                	entry.key = keywords;
                    sub.add(entry);
                }
    		}
            return sub;
    	}catch( IOException e ){
    		e.printStackTrace();
    	}
    	return null;
    }
    /**
     * 解析一行组合词黑名单，加载时就把组合词按分隔符拆成词数组存入key
     * @param line
     * @param matchrule
     * @return
     */
    private BlacklistEntry getSubWordRecord(String line, int matchrule) {
		if(line == null)
			return null;
		// The fields match the parent's record format, except that the first holds the combination
		// words joined by the separator.
		String[] temp = line.split("\t");
		if(temp.length < 4)
			return null;
		int mask = -1;
    	int rule = -1;
    	String list = temp[0];
		try{
			rule = Integer.parseInt(temp[1]);
			mask = Integer.parseInt(temp[2]);
		}catch(Exception e){
			e.printStackTrace();
		}
		if( rule != matchrule )
			return null;
		long startTime = 0;
		long endTime = 0;//该变量实际没作用
		try{
			if("0000-00-00 00:00:00".equals(temp[3]) || "1970-01-01 00:00:00".equals(temp[3]));
			else startTime = format.parse(temp[3]).getTime();
		}catch(Exception e){}
        boolean valid = false;
		String[] words = null;
		if( list != null ) {
			// split drops trailing empty strings, so a field made only of separators yields no
			// words and the line is reported on standard error and skipped.
			words = patt.split(list);
			if( words != null && words.length > 0 )
				valid = true;
		}
		if( valid == false ){
			System.err.println( "[WARN]Invalid Line in WordBlacklist:" + line );
			return null;
		}
		//key为拆分后的词数组
		BlacklistEntry ret = new BlacklistEntry();
		ret.key = words;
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
	    //组合词匹配
	    if( sub != null ){
	    	// This runs after every other list, so a query that hits both a single keyword and a
	    	// combination reports the single-keyword entry.
	    	entry = sub.findMatch(preservedKey);
	    	if( entry != null )
	    		return entry;
	    }
		return null;
	}

}
