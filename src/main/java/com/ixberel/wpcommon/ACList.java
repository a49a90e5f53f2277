/*
 * Keeps an ordered list of AclEntry rules and a fallback action, and saves and loads them as a
 * text file at the path given to setPath. getAction checks the rules from first to last and uses
 * rootAction when none matches. store and load must use the same path. store writes the rules in
 * reverse order and load inserts each line at the front, so a store followed by a load keeps the
 * original order.
 */
package com.ixberel.wpcommon;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.StringTokenizer;
import java.util.Vector;

public class ACList extends Vector {
	int rootAction = AccessBits.GRANT;
	
	String path;

	public void setRootAction(int rootAction) {
		this.rootAction = rootAction;
	}
	
	public int getRootAction() {
		return rootAction;
	}
	
	/**
	 * The first entry whose matchAction result is not 0 decides the action, because 0 means that
	 * entry did not match.
	 */
	public int getAction(String ip, String hostname) {
		for(int i = 0; i < size(); i++) {
			AclEntry entry = (AclEntry)elementAt(i);
			int act = entry.matchAction(ip, hostname);
			if(act != 0)
				return act;
		}

		return rootAction;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void addACItem(int action, String pattern, int matchType) {
		AclEntry item = new AclEntry();
		item.action = action;
		item.pattern = pattern;
		item.matchType = matchType;
		addElement(item);
	}

	public void store() {
		try {
			BufferedWriter writer = new BufferedWriter(new FileWriter(path));

			if(rootAction == AccessBits.GRANT)
				writer.write("GRANTALL");
			else
				writer.write("DENYALL");
			writer.newLine();

			// Writes the last entry first, because load inserts each line at index 0 and so
			// restores this order.
			for(int i = size() - 1; i >= 0; i--) {
				AclEntry entry = (AclEntry)elementAt(i);
				writer.write(entry.action == AccessBits.GRANT ? "GRANT " : "DENY ");
				writer.write(entry.pattern + " ");
				writer.write(entry.matchType == AclEntry.MATCH_IP ? "IPADDR"
					: entry.matchType == AclEntry.MATCH_NETMASK ? "NETMASK" : "HOSTNAME");
				writer.newLine();
			}

			writer.close();
		} catch(Exception e) {;}
	}

	public void load() {
		// Resetting first means a missing or unreadable file leaves an empty list that grants
		// everything.
		removeAllElements();
		rootAction = AccessBits.GRANT;

		try (BufferedReader reader = new BufferedReader(new FileReader(path))) {

			String line = reader.readLine();
			// Any first line other than GRANTALL, ignoring case and surrounding spaces, makes the
			// fallback DENY. An empty file throws here, so the GRANT reset stays in place.
			if("GRANTALL".equals(line.trim().toUpperCase()))
				rootAction = AccessBits.GRANT;
			else
				rootAction = AccessBits.DENY;

			while((line = reader.readLine()) != null) {
				StringTokenizer st = new StringTokenizer(line, " \t");

				// Each line needs three tokens. A shorter line throws and ends the load, and the
				// entries read before it are kept. Patterns are stored upper-cased.
				String actionStr = ((String)st.nextElement()).toUpperCase();
				String patternStr = ((String)st.nextElement()).toUpperCase();
				String typeStr = ((String)st.nextElement()).toUpperCase();

				AclEntry entry = new AclEntry();
				entry.action = "GRANT".equals(actionStr) ? AccessBits.GRANT : AccessBits.DENY;
				entry.pattern = patternStr;
				entry.matchType = "IPADDR".equals(typeStr) ? AclEntry.MATCH_IP
					: "NETMASK".equals(typeStr) ? AclEntry.MATCH_NETMASK : AclEntry.MATCH_HOSTNAME;
				insertElementAt(entry, 0);
			}
		} catch(Exception e) {;}
	}
}
