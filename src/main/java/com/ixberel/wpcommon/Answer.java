/*
 * A ThreadedMessage that Question.addAnswer collects. Both constructors set time from the current
 * clock in milliseconds.
 */
package com.ixberel.wpcommon;

import java.io.Serializable;

public class Answer extends ThreadedMessage implements Serializable {
    static final long serialVersionUID = 8339309636712758169L;

	public Answer() {
		super();
		time = System.currentTimeMillis();
	}

	public Answer(String id, UserInfo userinfo, String message) {
		this.id = id;
		this.user = userinfo;
		this.message = message;
		this.time = System.currentTimeMillis();
	}
}
