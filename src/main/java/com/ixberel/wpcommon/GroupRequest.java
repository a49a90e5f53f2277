/*
 * Subclasses such as MessageRequest pass the group name up through the only constructor.
 */
package com.ixberel.wpcommon;

import java.io.Serializable;

/**
 * 组请求的基类
 */
public class GroupRequest implements Serializable {
    static final long serialVersionUID = -5201251147652884725L;

	public String group;

	public GroupRequest(String group) {
		this.group = group;
	}
}
