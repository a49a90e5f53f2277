/*
 * Pairs an owner and a controller user record, like RemoteControlRequest but without a group.
 */
package com.ixberel.wpcommon;

import java.io.Serializable;

public class RemoteControlResponse implements Serializable {
    static final long serialVersionUID = 2208443277142286732L;

	public UserInfo owner;

	public UserInfo controller;

	public RemoteControlResponse(UserInfo owner, UserInfo controller) {
		this.owner = owner;
		this.controller = controller;
	}
}
