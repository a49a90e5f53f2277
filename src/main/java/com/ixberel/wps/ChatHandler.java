package com.ixberel.wps;

import java.util.Vector;

import unnamed.Packet;

/**
 * The room's chat: a chat packet goes to every member, the sender included, with para set to the
 * sender's id.
 */
public class ChatHandler {
    ConferenceGroup room;

    public ChatHandler(ConferenceGroup room) {
        this.room = room;
    }

    public void handle(short clientID, Packet pkt) {
        // para is overwritten, so the sender id is always the server-assigned one.
        pkt.para = clientID;
        Vector sessions = room.getSessions();
        for (int i = 0; i < sessions.size(); i++) {
            Channel chan = room.getChannel(((ClientSession) sessions.elementAt(i)).getUserKey());
            // A member whose channel has already been removed is skipped.
            if (chan != null)
                chan.onData(pkt);
        }
    }
}
