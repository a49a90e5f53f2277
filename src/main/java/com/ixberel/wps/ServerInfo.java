/*
 * Returns the local host's name as the JVM resolves it; a lookup failure is thrown to the caller.
 */
package com.ixberel.wps;

import java.io.IOException;
import java.net.InetAddress;

/**
 * Names this server.
 */
class ServerInfo {

    static String getServerName() throws IOException {
        return InetAddress.getLocalHost().getHostName();
    }
}
