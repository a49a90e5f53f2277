/*
 * Holds the GRANT and DENY action codes that the ACL classes use, helpers that turn one bit of an
 * access mask into an action, and a parser for dotted IPv4 addresses. Neither code is 0, which
 * leaves 0 free for AclEntry's "no match" result.
 */
package com.ixberel.wpcommon;

import java.util.StringTokenizer;

public class AccessBits {
	static public final int GRANT = 2;

	static public final int DENY = 1;

	public static int getFlagCount() {
		return 19;
	}

	// Each actionForBitN returns GRANT when the bit is set in the mask, DENY otherwise.
	public static int actionForBit0(int mask) {
		return (mask & 0x01) != 0 ? GRANT : DENY;
	}

	public static int actionForBit1(int mask) {
		return (mask & 0x02) != 0 ? GRANT : DENY;
	}

	public static int actionForBit2(int mask) {
		return (mask & 0x04) != 0 ? GRANT : DENY;
	}

	public static int actionForBit3(int mask) {
		return (mask & 0x08) != 0 ? GRANT : DENY;
	}

	public static int actionForBit4(int mask) {
		return (mask & 0x10) != 0 ? GRANT : DENY;
	}

	public static int actionForBit5(int mask) {
		return (mask & 0x20) != 0 ? GRANT : DENY;
	}

	public static int actionForBit6(int mask) {
		return (mask & 0x40) != 0 ? GRANT : DENY;
	}

	public static int actionForBit7(int mask) {
		return (mask & 0x80) != 0 ? GRANT : DENY;
	}

	public static int actionForBit8(int mask) {
		return (mask & 0x100) != 0 ? GRANT : DENY;
	}

	public static int actionForBit9(int mask) {
		return (mask & 0x200) != 0 ? GRANT : DENY;
	}

	public static int actionForBit10(int mask) {
		return (mask & 0x400) != 0 ? GRANT : DENY;
	}

	public static int actionForBit12(int mask) {
		return (mask & 0x1000) != 0 ? GRANT : DENY;
	}

	// Converts a dotted IPv4 address to an int; returns 0 if it cannot be parsed.
	public static int ipToInt(String ip) {
		StringTokenizer st = new StringTokenizer(ip, ".");
		int ret;

		try {
			ret = Integer.parseInt(st.nextToken()) << 24;
			ret += Integer.parseInt(st.nextToken()) << 16;
			ret += Integer.parseInt(st.nextToken()) << 8;
			ret += Integer.parseInt(st.nextToken());
			return ret;
		} catch (Exception ex) {
			return 0;
		}
	}
}
