/*
 * Serializable record of a file's name and length plus an integer command. The command defaults to
 * SHOW; the constants below give the values 1 to 4.
 */
package com.ixberel.wpcommon;

import java.io.Serializable;

public class FileInfo implements Serializable {
    static final long serialVersionUID = 6530452879472840939L;

	public static final int SHOW = 1;

	public static final int NOACTION = 2;

	public static final int PPT = 3;

	public static final int VIEWPPT = 4;

	public String name;

	public long len;

	public int command = SHOW;

	public FileInfo() {

	}

	public FileInfo(String name, long len) {
		this.name = name;
		this.len = len;
	}

	public FileInfo(String name, long len, int command) {
		this.name = name;
		this.len = len;
		this.command = command;
	}
}
