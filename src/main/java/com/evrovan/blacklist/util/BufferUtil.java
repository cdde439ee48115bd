/*
 * Builds length-prefixed text and log records in NIO buffers and strings. resetCharBuffer and
 * fillCharBuffer copy text while dropping chars listed in an ignore array. getLength refills a
 * scratch CharBuffer and encodes it to count bytes. fillCharBufferWithLength combines these to
 * write a three-digit byte count followed by the text. dolog and dologNew join query details and
 * SecurityAdmin settings into one record whose numeric fields are zero-padded. The fill methods
 * report failure with negative return values.
 */
package com.evrovan.blacklist.util;

import com.evrovan.blacklist.BlacklistEntry;
import com.evrovan.blacklist.secadmin.SecurityAdmin;
import com.evrovan.data.QueryData;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CoderResult;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

public class BufferUtil {
	/**
	 * Timestamp layout for log records: 14 digits, from year to second.
	 */
	public static final DateTimeFormatter format = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");
	public static final int resetCharBuffer(CharBuffer cb,
			CharSequence cs) {
		return resetCharBuffer(cb, cs, ignoreZeroChars);
	}

	/**
	 * Clears cb, copies cs without the ignored chars and flips cb for reading. It returns the
	 * count copied, or -1 if cb fills up first, in which case cb is left flipped over the chars
	 * that fit.
	 */
	public static final int resetCharBuffer(CharBuffer cb,
			CharSequence cs, char[] ignore) {
		cb.clear();
		for (int i = 0; i < cs.length(); ++i) {
			char ch = cs.charAt(i);
			int j = 0;
			for (; j < ignore.length; ++j) {
				if (ignore[j] == ch) {
					break;
				}
			}
			if (j >= ignore.length) {
				if (cb.remaining() <= 0) {
					cb.flip();
					return -1;
				}
				cb.put(ch);
			}
		}
		cb.flip();
		return cb.remaining();
	}

	
	public static final int fillCharBufferWithLength(CharBuffer cb, CharBuffer tempCb,
			ByteBuffer tempBb, CharsetEncoder enc, CharSequence query) {

		return fillCharBufferWithLength(cb, tempCb, tempBb, enc, query,
				BufferUtil.ignoreZeroChars);
	}

	/**
	 * A null query is treated as empty. It returns cb's position after writing, or a negative
	 * code: -1 from getLength, -2 when cb lacks room, -3 on overflow while writing, or a code from
	 * fillCharBuffer.
	 */
	public static final int fillCharBufferWithLength(CharBuffer cb, CharBuffer tempCb,
				ByteBuffer tempBb, CharsetEncoder enc, CharSequence query, char ignore[]) {
		int position = 0;

		if (query == null) {
			query = "";
		}

		// Measures the encoded byte count of the filtered query using tempCb and tempBb, so cb is
		// untouched until the room check passes. For example, a query encoding to 45 bytes gets
		// the prefix "045".
		position = getLength(tempCb, tempBb, query, enc, ignore);
		if (position < 0) {
			return position;
		}

		// enough room for the three-digit length prefix plus the content
		if (cb.remaining() < (position + 3)) {
			return -2;
		}

		try {
			// getP3String keeps only the last three digits, so a count of 1234 is written as
			// "234".
			cb.put(StringUtil.getP3String(position));
			position = fillCharBuffer(cb, query, ignore);
		} catch (BufferOverflowException e) {
			e.printStackTrace();
			return -3;
		}

		return position;
	}

	/**
	 * Encodes the rest of cb into bb from bb's start and returns the bytes written; an encoding
	 * error or a full bb gives -1. cb's position advances past the encoded chars.
	 */
	public static final int getLength(CharBuffer cb, ByteBuffer bb, CharsetEncoder enc) {
		bb.clear();
		CoderResult cr = enc.encode(cb, bb, true);
		if (cr.isError() || cr.isOverflow()) {
			return -1;
		}
		return bb.position();
	}

	public static final int getLength(CharBuffer cb, ByteBuffer bb,
			CharSequence query, CharsetEncoder enc) {
		cb.clear();
		bb.clear();
		return getLength(cb, bb, query, enc, ignoreZeroChars);
	}

	/**
	 * Empty filtered text returns 0 without encoding, and a failed copy returns -1.
	 */
	public static final int getLength(CharBuffer cb, ByteBuffer bb,
			CharSequence query, CharsetEncoder enc, char ignore[]) {

		int len = 0;

		len = resetCharBuffer(cb, query, ignore);
		if (len > 0) {
			len = getLength(cb, bb, SecurityAdmin.getDefaultEncoder()); 
		}

		return len;
	}

