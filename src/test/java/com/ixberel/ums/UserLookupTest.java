package com.ixberel.ums;

import static org.junit.Assert.*;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;

import java.sql.Connection;
import java.sql.PreparedStatement;

import org.junit.Test;

import standin.DirectoryServer;

public class UserLookupTest {

	@Test
	public void findUserFromDirectory() throws Exception {
		InMemoryDirectoryServer directory = DirectoryServer.start(0);
		try {
			AdConfig.getDefaultInstance().ldapURL = "ldap://127.0.0.1:" + directory.getListenPort();
			new DbManager().createTables();
			UserLookup lookup = new UserLookup();
			UserLookup.setUseAD(true);

			User bob = lookup.findUser("bob@example.com");
			assertEquals("Bob User", bob.getDisplayName());
			Connection con = DbManager.getConnection();
			assertEquals("Bob User", lookup.queryUser(con, "bob@example.com").getDisplayName());
			PreparedStatement st = con.prepareStatement("delete from USER where NAME=?");
			st.setString(1, "bob@example.com");
			st.executeUpdate();
			con.close();

			assertNull("carol is not in the user group", lookup.findUser("carol@example.com"));
		} finally {
			UserLookup.setUseAD(false);
			directory.shutDown(true);
		}
	}
}
