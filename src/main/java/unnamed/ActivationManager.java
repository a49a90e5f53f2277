package unnamed;

import java.util.Vector;

import com.ixberel.wps.SessionRegistry;

/**
 * Bean of the launch pages: the hosts allowed to refer to them and the client's new session id.
 */
public class ActivationManager {

    public Vector getAllowedHosts() {
        return SessionRegistry.getAllowedDomains();
    }

    /**
     * Each call draws a fresh id from SessionRegistry; nothing is cached here.
     */
    public String getSessionId() {
        return SessionRegistry.newSessionId();
    }
}
