/*
 * Loads keyword blacklists and whitelists from the inherited files array and checks a string
 * against them in a fixed order. initAll fills each list field from its own slot. Slot 0 gives two
 * exact lists and an Aho-Corasick list. Slots 1 to 5 give the strict exact, regex, pinyin, white
 * exact and white regex lists, and slots 6 and 7 feed the action list. The loaders read GBK text
 * with tab-separated columns, skip malformed lines with a warning, and give null for a missing or
 * unreadable file. matches treats a null field as an absent list and returns the first entry
 * found.
 */
package com.evrovan.blacklist;

import com.sohu.common.encoding.PinYin;
import com.sohu.common.util.StringUtils;
import com.sohu.sogou.wap.common.encoding.CharsetConverter;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.oro.text.regex.MalformedPatternException;
import org.apache.oro.text.regex.Pattern;
import org.apache.oro.text.regex.Perl5Compiler;
import org.apache.oro.text.regex.Perl5Matcher;

public class NewBlackList extends BaseBlackList {
	private static final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	private static Log logger = LogFactory.getLog(NewBlackList.class);
	private static final int radix = 10;
	/**
	 * getNewBlackRecord rejects rows in this group, and NewsBlackList checks the same value.
	 */
	static final int SEC_GROUP=75;
	private ExactKeywordList exact = null;
	private RegexKeywordList regex = null;
	private RegexKeywordList pinyin = null;
	
	private ExactKeywordList whiteExact = null;
	private RegexKeywordList whiteRegex = null;
	private AdAhoCorasickBlackList multiMatch = null;
    private ActionBlackList actionMatch = null;
	
	private ExactKeywordList strictExact = null;
	private ExactKeywordList halfunifiedExact = null;
	
	private static final Charset charset = Charset.forName("GBK");


	/**
	 * Each loader passes this to StringUtils.spawn, and keys it flags are logged and skipped.
	 */
	public static final String EXAM_STR = ".*? ";
	/**
	 * Maps the type column to the low bits of a mask. A type with no key here, such as 5, makes
	 * the unboxing in getMaskFromFields throw, and each caller catches that.
	 */
	public static Map<Integer,Integer> mapType=new HashMap<Integer,Integer>();
	@Override
	public void initAll()
	{
		initWebFront();
		initStrictExact();
		initRegex();
		initPinyin();
		initWhiteExact();
		initWhiteRegex();
		initActionBlack(6);
	}
	/**
	 * Reads slot 0 three times, passing 3, 4 and 2 to the base-class loaders. A null result keeps
	 * the field's previous value, so a failed reload leaves the old list in place.
	 */
	public void initWebFront()
	{
        if ( files!=null && files.length>0 ) {
        	String filename = files[0];
        	ExactKeywordList list = initExactNew( filename , 3);
        	if ( list != null ) {
        		exact = list;
        	}
        	list = initExactNew( filename, 4);
        	if ( list != null ) {
        		halfunifiedExact = list;
        	}
        	AdAhoCorasickBlackList adlist = initMultiMatch( filename, 2);
        	if ( adlist != null ) {
        		multiMatch = adlist;
        	}

        }
	}
	/**
	 * Uses two consecutive slots: core rows with the type in column 4, then assist rows with it in
	 * column 3. With fileid 6 the array needs at least 8 entries, or actionMatch is left
	 * unchanged.
	 */
	public void initActionBlack(int fileid)
	{
        if ( files!=null && files.length>(fileid+1) ) {
        	String filename = files[fileid];
        	
        	ArrayList<BlacklistEntry> core = initActionList( filename, 4);
	    	
	    	AdAhoCorasickMultiBlackList aho = new AdAhoCorasickMultiBlackList();
	    	aho.init(core);
	    	
	    	filename = files[fileid+1];
	    	ArrayList<BlacklistEntry> assist = initActionList( filename, 3);
	    	        	
        	if ( aho != null ) {
        		actionMatch = new ActionBlackList(aho,assist);
        	}
        }	
	}

