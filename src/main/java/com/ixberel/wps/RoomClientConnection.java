package com.ixberel.wps;

import java.net.Socket;

/**
 * A room client: joins and talks to its room as a client connection in the default user mode.
 */
public class RoomClientConnection extends ClientThread {

    public RoomClientConnection(String user, Socket socket, ConferenceGroup room) {
        // Mode 7 is the default, and a downlink of mode 7 writes an object stream.
        super(user, socket, room, false, 7);
    }
}
