package com.ixberel.wps.gateway;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

/**
 * Writes GWPackets to a gateway's socket. A packet that cannot be written is dropped.
 */
public class GatewaySender {
    Socket sock;
    DataOutputStream out;

    public GatewaySender(Socket sock) {
        this.sock = sock;
    }

    /**
     * Synchronized so two packets never interleave on the socket and the stream is made only once.
     * Each packet is flushed at once.
     */
    public synchronized void send(GWPacket pkt) {
        try {
            if (out == null)
                out = new DataOutputStream(new BufferedOutputStream(sock.getOutputStream()));
            pkt.write(out);
            out.flush();
        } catch (IOException e) {
        }
    }
}
