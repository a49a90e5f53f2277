/*
 * Bean describing one service entry: a name, the names of its MCP and web applications, and three
 * flags. McpAppConfig reads mcpApp and webApp only from entries that are enabled or alwaysEnabled,
 * so alwaysEnabled keeps an entry active even when enabled is false.
 */
package com.ixberel.mcp;

import com.ixberel.wps.Bean;

import unnamed.IniConfig;

public class MCPService extends IniConfig implements Bean
{
	public String name;
	public String mcpApp;
	public String webApp;
	public boolean enabled=true;
	public boolean alwaysEnabled=false;
	public boolean visible=true;

	public MCPService()
	{
	}
	public String getName()
	{
		return name;
	}
	public void setName(String v)
	{
		name = v;
	}
	public String getMcpApp()
	{
		return mcpApp;
	}
	public void setMcpApp(String v)
	{
		mcpApp = v;
	}
	public String getWebApp()
	{
		return webApp;
	}
	public void setWebApp(String v)
	{
		webApp = v;
	}
	public boolean isEnabled()
	{
		return enabled;
	}
	public void setEnabled(boolean v)
	{
		enabled = v;
	}
	public boolean isAlwaysEnabled()
	{
		return alwaysEnabled;
	}
	public void setAlwaysEnabled(boolean v)
	{
		alwaysEnabled = v;
	}
	public void setVisible(boolean v)
	{
		visible = v;
	}
	public boolean isVisible()
	{
		return visible;
	}
}
