/*
 * Reads and discards every byte from the user's socket until end of stream, then closes the
 * socket. Any error ends the thread without a report.
 */
package com.ixberel.wps;

import java.io.InputStream;
import java.net.Socket;

/**
 * Keeps a user's socket open until the user closes it.
 */
public class UserSocketThread extends Thread {
    WpsServer server;
    String userId;
    Socket socket;

    public UserSocketThread(WpsServer server, String userId, Socket socket) {
        this.server = server;
        this.userId = userId;
        this.socket = socket;
    }

    public void run() {
        try {
            InputStream in = socket.getInputStream();
            while (in.read() != -1)
                ;
            socket.close();
        } catch (Exception e) {
        }
    }
}
