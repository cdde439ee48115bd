/*
 * Holds compiled pattern entries in load order and returns the first whose pattern matches the
 * input after CharFilter drops some characters.
 */
package com.evrovan.blacklist;

import java.util.ArrayList;

import org.apache.oro.text.regex.Pattern;
import org.apache.oro.text.regex.Perl5Matcher;

public class RegexKeywordList {
	ArrayList<BlacklistEntry> list;
	public RegexKeywordList()
	{
		this(10);
	}
	public RegexKeywordList( int size )
	{
		list = new ArrayList<BlacklistEntry>( size );
	}
	public boolean add( BlacklistEntry entry )
	{
		return list.add( entry );
	}
	public BlacklistEntry findMatch( String key, Perl5Matcher matcher )
	{
		return findMatch( key, null, matcher );
	}
	/**
	 * The caller's buffer is cleared and reused as scratch, or a new one is made when it is null.
	 * Perl5Matcher.matches needs the whole filtered string to match. A null key or matcher, or
	 * input that filters to nothing, gives null.
	 */
	public BlacklistEntry findMatch( String key, StringBuffer sb, Perl5Matcher matcher ){
		if(key==null || matcher==null )
		{
			return null;
		}
		int keyLen = key.length();
		if( sb==null ){
			sb = new StringBuffer( keyLen );
		} else {
			sb.delete( 0, sb.length() );
		}
        int type;
		for( int i=0; i<keyLen; i++ ){
			char ch = key.charAt( i );
			type = CharFilter.charType( ch );
            // drop characters of type 0 and 4 before matching
            if(type!=0&&type!=4)
            {
                sb.append( ch );
            }
		}
		if( sb.length()>0 ){
			String tmp = sb.toString();
			for( BlacklistEntry entry : list ){
				if( entry==null ){
					continue;
				}
				Pattern pat = (Pattern)entry.key;
				if( matcher.matches( tmp, pat ) ){
					return entry;
				}
			}
		}
		return null;
	}
}
