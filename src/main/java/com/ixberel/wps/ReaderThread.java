package com.ixberel.wps;

import java.io.BufferedReader;
import java.net.Socket;

/**
 * Reads the lines a user sends after its request line until the connection ends, then closes it.
 */
public class ReaderThread extends Thread {
    WpsServer server;
    String userId;
    Socket socket;
    BufferedReader in;

    public ReaderThread(WpsServer server, String userId, Socket socket, BufferedReader in) {
        this.server = server;
        this.userId = userId;
        this.socket = socket;
        this.in = in;
    }

    public void run() {
        try {
            // The lines are read only to find the end of the stream, and their text is discarded.
            while (in.readLine() != null)
                ;
            socket.close();
        } catch (Exception e) {
        }
    }
}
