/*
 * A group request carrying a TextMessage and the peerID it is sent to, both set by the only
 * constructor.
 */
package com.ixberel.wpcommon;

import java.io.Serializable;

/**
 * 发送悄悄话
 */
public class PrivateMessageRequest extends GroupRequest implements Serializable {
    static final long serialVersionUID = -6879106539763355731L;

	public TextMessage msg;

	public String peerID;

	public PrivateMessageRequest(String group, String peerID,
	    TextMessage msg) {
		super(group);
		this.peerID = peerID;
		this.msg = msg;
	}

}