	/**
	 * Appends cs to cb without the ignored chars and returns cb's position, which counts
	 * everything already in cb, not just what was appended. -1 means cb filled up partway, and the
	 * chars written so far stay in place.
	 */
	public static final int fillCharBuffer(CharBuffer cb,
			CharSequence cs, char ignore[]) {
		// With chars to ignore, the length before filtering says nothing; the loop checks the room.
		if (ignore.length == 0 && cb.remaining() < cs.length()) {
			return -2;
		}

		for (int i = 0; i < cs.length(); ++i) {
			char ch = cs.charAt(i);
			int j = 0;
			for (; j < ignore.length; ++j) {
				if (ignore[j] == ch) {
					break;
				}
			}
			if (j == ignore.length) {
				if (cb.remaining() <= 0) {
					return -1;
				}
				cb.put(ch);
			}
		}

		return cb.position();
	}

	/**
	 * CharBuffer.append throws BufferOverflowException when cb is full, leaving a partly written
	 * record in cb. Fields follow one another with no separator except the '&' after the address.
	 */
	public static final int dolog(CharBuffer cb, ByteBuffer bb, String qip, String query,
			int length, BlacklistEntry ent, int rtype) throws BufferOverflowException {
		SecurityAdmin admin = SecurityAdmin.getInstance();

		cb.append(qip);
		cb.append('&');
		cb.append(admin.getEngineId());

		cb.append(StringUtil.getP3String(length));
		cb.append(query);

		cb.append(admin.getLocale());
		cb.append(admin.getEncoding());
		cb.append(admin.getSystemId());

		cb.append(BufferUtil.format.format(LocalDateTime.now()));
		// rtype is written as one char, which is a digit only for values 0 to 9.
		cb.append((char) (0x30 + rtype));

		if (ent != null) {
			String rule_id = ent.id;
			int i = rule_id.length();
			// Left-pads the rule id with '0' to eight chars, and a longer id is appended whole.
			while (i < 8) {
				cb.append('0');
				i++;
			}
			cb.append(rule_id);
		}
		return cb.position();
	}
	
	/**
	 * Follows dolog's layout with a search type code after the '&' and a three-digit length before
	 * the uuid. rtype is written as two digits and the rule id is padded to twelve.
	 */
	public static final StringBuilder dologNew(QueryData queryData, String portal, BlacklistEntry ent, int rtype) throws BufferOverflowException {
		StringBuilder sb = new StringBuilder();
		SecurityAdmin admin = SecurityAdmin.getInstance();
		
		String query = BufferUtil.toUtf8(queryData.getQuery());
		// A query of 1000 chars or more is cut to 990, so its length fits the three-digit prefix;
		// shorter queries, up to 999 chars, fit as they are.
		if(query.length() >= 1000){
			query = query.substring(0, 990);
		}
		
		String uuid = BufferUtil.toUtf8(queryData.getWuid());
		
		sb.append(queryData.getIp()).append("&")
			.append(admin.getSearchTypeCode(portal.toUpperCase()))
			.append(admin.getEngineId())
			.append(StringUtil.getP3String(query.length())).append(query)
			.append(admin.getLocale())
			.append(admin.getEncoding())
			.append(admin.getSystemId())
			.append(BufferUtil.format.format(LocalDateTime.now()))
			.append(StringUtil.getP3String(uuid.length())).append(uuid)
			.append(StringUtil.getP2String(rtype));
		
		if (ent != null) {
			String rule_id = ent.id;
			int i = rule_id.length();
			while (i < 12) { sb.append('0'); i++; }
			sb.append(rule_id);
		}
		
		return sb;
	}
	
	/**
	 * Round-trips s through SecurityAdmin's default charset, so any char that charset cannot
	 * encode comes back as its replacement.
	 */
	public static String toUtf8(String s){
		return new String(s.getBytes(SecurityAdmin.getDefaultCharset()),SecurityAdmin.getDefaultCharset());
	}

	/**
	 * An empty ignore array keeps every char.
	 */
	public static final char[] ignoreZeroChars = new char[0];
	public static final String ATTRIBUTE_NAME = "SecurityFilter";
	public static final String ATTRIBUTE_NAME_NEW = "SecadminNew";
}
