package com.ixberel.wps.gateway;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.Socket;

/**
 * A gateway's session: the user of its request is its gateway type (Short.decode, e.g. 0x0100).
 * Reads GWPackets from the socket and hands them to the router until the socket closes.
 */
public class GatewaySession implements GatewayConnection {
    Short gatewayType;
    Socket sock;
    GatewaySender sender;
    GatewayRouter router;
    boolean closed = false;

    public GatewaySession(String user, Socket sock) {
        // Short.decode accepts decimal, 0x or # hex and leading-0 octal, so 0x0100 gives 256. A
        // non-number or a value outside -32768..32767 throws NumberFormatException.
        this.gatewayType = Short.decode(user);
        this.sock = sock;
        this.sender = new GatewaySender(sock);
    }

    public Short getGatewayType() {
        return gatewayType;
    }

    public GatewaySender getSender() {
        return sender;
    }

    public void setRouter(GatewayRouter router) {
        this.router = router;
    }

    public boolean isClosed() {
        return closed;
    }

    public void run() {
        try {
            DataInputStream in = new DataInputStream(new BufferedInputStream(sock.getInputStream()));
            // Only an IOException ends this loop. After it the session is marked closed and the
            // socket is closed.
            while (true)
                router.route(gatewayType, GWPacket.read(in));
        } catch (IOException e) {
        }
        closed = true;
        try {
            sock.close();
        } catch (IOException e) {
        }
    }
}
