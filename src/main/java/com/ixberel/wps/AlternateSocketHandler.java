package com.ixberel.wps;

import java.net.Socket;

/**
 * The alternate downlink: the member's channel as a data stream rather than an object stream.
 */
class AlternateSocketHandler extends SocketHandler {

    /**
     * The user, socket and room go to SocketHandler unchanged.
     */
    AlternateSocketHandler(String user, Socket sock, ConferenceGroup room) {
        super(user, sock, room, 8);
    }
}
