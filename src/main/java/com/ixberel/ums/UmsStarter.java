package com.ixberel.ums;

import com.ixberel.mcp.McpLauncher;
import com.ixberel.wps.McpHandle;

/**
 * Starts UMS: creates the database tables and applies the AD setting.
 */

public class UmsStarter implements McpLauncher {
	/**
	 * Returns null: this launcher exposes no handle.
	 */
	public McpHandle getHandle() {
		return null;
	}
	
	/**
	 * Creates the tables first, then sets the AD switch that UserLookup.findUser reads.
	 */
	public void start() {
		DbManager dbm = new DbManager();
		dbm.createTables();
		
		SystemConfig sc = new SystemConfig();
		UserLookup.setUseAD(sc.isUseAD());
	}
}
