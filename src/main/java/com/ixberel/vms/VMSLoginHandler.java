package com.ixberel.vms;

import com.ixberel.wps.Conference;
import com.ixberel.wpsapp.ConferenceLoginHandler;

/** handles the client login to a conference of the CONFERENCE table. */
public class VMSLoginHandler extends ConferenceLoginHandler {
    /**
     * A room loads from the CONFERENCE row of that name, or null.
     */
    protected Conference loadConference(String roomName) {
        return new ConferenceBean().getConference(roomName);
    }
}
