/*
 * A plain record with a name, a value and an integer kind; both strings default to empty.
 */
package com.ixberel.wpcommon;

public class Descriptor {
	public String name = "";

	public String value = "";

	public int kind = 0;
}
