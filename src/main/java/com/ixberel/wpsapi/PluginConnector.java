package com.ixberel.wpsapi;

import java.util.Vector;

/**
 * Services available to plugins: sending plugin messages and querying rooms and member counts.
 */
public interface PluginConnector
{
    public void sendPluginMessageToAll(char[] programID, byte subType, byte[] data);    
    public void sendPluginMessage(char[] programID, short type, byte subType, byte[] data);
    
    /**
     * get available rooms
     */
    public Vector getRooms();
    /**
     * get the number of people in a room
     */
    public int getMemberCount(String roomName);
}
