package com.ixberel.wps;

/**
 * A typed message from one client connection, tagged with its room, its user and the peer's IP
 * text.
 */
public class ClientMessage {
    /**
     * Every field is public and is set once by the constructor.
     */
    public ConferenceGroup room;
    public String userName;
    /**
     * The peer's IP as text, not a host name.
     */
    public String remoteAddress;
    public int type;
    public Object body;

    public ClientMessage(ConferenceGroup room, String userName, String remoteAddress, int type, Object body) {
        this.room = room;
        this.userName = userName;
        this.remoteAddress = remoteAddress;
        this.type = type;
        this.body = body;
    }
}
