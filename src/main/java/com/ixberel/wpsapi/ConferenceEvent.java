/*
 * Event whose source is the conference room, plus an optional user that the two-argument
 * constructor sets and the one-argument form leaves null; EventObject rejects a null room with
 * IllegalArgumentException.
 */
package com.ixberel.wpsapi;

import com.ixberel.wpcommon.UserInfo;

import java.util.EventObject;

public class ConferenceEvent extends EventObject
{
    private UserInfo user;
    
    public ConferenceEvent(Object room)
    {
        super(room);
    }
    
    public ConferenceEvent(Object room, UserInfo user)
    {
        super(room);
        setUser(user);
    }

    public UserInfo getUser()
    {
        return user;
    }

    public void setUser(UserInfo user)
    {
        this.user = user;
    }    
}
