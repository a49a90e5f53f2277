/*
 * System monitor whose join and leave callbacks do nothing, so every notification is discarded.
 */
package com.ixberel.wpsapi;

public class DummySystemMonitor implements ISystemMonitor
{
    public void userJoined(String roomName, String username, String ipAddress)
    {
    }
    
    public void userLeft(String roomName, String username, String ipAddress)
    {
    }
}
