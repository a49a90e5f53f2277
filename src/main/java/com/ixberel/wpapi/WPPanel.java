/*
 * Base AWT panel for a program hosted in a client, with visibility status, style, image and
 * messaging helpers. Messages and plugin calls go through a CommunicationManager and a
 * PluginManager kept in static fields, so one pair serves every panel; each must be set through
 * its static setter before sendMessage, sendMessageToAll, launchPlugin or getPlugins run, or those
 * throw NullPointerException. Outgoing messages carry getProgramID. The open, start, close and
 * message-received hooks do nothing here. Static helpers turn objects into serialized bytes and
 * back, and load images from classpath resources.
 */
package com.ixberel.wpapi;

import com.ixberel.wpcommon.Plugin;
import com.ixberel.wpcommon.UserInfo;

import java.awt.Component;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Panel;
import java.awt.Toolkit;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Hashtable;
import java.util.Vector;

public class WPPanel extends Panel {
  public static final int VS_HIDE = 0;
  public static final int VS_NEWWINDOW = 1;
  public static final int VS_CARD = 2;
  /**
   * Holds one of the VS_ constants, VS_CARD by default; setVisibleStatus stores any int without
   * checking it.
   */
  int vsStatus = VS_CARD;
  private static CommunicationManager cm = null;
  private static PluginManager pm = null;
  Image img = null;
  String style = "default";

  public WPPanel() {
    super();
  }

  public void setVisibleStatus(int status) {
    vsStatus = status;
  }

  public int getVisibleStatus() {
    return vsStatus;
  }

  //Program Must implement start() open() close()
  public void open() {
    // Same as opening with no conference name, so a subclass overriding open(String) receives both
    // calls.
    open(null);
  }

  public void open(String conferenceName) {
  }

  public void start() {
  }
  public void close() {
  }
  public void setStyle(String s){
  style=s;
  }
  public String getStyle(){
  return style;
  }

  //Method cannot be overriden
  public static void setCommunicationManager(CommunicationManager comm) {
    cm = comm;
  }

  public static CommunicationManager getCommunicationManager() {
    return cm;
  }

  public static void setPluginManager(PluginManager p) {
    pm = p;
  }

  public static PluginManager getPluginManager() {
    return pm;
  }

  // Sub Class must override these methods to return program ID and name
  public char[] getProgramID() {
      // Returns a new array on each call; sendMessage and sendMessageToAll attach this ID to every
      // message.
      return new char[]{'S', 'T', 'W', 'P' };
  }

  public String getProgramName() {
    return "STWP";
  }


  public String getProgramIconPath() {
    return "/com/ixberel/wp/wvfo/images/fileflag.gif";
  }

  public void serverMessageReceived(byte requestType, byte[] data) {
  }

  public void messageReceived(short userId, byte requestType, byte[] data) {
  }

  public void memberListReceived(Hashtable members) {}


  public void sendMessageToAll(byte requestType, byte[] data) {
    cm.sendCustomMessageToAll(getProgramID(), requestType, data);
  }

  public void sendMessage(UserInfo to, byte requestType, byte[] data) {
    cm.sendCustomMessage(getProgramID(), to, requestType, data);
  }

  public void launchPlugin(Plugin p, String url) {
    pm.launchPlugin(p, url);
  }

  public Vector getPlugins() {
    return pm.getPlugins();
  }

  public static Object getObject(byte[] in) {
    try {
      ByteArrayInputStream bis = new ByteArrayInputStream(in);
      ObjectInputStream oin = new ObjectInputStream(bis);
      // messages carry standard value types and the suite's own classes; any other class is refused
      oin.setObjectInputFilter(ObjectInputFilter.Config.createFilter(
          "java.lang.*;java.util.*;java.math.*;java.awt.Color;java.awt.Point;com.ixberel.**;!*"));
      // The filter is set before readObject. java.lang.* admits that package only, com.ixberel.**
      // admits all its subpackages too, and the closing !* rejects any class not matched earlier.
      Object ret = oin.readObject();
      oin.close();
      return ret;
    }
    catch (Exception e) {
      e.printStackTrace();
      // Null after printing the trace when the bytes are malformed or the filter rejects a class.
      return null;
    }
  }

  /**
   * Inverse of getObject, though bytes holding a class outside getObject's filter will not read
   * back; returns null if obj or anything it refers to is not serializable.
   */
  public static byte[] getBytes(Object obj) {
    try {
      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      ObjectOutputStream oout = new ObjectOutputStream(bos);
      oout.writeObject(obj);
      oout.flush();
      oout.close();
      return bos.toByteArray();
    }
    catch (Exception e) {
      e.printStackTrace();
      return null;
    }
  }
  /**
   * The instance image stored by setImage, separate from the static getImage(Object, String)
   * loader.
   */
  public Image getImage() {
   return img;
  }
  public void setImage(Image img) {
  this.img = img;
  }


  public static Image getImage(Object owner, String fname){
          // A leading slash makes the name resolve from the classpath root, not the owner's
          // package; an empty name throws StringIndexOutOfBoundsException here, outside the try.
          if (fname.charAt(0) != '/')
                  fname = '/'+fname;
          InputStream in = owner.getClass().getResourceAsStream(fname);
          if (in==null) {
                  System.out.println("No resource found");
                  return null;
          }
          ByteArrayOutputStream out = new ByteArrayOutputStream();
          int b;
          Image img;
          try {
                  while ((b = in.read())>=0)
                          out.write(b);
                  Component c;
                  // MediaTracker needs a Component, so a spare Panel stands in when the owner is
                  // not one.
                  if (owner instanceof Component)
                          c = (Component)owner;
                  else
                          c = new Panel();
                  MediaTracker mt = new MediaTracker(c);
                  img = Toolkit.getDefaultToolkit().createImage(out.toByteArray());
                  mt.addImage(img, 0);
                  // Blocks until loading ends, so on success the caller gets a fully loaded image;
                  // an interrupted wait returns null.
                  mt.waitForID(0);
                  return img;
          }
          catch (Exception e) {
                  e.printStackTrace();
                  return null;
          }
          finally {
                  try {
                          in.close();
                  }
                  catch (Exception e) {
                  }
          }
  }

}
