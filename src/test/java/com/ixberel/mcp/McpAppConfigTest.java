/*
 * Checks the app lists read from the shipped apps.ini, how disabled and always-enabled services
 * change them, and that store followed by a reload into a new config gives the same services.
 */
package com.ixberel.mcp;

import static org.junit.Assert.*;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;

public class McpAppConfigTest {

	@Test
	public void shippedServicesListedAndStoredBack() throws Exception {
		McpAppConfig c = new McpAppConfig();
		c.setPath("wvhome/default/apps.ini");
		assertEquals(Arrays.asList("ess_en", "ims_en", "ems_en"), c.getWebApps());
		assertEquals(Arrays.asList("wp", "ts", "um", "em"), c.getMcpApps());

		MCPService off = new MCPService();
		off.mcpApp = "xx";
		off.webApp = "ems_en";
		off.enabled = false;
		c.services.addElement(off);
		// A disabled service adds no MCP app unless it is always enabled; its web app, already
		// listed, is counted once.
		assertEquals(Arrays.asList("wp", "ts", "um", "em"), c.getMcpApps());
		off.alwaysEnabled = true;
		assertEquals(Arrays.asList("wp", "ts", "um", "em", "xx"), c.getMcpApps());
		assertEquals("each web app once", 3, c.getWebApps().size());

		File f = File.createTempFile("apps", ".ini");
		// Deleting the temp file leaves a path to a missing file, which setPath reads without
		// dropping the services already loaded.
		f.delete();
		f.deleteOnExit();
		c.setPath(f.getPath());
		assertEquals("a missing file keeps the settings", 5, c.services.size());
		c.store();
		McpAppConfig back = new McpAppConfig();
		back.setPath(f.getPath());
		assertEquals(5, back.services.size());
		for (int i = 0; i < 5; i++) {
			MCPService a = (MCPService) c.services.elementAt(i), b = (MCPService) back.services.elementAt(i);
			assertEquals(a.name, b.name);
			assertEquals(a.mcpApp, b.mcpApp);
			assertEquals(a.webApp, b.webApp);
			assertEquals(a.enabled, b.enabled);
			assertEquals(a.alwaysEnabled, b.alwaysEnabled);
			assertEquals(a.visible, b.visible);
		}
		assertEquals(c.getMcpApps(), back.getMcpApps());
	}

	@Test
	public void missingFileGivesNoServices() {
		// A new config whose file is missing has no default services.
		McpAppConfig c = new McpAppConfig();
		c.setPath("wvhome/default/no-such-apps.ini");
		assertTrue(c.getServices().isEmpty());
		assertTrue(c.getWebApps().isEmpty());
	}
}
