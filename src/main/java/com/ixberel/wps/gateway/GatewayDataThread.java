package com.ixberel.wps.gateway;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.Socket;

/**
 * A gateway's one-way data connection: reads GWPackets and hands them to the router, as a session
 * does, but sends nothing back. The user of its request is the gateway type.
 */
public class GatewayDataThread extends GatewayLinkThread {

    public GatewayDataThread(String user, Socket sock) {
        super(user, sock);
    }

    void readNext(DataInputStream in) throws IOException {
        // This reads one packet per call. A stream that ends mid-packet throws, which ends the
        // connection.
        router.route(gatewayType, GWPacket.read(in));
    }
}