	/**
	 * Rows here use the two-column key/mask format, and matches consults them only in strict mode.
	 */
	public void initStrictExact()
	{
        if ( files!=null && files.length>1 ) {
        	String filename = files[1];
        	ExactKeywordList list = initExact( filename , "NewBlacklist:initStrictExact");
        	if ( list != null ) {
        		strictExact = list;
        	}
        }
	}

	public void initRegex()
	{
        if ( files!=null && files.length>2 ) {
        	String filename = files[2];
        	RegexKeywordList list = initRegex( filename , "NewBlacklist:initRegex:");
        	if ( list != null ) {
        		regex = list;
        	}
        }
	}
	public void initPinyin()
	{
        if ( files!=null && files.length>3 ) {
        	String filename = files[3];
        	initPinyin( filename );
        }
	}
	public void initWhiteExact()
	{
        if ( files!=null && files.length>4 ) {
        	String filename = files[4];
        	ExactKeywordList list = initExact( filename , "NewBlacklist:initExact");
        	if ( list != null ) {
        		whiteExact = list;
        	}
        }
	}
	public void initWhiteRegex()
	{
        if ( files!=null && files.length>5 ) {
        	String filename = files[5];
        	RegexKeywordList list = initRegex( filename , "NewBlacklist:initRegex:");
        	if ( list != null ) {
        		whiteRegex = list;
        	}
        }
	}
	static{
		// Types 2 and up set bit 3 (0x08). Bits 5 and 6 are added later from beijing and
		// extendhint.
		mapType.put(-1, 0x10);//未知
		mapType.put(0, 0);//文本
		mapType.put(1, 0x01);//图片
		mapType.put(2, 0x08);//新闻标题  
		mapType.put(3, 0x08|0x01);
		mapType.put(4, 0x08|0x02);//别名+新闻
		mapType.put(6, 0x08|0x03);//新闻代码
		mapType.put(7, 0x08|0x07);
	}
	

	
	/**
	 * Old two-column format, so matchrule -1 is never compared.
	 */
	public ExactKeywordList initExact( String filename, String LOG_HEAD )
	{
		return initExact( filename, LOG_HEAD, false, -1);
	}
	
	/**
	 * Builds ActionBlackList entries from getActionBlackRecord rows. Keys are stored after
	 * preserve, which fits matches passing the preserved key to actionMatch. Returns null for a
	 * null name, an unreadable file or no accepted rows.
	 */
	public ArrayList<BlacklistEntry> initActionList( String filename, int offset)
	{
		if ( filename == null )
		{
			return null;
		}
		try ( BufferedReader reader = new BufferedReader( new InputStreamReader( new FileInputStream(filename) , charset)) ) {
			String line = null;
			ArrayList<BlacklistEntry> list = null;
			while( (line = reader.readLine()) != null) {

				BlacklistEntry entry = getActionBlackRecord(line, offset);
				if ( entry == null )
				{
					continue;
				}
				
				String tmpKey = preserve( (String)entry.key, true);
				entry.key = tmpKey;
				boolean spawn = StringUtils.spawn(tmpKey, NewBlackList.EXAM_STR);
				if ( spawn )
				{
					if( logger.isWarnEnabled() ){
						logger.warn("黑名单有错误(warning):"+line);
					}
					continue;
				}
				
				if ( list == null )
				{
					list = new ArrayList<BlacklistEntry>();
				}

                // For a duplicate key, an earlier entry with a larger mask takes the new mask and
                // the row is dropped: existing 72, new 8 leaves one entry with mask 8. If the
                // earlier mask is equal or smaller, the row is appended, so a key can appear
                // twice.
                boolean found = false;
                for (BlacklistEntry tmp : list) {
                    if ( tmpKey.equals(tmp.key) && tmp.mask > entry.mask )
                    {
                        tmp.mask = entry.mask;
                        found = true;
                        break;
                    }
                }

                if (!found) {
                    list.add(entry);
                }

			}
			
			if( logger.isInfoEnabled() ){
				logger.info( " loaded(SUCC) from "+filename );
			}
			return list;
			
		} catch( IOException e ){
			
			if( logger.isWarnEnabled() ){
				logger.warn( " loaded(FAIL) from "+filename, e);
			}
		}
		return null;
	}
	
