package com.ixberel.wps;

import java.io.DataOutputStream;
import java.io.IOException;

import unnamed.Packet;

/**
 * Appends a packet to a room's recording: long time, byte kind, short para, char type, int len,
 * then len data bytes. A failed write is dropped.
 */
class PacketWriter {

    /**
     * Only a positive len writes data, so a record with len 0 is the 17-byte header alone
     * (8+1+2+2+4).
     */
    static void write(DataOutputStream out, long timeMillis, int kind, Packet pkt) {
        try {
            out.writeLong(timeMillis);
            out.writeByte(kind);
            out.writeShort(pkt.para);
            out.writeChar(pkt.type);
            out.writeInt(pkt.len);
            if (pkt.len > 0)
                out.write(pkt.data, 0, pkt.len);
            out.flush();
        } catch (IOException e) {
        }
    }
}
