/*
 * Holds one attendee's login name, password, role and room number, plus suspended and blocked
 * flags, as a mutable bean whose fields are also public. The four-argument constructor routes each
 * value through its setter.
 */
package com.ixberel.tss;

/**
 * This bean contains the information of one attendee.
 */
public class Attendee {

	public String username;
	public String password;
	public String role;
	public int room;

	/**
	 * Neither constructor sets these flags. Only blocked has a getter and setter; suspended is
	 * reachable only as a public field.
	 */
	public boolean suspended = false;
	public boolean blocked = false;

	public Attendee() {
	}

	public Attendee(String username, String password,
			String role, int room) {
		setUsername(username);
		setPassword(password);
		setRole(role);
		setRoom(room);
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getRole() {
		return role;
	}

	public void setRole(String role) {
		this.role = role;
	}

	public int getRoom() {
		return room;
	}

	public void setRoom(int room) {
		this.room = room;
	}

	public boolean isBlocked() {
		return blocked;
	}

	public void setBlocked(boolean blocked) {
		this.blocked = blocked;
	}

}
