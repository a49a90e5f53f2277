package com.ixberel.tss;

import com.ixberel.mcp.McpRegistry;
import com.ixberel.wps.WPLogin;

import javax.servlet.http.HttpServletRequest;

/** Login page backing bean.

*/
public class TSWPLogin extends WPLogin {
	/** Overrides WPLogin in order to 
	 * look up the conference room the scheduler assigned to the user.
	 */
	@Override
	protected boolean fetchParameters(HttpServletRequest request) {
		// The base class fills userName and mcpApp, which are used below.
		super.fetchParameters(request);

		// Assumes the launcher registered as "ts" is a MeetingScheduler; anything else throws
		// ClassCastException.
		MeetingScheduler mcp = (MeetingScheduler)McpRegistry.getInstance().lookup("ts");
		String roomName = mcp.roomNameFor(userName);
		// A user with no room in the current slot cannot log in.
		if( roomName == null )
		{
			return false;
		}
		
		conference = mcpApp + roomName;
		return true;
	}
}
