/*
 * One ACL rule. It compares a client's IP address or hostname with a pattern and returns its
 * action on a match, otherwise 0.
 */
package com.ixberel.wpcommon;

public class AclEntry {
	static public final int MATCH_NETMASK = 1;

	static public final int MATCH_IP = 0;

	static public final int MATCH_HOSTNAME = 2;

	public int matchType = MATCH_IP;

	public int action = AccessBits.GRANT;

	public String pattern;

	public int network = 0;

	public int netmask = 0;

	public AclEntry() {

	}

	/**
	 * For the three known match types, pattern must be non-null. An unknown match type returns 0
	 * without reading pattern.
	 */
	public int matchAction(String ip, String hostname) {
		if(matchType == MATCH_HOSTNAME) {
			if(pattern.equals(hostname))
				return action;
			else
				return 0;
		} else if(matchType == MATCH_IP) {
			if(pattern.equals(ip))
				return action;
			else
				return 0;
		} else if(matchType == MATCH_NETMASK)
		{
			// pattern is NETADDRESS/NETMASK, parsed lazily on first use
			if(network == 0)
			{
				int index = pattern.indexOf("/");
				if(index == -1)
					return 0;
				network = AccessBits.ipToInt(pattern.substring(0, index));
				netmask = AccessBits.ipToInt(pattern.substring(index + 1));
			}

			if((AccessBits.ipToInt(ip) & netmask) == network)
				return action;
			else
				return 0;
		} else
		return 0;
	}
}
