package unnamed;

/**
 * A raw packet for an IMS client: tag, code, and length bytes of data.
 */
public class NxcPacket {
    public short tag;
    public char code;
    /**
     * The count of data bytes sent; data may be longer than this.
     */
    public int length;
    public byte[] data;
}
