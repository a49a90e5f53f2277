package com.ixberel.wps.gateway;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.Socket;

/**
 * A gateway's link connection: each group id (a short) it reads links the gateway type, the user
 * of its request, to that room.
 */
public class GatewayLinkThread extends Thread {
    Short gatewayType;
    Socket sock;
    GatewayRouter router;

    public GatewayLinkThread(String user, Socket sock) {
        // The request's user must be a number that Short.decode takes, such as 12 or 0x0C.
        // Anything else throws NumberFormatException.
        this.gatewayType = Short.decode(user);
        this.sock = sock;
    }

    /**
     * This must be set before start, since every read goes to the router.
     */
    public void setRouter(GatewayRouter router) {
        this.router = router;
    }

    void readNext(DataInputStream in) throws IOException {
        router.link(gatewayType, in.readShort());
    }

    public void run() {
        try {
            DataInputStream in = new DataInputStream(sock.getInputStream());
            // The end of the stream shows up as EOFException, an IOException, which ends the loop
            // so the socket is closed.
            while (true)
                readNext(in);
        } catch (IOException e) {
        }
        try {
            sock.close();
        } catch (IOException e) {
        }
    }
}
