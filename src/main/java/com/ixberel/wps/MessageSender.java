package com.ixberel.wps;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.net.Socket;

import unnamed.Packet;

/**
 * Writes one numbered object of a downlink. An object stream carries the object itself; a data
 * stream carries packets only, as byte 99, int seqno, short para, char type, int len, then len
 * data bytes.
 */
class MessageSender {

    static void send(String name, int seqno, Object obj, Socket socket, ObjectOutputStream out) throws IOException {
        out.writeObject(obj);
        out.flush();
    }

    static void send(String name, int seqno, Object obj, Socket socket, DataOutputStream out) throws IOException {
        // Non-packets write nothing, so their seqno never reaches the stream.
        if (!(obj instanceof Packet))
            return;
        Packet pkt = (Packet) obj;
        // Header: 1+4+2+2+4 = 13 bytes. A 3-byte packet takes 16 bytes in all.
        out.writeByte(99);
        out.writeInt(seqno);
        out.writeShort(pkt.para);
        out.writeChar(pkt.type);
        out.writeInt(pkt.len);
        // A len of zero or below writes no data bytes, but len itself is still written.
        if (pkt.len > 0)
            out.write(pkt.data, 0, pkt.len);
        out.flush();
    }
}
