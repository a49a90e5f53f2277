package unnamed;

/**
 * A message for an IMS client: its type byte and a serializable body.
 */
public class Message {
    /**
     * The sender writes this as one byte ahead of the body.
     */
    public int type;
    public Object body;

    public Message(int type, Object body) {
        this.type = type;
        this.body = body;
    }
}
