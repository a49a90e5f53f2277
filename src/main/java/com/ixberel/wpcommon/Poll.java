/*
 * A serializable question with an array of option strings. The array is stored as it was passed
 * in, not copied.
 */
package com.ixberel.wpcommon;

import java.io.Serializable;

public class Poll implements Serializable {
    static final long serialVersionUID = -6844901690668197556L;

	public String question;

	public String[] options;
	
	public Poll() {
		
	}

	public Poll(String question, String[] options) {
		this();
		this.question = question;
		this.options = options;
	}
}
