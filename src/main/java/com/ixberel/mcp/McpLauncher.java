/*
 * A launcher that can be started and then hands back an McpHandle.
 */
package com.ixberel.mcp;

import com.ixberel.wps.McpHandle;

public interface McpLauncher
{
	public void start();
	public McpHandle getHandle();
}
