package com.ixberel.wps;

import com.ixberel.wpcommon.MembershipRequest;

/**
 * The login handle of an MCP app: admits a membership request to one of the app's rooms.
 */
public interface McpHandle {
    /**
     * Called once per membership request; a result with error set refuses it.
     */
    public LoginResult login(Object c, SessionManager mgr, ConferenceGroup cg, String username,
            MembershipRequest mr);
}
