/*
 * Keeps one room's conference listeners. On a join or a leave it gives each listener, in the order
 * added, a new ConferenceEvent for the room and user. As a PluginListener, it adds each loaded
 * plugin to that list.
 */
package com.ixberel.wps;

import java.util.Vector;

import com.ixberel.wpcommon.UserInfo;
import com.ixberel.wpsapi.ConferenceEvent;
import com.ixberel.wpsapi.ConferenceListener;
import com.ixberel.wpsapi.WPSPlugin;

/**
 * Tells the room's conference listeners, its server plugins among them, that a member joined or left.
 */
public class RoomNotifier implements PluginListener {
    ConferenceGroup room;
    SessionRegistry registry;
    Vector listeners = new Vector();

    public RoomNotifier(ConferenceGroup room) {
        this.room = room;
    }

    public void setSessionRegistry(SessionRegistry registry) {
        this.registry = registry;
    }

    public void addConferenceListener(ConferenceListener l) {
        // A listener already present is not added again, so a plugin reported twice still gets
        // each event only once.
        if (!listeners.contains(l))
            listeners.addElement(l);
    }

    public void pluginLoaded(WPSPlugin plugin) {
        addConferenceListener(plugin);
    }

    public void userJoined(UserInfo user) {
        for (int i = 0; i < listeners.size(); i++)
            ((ConferenceListener) listeners.elementAt(i)).userJoined(new ConferenceEvent(room, user));
    }

    public void userLeft(UserInfo user) {
        for (int i = 0; i < listeners.size(); i++)
            ((ConferenceListener) listeners.elementAt(i)).userLeft(new ConferenceEvent(room, user));
    }
}
