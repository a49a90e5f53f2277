/*
 * Checks the default directory settings, that load derives the base DN from the configured domain,
 * and that main writes the default instance's settings back to its file. The static default
 * instance is reset after every test, so the next getDefaultInstance call builds a fresh one.
 */
package com.ixberel.ums;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;

public class AdConfigTest {

	@After
	public void reset() {
		AdConfig.defaultInstance = null;
	}

	@Test
	public void shippedSettingsPointAtStandIn() {
		AdConfig.defaultInstance = null;
		AdConfig c = AdConfig.getDefaultInstance();
		assertEquals("ldap://127.0.0.1:389", c.ldapURL);
		assertEquals("dc=example,dc=com", c.baseDN);
		assertEquals("cn=Administrator,CN=Users,dc=example,dc=com", c.adminDN);
	}

	@Test
	public void mainStoresLoadedSettings() throws Exception {
		File f = File.createTempFile("admgr", ".ini");
		f.deleteOnExit();
		FileWriter w = new FileWriter(f);
		w.write("adDomain=a.example.com\nadAdminName=cn=root,dc=a\nadUseUPN=false\n");
		w.close();
		AdConfig c = new AdConfig();
		c.path = f.getPath();
		c.load();
		// The domain a.example.com gives one dc part per label, so the expected base DN is
		// dc=a,dc=example,dc=com.
		assertEquals("dc=a,dc=example,dc=com", c.baseDN);
		assertEquals("cn=root,dc=a", c.adminDN);

		// main works on the default instance, so the loaded config is installed there first.
		AdConfig.defaultInstance = c;
		AdConfig.main(new String[0]);
		String stored = new String(Files.readAllBytes(f.toPath()), "UTF-8");
		assertTrue(stored.contains("adDomain=a.example.com"));
		assertTrue(stored.contains("adUseUPN=false"));
		assertTrue(stored.contains("adUserGroup=CIMeeting"));
		assertFalse("derived values are not stored", stored.contains("baseDN"));
	}
}
