/*
 * A group request pairing a user record with an integer type and a context object of any kind. The
 * context must itself be serializable, or serializing the request fails.
 */
package com.ixberel.wpcommon;

import java.io.Serializable;

public class PresentRequest extends GroupRequest implements Serializable {
    static final long serialVersionUID = -6112839698122649420L;

	public UserInfo userInfo;

	public int type;

	public Object context;

	public PresentRequest(String group, UserInfo userInfo, int type,
	    Object context) {
		super(group);
		this.userInfo = userInfo;
		this.type = type;
		this.context = context;
	}

}
