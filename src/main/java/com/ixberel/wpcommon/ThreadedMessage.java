/*
 * Base record for messages in a thread, with an id, text, author and time. getUserName needs user
 * to be non-null.
 */
package com.ixberel.wpcommon;

import java.io.Serializable;

public class ThreadedMessage implements Serializable {
    static final long serialVersionUID = -6947952547827160641L;

	public String id;

	public String message;

	public UserInfo user;

	public long time;

	public String getUserName() {
		return user.getUsername();
	}

	public String getMessage() {
		return message;
	}
}
