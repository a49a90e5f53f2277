/*
 * Mutable bean holding an administrator's name, password and a second password field, exposed
 * through the Bean interface; reset sets all three to empty strings.
 */
package com.ixberel.ums;

import com.ixberel.wps.Bean;

public class Administrator implements Bean {
    public String name;

    public String password;

    private String password2;

    public Administrator() {
    }
    
    /**
     * Each call returns a new instance with a preset name and password, and password2 left null.
     */
    public static Administrator getDefaultInstance(){
    	Administrator admin = new Administrator();
    	admin.name = "admin";
    	admin.password = "admin";
    	return admin;
    }

    public void reset() {
        name = "";
        password = "";
        password2 = "";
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

}
