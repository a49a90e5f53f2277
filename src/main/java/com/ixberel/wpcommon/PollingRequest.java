/*
 * A group request carrying a user record and three version counters, which stay 0 unless the
 * caller sets them.
 */
package com.ixberel.wpcommon;

import java.io.Serializable;

/**
 * 轮询的请求
 */
public class PollingRequest extends GroupRequest implements Serializable {
    static final long serialVersionUID = -4886236916112418761L;

	public UserInfo userInfo;

	public int membershipVer = 0;

	public int messageVer = 0;

	public int presentVer = 0;

	public PollingRequest(String group) {
		super(group);
	}

}
