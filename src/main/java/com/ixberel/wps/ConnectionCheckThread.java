/*
 * Runs once for each accepted socket. It reads the first line, splits it on spaces and slashes,
 * URL-decodes each token, and passes arg1, the socket and usually arg2 to the WpsServer start
 * method named by the kind. After that hand-off the socket belongs to the handler. This thread
 * closes it only for an unknown kind, or when reading or dispatching throws.
 */
package com.ixberel.wps;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.Socket;
import java.net.URLDecoder;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Reads the one request line of a new connection, "GET /kind/arg1/arg2[/n] HTTP/1.0", and starts
 * the matching handler of the server on the socket. An unknown kind closes the socket.
 */
public class ConnectionCheckThread extends Thread {
    WpsServer server;
    Socket socket;
    boolean checkWB;

    public ConnectionCheckThread(WpsServer server, Socket socket, boolean checkWB) {
        this.server = server;
        this.socket = socket;
        this.checkWB = checkWB;
    }

    public void run() {
        try {
            InputStream in = socket.getInputStream();
            // Spaces and slashes both split tokens, and empty tokens are dropped, so "GET
            // /client/u1/r1/3 HTTP/1.0" gives GET, client, u1, r1, 3, HTTP and 1.0. Decoding
            // happens after splitting, so an encoded slash stays inside its token.
            StringTokenizer st = new StringTokenizer(readLine(in), " /");
            Vector t = new Vector();
            while (st.hasMoreTokens())
                t.addElement(URLDecoder.decode(st.nextToken(), "UTF-8"));
            // GET kind arg1 arg2 [n] HTTP 1.0
            String kind = token(t, 1), a = token(t, 2), b = token(t, 3), n = token(t, 4);
            // The level, usermode and stream kinds parse n without a fallback. A missing or
            // non-numeric n makes them throw, and the catch below closes the socket.
            if ("client".equals(kind)) {
                // Without the optional n, token 4 is "HTTP", or null for a short line. Either one
                // fails to parse and leaves the mode at 7.
                int mode = 7;
                try {
                    mode = Integer.parseInt(n);
                } catch (NumberFormatException e) {
                }
                server.startClientThread(a, socket, b, checkWB, mode);
            } else if ("clientack".equals(kind))
                server.startClientThreadAutoAck(a, socket, b, checkWB);
            else if ("roomclient".equals(kind))
                server.startRoomClientThread(a, socket, b);
            else if ("handler".equals(kind))
                server.startHandlerThread(a, socket, b);
            else if ("level".equals(kind))
                server.startHandlerThreadWithLevel(a, socket, b, Integer.parseInt(n));
            else if ("alternate".equals(kind))
                server.startAlternateHandlerThread(a, socket, b);
            else if ("usermode".equals(kind))
                server.startUserModeThread(a, socket, b, Integer.parseInt(n));
            else if ("stream".equals(kind))
                server.startStreamConnection(a, socket, b, Integer.parseInt(n));
            else if ("object".equals(kind))
                server.startObjectConnection(a, socket, b);
            else if ("archive".equals(kind))
                // without a sub path the next token is the "HTTP" of the protocol
                server.startStreamThread(a, socket, b);
            else if ("gwsession".equals(kind))
                server.startGatewaySession(a, socket);
            else if ("gwcontrol".equals(kind))
                server.startGatewayControlThread(a, socket);
            else if ("gwdata".equals(kind))
                server.startGatewayDataThread(a, socket);
            else if ("gwlink".equals(kind))
                server.startGatewayLinkThread(a, socket);
            else if ("reader".equals(kind))
                server.startReaderThread(a, socket, new BufferedReader(new InputStreamReader(in)));
            else if ("usersocket".equals(kind))
                server.startUserSocketThread(a, socket);
            else
                socket.close();
        } catch (Exception e) {
            try {
                socket.close();
            } catch (IOException e2) {
            }
        }
    }

    /**
     * This returns null past the last token, so a short line gives null arguments rather than an
     * exception here.
     */
    static String token(Vector t, int i) {
        return i < t.size() ? (String) t.elementAt(i) : null;
    }

    /**
     * Reads up to the end of the line byte by byte, so nothing after it is taken from the stream.
     */
    static String readLine(InputStream in) throws IOException {
        StringBuffer line = new StringBuffer();
        int c;
        // Reading stops at a newline or at end of stream, so a stream that ends early yields the
        // text read so far, or an empty string. A carriage return is dropped wherever it appears,
        // and each byte becomes one char.
        while ((c = in.read()) != -1 && c != '\n') {
            if (c != '\r')
                line.append((char) c);
        }
        return line.toString();
    }
}
