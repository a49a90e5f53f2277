package com.ixberel.wps;

import java.net.Socket;

/**
 * A downlink in the member's user mode, the same number as the handler type: 7 an object stream,
 * 8 a data stream.
 */
class UserModeConnection extends SocketHandler {

    UserModeConnection(String user, Socket sock, ConferenceGroup room, int userMode) {
        // userMode is passed as the handler type, so only 7 or 8 opens a stream.
        super(user, sock, room, userMode);
    }
}
