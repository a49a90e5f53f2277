package com.ixberel.ums;

public class SystemConfig extends unnamed.IniConfig {
	/**
	 * True if using AD.
	 */
	public boolean useAD = false;
	
	transient String SYSMGRFILE = "wvhome/ums/umsprop.ini"; 

	public SystemConfig() {
		load();
	}
	
	public void setAdminPath(String adminPath) {
		SYSMGRFILE = adminPath;
		load();
	}
	public String getAdminPath() {
		return SYSMGRFILE;
	}
	
	public synchronized void load() {
		load(SYSMGRFILE);
	}
	public synchronized void store() {
		store(SYSMGRFILE);
	}
		
	public boolean isUseAD() {
		return useAD;
	}
	public void setUseAD(boolean useAD) {
		this.useAD = useAD;
	}
}
