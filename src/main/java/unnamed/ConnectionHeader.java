package unnamed;

import java.io.IOException;
import java.io.OutputStream;

/**
 * The HTTP headers an IMS client sender writes on its socket: the opening one starts the tunnel
 * that its object stream follows; the closing one answers a connection that gets no stream.
 */
public class ConnectionHeader {

    public static void writeOpening(OutputStream out) throws IOException {
        HttpHelper.writeHandshake(out);
    }

    /**
     * A 204 carries no body, so the client reads just these headers; Connection: close tells it
     * nothing follows.
     */
    public static void writeClosing(OutputStream out) throws IOException {
        out.write("HTTP/1.0 204 No Content\r\nConnection: close\r\n\r\n".getBytes("ISO-8859-1"));
        out.flush();
    }
}
