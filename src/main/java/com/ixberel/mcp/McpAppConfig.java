/*
 * Holds the list of MCPService entries loaded from an ini file and derives from it the distinct
 * names of the web and MCP applications that are switched on. getDefaultInstance creates and loads
 * one shared instance on first use, without synchronization. setPath switches the file and reloads
 * at once.
 */
package com.ixberel.mcp;

import java.util.Vector;

import unnamed.IniConfig;

public class McpAppConfig extends IniConfig
{
	public Vector services=new Vector();
	transient String path="wvhome/default/apps.ini";
	static McpAppConfig defaultInstance=null;
	
	public McpAppConfig()
	{
	}
	
	public static McpAppConfig getDefaultInstance() {
		if (defaultInstance==null) {
			defaultInstance=new McpAppConfig();
			defaultInstance.load();
		}
		return defaultInstance;
	}
	
	public void setPath(String path)
	{
		this.path=path;
		load();
	}
	
	public String getPath()
	{
		return path;
	}
	
	public synchronized void load()
	{
		load(getPath());
	}
	
	public synchronized void store()
	{
		store(getPath());
	}
	
	public Vector getWebApps()
	{
		Vector res=new Vector();
		for (int i=0;i<services.size();++i)
		{
			MCPService ms=(MCPService)services.elementAt(i);
			String webApp=ms.getWebApp();
			// An entry counts only if it is enabled or alwaysEnabled and its name is non-null and
			// not blank, and only the first occurrence is kept. For example, two entries with
			// webApp "chat" give one "chat", and an entry of "  " is skipped.
			if ((ms.isAlwaysEnabled() || ms.isEnabled())
				&& webApp!=null && webApp.trim().length()!=0 &&
				!res.contains(webApp))
			{
				res.addElement(webApp);
			}
		}

		return res;
	}

	public Vector getMcpApps()
	{
		Vector res=new Vector();
		for (int i=0;i<services.size();++i)
		{
			MCPService ms=(MCPService)services.elementAt(i);
			String mcpApp=ms.getMcpApp();
			if ((ms.isAlwaysEnabled() || ms.isEnabled())
				&& mcpApp!=null && mcpApp.trim().length()!=0 &&
				!res.contains(mcpApp))
			{
				res.addElement(mcpApp);
			}
		}

		return res;
	}

	public Vector getServices()
	{
		return services;
	}
}
