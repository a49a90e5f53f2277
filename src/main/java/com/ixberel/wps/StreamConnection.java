/*
 * Socket handler whose output stream depends on type. Type 7 writes through an ObjectOutputStream
 * and type 8 through a DataOutputStream, and both sit on one buffered socket stream after the HTTP
 * handshake. send and close use the same type test, so for any other type nothing is sent and
 * close writes no end byte.
 */
package com.ixberel.wps;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.net.Socket;

import unnamed.HttpHelper;

public class StreamConnection extends SocketHandler {
    ObjectOutputStream objectOut;
    DataOutputStream dataOut;

    public StreamConnection(String name, Socket socket, ConferenceGroup group, int type) {
        super(name, socket, group, type);
    }

    /**
     * Close the connection on the server side
     */
    @Override
    public void close() {
        try {
            if (type == 7) {
                // Type 7 ends with 0x7f and type 8 with 0xff. Write errors are ignored so
                // super.close still runs.
                objectOut.writeByte(0x7f);
                objectOut.flush();
            } else if (type == 8) {
                dataOut.writeByte(0xff);
                dataOut.flush();
            }
        } catch (Exception e) {
        }

        super.close();
    }

    @Override
    protected void openStreams() throws IOException {
        // The handshake and all later output share this buffer, so the handshake bytes go out
        // first.
        BufferedOutputStream oout = new BufferedOutputStream(socket.getOutputStream());
        HttpHelper.writeHandshake(oout);

        try {
            if (type == 7) {
                objectOut = new ObjectOutputStream(oout);
                // the stream's header goes out at once, so the client can open its stream
                objectOut.flush();
            } else if (type == 8) {
                dataOut = new DataOutputStream(oout);
            }
        } catch (Exception e) {
            throw e;
        }
    }

    @Override
    protected void send(int seqno, Object obj) throws IOException {
        if (type == 7) {
            MessageSender.send(name, seqno, obj, socket, objectOut);
        } else if (type == 8) {
            MessageSender.send(name, seqno, obj, socket, dataOut);
        }
    }
}
