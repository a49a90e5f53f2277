/*
 * Process-wide lookup table from a name to an McpLauncher, reached through an instance created on
 * first use. Registering an existing name replaces the earlier launcher, and lookup returns null
 * for an unknown name.
 */
package com.ixberel.mcp;

import java.util.Hashtable;

public class McpRegistry
{
	static McpRegistry instance=null;
	Hashtable handlers=new Hashtable();

	public McpRegistry()
	{
	}

	public static McpRegistry getInstance()
	{
		if (instance==null) instance=new McpRegistry();
		return instance;
	}

	public void register(String name,McpLauncher launcher)
	{
		handlers.put(name,launcher);
	}

	public McpLauncher lookup(String name)
	{
		return (McpLauncher)handlers.get(name);
	}

	public Hashtable getHandlers()
	{
		return handlers;
	}
}
