/*
 * A daemon thread that, once its session manager is set, wakes every second and checks each member
 * of each room. A member whose last poll is more than limit milliseconds old is passed to
 * SessionRegistry.dropSession, which removes it from the room and closes its client sockets.
 */
package com.ixberel.wps;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Background task: once a second, drops the members whose last poll is older than the limit.
 */
public class PollingThread extends Thread {
    PacketRouter packetRouter;
    SessionManager sessionManager;
    /**
     * Timeout in milliseconds; 120000 is two minutes. A member last polled at time t is dropped on
     * the first tick after t + 120000.
     */
    long limit = 120000;

    public PollingThread() {
        setDaemon(true);
    }

    public void setPacketRouter(PacketRouter packetRouter) {
        this.packetRouter = packetRouter;
    }

    public void setSessionManager(SessionManager sessionManager) {
        this.sessionManager = sessionManager;
    }

    public void run() {
        while (true) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                // An interrupt ends the loop, and with it the thread.
                return;
            }
            long oldest = System.currentTimeMillis() - limit;
            Enumeration rooms = sessionManager.getGroups();
            while (rooms.hasMoreElements()) {
                ConferenceGroup room = (ConferenceGroup) rooms.nextElement();
                Vector sessions = room.getSessions();
                for (int i = 0; i < sessions.size(); i++) {
                    ClientSession s = (ClientSession) sessions.elementAt(i);
                    if (s.userInfo.getLastPollingTime() < oldest)
                        SessionRegistry.dropSession(room, s);
                }
            }
        }
    }
}
