/*
 * Decides a conference login by finding the requesting user in an attendee array installed with
 * setUsers, then checking password, room and blocked state. It returns either an error text or a
 * conference whose participant password depends on the attendee's role. setUsers also rebuilds a
 * table keyed by name, but login scans the array itself.
 */
package com.ixberel.tss;

import com.ixberel.wpcommon.MembershipRequest;
import com.ixberel.wps.ConferenceGroup;
import com.ixberel.wps.LoginResult;
import com.ixberel.wps.McpHandle;
import com.ixberel.wps.SessionManager;

import java.util.Hashtable;

public class ConferenceAuthenticator implements McpHandle {

	public Hashtable usersByName;

	Attendee[] users;

	public ConferenceAuthenticator() {
		users = new Attendee[0];
		usersByName = new Hashtable();
	}

	public void setUsers(Attendee[] users) {
		this.users = users;
		// The table is cleared first so names from a previous array do not linger. When a name
		// repeats, the later attendee replaces the earlier one in the table.
		this.usersByName.clear();

		Attendee user;
		for (int i = 0; i < this.users.length; i++) {
			user = this.users[i];
			this.usersByName.put(user.getUsername(), user);
		}
	}

	/**
	 * Turns a room number into the name that login compares with the requested conference: 1000
	 * gives "Auditorium" and 7 gives "Room7".
	 */
	public String getRoomName(int roomId) {
		if (roomId == 1000) {
			return "Auditorium";
		}
		return "Room" + roomId;
	}

	/**
	 * Returns a result holding an error message if access is denied, and holding the conference otherwise.
	 */
	public LoginResult login(Object c, SessionManager mgr,
			ConferenceGroup cg, String username, MembershipRequest mr) {

		LoginResult result = new LoginResult();

		// Drops the first two characters of the group name, so a group "xxRoom7" gives confId
		// "Room7".
		String confId = mr.group.substring(2);
		TSConference conf = TSConference.newInstance();

		Attendee user;
		// The first attendee with a matching name decides the outcome. Checks run in the order
		// password, room, blocked, so a wrong password is reported even for a blocked user.
		for (int i = 0; i < users.length; i++) {
			user = users[i];
			if (user.getUsername().equals(mr.userInfo.username)) {
				if (!user.getPassword().equals(mr.password)) {
					result.error = "Wrong key.";
					return result;
				}
				if (!getRoomName(user.getRoom()).equals(confId)) {
					result.error = "Wrong room, please log in again.";
					return result;
				}

				if (user.isBlocked()) {
					result.error = "You are blocked.";
					return result;
				}

				conf.name = confId;

				if (!user.getRole().equals("teacher") && !user.getRole().equals("admin")) {
					conf.participantPassword = "sjfsahfhaihwabnfsnaicusauhfiasuhdfjksfls";
				} else {
					conf.participantPassword = "";
				}

				result.conference = conf;
				return result;
			}
		}

		result.error = "access denied.";
		return result;
	}
}
