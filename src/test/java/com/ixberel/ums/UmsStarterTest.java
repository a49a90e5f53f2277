/*
 * Starts the user management service and writes a row straight into its USER table, under a name
 * unique to this run. UserLookup is then expected to return that row's display name, password and
 * email, and null for a name not in the table.
 */
package com.ixberel.ums;

import static org.junit.Assert.*;

import java.sql.Connection;
import java.sql.PreparedStatement;

import org.junit.Test;

public class UmsStarterTest {

	@Test
	public void startCreatesTablesAndUserIsFound() throws Exception {
		new UmsStarter().start();
		String name = "ums" + System.nanoTime();
		Connection con = DbManager.getConnection();
		PreparedStatement st = con.prepareStatement("insert into USER values(?, ?, ?, ?)");
		st.setString(1, name);
		st.setString(2, "Ann Lee");
		st.setString(3, "secret");
		st.setString(4, "ann@example.com");
		st.executeUpdate();
		try {
			User u = new UserLookup().findUser(name);
			assertEquals("Ann Lee", u.getDisplayName());
			assertEquals("secret", u.getPassword());
			assertEquals("ann@example.com", u.getEmail());
			assertNull(new UserLookup().findUser(name + "x"));
		} finally {
			st = con.prepareStatement("delete from USER where NAME=?");
			st.setString(1, name);
			st.executeUpdate();
			con.close();
		}
	}
}
