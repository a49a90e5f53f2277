/*
 * Mutable user record holding a name, display name, password, a second password field and an
 * email, usable as a Bean and cloneable. iso2utf8 and utf82iso convert every field in place
 * through CharsetConverter.
 */
package com.ixberel.ums;

import com.ixberel.wps.Bean;

public class User implements Bean, Cloneable {
    public String name;
    
    public String displayName;

    public String password;

    private String password2;

    public String email;

    public User() {
    }

    /**
     * Sets all five fields to empty strings, so a reset user written by UserLookup.insertUser
     * stores empty text rather than "null".
     */
    public void reset() {
        name = "";
        displayName = "";
        email = "";
        password = "";
        password2 = "";
    }

    public void iso2utf8() {
        name = CharsetConverter.isoToUtf8(name);
        displayName = CharsetConverter.isoToUtf8(displayName);
        email = CharsetConverter.isoToUtf8(email);
        password = CharsetConverter.isoToUtf8(password);
        password2 = CharsetConverter.isoToUtf8(password2);
    }

    public void utf82iso() {
        name = CharsetConverter.utf8ToIso(name);
        displayName = CharsetConverter.utf8ToIso(displayName);
        email = CharsetConverter.utf8ToIso(email);
        password = CharsetConverter.utf8ToIso(password);
        password2 = CharsetConverter.utf8ToIso(password2);
    }

    public String getName() {
        return name;
    }

    public void setName(String username) {
        this.name = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPassword() {
        return password;
    }

    public String getPassword2() {
        return password2;
    }

    public void setPassword2(String password2) {
        this.password2 = password2;
    }

    public String getEmail() {
        return email;
    }
    
    public void setEmail(String email) {
        this.email = email;
    }

	public String getDisplayName() {
		return displayName;
	}
	
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	/**
	 * Object.clone gives a shallow copy whose fields are immutable Strings. The catch cannot run
	 * because the class implements Cloneable, so null is never returned.
	 */
	@Override
	public Object clone()
	{
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
			return null;
		}
	}
}
