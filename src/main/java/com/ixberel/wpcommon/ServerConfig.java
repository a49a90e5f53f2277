/*
 * A serializable holder for two strings, avtBridge and asBridge, both null by default.
 */
package com.ixberel.wpcommon;

import java.io.Serializable;

public class ServerConfig implements Serializable {
    static final long serialVersionUID = -5068533613636647491L;

	public String avtBridge;

	public String asBridge;
}
