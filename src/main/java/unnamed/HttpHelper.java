package unnamed;

import java.io.IOException;
import java.io.OutputStream;

/**
 * HTTP helpers: the tunnel handshake and header the conference server writes on its sockets.
 */
public class HttpHelper {

    /**
     * Opens the HTTP tunnel of a down-link; the object or data stream follows.
     */
    public static void writeHandshake(OutputStream out) throws IOException {
        writeHeader(out, "application/octet-stream");
    }

    public static void writeHeader(OutputStream out, String contentType) throws IOException {
        out.write(("HTTP/1.0 200 OK\r\nContent-Type: " + contentType + "\r\n\r\n").getBytes("ISO-8859-1"));
        out.flush();
    }
}
