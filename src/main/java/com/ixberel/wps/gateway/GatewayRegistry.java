package com.ixberel.wps.gateway;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Singleton store of the gateway sessions, keyed by gateway type; a new session replaces the
 * one of the same type.
 */
public class GatewayRegistry implements Gateway {
    static GatewayRegistry instance = null;
    Hashtable connections = new Hashtable();

    public static synchronized GatewayRegistry getInstance() {
        if (instance == null)
            instance = new GatewayRegistry();
        return instance;
    }

    public GatewayConnection getConnection(Short gatewayType) {
        return (GatewayConnection) connections.get(gatewayType);
    }

    public void addConnection(GatewayConnection conn) {
        // A second connection of the same type replaces the first in the map.
        connections.put(conn.getGatewayType(), conn);
    }

    /**
     * Forgets the sessions whose connection has closed.
     */
    public synchronized void removeClosed() {
        Enumeration e = connections.elements();
        while (e.hasMoreElements()) {
            GatewayConnection conn = (GatewayConnection) e.nextElement();
            if (conn.isClosed())
                connections.remove(conn.getGatewayType());
        }
    }
}
