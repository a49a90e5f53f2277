package com.ixberel.wpsapi;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Base class for WPS plugins
 */
public class WPSPlugin implements ConferenceListener
{
    /**
     * Static, so every plugin in the process shares the one connector set through
     * setPluginConnector.
     */
    static PluginConnector pc = null;
    String roomName = null;
    public char[] getProgramID()
    {
        // A new array is built on each call, so changing a returned array does not affect later
        // calls.
        return new char[]{'S', 'T', 'S', 'P'};
    }
    /**
     * WPS will call this method to start the plugin
     */
    public void open(String roomName)
    {
    }
    
    /**
     * WPS calls this method to close the plugin
     */
    public void close()
    {
    }
    
    /**
     * plugin notification
     *
     * @param subType   the message sub type
     * @param data      other
     */
    public void messageReceived(short userID, byte subType, byte[] data)
    {
    }
    
    /**
     * Deserializes one object from data. It returns null, after printing the stack trace, when
     * data is null, the bytes are malformed, or a class is outside the filter.
     */
    public static Object getObject(byte[] data)
    {
        try
        {
            ObjectInputStream istream = new ObjectInputStream(new ByteArrayInputStream(data));
            // messages carry standard value types and the suite's own classes; any other class is refused
            istream.setObjectInputFilter(ObjectInputFilter.Config.createFilter(
                "java.lang.*;java.util.*;java.math.*;java.awt.Color;java.awt.Point;com.ixberel.**;!*"));
            // With this filter, "java.lang.*" admits only classes directly in that package.
            // "com.ixberel.**" also admits subpackages, and the final "!*" rejects anything
            // unmatched.
            Object o = istream.readObject();
            istream.close();
            return o;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            return null;
        }
    }
    
    /**
     * Serializes o into a standalone byte array. It returns null if o, or anything it references,
     * is not serializable. getObject reads it back only if every class passes that filter.
     */
    public static byte[] getBytes(Object o)
    {
        try
        {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream ostream = new ObjectOutputStream(bos);
            ostream.writeObject(o);
            ostream.flush();
            ostream.close();
            // Read only after close, so all buffered block data has reached bos.
            return bos.toByteArray();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            return null;
        }        
    }

    public static PluginConnector getPluginConnector()
    {
        return pc;
    }

    public static void setPluginConnector(PluginConnector pc)
    {
        WPSPlugin.pc = pc;
    }

    /**
     * Empty defaults; subclasses override only the callbacks they need.
     */
    public void userJoined(ConferenceEvent e)
    {
    }

    public void userLeft(ConferenceEvent e)
    {
    }

    public String getRoomName()
    {
        return roomName;
    }

    public void setRoomName(String roomName)
    {
        this.roomName = roomName;
    }
}
