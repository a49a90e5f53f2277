/*
 * Holds the flag that selects directory-based user lookup, loading it from a path at construction.
 * setAdminPath replaces that path and reloads at once, so both reads and store then use the new
 * file.
 */
package com.ixberel.ums;

public class SystemConfig extends unnamed.IniConfig {
	/**
	 * True if using AD.
	 */
	public boolean useAD = false;
	
	transient String path = "wvhome/ums/umsprop.ini"; 

	public SystemConfig() {
		load();
	}
	
	public void setAdminPath(String adminPath) {
		path = adminPath;
		load();
	}
	public String getAdminPath() {
		return path;
	}
	
	public synchronized void load() {
		load(path);
	}
	public synchronized void store() {
		store(path);
	}
		
	public boolean isUseAD() {
		return useAD;
	}
	public void setUseAD(boolean useAD) {
		this.useAD = useAD;
	}
}
