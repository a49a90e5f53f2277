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
		String name = "h" + System.nanoTime();
		int before = store.countModerators();
		Moderator m = new Moderator();
		m.setName(name);
		m.setDisplayName("Helen");
		m.password = "pw1";
		m.seatLimit = 5;
		assertTrue(store.updateModerator(m));
		assertFalse("a second insert is refused", store.updateModerator(m));
		m.seatLimit = 9;
		m.setModerator(true);
		assertTrue(store.addModerator(m));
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
		assertFalse("carol is in no group", store.checkPassword("carol@example.com", "carolpw"));
		assertFalse(store.checkPassword("nobody@example.com", "x"));

		Moderator alice = store.getModerator("alice@example.com");
		assertEquals("Alice Moder", alice.getDisplayName());
		assertTrue(alice.isModerator());
		assertFalse(store.getModerator("bob@example.com").isModerator());
		assertNull(store.getModerator("carol@example.com"));
		Connection db = DatabaseConfig.getConnection();
		assertNotNull("synced into the database", store.queryModerator(db, "bob@example.com"));
		db.close();

		assertEquals(2, store.countModerators());
		Vector list = store.listModerators(0, 10);
		assertEquals("Bob User", ((Moderator) list.elementAt(1)).getDisplayName());
		assertTrue(ModeratorStore.lastRefreshTime > 0);

		ModeratorStore.setUseDirectory(false);
		store.removeModerator("alice@example.com");
		store.removeModerator("bob@example.com");
	}
}
