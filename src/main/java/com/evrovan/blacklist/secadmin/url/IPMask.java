/*
 * Parses dotted IPv4 text into a 32-bit int and represents an address/prefix rule as a netmask
 * plus the masked network value. getIPAddrMask builds an instance from text, and matches parses a
 * candidate address and compares its masked bits with the stored network. Both parsers report bad
 * input with IllegalArgumentException.
 */
package com.evrovan.blacklist.secadmin.url;

public class IPMask {

	public static final int getIPAddr(String ipString) throws IllegalArgumentException {
		if (ipString == null) {
			throw new IllegalArgumentException("NOT an IP address");
		}

		int ip = 0;
		int pos = 0;
		int p = -1;
		int len = 0;
		int i = 0, num = 0;

		// i counts the parts read and pos jumps past each dot, so a string ending in a dot stops
		// the loop one part short.
		for (pos = 0, len = ipString.length(); pos < len; ++i, pos = p + 1) {
			p = ipString.indexOf('.', pos);
			if (p < 0) {
				p = len;
			}

			num = -1;
			try {
				// An empty or non-numeric part leaves num at -1, which fails the range check
				// below.
				num = Integer.parseInt(ipString.substring(pos, p));
			}catch(NumberFormatException e){
				
			}
			if (num >= 0 && num <= 255) {
				ip = (ip << 8) | num;
			}else {
				throw new IllegalArgumentException("INVALID IP address: " + ipString);
			}
		}
		// Exactly four parts are required, so "10.1.2" and "1.2.3.4.5" both throw.
		if (i != 4) {
			throw new IllegalArgumentException("INVALID IP address :" + ipString);
		}
		return ip;
	}

	public static final IPMask getIPAddrMask(String ipString) throws IllegalArgumentException {
		int p = -1;

		if (ipString != null) {
			p = ipString.indexOf('/');
		}

		if (p < 0) {
			throw new IllegalArgumentException("INVALID IP Mask: " + ipString);
		}

		int ip = getIPAddr(ipString.substring(0, p));
		// mask stays -1 when the text after the slash isn't a number, and the range check then
		// rejects it.
		int mask = -1, temp = -1;

		try {
			mask = Integer.parseInt(ipString.substring(p + 1));
		}catch (NumberFormatException e) {
			
		}
		if (mask < MIN_NETMASK || mask > MAX_NETMASK) {
			throw new IllegalArgumentException("INVALID IP Mask :" + ipString);
		}

		temp = 1;
		int tempMask = 0;

		// Sets the low 32-mask bits, and the XOR then inverts them into the netmask. For /8 the
		// loop builds 0x00FFFFFF and the result is 0xFF000000. /32 gives 0xFFFFFFFF, and /0 gives
		// 0, which matches every valid address.
		for (int i=0; i<(32-mask); ++i) {
			tempMask |= temp;
			temp <<= 1;
		}

		tempMask ^= 0xFFFFFFFF;
		ip = ip & tempMask;

		IPMask ret = new IPMask();
		ret.ipMask = tempMask;
		ret.ipMaskValue = ip;

		return ret;
	}

	public boolean matches(String ipString) throws IllegalArgumentException {
		int data = getIPAddr(ipString);
		return ((data & ipMask) == ipMaskValue);
	}

	public String toString() {
		StringBuilder sb = new StringBuilder(16);
		int data = 0;

		data = (ipMask >> 24) & 0xFF;
		sb.append(String.valueOf(data));
		sb.append('.');

		data = (ipMask >> 16) & 0xFF;
		sb.append(String.valueOf(data));
		sb.append('.');

		data = (ipMask >> 8) & 0xFF;
		sb.append(String.valueOf(data));
		sb.append('.');

		data = (ipMask) & 0xFF;
		sb.append(String.valueOf(data));

		return sb.toString();
	}

	private int ipMask;
	private int ipMaskValue;

	private static final int MIN_NETMASK = 0;
	private static final int MAX_NETMASK = 32;
}
