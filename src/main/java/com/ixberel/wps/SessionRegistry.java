package com.ixberel.wps;

import com.ixberel.jni.tcon.TCon;
import com.ixberel.wpcommon.AclConfig;

/**
 * Singleton registry of the members: logs a membership request in to its room and lets it leave.
 */
public class SessionRegistry {
    static SessionRegistry instance = null;
    static SessionManager sessionManager;
    AclConfig aclConfig;
    TCon tcon;

    public static synchronized SessionRegistry getInstance() {
        if (instance == null)
            instance = new SessionRegistry();
        return instance;
    }

    public void setSessionManager(SessionManager sessionManager) {
        SessionRegistry.sessionManager = sessionManager;
    }

    public void setAclConfig(AclConfig aclConfig) {
        this.aclConfig = aclConfig;
    }

    public void setTcon(TCon tcon) {
        this.tcon = tcon;
    }
}