	/**
	 * Accepts only lines of exactly two columns (key, mask) or, with newFormat, five (rule, key,
	 * type, extendhint, beijing). In new format only rows whose rule equals matchrule are kept.
	 * The list is created on the first accepted row, so an empty or all-invalid file gives null.
	 */
	public ExactKeywordList initExact( String filename, String LOG_HEAD, boolean newFormat, int matchrule )
	{
		if ( filename == null )
		{
			return null;
		}
		boolean ret = true;
		ExactKeywordList exact = null;
		try ( BufferedReader reader = new BufferedReader( new InputStreamReader( new FileInputStream(filename) , charset)) ) {
			String line = null;
			ExactKeywordList loaded = null;
			while( (line = reader.readLine()) != null) {
				ret = validBlackRecord(newFormat,line);
				if ( ret==false )
				{
					if( logger.isWarnEnabled() ){
						logger.warn( LOG_HEAD+line );
					}
					continue;
				}
				if( newFormat && this.getEntryMatchrule(line)!=matchrule)
				{
					continue;
				}
				String key = getEntryKey( newFormat, line);
				if ( matchrule == 4 )
				{
					key = preserve( key, true, true, false);
				}
				else
				{
					key = preserve( key, true);
				}
				boolean spawn = StringUtils.spawn(key, NewBlackList.EXAM_STR);
				if ( spawn )
				{
					if( logger.isWarnEnabled() ){
						logger.warn( LOG_HEAD+", 黑名单有错误(warning):"+line );
					}
					continue;
				}
				// In new format the mask is computed and turned back into text. A failure there
				// yields "-1", which still parses, so such rows are kept with mask -1.
				String val = getEntryMask( newFormat, line);
				try {
					int t = Integer.parseInt( val, radix );
					BlacklistEntry<String> entry = new BlacklistEntry<String>();
					entry.key = key;
					entry.mask = t;
					if (loaded == null) {
						loaded = new ExactKeywordList();
					}
					loaded.add( entry );
					
				} catch (NumberFormatException e) {
					if( logger.isWarnEnabled() ){
						logger.warn( LOG_HEAD+line , e );
					}
				}
			}
			exact = loaded;
			if( logger.isInfoEnabled() ){
				logger.info( LOG_HEAD+" loaded(SUCC) from "+filename );
			}
		} catch( IOException e ){
			exact = null;
			if( logger.isWarnEnabled() ){
				logger.warn( LOG_HEAD+" loaded(FAIL) from "+filename, e);
			}
		}
		return exact;
	}




