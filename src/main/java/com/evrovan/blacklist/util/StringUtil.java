/*
 * Formats and parses the fixed-width, zero-padded decimal fields used in length-prefixed and log
 * records, and strips keywords from text.
 */
package com.evrovan.blacklist.util;

public class StringUtil {
	/**
	 * Adding 1000 and dropping the leading 1 zero-pads to three digits: 7 gives "007" and 1234
	 * gives "234". Negative input gives null.
	 */
	public static String getP3String(int pos) {
		if (pos < 0) return null;
		String ret = String.valueOf(pos%1000 + 1000);
		return ret.substring(1);
	}
	
	/**
	 * Works the same way with two digits: 5 gives "05" and 123 gives "23". Negative input gives
	 * "00".
	 */
	public static String getP2String(int pos) {
		if (pos < 0) return "00";
		String ret = String.valueOf(pos%100 + 100);
		return ret.substring(1);
	}
	
	/**
	 * Skips up to three leading zeros in buffer[left, right) and parses the rest, so "x045y" with
	 * left 1 and right 4 gives 45. It returns -1 for null, -3 for bad bounds and -2 for
	 * non-numeric text.
	 */
	public static int parseP3String(String buffer, int left, int right) {
		if (buffer == null) return -1;
		
		int oldLeft = left;
		
		while(left >= 0 && left < buffer.length() && left < right && left < oldLeft+3 && buffer.charAt(left) == '0') {
			++left;
		}
		if (left < 0 || left >= right || right > buffer.length()) {
			return -3;
		}
		int ret = -2;
		try{
			ret = Integer.parseInt(buffer.substring(left,right));
		}catch(NumberFormatException e){
			
		}
		return ret;
	}
	
	/**
	 * Deletes every occurrence of each keyword in turn, resuming the search at the deletion point,
	 * so "xabyab" with "ab" becomes "xy". Null keywords return query unchanged.
	 */
	public static final String maskKeyword(String query, String[] keywords) {
		String ret = query;
		
		if (keywords != null) {
			StringBuilder sb = new StringBuilder(query.length());
			sb.append(query);
			
			for (String kw: keywords) {
				// an empty keyword would match forever without removing anything
				if (kw.isEmpty()) {
					continue;
				}
				int left = 0;
				int right = -2;
				
				while(true) {
					right = sb.indexOf(kw, left);
					if (right < 0) {
						break;
					}
					sb.delete(right, right + kw.length());
					left = right;
				}
			}

			ret = sb.toString();
		}
		return ret;
	}
}
