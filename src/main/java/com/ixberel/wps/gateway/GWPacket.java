package com.ixberel.wps.gateway;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A packet between a gateway and the rooms: gwtype 0 is a broadcast from the group, 1 a delivery to
 * an address. On the wire the fields follow in their order, data taking len bytes.
 */
public class GWPacket {
    public byte gwtype;
    public short gwgroup;
    public short gwuser;
    public byte type;
    public short para;
    public int len;
    public byte[] data;

    /**
     * This reads 12 header bytes (1+2+2+1+2+4), then exactly len data bytes. A stream ending early
     * throws EOFException, and a negative len throws when the array is made.
     */
    public static GWPacket read(DataInputStream in) throws IOException {
        GWPacket pkt = new GWPacket();
        pkt.gwtype = in.readByte();
        pkt.gwgroup = in.readShort();
        pkt.gwuser = in.readShort();
        pkt.type = in.readByte();
        pkt.para = in.readShort();
        pkt.len = in.readInt();
        pkt.data = new byte[pkt.len];
        in.readFully(pkt.data);
        return pkt;
    }

    public void write(DataOutputStream out) throws IOException {
        out.writeByte(gwtype);
        out.writeShort(gwgroup);
        out.writeShort(gwuser);
        out.writeByte(type);
        out.writeShort(para);
        out.writeInt(len);
        // Only len bytes of data go out, so data may be longer than len, and with len 0 it is
        // never touched.
        if (len > 0)
            out.write(data, 0, len);
    }
}