    /**
     * The key is column 1, the type is column offset and the start time is column offset+1, so a
     * row needs offset+2 columns (6 for offset 4). The mask uses extendhint 1 and beijing 0, so
     * type 2 gives 0x08 | 0x40 = 72. A bad type leaves mask and rule at -1, a bad or zero date
     * leaves startTime 0, and endTime is always 0.
     */
    private BlacklistEntry getActionBlackRecord(String line,int offset)
    {
        if ( line==null )
        {
            return null;
        }
        String[] temp = line.split("\t");
        if (temp.length<offset+2) {
            return null;
        }
        int mask  = -1;
        int type  = -1;
        try
        {
            type = Integer.parseInt(temp[offset]);
            mask = getMaskFromFields(type, 0x01, 0x00);
        }catch(Exception e)
        {
            e.printStackTrace();
        }

        long startTime = 0;
        long endTime   = 0;
        try
        {
            if (!"0000-00-00 00:00:00".equals(temp[offset+1]))
            {
                startTime = format.parse(temp[offset+1]).getTime();
            }
        }
        catch(Exception e)
        {
        }
        BlacklistEntry<String> ret = new BlacklistEntry<String>();
        ret.key = temp[1];
        ret.mask = mask;
        ret.rule = type;
        ret.startTime = startTime;
        ret.endTime = endTime;
        return ret;
    }
	/**
	 * Columns are 0 key, 1 rule, 2 type, 3 group, 5 start, 6 beijing and 7 extendhint. Parsing
	 * stops at the first bad or missing column and keeps earlier values. So a five-to-seven-column
	 * row keeps its rule and group but gets mask -1. Rows in SEC_GROUP, or with a rule other than
	 * matchRule, give null.
	 */
	@Override
	BlacklistEntry  getNewBlackRecord(String line, int matchRule)
	{
		if ( line==null )
		{
			return null;
		}
		String[] temp = line.split("\t");
		if (temp.length<5) {
			return null;
		}
		int mask  = -1;
		int rule  = -1;
		int group = -1;
		try
		{
			rule = Integer.parseInt(temp[1]);
			group = Integer.parseInt(temp[3]);
			int type = Integer.parseInt(temp[2]);
			int extendhint = Integer.parseInt(temp[7]);
			int beijing = Integer.parseInt(temp[6]);
			mask = getMaskFromFields(type, extendhint, beijing);
			
		}catch(Exception e)
		{
			e.printStackTrace();
		}

		if(group == SEC_GROUP)
		{
			return null;
		}
		if(rule != matchRule)
		{
			return null;
		}
		long startTime = 0;
		long endTime   = 0;
		try
		{
				if (temp.length>5 && !"0000-00-00 00:00:00".equals(temp[5]) && !"1970-01-01 00:00:00".equals(temp[5]))
				{
					startTime = format.parse(temp[5]).getTime();
				}
		}
		catch(Exception e)
		{
		}
		BlacklistEntry<String> ret = new BlacklistEntry<String>();
		ret.key = temp[0];
		ret.mask = mask;
		ret.rule = rule;
		ret.startTime = startTime;
		ret.endTime = endTime;
		return ret;
	}
	
	/**
	 * Example: type 4, beijing 1 and extendhint 1 give 0x0A | 0x20 | 0x40 = 0x6A = 106.
	 */
	int getMaskFromFields(int type, int extendhint,int beijing)
	{
		int temp = mapType.get(type);
		temp |= (beijing << 5);
		temp |= (extendhint << 6);
		return temp;
	}
	
