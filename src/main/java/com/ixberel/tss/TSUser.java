/*
 * Name, password and blocked flag of one schedule participant; MeetingScheduler copies the blocked
 * flag onto each Attendee it builds.
 */
package com.ixberel.tss;

import com.ixberel.wps.Bean;

public class TSUser implements Bean {
	public String username;
	public String password;
	public boolean blocked = false;

	public TSUser(String username, String password) {
		this.username = username;
		this.password = password;
	}
}
