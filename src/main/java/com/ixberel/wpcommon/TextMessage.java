package com.ixberel.wpcommon;

/**
 * A chat line (id, message, user, time), carried by MessageRequest and PrivateMessageRequest.
 */
public class TextMessage extends ThreadedMessage {
    /**
     * A fixed id keeps serialized messages readable after this class changes.
     */
    static final long serialVersionUID = 4409633917482315302L;
}
