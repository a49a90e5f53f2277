/*
 * Keeps moderator accounts either in a directory service reached through JNDI or in a MODERATOR2
 * SQL table, and the static useDirectory flag decides which one most public methods use. In
 * directory mode, a login is checked by finding the user's DN with a filtered search and then
 * binding as that DN with the password. User details are read from the directory and mirrored into
 * the table by syncModerator, so that a status can be stored for them. Directory listings come
 * from a static cached Vector, and a background refresher thread is started for it on first use.
 * In table mode, the public methods get a connection from DatabaseConfig and call the
 * package-level SQL helpers at the end of the class.
 */
package com.ixberel.ims;

import com.ixberel.ums.AdConfig;
import com.ixberel.ums.UserLookup;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.DirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

public class ModeratorStore {
	/**
	 * Static, so it is shared by every instance: true sends logins, lookups and listings to the
	 * directory, and false sends them to the MODERATOR2 table.
	 */
	static boolean useDirectory = true;

	public static void setUseDirectory(boolean useDir) {
		useDirectory = useDir;
	}

	/**
	 * The same attribute is used to match the login in search filters and to read the login back
	 * when building listings, so both stay consistent with the configured naming style.
	 */
	private String getLoginAttribute(AdConfig config) {
		return config.adUseUPN ? "userPrincipalName" : "sAMAccountName";
	}

	/**
	 * Shared across instances. Only getGroupDn assigns it, and nothing in this class resets it
	 * once a non-null value is stored.
	 */
	static String groupDn = null;

	/**
	 * A configured value with '=' after its first character is taken as a DN already; for example
	 * "CN=Mods,DC=x" is used as is, while "Mods" is resolved by a search. If the search finds
	 * nothing, groupDn stays null and the next call searches again.
	 */
	private String getGroupDn() {
		if (groupDn == null) {
			String group = AdConfig.getDefaultInstance().getAdUserGroup();
			if (group.indexOf('=') > 0) {
				groupDn = group;
			} else
				groupDn = findGroupDn(group);
		}
		return groupDn;
	}

	/**
	 * Returns the first value of the attribute, or defaultValue when the attribute is absent. Any
	 * exception from reading or casting the value is swallowed and also yields defaultValue.
	 */
	String getAttribute(SearchResult result, String key, String defaultValue) {
		Attribute attr = result.getAttributes().get(key);
		if (attr != null) {
			try {
				return (String) attr.get();
			} catch (Exception e) {
			}
		}
		return defaultValue;
	}

	/**
	 * Searches the whole subtree under baseDN and uses only the first hit. Because the result name
	 * is relative to the search base, baseDN is appended to form the full DN. Returns null when
	 * nothing matches or a NamingException occurs.
	 */
	private String findGroupDn(String groupName) {
		AdConfig config = AdConfig.getDefaultInstance();
		String rc = null;
		try {
			SearchControls controls = new SearchControls();
			String[] attributeList = { "name" };

			controls.setReturningAttributes(attributeList);
			controls.setSearchScope(SearchControls.SUBTREE_SCOPE);

			String searchFilter = "(&(objectClass=group)(name=" + groupName + "))";
			String searchBase = config.baseDN;

			DirContext ctx = config.getCTX();

			NamingEnumeration answer = ctx.search(searchBase, searchFilter, controls);
			if (answer.hasMoreElements()) {
				SearchResult result = (SearchResult) answer.next();
				rc = result.getName() + "," + config.baseDN;
			}

			ctx.close();
		} catch (NamingException ne) {
			ne.printStackTrace();
		}
		return rc;
	}

