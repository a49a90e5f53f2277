package com.ixberel.wps.gateway;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.Socket;

/**
 * A gateway's control connection: each group id (a short) it reads unlinks the gateway type, the
 * user of its request, from that room.
 */
public class GatewayControlThread extends GatewayLinkThread {

    public GatewayControlThread(String user, Socket sock) {
        super(user, sock);
    }

    void readNext(DataInputStream in) throws IOException {
        // Each short read unlinks one room. The connection ends when the stream does, as in
        // GatewayLinkThread.run.
        router.unlink(gatewayType, in.readShort());
    }
}
