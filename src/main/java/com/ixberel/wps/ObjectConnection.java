/*
 * Socket handler that writes Java objects to a client. openStreams sends an HTTP handshake and
 * then wraps the socket in a buffered ObjectOutputStream. sendBacklog replays the queued objects
 * of the group channel named like this connection. close writes the byte 0x7f before the base
 * close runs.
 */
package com.ixberel.wps;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Vector;

import unnamed.HttpHelper;

public class ObjectConnection extends SocketHandler {

    public ObjectConnection(String name, Socket socket, ConferenceGroup group) {
        super(name, socket, group, 7);
    }

    /**
     * Close the connection on the server side
     */
    @Override
    public void close() {
        try {
            // A failure while writing the end byte is ignored, so super.close still runs.
            out.writeByte(0x7f);
            out.flush();
        } catch (Exception e) {
        }

        super.close();
    }

    @Override
    protected void openStreams() throws IOException {
        OutputStream oout = socket.getOutputStream();
        HttpHelper.writeHandshake(oout);

        try {
            out = new ObjectOutputStream(new BufferedOutputStream(
                        socket.getOutputStream()));
        } catch (Exception e) {
            throw e;
        }
    }

    @Override
    protected void sendBacklog() throws IOException,
        ClassNotFoundException {
        super.sendBacklog();

        // The group channel with this name must be an ObjectQueue, or the cast throws.
        ObjectQueue queue = (ObjectQueue) group.getChannel(name);
        Vector v = queue.getObjects();

        for (int j = 0; j < v.size(); ++j) {
            queue.send(out, v.elementAt(j));
        }
    }
}