	/**
	 * Returns the user's DN only when the user also passes the group gate. An empty adUserGroup
	 * admits any matching user; otherwise one memberOf value must satisfy UserLookup.namesGroup,
	 * so a user with no memberOf attribute is rejected. Returns null when there is no context, no
	 * match, no membership, or a NamingException.
	 */
	private String findUserDn(String loginName) {
		AdConfig config = AdConfig.getDefaultInstance();
		String userAttr = getLoginAttribute(config);
		String rc = null;
		DirContext ctx = null;
		try {
			SearchControls controls = new SearchControls();
			String[] attributeList = { "name", "memberOf" };

			controls.setReturningAttributes(attributeList);
			controls.setSearchScope(SearchControls.SUBTREE_SCOPE);

			// the login name is passed as a filter argument so that it gets escaped
			String searchFilter = "(&(objectClass=user)(" + userAttr + "={0}))";
			String searchBase = config.baseDN;

			ctx = config.getCTX();
			if (ctx == null)
				return null;

			// The login name is supplied as filter argument {0}, and only the first search result
			// is examined.
			NamingEnumeration answer = ctx.search(searchBase, searchFilter, new Object[] { loginName }, controls);
			boolean pass = false;
			if (answer.hasMoreElements()) {
				SearchResult result = (SearchResult) answer.next();
				Attribute attrs = result.getAttributes().get("memberOf");
				if (config.getAdUserGroup().length() == 0)
					pass = true;
				else if (attrs != null) {
					pass = false;
					NamingEnumeration a = attrs.getAll();
					while (a.hasMoreElements()) {
						String member = (String) a.next();
						if (UserLookup.namesGroup(member, config.getAdUserGroup())) {
							pass = true;
							break;
						}
					}
				}
				if (pass) {
					// The DN is built the same way as in findGroupDn: the relative result name
					// plus baseDN.
					rc = result.getName() + "," + config.baseDN;
				}
			}

			ctx.close();
		} catch (NamingException e) {
			e.printStackTrace();
			try {
				ctx.close();
			} catch (NamingException ne) {
			}
		}
		return rc;
	}

	/**
	 * Applies the same search and group gate as findUserDn, then builds a Moderator from the
	 * result. displayName becomes empty when it is missing. The moderator flag is set when
	 * adModeratorGroup is empty or one memberOf value names it. Returns null when the user is not
	 * found, fails the gate, or an error occurs.
	 */
	private Moderator loadModeratorFromDirectory(String loginName) {
		Moderator rc = null;
		AdConfig config = AdConfig.getDefaultInstance();
		String userAttr = getLoginAttribute(config);
		try {
			SearchControls controls = new SearchControls();
			String[] attributeList = { "name", "displayName", "memberOf" };

			controls.setReturningAttributes(attributeList);
			controls.setSearchScope(SearchControls.SUBTREE_SCOPE);

			// the login name is passed as a filter argument so that it gets escaped
			String searchFilter = "(&(objectClass=user)(" + userAttr + "={0}))";
			String searchBase = config.baseDN;

			DirContext ctx = config.getCTX();
			if (ctx == null)
				return null;

			NamingEnumeration answer = ctx.search(searchBase, searchFilter, new Object[] { loginName }, controls);
			boolean pass = false;

			if (answer.hasMoreElements()) {
				SearchResult result = (SearchResult) answer.next();
				Attribute memberOfAttrs = result.getAttributes().get("memberOf");
				if (config.getAdUserGroup().length() == 0)
					pass = true;
				else if (memberOfAttrs != null) {
					pass = false;

					NamingEnumeration a = memberOfAttrs.getAll();
					while (a.hasMoreElements()) {
						String member = (String) a.next();
						if (UserLookup.namesGroup(member, config.getAdUserGroup())) {
							pass = true;
							break;
						}
					}
				}
				if (pass) {
					String dispName = getAttribute(result, "displayName", "");
					rc = new Moderator();
					// The caller's loginName is stored rather than a directory attribute, so the
					// name later matches what callers pass to queryModerator.
					rc.setName(loginName);
					rc.setDisplayName(dispName);
					if (config.getAdModeratorGroup().length() == 0)
						rc.setModerator(true);
					else if (memberOfAttrs != null) {
						// getAll is called again to get a fresh enumeration, because the loop
						// above may already have consumed part of the first one.
						NamingEnumeration a = memberOfAttrs.getAll();
						while (a.hasMoreElements()) {
							String member = (String) a.next();
							if (UserLookup.namesGroup(member, config.getAdModeratorGroup())) {
								rc.setModerator(true);
								break;
							}
						}
					}
				}
			}

			ctx.close();
		} catch (NamingException e) {
			e.printStackTrace();
		}
		return rc;
	}

