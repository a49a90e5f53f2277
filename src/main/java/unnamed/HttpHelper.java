package unnamed;

import java.io.IOException;
import java.io.OutputStream;

import javax.servlet.http.HttpServletRequest;

/**
 * HTTP helpers: the tunnel handshake and header the conference server writes on its sockets, and
 * the request parameters and user agent the launch servlets read.
 */
public class HttpHelper {

    /**
     * Opens the HTTP tunnel of a down-link; the object or data stream follows.
     */
    public static void writeHandshake(OutputStream out) throws IOException {
        writeHeader(out, "application/octet-stream");
    }

    public static void writeHeader(OutputStream out, String contentType) throws IOException {
        // ISO-8859-1 gives one byte per char. With no Content-Length, the body runs until the
        // socket closes. The flush lets the client see the header before any stream is written.
        out.write(("HTTP/1.0 200 OK\r\nContent-Type: " + contentType + "\r\n\r\n").getBytes("ISO-8859-1"));
        out.flush();
    }

    /**
     * The request parameter, or the default when it is absent.
     */
    public static String getParameter(HttpServletRequest req, String name, String defaultValue) {
        String value = req.getParameter(name);
        // An empty value is returned as is; only an absent parameter gets the default.
        if (value != null) return value;
        else return defaultValue;
    }

    /**
     * "Windows", "Linux", "UNIX", "Mac OS ..." (or "Mac"), or "Unknown", from the user agent.
     */
    public static String getOS(HttpServletRequest req) {
        String userAgent = req.getHeader("user-agent");
        if (userAgent == null) userAgent = "";
        // Matching uses the lowercased copy, but the Mac OS result is cut from the original so it
        // keeps its case.
        String userAgentLc = userAgent.toLowerCase();
        // The checks run in order and the first match wins, since one agent string can name
        // several systems.
        if (userAgentLc.indexOf("win95") > -1 || userAgentLc.indexOf("win98") > -1
            || userAgentLc.indexOf("windows") > -1) {
            return "Windows";
        }
        if (userAgentLc.indexOf("linux") > -1) {
            return "Linux";
        }
        // Checked after linux, so a Linux agent that also names X11 still gives Linux.
        if (userAgentLc.indexOf("x11") > -1) {
            return "UNIX";
        }
        int pos = userAgentLc.indexOf("mac os");
        if (pos > -1) {
            // For example, "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_15_7) ..." gives "Mac OS X
            // 10_15_7", cut at the next ';' or ')'.
            String os = userAgent.substring(pos).trim();
            pos = os.indexOf(";");
            if (pos > -1) os = os.substring(0, pos);
            pos = os.indexOf(")");
            if (pos > -1) os = os.substring(0, pos);
            return os;
        }
        // Reached only when "mac os" is absent.
        if (userAgentLc.indexOf("mac") > -1) {
            return "Mac";
        }
        return "Unknown";
    }

    /**
     * "Opera", "Internet Explorer", "Safari", "Netscape" or "Unknown", from the user agent.
     */
    public static String getBrowser(HttpServletRequest req) {
        String userAgent = req.getHeader("user-agent");
        String userAgentLc = userAgent == null ? "" : userAgent.toLowerCase();
        // Each test runs only if the earlier ones failed; "mozilla" is in most agents, so it comes
        // last.
        if (userAgentLc.indexOf("opera") > -1) {
            return "Opera";
        } else if (userAgentLc.indexOf("msie") > -1) {
            return "Internet Explorer";
        } else if (userAgentLc.indexOf("safari") > -1 && userAgentLc.indexOf("chrome") == -1) {
            return "Safari";
        } else if (userAgentLc.indexOf("netscape") > -1 || userAgentLc.indexOf("mozilla") > -1) {
            return "Netscape";
        }
        return "Unknown";
    }
}
