/*
 * Checks that DatabaseInitializer creates the conference tables and records version 1.0, using the
 * connection settings DatabaseConfig reads. It also checks that XmlBeanLoader attaches a Vector
 * nested inside a bean element to that inner bean, not to the outer one.
 */
package com.ixberel.vms;

import static org.junit.Assert.*;

import java.sql.Connection;
import java.sql.DriverManager;
import java.io.ByteArrayInputStream;
import java.sql.ResultSet;
import java.util.Vector;

import org.junit.Test;

public class DatabaseInitializerTest {

	@Test
	public void initializeCreatesTablesAndVersion() throws Exception {
		new DatabaseInitializer().initialize();
		DatabaseConfig config = new DatabaseConfig();
		assertEquals("read from wvhome/vms/dbmgr.ini", "stvms", config.url);
		Connection con = DriverManager.getConnection(config.getConnectionUrl(), config.user, config.password);
		try {
			assertEquals("1.0", config.getVersion(con));
			for (String table : new String[] { "CONFERENCE", "CONF_MOD", "MODERATOR2", "ADMINISTRATOR" }) {
				// Each table must be listed under its lower-case name in the connection's
				// metadata.
				ResultSet rs = con.getMetaData().getTables(null, null, table.toLowerCase(), null);
				assertTrue(table, rs.next());
			}
		} finally {
			con.close();
		}
	}

	public static class Bean extends XmlBeanLoader {
		public Vector list;
	}

	@Test
	public void nestedVectorStaysInItsBean() {
		Bean b = new Bean();
		// The outer list holds one Bean, and that Bean's own list holds the string x. If the inner
		// elements were mixed into the outer list, it would have more than one element.
		b.loadStream(new ByteArrayInputStream(("<b><Vector name=\"list\"><element class=\"" + Bean.class.getName()
				+ "\"><Vector name=\"list\"><element>x</element></Vector></element></Vector></b>").getBytes()));
		assertEquals(1, b.list.size());
		assertEquals("[x]", ((Bean) b.list.get(0)).list.toString());
	}
}
