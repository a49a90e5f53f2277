/*
 * Holds a type, a user record and a context like PresentRequest, but without a group. Its
 * constructor takes type before user.
 */
package com.ixberel.wpcommon;

import java.io.Serializable;

public class PresentResponse implements Serializable {
    static final long serialVersionUID = 6326414701782387258L;

	public UserInfo userInfo;

	public int type;

	public Object context;

	public PresentResponse(int type, UserInfo user, Object context) {
		this.userInfo = user;
		this.type = type;
		this.context = context;
	}

}
