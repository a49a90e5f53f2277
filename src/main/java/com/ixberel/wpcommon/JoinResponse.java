/*
 * Serializable bundle of a user record and conference settings. Defaults are version 500, confType
 * CONFERENCING, confCap 65535 and a null chairman.
 */
package com.ixberel.wpcommon;

import java.io.Serializable;

public class JoinResponse implements Serializable {
    static final long serialVersionUID = -3633737654372294522L;

	public UserInfo userInfo;

	public int version = 500;

	// 共享目录的大小
	public long sharedFolderSize = 0;

	// 主页地址
	public String homePage = "";

	public String confType = "CONFERENCING";

	public int confCap = 65535;

	public String mod = "";

	public String chairman = null;

	public String chairmanPassword = "";
}