	/**
	 * No tab, or a tab at index 0, rejects the line, so the key column is never empty. split drops
	 * trailing empty columns, so a line ending in tabs can fail the count.
	 */
	private boolean validBlackRecord(boolean newFormat,String line)
	{
		if (line==null){
			return false;
		}
			
		int p = line.indexOf( '\t' );
		if( p <= 0 ){
			return false;
		}
		String[] temp = line.split("\t");
		if(newFormat&&temp.length!=5)
		{
			return false;
		}
		if(!newFormat &&temp.length!=2)
		{
			return false;
		}
		return true;
	}
	private String getEntryKey(boolean newFormat,String line)
	{
		String key = null;
		if(newFormat)
		{
			key = line.split("\t")[1];
		}
		else
		{
			key = line.split("\t")[0];
		}
		return key;
	}
	private String getEntryMask( boolean newFormat,String line)
	{
		if( newFormat)
		{
			int temp = -1;
			try {
				int type = Integer.parseInt(line.split("\t")[2]);
				int extendhint = Integer.parseInt(line.split("\t")[3]);
				int beijing = Integer.parseInt(line.split("\t")[4]);
				temp = getMaskFromFields(type, extendhint, beijing);

			}catch(Exception e)
			{ }
			return String.valueOf(temp);
		}
		else
		{
			return line.split("\t")[1];
		}
	}
	private int getEntryMatchrule(String line)
	{
		int temp = -1;
		try {
			temp = Integer.parseInt(line.split("\t")[0]);
		}catch(Exception e)
		{ }
		return temp;
	}
	/**
	 * Splits each line at the first tab into a pattern and a decimal mask. The whole remainder
	 * must parse, so a third column rejects the row. Keys pass through CharMapWrapper.map before
	 * compiling. A bad pattern or mask drops only that row.
	 */
	RegexKeywordList initRegex( String filename, String LOG_HEAD )
	{
		if ( filename == null )
		{
			return null;
		}
		RegexKeywordList regex = null;
		try ( BufferedReader reader = new BufferedReader( new InputStreamReader( new FileInputStream(filename) , charset)) ) {
			String line = null;
			Perl5Compiler compiler = new Perl5Compiler();
			RegexKeywordList loaded = null;
			while( (line = reader.readLine()) != null) {
				int p = line.indexOf( '\t' );
				if( p <= 0 ){
					if( logger.isWarnEnabled() ){
						logger.warn( LOG_HEAD+line );
					}
					continue;
				}
				String key = line.substring( 0, p );
				boolean spawn = StringUtils.spawn(key, NewBlackList.EXAM_STR);
				if ( spawn )
				{
					if( logger.isWarnEnabled() ){
						logger.warn( LOG_HEAD+", 黑名单有错误(warning):"+line );
					}
					continue;
				}
				key = CharMapWrapper.map(key);
				String val = line.substring( p+1 );
				try {
					int t = Integer.parseInt( val, radix );
					BlacklistEntry<Pattern> entry = new BlacklistEntry<Pattern>();
					entry.key = compiler.compile( key, Perl5Compiler.READ_ONLY_MASK );
					entry.mask = t;
					if (loaded == null) {
						loaded = new RegexKeywordList();
					}
					loaded.add( entry );
					
				} catch (MalformedPatternException | NumberFormatException e) {
					if( logger.isWarnEnabled() ){
						logger.warn( LOG_HEAD+line , e );
					}
				}
			}
			regex = loaded;
			if( logger.isInfoEnabled() ){
				logger.info( LOG_HEAD+" loaded(SUCC) from "+filename );
			}
		} catch( IOException e ){
			regex = null;
			if( logger.isWarnEnabled() ){
				logger.warn( LOG_HEAD+" loaded(FAIL) from "+filename, e);
			}
		}
		return regex;
	}

	/**
	 * Same row format as initRegex, but keys go through CharsetConverter.regulate and are matched
	 * against the pinyin of the input. A completed read replaces the field, with null if no row
	 * was valid. An IOException leaves the old list.
	 */
	public  void initPinyin( String filename ){
		final String LOG_HEAD = " NewBlackList.initPinyin: ";
		if ( filename == null )
		{
			return;
		}

		try ( BufferedReader reader = new BufferedReader( new InputStreamReader( new FileInputStream(filename) , charset)) ) {
			String line = null;
			Perl5Compiler compiler = new Perl5Compiler();
			RegexKeywordList pinyin = null;
			while( (line = reader.readLine()) != null) {
				int p = line.indexOf( '\t' );
				if( p <= 0 ){
					if( logger.isWarnEnabled() ){
						logger.warn( LOG_HEAD+line );
					}
					continue;
				}
				String key = line.substring( 0, p );
				boolean spawn = StringUtils.spawn(key, NewBlackList.EXAM_STR);
				if ( spawn )
				{
					if( logger.isWarnEnabled() ){
						logger.warn( LOG_HEAD+", 黑名单有错误(warning):"+line );
					}
					continue;
				}
				key = CharsetConverter.regulate( key);
				String val = line.substring( p+1 );
				try {
					int t = Integer.parseInt( val, radix );
					BlacklistEntry<Pattern> entry = new BlacklistEntry<Pattern>();
					entry.key = compiler.compile( key, Perl5Compiler.READ_ONLY_MASK );
					entry.mask = t;
					if (pinyin == null) {
						pinyin = new RegexKeywordList();
					}
					pinyin.add( entry );
					
				} catch (MalformedPatternException | NumberFormatException e) {
					if( logger.isWarnEnabled() ){
						logger.warn( LOG_HEAD+line , e );
					}
				}
			}
			this.pinyin = pinyin;
			if( logger.isInfoEnabled() ){
				logger.info( LOG_HEAD+" loaded(SUCC) from "+filename );
			}
		} catch( IOException e ){
			if( logger.isWarnEnabled() ){
				logger.warn( LOG_HEAD+" loaded(FAIL) from "+filename, e);
			}
		}
	}
	
