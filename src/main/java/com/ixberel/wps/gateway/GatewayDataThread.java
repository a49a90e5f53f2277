package com.ixberel.wps.gateway;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.Socket;

/**
 * A gateway's one-way data connection: reads GWPackets and hands them to the router, as a session
 * does, but sends nothing back. The user of its request is the gateway type.
 */
public class GatewayDataThread extends Thread {
    Short gatewayType;
    Socket sock;
    GatewayRouter router;

    public GatewayDataThread(String user, Socket sock) {
        this.gatewayType = Short.decode(user);
        this.sock = sock;
    }

    public void setRouter(GatewayRouter router) {
        this.router = router;
    }

    public void run() {
        try {
            DataInputStream in = new DataInputStream(new BufferedInputStream(sock.getInputStream()));
            while (true)
                router.route(gatewayType, GWPacket.read(in));
        } catch (IOException e) {
        }
        try {
            sock.close();
        } catch (IOException e) {
        }
    }
}
