/*
 * Callbacks for user arrivals and departures, each given the room name, username and IP address.
 */
package com.ixberel.wpsapi;

public interface ISystemMonitor
{
    public void userJoined(String roomName, String username, String ipAddress);
    public void userLeft(String roomName, String username, String ipAddress);
}
