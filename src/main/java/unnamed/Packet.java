package unnamed;

import java.io.Serializable;

/**
 * The unit routed among the members of a room: para is the address, type the kind of packet.
 */
public class Packet implements Serializable {
    static final long serialVersionUID = 1L;

    public short para;
    public int len;
    public char type;
    public byte[] data;
    public short senderId;

    public Packet() {
    }

    public Packet(byte[] data) {
        this.data = data;
        // len starts equal to the array's length; a null array throws NullPointerException here.
        this.len = data.length;
    }
}
