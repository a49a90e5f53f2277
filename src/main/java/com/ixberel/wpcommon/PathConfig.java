/*
 * A mutable static base directory, relative by default, from which AclConfig builds its ACL file
 * paths.
 */
package com.ixberel.wpcommon;

public class PathConfig {
	public static String baseDir = "wvhome/default/";
}
