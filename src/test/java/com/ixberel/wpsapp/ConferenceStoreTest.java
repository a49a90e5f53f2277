/*
 * Checks ConferenceStore and ConferenceLoginHandler directly, with no server running. The first
 * test stores a conference with its plugins under PathConfig.baseDir, loads it back field by
 * field, then deletes it and expects it to be gone from the listing and from loading. The second
 * logs in against a ConferenceGroup built by hand, checking that the password is matched and that
 * a room already holding userMax sessions is refused.
 */
package com.ixberel.wpsapp;

import static org.junit.Assert.*;

import com.ixberel.wpcommon.MembershipRequest;
import com.ixberel.wpcommon.PathConfig;
import com.ixberel.wpcommon.Plugin;
import com.ixberel.wpcommon.UserInfo;
import com.ixberel.wps.ClientSession;
import com.ixberel.wps.ConferenceGroup;
import com.ixberel.wps.LoginResult;
import com.ixberel.wps.ObjectQueue;

import org.junit.Test;

public class ConferenceStoreTest {

	@Test
	public void storeLoadListDelete() throws Exception {
		ConferenceStore store = new ConferenceStore();
		store.setDirectory(PathConfig.baseDir + "/conferences");
		// The space in the name checks that file naming copes with it.
		String name = "Room " + System.nanoTime();
		WPConference c = new WPConference(name, "weekly", "pw");
		c.participantPassword = "ppw";
		c.userMax = 12;
		c.moderator = "ann";
		c.addPlugin(new Plugin("chat", "server", "chat.jar", "x.Chat", "a=1"));
		// A plugin with empty fields must survive the round trip as well.
		c.addPlugin(new Plugin("notes", "client", "", "", ""));
		store.bindConferenceFile(c);
		assertTrue(c.store());
		try {
			WPConference back = store.loadConference(name);
			assertEquals("weekly", back.description);
			assertEquals("pw", back.password);
			assertEquals("ppw", back.participantPassword);
			assertEquals(12, back.userMax);
			assertEquals("ann", back.moderator);
			assertEquals(2, back.getPlugins().size());
			Plugin p = (Plugin) back.getPlugins().elementAt(0);
			assertEquals("chat", p.getName());
			assertEquals("server", p.getType());
			assertEquals("chat.jar", p.getFileName());
			assertEquals("x.Chat", p.getFullClass());
			assertEquals("a=1", p.getParameters());
			assertEquals("notes", ((Plugin) back.getPlugins().elementAt(1)).getName());
			assertTrue(store.listConferences().contains(name));
		} finally {
			// Deleted in finally so a failed assertion leaves no file behind; afterwards
			// loadConference gives null.
			store.deleteConference(name);
		}
		assertFalse(store.listConferences().contains(name));
		assertNull(store.loadConference(name));
	}

	@Test
	public void loginChecksPasswordAndSeats() throws Exception {
		ConferenceStore store = new ConferenceStore();
		store.setDirectory(PathConfig.baseDir + "/conferences");
		String name = "seats" + System.nanoTime();
		WPConference c = new WPConference(name, "", "pw");
		c.userMax = 1;
		store.bindConferenceFile(c);
		// The result of store() is not asserted here.
		c.store();
		try {
			// The room name is "wp" plus the conference name, and the handler resolves it back to
			// the stored conference.
			ConferenceGroup room = new ConferenceGroup("wp" + name, (short) 1);
			ConferenceLoginHandler handler = new ConferenceLoginHandler();
			LoginResult ok = handler.login(null, null, room, "bob", new MembershipRequest("wp" + name, "pw", new UserInfo()));
			assertEquals(name, ok.conference.name);
			assertNull(ok.error);

			LoginResult wrong = handler.login(null, null, room, "bob", new MembershipRequest("wp" + name, "no", new UserInfo()));
			assertNull(wrong.conference);
			assertNotNull(wrong.error);

			UserInfo ann = new UserInfo();
			ann.username = "ann";
			// One session fills userMax 1, so bob's next login is refused even with the right
			// password.
			room.addSession(new ClientSession(ann, 0), new ObjectQueue("ann"));
			LoginResult full = handler.login(null, null, room, "bob", new MembershipRequest("wp" + name, "pw", new UserInfo()));
			assertNull(full.conference);
			assertEquals("seat limit exceeded", full.error);
		} finally {
			store.deleteConference(name);
		}
	}
}