	/**
	 * Needs a loaded list, because these four accessors use their field directly, unlike matches.
	 */
	public BlacklistEntry pinyinMatches( String key, Perl5Matcher matcher ) {
		return pinyin.findMatch( key, matcher );
	}
	public BlacklistEntry regexMatches( String key, Perl5Matcher matcher ) {
		return regex.findMatch( key, matcher );
	}
	
	public BlacklistEntry exactMatches( String key ) {
		return exact.findMatch( key );
	}
	public BlacklistEntry exactMatches( String key, StringBuffer sb ) {
		return exact.findMatch( key, sb );
	}	

	public BlacklistEntry matches( String key, Perl5Matcher matcher, StringBuffer sb ) {
		return matches( key, matcher, sb, false );
	}
	
	/**
	 * Order: white exact, white regex and half-unified exact, then black exact, Aho-Corasick,
	 * action, regex, pinyin, and strictExact only in strictMode. The first non-null entry wins, so
	 * a whitelist hit hides every blacklist. The exact and regex lists get the raw key, and the
	 * Aho-Corasick and action lists get the preserved one.
	 */
	@Override
	public BlacklistEntry matches( String key, Perl5Matcher matcher, StringBuffer sb, boolean strictMode ) {
		if( key == null ){
			return null;
		}
		
		String preservedKey = preserve( key, true);
		BlacklistEntry entry = null;
		/**
		 * 白名单：
		 * 1 精确匹配
		 * 2 正则匹配
		 */
		if (whiteExact != null) {
			entry = whiteExact.findMatch( key, sb);
			if( entry!=null ){
				return entry;
			}
		}
		if (whiteRegex != null) {
			entry = whiteRegex.findMatch( key, sb, matcher);
			if( entry!=null ){
				return entry;
			}
		}

		if (halfunifiedExact != null) {
			entry = halfunifiedExact.findMatch( key, sb,true);
			if( entry!=null ){
				return entry;
			}
		}
		/**
		 * 黑名单：
		 * 1 精确匹配
		 * 2 A/C自动机匹配
		 * 3 行为黑名单匹配
		 * 4 正则匹配
		 * 5 拼音匹配
		 */
		if (exact != null) {
			entry = exact.findMatch( key, sb);
			if( entry!=null ){
				return entry;
			}
		}

		if (multiMatch != null) {
			entry = multiMatch.findMatch( preservedKey);
			if( entry!=null ){
				return entry;
			}
		}
		if (actionMatch != null) {
			entry = actionMatch.findMatch( preservedKey);
			if( entry!=null ){
				return entry;
			}
		}
		if (regex != null) {
			entry = regex.findMatch( key, sb, matcher);
			if( entry!=null ){
				return entry;
			}
		}
		if (pinyin != null) {
			// Pinyin is computed only here. An empty result skips the lookup, and entry is still
			// null from the earlier misses, so the check below falls through.
			String key_pinyin = PinYin.getInstance().getPinYin( key);
			
			if( key_pinyin!=null && key_pinyin.length()>0 ){
				entry = pinyin.findMatch( key_pinyin, matcher );
			}
			if( entry!=null ){
				return entry;
			}
		}
		
		// 严格模式下的精确匹配
		if( strictMode && strictExact != null ){
			entry = strictExact.findMatch( key, sb);
			if( entry!=null ){
				return entry;
			}
		}
		return null;
	}
}
