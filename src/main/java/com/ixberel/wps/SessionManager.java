package com.ixberel.wps;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Singleton store of the rooms, keyed by room name. Each room gets a group id of its own.
 */
public class SessionManager {
    static SessionManager instance = null;
    Hashtable rooms = new Hashtable();
    /**
     * Ids start at 1 and rise by one per new room. Being a short, the 32768th room gets -32768.
     */
    short nextGroupId = 1;

    public static synchronized SessionManager getInstance() {
        if (instance == null)
            instance = new SessionManager();
        return instance;
    }

    public Enumeration getGroups() {
        return rooms.elements();
    }

    public ConferenceGroup findRoom(String roomName) {
        return (ConferenceGroup) rooms.get(roomName);
    }

    /**
     * Gets the room, creating it when it does not exist yet.
     */
    public synchronized ConferenceGroup getRoom(String roomName) {
        // The check and the insert happen under one lock, so two callers with a new name get the
        // same room and use up one id.
        ConferenceGroup room = findRoom(roomName);
        if (room == null) {
            room = new ConferenceGroup(roomName, nextGroupId++);
            rooms.put(roomName, room);
        }
        return room;
    }

    /**
     * This is a linear scan over all rooms, and it returns null when no room has the id.
     */
    public ConferenceGroup findRoomById(short groupId) {
        Enumeration e = rooms.elements();
        while (e.hasMoreElements()) {
            ConferenceGroup room = (ConferenceGroup) e.nextElement();
            if (room.getGroupId().shortValue() == groupId)
                return room;
        }
        return null;
    }
}
