/*
 * Callback contract for being told when a user joins or leaves a conference.
 */
package com.ixberel.wpsapi;

import java.util.EventListener;

public interface ConferenceListener extends EventListener
{
    public abstract void userJoined(ConferenceEvent e);
    public abstract void userLeft(ConferenceEvent e);
}
