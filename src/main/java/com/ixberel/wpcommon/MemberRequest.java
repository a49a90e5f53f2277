/*
 * A group request that pairs the group name with one user's record.
 */
package com.ixberel.wpcommon;

import java.io.Serializable;

public class MemberRequest extends GroupRequest implements Serializable {
    static final long serialVersionUID = 5790335520602957638L;

	public UserInfo userInfo;

	public MemberRequest(String group, UserInfo userInfo) {
		super(group);
		this.userInfo = userInfo;
	}

}
