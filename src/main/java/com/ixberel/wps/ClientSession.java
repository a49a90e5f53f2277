/*
 * Record for one room member: its user info, slot and flags.
 */
package com.ixberel.wps;

import com.ixberel.wpcommon.UserInfo;

/**
 * Represents a room member
 * 
 */

public class ClientSession {
    public  int slot=0;
    public  int flags=0;
    public UserInfo userInfo;
    
    
    public ClientSession()
    {
        
    }
    
    public ClientSession(UserInfo user,int slot)
    {
        userInfo=user;
        this.slot=slot;
    }
    /**
     * Needs userInfo set; the no-argument constructor leaves it null.
     */
    public String getUserKey()
    {
        return userInfo.getKey();
    }
    
}
