package com.ixberel.wps.gateway;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.Socket;

/**
 * A gateway's control connection: each group id (a short) it reads unlinks the gateway type, the
 * user of its request, from that room.
 */
public class GatewayControlThread extends Thread {
    Short gatewayType;
    Socket sock;
    GatewayRouter router;

    public GatewayControlThread(String user, Socket sock) {
        this.gatewayType = Short.decode(user);
        this.sock = sock;
    }

    public void setRouter(GatewayRouter router) {
        this.router = router;
    }

    public void run() {
        try {
            DataInputStream in = new DataInputStream(sock.getInputStream());
            while (true)
                router.unlink(gatewayType, in.readShort());
        } catch (IOException e) {
        }
        try {
            sock.close();
        } catch (IOException e) {
        }
    }
}
