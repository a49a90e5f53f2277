/*
 * Checks the moderator store in two modes: database rows only, and a directory server started in
 * memory, whose users it checks passwords for, reads and copies into the database. Setup points
 * the directory config at that server and creates the tables; after each test the directory mode
 * is switched back on, since tests turn it off.
 */
package com.ixberel.ims;

import static org.junit.Assert.*;

import com.ixberel.ums.AdConfig;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;

import java.sql.Connection;
import java.util.Vector;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.DirectoryServer;

public class ModeratorStoreTest {
	static InMemoryDirectoryServer directory;
	ModeratorStore store = new ModeratorStore();

	@BeforeClass
	public static void startDirectory() throws Exception {
		// Port 0 lets the server pick a free port, which is read back for the LDAP URL.
		directory = DirectoryServer.start(0);
		AdConfig.getDefaultInstance().ldapURL = "ldap://127.0.0.1:" + directory.getListenPort();
		new DatabaseConfig().createTables();
	}

	@AfterClass
	public static void stopDirectory() {
		directory.shutDown(true);
	}

	@After
	public void useDirectoryAgain() {
		ModeratorStore.setUseDirectory(true);
	}

	@Test
	public void moderatorsInDatabase() {
		ModeratorStore.setUseDirectory(false);
		// A name unique per run avoids clashing with rows from earlier runs, and counts are taken
		// relative to before for the same reason.
		String name = "h" + System.nanoTime();
		int before = store.countModerators();
		Moderator m = new Moderator();
		m.setName(name);
		m.setDisplayName("Helen");
		m.password = "pw1";
		m.seatLimit = 5;
		// Add and update report whether a row changed: an update before the insert and a repeated
		// insert both give false.
		assertFalse("nothing to update", store.updateModerator(m));
		assertTrue(store.addModerator(m));
		assertFalse("a second insert is refused", store.addModerator(m));
		m.seatLimit = 9;
		m.setModerator(true);
		assertTrue(store.updateModerator(m));
		Moderator r = store.getModerator(name);
		assertEquals("Helen", r.getDisplayName());
		assertEquals(9, r.seatLimit);
		assertTrue(r.isModerator());
		assertEquals(before + 1, store.countModerators());
		assertEquals(1, store.listModerators(0, 1).size());
		assertEquals(before + 1, store.listModerators(0, before + 5).size());

		assertTrue(store.setModeratorStatus(name, 2));
		m.setDisplayName("Helen B");
		m.password = "pw2";
		assertTrue(store.saveDisplayNameAndPassword(m));
		r = store.getModerator(name);
		assertEquals(2, r.status);
		assertEquals("Helen B", r.getDisplayName());
		assertTrue(store.checkPassword(name, "pw2"));
		assertFalse(store.checkPassword(name, "pw1"));
		assertFalse(store.checkPassword(name + "x", "pw2"));

		assertTrue(store.removeModerator(name));
		assertNull(store.getModerator(name));
	}

	@Test
	public void moderatorsFromDirectory() throws Exception {
		assertTrue(store.checkPassword("alice@example.com", "alicepw"));
		assertFalse(store.checkPassword("alice@example.com", "bobpw"));
		// A right password is not enough: the account must also be in the user group set in the
		// config.
		assertFalse("carol is in no group", store.checkPassword("carol@example.com", "carolpw"));
		assertFalse(store.checkPassword("nobody@example.com", "x"));
		directory.add("dn: CN=Erin,CN=Users,dc=example,dc=com", "objectClass: user", "userPrincipalName: erin@example.com",
				"memberOf: CN=CIMeetingGuests,CN=Users,dc=example,dc=com", "userPassword: erinpw");
		assertFalse("erin is in no user group", store.checkPassword("erin@example.com", "erinpw"));
		directory.add("dn: CN=Dave,CN=Users,dc=example,dc=com", "objectClass: user", "userPrincipalName: dave@example.com",
				"memberOf: CN=CIMeeting,CN=Users,dc=example,dc=com", "memberOf: CN=CIMeetingModeratorsOld,CN=Users,dc=example,dc=com");
		// Membership in a group other than the moderator group leaves the moderator flag off.
		assertFalse("dave is in no moderator group", store.getModerator("dave@example.com").isModerator());
		// The user group may also be given as a full DN; it is set back to its short name
		// afterwards.
		AdConfig.getDefaultInstance().adUserGroup = "CN=CIMeeting,CN=Users,dc=example,dc=com";
		assertTrue("the group given as a DN", store.checkPassword("bob@example.com", "bobpw"));
		AdConfig.getDefaultInstance().adUserGroup = "CIMeeting";

		Moderator alice = store.getModerator("alice@example.com");
		assertEquals("Alice Moder", alice.getDisplayName());
		assertTrue(alice.isModerator());
		assertFalse(store.getModerator("bob@example.com").isModerator());
		assertNull(store.getModerator("carol@example.com"));
		Connection db = DatabaseConfig.getConnection();
		// Reading a directory user leaves a database row behind.
		assertNotNull("synced into the database", store.queryModerator(db, "bob@example.com"));
		db.close();

		assertEquals(2, store.countModerators());
		Vector list = store.listModerators(0, 10);
		assertEquals("Bob User", ((Moderator) list.elementAt(1)).getDisplayName());
		assertTrue(ModeratorStore.lastRefreshTime > 0);

		ModeratorStore.setUseDirectory(false);
		// With the directory off, the copied row has no password to match.
		assertFalse("synced with no password", store.checkPassword("bob@example.com", ""));
		// The copied rows are removed so later database-mode counts are not affected.
		store.removeModerator("alice@example.com");
		store.removeModerator("bob@example.com");
		store.removeModerator("dave@example.com");
	}

	@Test(timeout = 30000)
	public void directoryDown() {
		AdConfig config = AdConfig.getDefaultInstance();
		String url = config.ldapURL;
		config.ldapURL = "ldap://127.0.0.1:1";
		dropCache();
		try {
			assertEquals(0, store.countModerators());
			assertFalse(store.checkPassword("alice@example.com", "alicepw"));
		} finally {
			config.ldapURL = url;
			dropCache();
		}
	}

	/**
	 * Resets the store's cache statics so the next call goes to the directory again.
	 */
	static void dropCache() {
		ModeratorStore.refreshStarted = false;
		ModeratorStore.cachedModerators = null;
		ModeratorStore.lastRefreshTime = 0;
	}
}
