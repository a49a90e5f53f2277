/*
 * Finds a user in the local USER table, or, when the static useAD flag is set, first in the
 * directory and then mirrors the result into that table. The directory path searches by the
 * configured login attribute, requires membership in the configured user group, and inserts or
 * updates the local row with the directory display name. Once a connection is obtained from
 * DbManager.getConnection, it is closed on every return path.
 */
package com.ixberel.ums;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.DirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

/**
 * Looks up users in the local database or in Active Directory.
 */
public class UserLookup {

	/**
	 * Process-wide switch read by findUser; UmsStarter sets it at startup from SystemConfig.
	 */
	static boolean useAD = false;

	static String adUsername = null;

	static String adDisplayName = null;

	static Vector cache = null;

	static long cacheLoadedAt = 0;

	static long cacheTimeoutMillis = 120 * 60 * 1000;

	static boolean cacheValid = false;

	public static void setUseAD(boolean useAD) {
		UserLookup.useAD = useAD;
	}

	private String getLoginAttribute(AdConfig adConfig) {
		if(adConfig.adUseUPN) {
			return "userPrincipalName";
		}
		else {
			return "sAMAccountName";
		}
	}
	
	/**
	 * Returns the attribute's first value, or defaultValue when the attribute is absent or reading
	 * it or casting it to String fails.
	 */
	String getAttributeOrDefault(SearchResult sr, String attrName, String defaultValue) {
		Attribute a = sr.getAttributes().get(attrName);
		if(a != null) {
			try {
				return (String) a.get();
			} catch (Exception e) {
				return defaultValue;
			}
		}
		return defaultValue;
	}
	
	/**
	 * True when a memberOf value names the group: the group's full DN, or a DN that begins with
	 * CN=<group name>.
	 */
	public static boolean namesGroup(String member, String group) {
		// For group "Staff", "CN=Staff,OU=X" matches because regionMatches compares the first
		// group length plus 4 characters, ignoring case. "CN=Staffing,OU=X" does not match,
		// because a comma must follow the group name.
		return member.equalsIgnoreCase(group) || member.regionMatches(true, 0, "CN=" + group + ",", 0, group.length() + 4);
	}

	/**
	 * Searches the whole subtree under baseDN while bound as the admin, passing username as filter
	 * argument {0} so the search call encodes it. Returns a User with only name and display name
	 * set when the first match has a memberOf value naming adUserGroup. Otherwise, or on any
	 * naming error, it returns null.
	 */
	private User findUserInAd(String username) {
		AdConfig adConfig = AdConfig.getDefaultInstance();
		String loginAttr = getLoginAttribute(adConfig);
		DirContext ctx = null;
		try {
			SearchControls ctls = new SearchControls();
			String[] attrIDs = { "name", "displayName", "memberOf" };
			ctls.setReturningAttributes(attrIDs);
			ctls.setSearchScope(SearchControls.SUBTREE_SCOPE);
			String filter = "(&(objectClass=user)(" + loginAttr + "={0}))";
			String base = adConfig.baseDN;
			ctx = adConfig.getCTX();
			if (ctx == null)
				return null;
			NamingEnumeration<SearchResult> answer = ctx.search(base, filter, new Object[] { username }, ctls);
			// only the first match is examined
			if (answer.hasMoreElements()) {
				SearchResult sr = answer.next();
				Attribute memberAttr = sr.getAttributes().get("memberOf");
				if (memberAttr != null) {
					boolean inGroup = false;
					for (NamingEnumeration<?> n = memberAttr.getAll(); n.hasMoreElements();) {
						String groupName = (String) n.next();
						if (namesGroup(groupName, adConfig.getAdUserGroup())) {
							inGroup = true;
							break;
						}
					}
					if (inGroup) {
						String displayName = getAttributeOrDefault(sr, "displayName", "");

						User u = new User();
						u.setName(username);
						u.setDisplayName(displayName);
						
						NamingEnumeration<?> allMembers = memberAttr.getAll();
						while (allMembers.hasMoreElements()) {
							String groupName = (String) allMembers.next();
							if (namesGroup(groupName, adConfig.getAdUserGroup())) {
								break;
							}
						}
						answer.close();
						ctx.close();
						return u;
					}
				}
			}
			ctx.close();
		} catch (NamingException ex) {
			ex.printStackTrace();
			try {
				ctx.close();
			} catch (NamingException e) {
			}
		}
		return null;
	}

	/**
	 * Directory membership decides access: without a qualifying directory entry the result is
	 * null, even if a local row exists. An existing row keeps its password and email and only its
	 * display name is refreshed. A new row is inserted with a null password and email.
	 */
	public User loadUser(String username) {
		// look up the user in AD.
		User u = findUserInAd(username);
		if (u == null) {
			return null;
		}

		Connection con = DbManager.getConnection();
		if (con == null)
			return null;
		try {
			User localUser = queryUser(con, username);
			if (localUser == null) {
				// add user to local
				localUser = new User();
				localUser.setName(username);
				localUser.setDisplayName(u.getDisplayName());
				insertUser(con, localUser);
			} else {
				// update user in local
				localUser.setDisplayName(u.getDisplayName());
				PreparedStatement stmt = con.prepareStatement(
						"update USER set DISPLAYNAME=? where NAME=?");
				stmt.setString(1, String.valueOf(u.getDisplayName()));
				stmt.setString(2, username);
				stmt.executeUpdate();
				stmt.close();
			}
			con.close();
			return localUser;
		} catch (SQLException ex) {
			System.err.println("SQLException: " + ex.getMessage());
			try {
				con.close();
			} catch (SQLException e) {
			}
			return null;
		}
	}

	public User findUser(String username) {
		if (useAD) {
			return loadUser(username);
		} else {
			Connection con = DbManager.getConnection();
			if (con == null)
				return null;
			try {
				User u = queryUser(con, username);
				con.close();
				return u;
			} catch (SQLException ex) {
				System.err.println("SQLException: " + ex.getMessage());
				try {
					con.close();
				} catch (SQLException e) {
				}
				return null;
			}
		}
	}

	
	/**
	 * Returns the first row whose NAME matches, or null when none does; the caller owns the
	 * connection and closes it.
	 */
	User queryUser(Connection con, String username) throws SQLException {
		PreparedStatement stmt = con.prepareStatement(
				"select * from USER where NAME=?");
		stmt.setString(1, username);
		User u = null;
		ResultSet rs = stmt.executeQuery();
		if (rs.next()) {
			u = new User();
			u.name = rs.getString("NAME");
			u.displayName = rs.getString("DISPLAYNAME");
			u.password = rs.getString("PASSWORD");
			u.email = rs.getString("EMAIL");
		}
		stmt.close();
		return u;
	}
	
	/**
	 * Relies on the USER column order NAME, DISPLAYNAME, PASSWORD, EMAIL, as created by
	 * DbManager.createTables.
	 */
	void insertUser(Connection con, User u) throws SQLException {
		PreparedStatement stmt = con.prepareStatement(
				"insert into USER values(?, ?, ?, ?)");
		// null fields are stored as the text "null"
		stmt.setString(1, String.valueOf(u.name));
		stmt.setString(2, String.valueOf(u.displayName));
		stmt.setString(3, String.valueOf(u.password));
		stmt.setString(4, String.valueOf(u.email));
		stmt.executeUpdate();
		stmt.close();
	}

}
