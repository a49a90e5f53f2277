/*
 * A daemon thread that checks every room once a second. For each gateway type linked to a room, it
 * unlinks the type when the registry has no connection for it or that connection has closed. Only
 * after every room has been checked does the registry forget its closed connections.
 */
package com.ixberel.wps;

import java.util.Enumeration;
import java.util.Vector;

import com.ixberel.wps.gateway.GatewayConnection;
import com.ixberel.wps.gateway.GatewayRegistry;

/**
 * Background task: once a second, drops each room's link to a gateway whose connection has closed,
 * then forgets the closed connections.
 */
public class RelayThread extends Thread {
    SessionManager sessionManager;
    GatewayRegistry gatewayRegistry;

    public RelayThread() {
        setDaemon(true);
    }

    public void setSessionManager(SessionManager sessionManager) {
        this.sessionManager = sessionManager;
    }

    public void setGatewayRegistry(GatewayRegistry gatewayRegistry) {
        this.gatewayRegistry = gatewayRegistry;
    }

    public void run() {
        while (true) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                return;
            }
            Enumeration rooms = sessionManager.getGroups();
            while (rooms.hasMoreElements()) {
                ConferenceGroup room = (ConferenceGroup) rooms.nextElement();
                // Walks a clone of the room's type list, so the indexes being walked stay fixed
                // while types are unlinked.
                Vector types = (Vector) room.getGatewayTypes().clone();
                for (int i = 0; i < types.size(); i++) {
                    Short type = (Short) types.elementAt(i);
                    GatewayConnection gc = gatewayRegistry.getConnection(type);
                    // A type with no registered connection is unlinked just like one whose
                    // connection has closed.
                    if (gc == null || gc.isClosed())
                        room.unlinkGateway(type);
                }
            }
            gatewayRegistry.removeClosed();
        }
    }
}
