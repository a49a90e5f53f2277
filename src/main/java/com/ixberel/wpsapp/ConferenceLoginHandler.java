/*
 * Decides a client login to a conference. It takes the room name from the requested group, loads
 * that conference from the conferences directory under the base path, then checks the password and
 * the seat limit against the group's current member count. The outcome travels back in a
 * LoginResult that carries either the conference or an error string.
 */
package com.ixberel.wpsapp;

import com.ixberel.wpcommon.MembershipRequest;
import com.ixberel.wpcommon.PathConfig;
import com.ixberel.wps.Conference;
import com.ixberel.wps.ConferenceGroup;
import com.ixberel.wps.LoginResult;
import com.ixberel.wps.McpHandle;
import com.ixberel.wps.SessionManager;

/** handles the client login. */
public class ConferenceLoginHandler implements McpHandle {
    public LoginResult login(Object s,
                                 SessionManager sessions,
                                 ConferenceGroup group,
                                 String username,
                                 MembershipRequest request) {
        // login to the server
        LoginResult result = new LoginResult();
        // Drops the first two characters of the group string; a group shorter than two characters
        // throws StringIndexOutOfBoundsException.
        String roomName = request.group.substring(2);
        Conference conference = loadConference(roomName);
        if (conference != null && conference.checkPassword(request.password)) {
            int seats = conference.getSeat();
            int members = group.getMemberCount();
            // Login is refused once members reach seats, e.g. seats 10 with members 10 gives the
            // seat-limit error, while members 9 lets the user in.
            if (seats <= members) {
                result.error = "seat limit exceeded";
                return result;
            }
            result.conference = conference;
        } else
            result.error = "";
        return result;
    }

    /** the stored conference of that name, null when there is none. */
    protected Conference loadConference(String roomName) {
        // A new store is built for each login, so every call reads the conference file afresh.
        ConferenceStore store = new ConferenceStore();
        store.setDirectory(PathConfig.baseDir + "/conferences");
        return store.loadConference(roomName);
    }
}
