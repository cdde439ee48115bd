/*
 * Maps origin strings to enum constants through a static lookup table that is filled once from
 * values(), and returns none for any string that is not registered.
 */
package com.evrovan;

import java.util.HashMap;
import java.util.Map;

public enum QueryOrigin {

	web("web"), wap("wap"), weixin("weixin"), zhihu("zhihu"), english("english"), news("news"), none("none");
	
	private String name;
	
	private static Map<String, QueryOrigin> map = new HashMap<>(4);

	static {
		for (QueryOrigin origin : QueryOrigin.values()) {
			map.put(origin.name, origin);
		}
	}
	
	QueryOrigin(String name) {
		this.name = name;
	}
	
	/**
	 * Lookup is exact and case-sensitive, so "Web" returns none; null also returns none, because
	 * HashMap.containsKey(null) is false here.
	 */
	public static QueryOrigin value(String value) {
		if(map.containsKey(value)){
			return map.get(value);
		}
		return QueryOrigin.none;
	}
	
	public String getName(){
		return this.name;
	}
}
