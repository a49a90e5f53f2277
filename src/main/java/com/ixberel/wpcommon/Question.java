/*
 * A ThreadedMessage that collects Answer objects in vAnswers through addAnswer.
 */
package com.ixberel.wpcommon;

import java.io.Serializable;
import java.util.Vector;

public class Question extends ThreadedMessage implements Serializable {
    static final long serialVersionUID = 56747395750629101L;

	public Vector vAnswers = new Vector();

	public Question() {
		super();
		time = System.currentTimeMillis();
	}

	public Question(UserInfo userinfo) {
		this();

		this.user = userinfo;
		this.id = userinfo.getKey() + time;
	}

	public Question(UserInfo userinfo, String message) {
		this(userinfo);

		this.message = message;
	}

	public void addAnswer(Answer answer) {
		vAnswers.addElement(answer);
	}
}
