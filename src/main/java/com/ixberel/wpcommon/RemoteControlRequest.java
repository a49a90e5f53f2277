/*
 * A group request naming two users, the owner and the controller, both set by the only
 * constructor.
 */
package com.ixberel.wpcommon;

import java.io.Serializable;

public class RemoteControlRequest extends GroupRequest implements Serializable {
    static final long serialVersionUID = -3001067553326692662L;

	public UserInfo owner;

	public UserInfo controller;

	public RemoteControlRequest(String group, UserInfo owner,
	    UserInfo controller) {
		super(group);

		this.owner = owner;
		this.controller = controller;
	}

}
