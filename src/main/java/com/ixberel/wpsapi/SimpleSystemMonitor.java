/*
 * System monitor that prints each join and leave to standard output, with the time as raw epoch
 * milliseconds, then the user, IP and room.
 */
package com.ixberel.wpsapi;

public class SimpleSystemMonitor implements ISystemMonitor
{
    public void userJoined(String roomName, String username, String ipAddress)
    {
        System.out.println((System.currentTimeMillis()) + " userJoined: " + username + "   (IP=" + ipAddress + ") Room=" + roomName);
    }
    
    public void userLeft(String roomName, String username, String ipAddress)
    {
        System.out.println(System.currentTimeMillis() + "userLeft: " + username + "   (IP=" + ipAddress + ") Room=" + roomName);
    }
}
