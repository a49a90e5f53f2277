package com.ixberel.wps;

import java.util.Vector;

/**
 * The room's level meter: a level packet goes to every member.
 */
public class LevelHandler {
    ConferenceGroup room;

    public LevelHandler(ConferenceGroup room) {
        this.room = room;
    }

    public void handle(unnamed.Packet pkt) {
        // Every member gets the packet unchanged, the sender included.
        Vector channels = room.getChannels();
        for (int i = 0; i < channels.size(); i++)
            ((Channel) channels.elementAt(i)).onData(pkt);
    }
}
