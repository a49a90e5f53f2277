/*
 * Runs an in-memory LDAP directory loaded from a fixed LDIF and points the shared AdConfig at its
 * port. A directory lookup must then return a user of the user group, close its directory
 * connection and leave a copy of the user in the database. A user outside the group yields null.
 */
package com.ixberel.ums;

import static org.junit.Assert.*;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

import org.junit.Test;

import standin.DirectoryServer;

public class UserLookupTest {

	@Test
	public void findUserFromDirectory() throws Exception {
		// Counts open directory connections from the access log: each CONNECT record adds one and
		// each DISCONNECT record takes one away.
		final int[] open = { 0 };
		InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("dc=example,dc=com");
		config.setSchema(null);
		config.setAccessLogHandler(new Handler() {
			public void publish(LogRecord r) {
				open[0] += r.getMessage().contains("] CONNECT") ? 1 : r.getMessage().contains("] DISCONNECT") ? -1 : 0;
			}
			public void flush() {
			}
			public void close() {
			}
		});
		InMemoryDirectoryServer directory = new InMemoryDirectoryServer(config);
		directory.importFromLDIF(true, DirectoryServer.LDIF);
		directory.startListening();
		try {
			AdConfig.getDefaultInstance().ldapURL = "ldap://127.0.0.1:" + directory.getListenPort();
			new DbManager().createTables();
			UserLookup lookup = new UserLookup();
			UserLookup.setUseAD(true);

			User bob = lookup.findUser("bob@example.com");
			assertEquals("Bob User", bob.getDisplayName());
			// Gives the server time to log the disconnect before the count is checked.
			Thread.sleep(300);
			assertEquals("the directory connection is closed", 0, open[0]);
			Connection con = DbManager.getConnection();
			assertEquals("Bob User", lookup.queryUser(con, "bob@example.com").getDisplayName());
			PreparedStatement st = con.prepareStatement("delete from USER where NAME=?");
			st.setString(1, "bob@example.com");
			st.executeUpdate();
			con.close();

			assertNull("carol is not in the user group", lookup.findUser("carol@example.com"));
		} finally {
			// The directory flag is static, so it is switched back off for the tests that follow.
			UserLookup.setUseAD(false);
			directory.shutDown(true);
		}
	}
}