	/**
	 * Checks credentials by binding: a non-null context from getCTX with this DN and password
	 * means success. Any exception, such as rejected credentials, yields false. The context is
	 * closed at once because only the bind result matters.
	 */
	private boolean authenticate(String userDn, String password) {
		AdConfig config = AdConfig.getDefaultInstance();
		try {
			DirContext ctx = config.getCTX(userDn, password);
			if (ctx == null)
				return false;
			ctx.close();
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	// Directory caching
	static String cachedValue = null;
	/**
	 * Volatile, so threads waiting in getCachedModerators see the Vector once another thread
	 * assigns it. Null means no list is available yet.
	 */
	static volatile Vector cachedModerators = null;
	/**
	 * Starts at 0, so on the first call now minus lastRefreshTime always exceeds the interval and
	 * a refresh is started.
	 */
	static long lastRefreshTime = 0;
	/**
	 * 2 * 60 * 60 * 1000 = 7,200,000 milliseconds.
	 */
	static long refreshInterval = 2 * 60 * 60 * 1000; // refresh every two
														// hours
	static boolean refreshStarted = false;

	/**
	 * refreshStarted is static and only ever set to true, so repeated calls start at most one
	 * DirectoryRefresher thread in the process.
	 */
	public void startRefresh() {
		if (!refreshStarted) {
			refreshStarted = true;
			new DirectoryRefresher(this).start();
		}
	}

	/**
	 * Starts the refresher if needed, then polls every 100 ms until cachedModerators is non-null.
	 * Interruptions are ignored, so the caller keeps waiting.
	 */
	private Vector getCachedModerators() {
		long now = System.currentTimeMillis();
		if (!refreshStarted && now - lastRefreshTime > refreshInterval)
			startRefresh();
		while (cachedModerators == null) {
			try {
				Thread.sleep(100);
			} catch (Exception e) {
			}
		}
		return cachedModerators;
	}

	/**
	 * Collects every value of the member attribute from each matching group, in the order they are
	 * returned. On a NamingException it prints the error and returns whatever was collected so
	 * far, so the result is never null.
	 */
	private Vector listGroupMembers(DirContext ctx, String groupDn) {
		AdConfig config = AdConfig.getDefaultInstance();
		Vector members = new Vector();
		try {

			SearchControls controls = new SearchControls();
			String[] attributeList = { "member" };

			controls.setSearchScope(SearchControls.SUBTREE_SCOPE);
			String searchFilter = "(&(objectClass=group)(distinguishedName=" + groupDn + "))";
			String searchBase = config.baseDN;

			controls.setReturningAttributes(attributeList);
			NamingEnumeration answer = ctx.search(searchBase, searchFilter, controls);
			while (answer.hasMoreElements()) {
				SearchResult result = (SearchResult) answer.next();
				Attribute attr = result.getAttributes().get("member");
				if (attr != null) {
					NamingEnumeration a = attr.getAll();
					while (a.hasMoreElements()) {
						String member = (String) a.next();
						members.addElement(member);
					}
				}
			}
		} catch (NamingException e) {
			e.printStackTrace();
		}
		return members;
	}

	/**
	 * There is no list of moderators in directory services. A moderator is
	 * either a member in a group or a user with display name (if group AD group
	 * name is blank).
	 */
	final Vector loadDisplayNameUsers() {
		// Without a configured group, every user under baseDN is scanned and only those with a
		// non-empty displayName are kept. With a group, each member DN is looked up separately,
		// and members are kept even when their displayName is blank. Returns an empty Vector when
		// no context is available.
		AdConfig config = AdConfig.getDefaultInstance();
		String loginAttr = getLoginAttribute(config);

		Vector moderators = new Vector();
		try {
			DirContext ctx = config.getCTX();
			if (ctx == null)
				return moderators;

			if (config.getAdUserGroup().length() == 0) {
				SearchControls controls = new SearchControls();
				{
					String[] attributeList = { "name", loginAttr, "displayName" };
					controls.setReturningAttributes(attributeList);
				}
				controls.setSearchScope(SearchControls.SUBTREE_SCOPE);
				String searchFilter = "(&(objectClass=user))";

				NamingEnumeration answer = ctx.search(config.baseDN, searchFilter, controls);
				while (answer.hasMoreElements()) {
					SearchResult result = (SearchResult) answer.next();
					String name = getAttribute(result, loginAttr, "");
					String displayName = getAttribute(result, "displayName", "");
					if (displayName == null || displayName.length() == 0)
						continue;
					Moderator mod = new Moderator();
					mod.setName(name);
					mod.setDisplayName(displayName);
					moderators.addElement(mod);
				}
			} else {
				// This runs one search per member DN. A member that is not a user object, or that
				// lies outside baseDN, gives no hit and is dropped.
				Vector members = listGroupMembers(ctx, getGroupDn());

				SearchControls controls = new SearchControls();
				{
					String[] attributeList = { "name", loginAttr, "displayName" };
					controls.setReturningAttributes(attributeList);
				}
				controls.setSearchScope(SearchControls.SUBTREE_SCOPE);
				String baseDn = config.baseDN;
				for (int i = 0; i < members.size(); i++) {
					String member = (String) members.elementAt(i);
					String searchFilter = "(&(objectClass=user)(distinguishedName=" + member + "))";
					NamingEnumeration answer = ctx.search(baseDn, searchFilter, controls);
					if (answer.hasMoreElements()) {
						SearchResult result = (SearchResult) answer.next();
						String name = getAttribute(result, loginAttr, "");
						String displayName = getAttribute(result, "displayName", "");
						Moderator mod = new Moderator();
						mod.setName(name);
						mod.setDisplayName(displayName);
						moderators.addElement(mod);
					}
				}
			}
			// Not reached after a NamingException, which goes straight to the catch block.
			ctx.close();
		} catch (NamingException e) {
			e.printStackTrace();
		}
		return moderators;
	}

	/**
	 * Has the same shape as loadDisplayNameUsers, but the display name is built as "surname,
	 * givenName". For example, sn "Smith" and givenName "Ann" give "Smith, Ann", and a missing
	 * givenName gives "Smith, ". In the no-group mode, users without sn are skipped.
	 */
	final Vector loadSurnameUsers() {
		AdConfig config = AdConfig.getDefaultInstance();
		String loginAttr = getLoginAttribute(config);

		Vector moderators = new Vector();
		try {
			DirContext ctx = config.getCTX();
			if (ctx == null)
				return moderators;

			if (config.getAdUserGroup().length() == 0) {
				SearchControls controls = new SearchControls();
				{
					String[] attributeList = { "name", loginAttr, "sn", "givenName" };
					controls.setReturningAttributes(attributeList);
				}
				controls.setSearchScope(SearchControls.SUBTREE_SCOPE);
				String searchFilter = "(&(objectClass=user))";

				NamingEnumeration answer = ctx.search(config.baseDN, searchFilter, controls);
				while (answer.hasMoreElements()) {
					SearchResult result = (SearchResult) answer.next();
					String name = getAttribute(result, loginAttr, "");
					String surname = getAttribute(result, "sn", "");
					String givenName = getAttribute(result, "givenName", "");
					if (surname == null || surname.length() == 0)
						continue;
					Moderator mod = new Moderator();
					mod.setName(name);
					mod.setDisplayName(surname + ", " + givenName);
					moderators.addElement(mod);
				}
			} else {
				Vector members = listGroupMembers(ctx, getGroupDn());

				SearchControls controls = new SearchControls();
				{
					String[] attributeList = { "name", loginAttr, "sn", "givenName" };
					controls.setReturningAttributes(attributeList);
				}
				controls.setSearchScope(SearchControls.SUBTREE_SCOPE);
				String baseDn = config.baseDN;
				for (int i = 0; i < members.size(); i++) {
					String member = (String) members.elementAt(i);
					String searchFilter = "(&(objectClass=user)(distinguishedName=" + member + "))";
					NamingEnumeration answer = ctx.search(baseDn, searchFilter, controls);
					if (answer.hasMoreElements()) {
						SearchResult result = (SearchResult) answer.next();
						String name = getAttribute(result, loginAttr, "");
						String surname = getAttribute(result, "sn", "");
						String givenName = getAttribute(result, "givenName", "");
						Moderator mod = new Moderator();
						mod.setName(name);
						mod.setDisplayName(surname + ", " + givenName);
						moderators.addElement(mod);
					}
				}
			}
			ctx.close();
		} catch (NamingException e) {
			e.printStackTrace();
		}
		return moderators;
	}

	/**
	 * Counts the cached list, so it can block until that list exists.
	 */
	public int countDirectoryModerators() {
		return getCachedModerators().size();
	}

	/**
	 * Both ends are clamped to the list size: with 10 entries, offset 8 and count 5 give
	 * subList(8,10), which is two items, while offset 12 gives an empty subList(10,10). The slice
	 * is copied into a new Vector, so callers cannot change the cache through it.
	 */
	public Vector getModerators(int offset, int count) {
		Vector all = getCachedModerators();
		return new Vector(all.subList(Math.min(offset, all.size()), Math.min(offset + count, all.size())));
	}

	/**
	 * Logs in in two steps: DN lookup with the group gate, then a bind. An unknown user, or one
	 * outside the group, returns false without any bind attempt.
	 */
	public boolean checkDirectoryLogin(String loginName, String password) {

		String userDn = findUserDn(loginName);
		if (userDn == null)
			return false;
		return authenticate(userDn, password);
	}

	/**
	 * Makes sure a table row exists before writing the status. If none exists, syncModerator reads
	 * the user from the directory and inserts a row with status 1, which is then overwritten here.
	 * syncModerator opens its own connection while db is still open. Returns false when there is
	 * no connection, the user is not in the directory, or an SQL error occurs.
	 */
	public boolean updateStatus(String login, int status) {
		Connection db = DatabaseConfig.getConnection();
		if (db == null)
			return false;
		try {
			Moderator record = queryModerator(db, login);
			if (record == null) {
				record = syncModerator(login);
				if (record == null) {
					db.close();
					return false;
				}
			}

			writeStatus(db, login, status);

			db.close();
		} catch (SQLException e) {
			System.err.println("SQLException: " + e.getMessage());
			try {
				db.close();
			} catch (SQLException ce) {
			}
			return false;
		}

		return true;
	}

	/**
	 * A missing row is inserted with status 1 and the directory's display name and moderator flag;
	 * password, seatLimit and diskQuota keep whatever a new Moderator holds. For an existing row,
	 * those two values are applied to the returned object only, and no update statement is run.
	 * Returns null when the directory lookup, the connection or the SQL fails.
	 */
	public Moderator syncModerator(String login) {
		Moderator mod = loadModeratorFromDirectory(login);

		if (mod != null) {
			Connection db = DatabaseConfig.getConnection();
			if (db == null)
				return null;
			try {
				Moderator record = queryModerator(db, login);
				if (record == null) {
					record = new Moderator();
					record.setName(login);
					record.setDisplayName(mod.getDisplayName());
					record.setModerator(mod.isModerator());
					record.setStatus(1);
					insertModerator(db, record);
				} else {
					record.setDisplayName(mod.getDisplayName());
					record.setModerator(mod.isModerator());
				}
				db.close();
				return record;
			} catch (SQLException e) {
				System.err.println("SQLException: " + e.getMessage());
				try {
					db.close();
				} catch (SQLException ce) {
				}
				return null;
			}
		}
		return null;
	}

	/**
	 * Directory writes are not supported, so addModerator returns false in directory mode.
	 */
	public boolean addModeratorToDirectory(Moderator record) {
		return false;
	}

	/**
	 * Always false, so removeModerator reports failure in directory mode.
	 */
	public boolean removeModeratorFromDirectory(String loginName) {
		return false;
	}

	/**
	 * Always false, so updateModerator reports failure in directory mode.
	 */
	public boolean updateModeratorInDirectory(Moderator record) {
		return false;
	}

	/**
	 * In directory mode, db is not used, and syncModerator opens its own connection.
	 */
	Moderator findModerator(Connection db, String name) throws SQLException {
		if (useDirectory)
			return syncModerator(name);
		else
			return queryModerator(db, name);
	}

	/**
	 * Returns -1 in table mode when there is no connection or an SQL error. Directory mode uses
	 * the cache and may block.
	 */
	public int countModerators() {
		if (useDirectory)
			return countDirectoryModerators();
		else {
			Connection db = DatabaseConfig.getConnection();
			if (db == null)
				return -1;

			try {
				int count = queryModeratorCount(db);
				db.close();
				return count;
			} catch (SQLException e) {
				System.err.println("SQLException: " + e.getMessage());
				return -1;
			}
		}
	}

	/**
	 * Does not check useDirectory, so it always writes to the table.
	 */
	public boolean saveDisplayNameAndPassword(Moderator record) {
		Connection db = DatabaseConfig.getConnection();
		if (db == null)
			return false;

		boolean result = false;
		try {
			updateDisplayNameAndPassword(db, record);

			db.close();
			result = true;
		} catch (SQLException e) {
			System.err.println("SQLException: " + e.getMessage());
			result = false;
		}
		return result;
	}

	/**
	 * Directory mode goes through updateStatus, so a missing row is created first. Table mode
	 * writes directly, and an unknown login updates zero rows but still returns true.
	 */
	public boolean setModeratorStatus(String login, int status) {
		if (useDirectory)
			return updateStatus(login, status);
		else {
			boolean result = false;
			Connection db = DatabaseConfig.getConnection();
			if (db == null)
				return false;

			try {
				writeStatus(db, login, status);

				db.close();
				result = true;
			} catch (SQLException e) {
				System.err.println("SQLException: " + e.getMessage());
			}
			return result;
		}
	}

	/**
	 * In table mode, the password is compared as an exact string; a missing record or a null
	 * stored password returns false.
	 */
	public boolean checkPassword(String login, String password) {
		if (useDirectory) {
			return checkDirectoryLogin(login, password);
		} else {
			Moderator record = getModerator(login);
			if (record == null || record.getPassword() == null || !record.getPassword().equals(password)) {
				return false;
			}
		}
		return true;
	}

	public boolean verifyModeratorPassword(Moderator moderatorRecord) {
		// This lookup runs in both modes. In directory mode it calls syncModerator, which may
		// insert a row before the bind check decides the result.
		Moderator record = getModerator(moderatorRecord.name);

		if (useDirectory)
			return checkDirectoryLogin(moderatorRecord.name, moderatorRecord.password);
		else if (record == null || record.getPassword() == null || !record.getPassword().equals(moderatorRecord.password))
			return false;
		return true;
	}

	/**
	 * In table mode, returns null rather than an empty Vector when there is no connection or an
	 * SQL error.
	 */
	public Vector listModerators(int first, int count) {

		if (useDirectory)
			return getModerators(first, count);
		else {
			Vector records = null;
			Connection db = DatabaseConfig.getConnection();
			if (db == null)
				return null;

			try {
				records = queryModeratorPage(db, first, count);

				db.close();
			} catch (SQLException e) {
				System.err.println("SQLException: " + e.getMessage());
				return null;
			}
			return records;
		}

	}

	public Moderator getModerator(String login) {
		if (useDirectory)
			return syncModerator(login);
		else {
			Moderator record = null;
			Connection db = DatabaseConfig.getConnection();
			if (db == null)
				return null;

			try {
				record = queryModerator(db, login);

				db.close();
			} catch (SQLException e) {
				System.err.println("SQLException: " + e.getMessage());
				return null;
			}

			return record;
		}
	}

	/**
	 * In table mode, inserts only when no row has the same name, so a duplicate name returns
	 * false.
	 */
	public boolean addModerator(Moderator record) {
		if (useDirectory)
			return addModeratorToDirectory(record);
		boolean result = false;
		Connection db = DatabaseConfig.getConnection();
		if (db == null)
			return false;

		try {
			Moderator oldRecord = queryModerator(db, record.name);
			if (oldRecord == null) {
				insertModerator(db, record);
				result = true;
			}

			db.close();
		} catch (SQLException e) {
			System.err.println("SQLException: " + e.getMessage());
		}
		return result;
	}

	/**
	 * Returns true even when no row matched the login.
	 */
	public boolean removeModerator(String login) {
		if (useDirectory)
			return removeModeratorFromDirectory(login);

		boolean result = false;
		Connection db = DatabaseConfig.getConnection();
		if (db == null)
			return false;

		try {
			deleteModeratorRecord(db, login);

			db.close();
			result = true;
		} catch (SQLException e) {
			System.err.println("SQLException: " + e.getMessage());
		}
		return result;
	}

	/**
	 * Only rewrites an existing row; returns false when the name is not found.
	 */
	public boolean updateModerator(Moderator record) {
		if (useDirectory)
			return updateModeratorInDirectory(record);

		boolean result = false;
		Connection db = DatabaseConfig.getConnection();
		if (db == null)
			return false;

		try {
			Moderator oldRecord = queryModerator(db, record.name);
			if (oldRecord != null) {
				updateAllFields(db, record);
				result = true;
			}

			db.close();
		} catch (SQLException e) {
			System.err.println("SQLException: " + e.getMessage());
		}
		return result;
	}

	/**
	 * Uses LIMIT offset,count syntax; for example, offset 20 and count 10 return at most ten rows
	 * after skipping twenty. Any exception, not just SQLException, returns null.
	 */
	public Vector queryModeratorPage(Connection db, int offset, int count) {
		Vector v = new Vector();
		String sql;
		try {
			Statement stmt = db.createStatement();

			sql = "select * from MODERATOR2 LIMIT " + offset + "," + count + ";";
			ResultSet rs = stmt.executeQuery(sql);
			while (rs.next()) {
				Moderator r = new Moderator();
				r.name = rs.getString("NAME");
				r.displayName = rs.getString("DISPLAYNAME");
				r.password = rs.getString("PASSWORD");
				r.seatLimit = rs.getInt("SEATLIMIT");
				r.diskQuota = rs.getInt("DISKQUOTA");
				// Only the value 1 maps to true, and any other integer maps to false.
				r.moderator = rs.getInt("MODERATOR") == 1;
				r.status = rs.getInt("STATUS");
				v.addElement(r);
			}

			stmt.close();
		} catch (Exception e) {
			System.err.println("SQLException: " + e.getMessage());
			return null;
		}

		return v;
	}

	/**
	 * Reads the first row with this name, or returns null when there is none.
	 */
	Moderator queryModerator(Connection db, String name) throws SQLException {
		PreparedStatement stmt = db.prepareStatement("select * from MODERATOR2 where NAME=?");
		Moderator result = null;

		stmt.setString(1, name);
		ResultSet rs = stmt.executeQuery();
		if (rs.next()) {
			result = new Moderator();
			result.name = rs.getString("NAME");
			result.displayName = rs.getString("DISPLAYNAME");
			result.password = rs.getString("PASSWORD");
			result.seatLimit = rs.getInt("SEATLIMIT");
			result.diskQuota = rs.getInt("DISKQUOTA");
			result.moderator = (rs.getInt("MODERATOR") == 1);
			result.status = rs.getInt("STATUS");
		}

		stmt.close();
		return result;
	}

	/**
	 * The insert is positional, so the table's columns must be in this order: name, displayName,
	 * password, seatLimit, diskQuota, moderator as 1 or 0, status.
	 */
	void insertModerator(Connection db, Moderator r) throws SQLException {
		PreparedStatement stmt = db.prepareStatement("insert into MODERATOR2 values(?, ?, ?, ?, ?, ?, ?)");

		stmt.setString(1, r.name);
		stmt.setString(2, r.displayName);
		stmt.setString(3, r.password);
		stmt.setInt(4, r.seatLimit);
		stmt.setInt(5, r.diskQuota);
		stmt.setInt(6, r.isModerator() ? 1 : 0);
		stmt.setInt(7, r.status);
		stmt.executeUpdate();

		stmt.close();
	}

	void updateDisplayNameAndPassword(Connection db, Moderator r) throws SQLException {
		PreparedStatement stmt = db.prepareStatement("update MODERATOR2 set displayName=?, password=? where name=?");
		stmt.setString(1, r.displayName);
		stmt.setString(2, r.password);
		stmt.setString(3, r.name);
		stmt.executeUpdate();
		stmt.close();
	}

	/**
	 * Overwrites every column, including password, with the record's values; name is only used to
	 * select the row.
	 */
	void updateAllFields(Connection db, Moderator r) throws SQLException {
		PreparedStatement stmt = db.prepareStatement("update MODERATOR2 set displayName=?, password=?, seatlimit=?, diskQuota=?, moderator=?, status=? where name=?");

		stmt.setString(1, r.displayName);
		stmt.setString(2, r.password);
		stmt.setInt(3, r.seatLimit);
		stmt.setInt(4, r.diskQuota);
		stmt.setInt(5, r.isModerator() ? 1 : 0);
		stmt.setInt(6, r.status);
		stmt.setString(7, r.name);
		stmt.executeUpdate();

		stmt.close();
	}

	void deleteModeratorRecord(Connection db, String name) throws SQLException {
		PreparedStatement stmt = db.prepareStatement("delete from MODERATOR2 where name = ?");

		stmt.setString(1, name);
		stmt.executeUpdate();

		stmt.close();
	}

	/**
	 * Updating a name with no row changes nothing and raises no error.
	 */
	void writeStatus(Connection db, String name, int status) throws SQLException {
		PreparedStatement stmt = db.prepareStatement("update MODERATOR2 set status=? where name=?");

		stmt.setInt(1, status);
		stmt.setString(2, name);
		stmt.executeUpdate();

		stmt.close();
	}

	/**
	 * Returns -1 if the count query yields no row.
	 */
	int queryModeratorCount(Connection db) throws SQLException {
		int result = -1;
		Statement stmt = db.createStatement();

		ResultSet rs = stmt.executeQuery("select count(*) as cnt from MODERATOR2");
		if (rs.next())
			result = rs.getInt("cnt");

		stmt.close();
		return result;
	}
}
