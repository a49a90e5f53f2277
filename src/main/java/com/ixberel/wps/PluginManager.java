/*
 * Connects server-side plugins to the room's channels. loadServerPlugins instantiates each
 * "server" plugin of a conference and registers it under its program id. Inbound packets are
 * unpacked by dispatchMessage and handed to the plugin named in their first four bytes. Outbound
 * plugin data is wrapped the same way and pushed to one channel or all channels of the room
 * provider, so setRoomProvider must run before any send.
 */
package com.ixberel.wps;

import com.ixberel.wpcommon.Plugin;
import com.ixberel.wpsapi.PluginConnector;
import com.ixberel.wpsapi.WPSPlugin;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import unnamed.Packet;
import unnamed.PluginClassLoader;

/**
 *    transfers data between the plugins and WpServer
 */
public class PluginManager implements PluginConnector {
   /**
    * Program id string to WPSPlugin; a second plugin with the same id replaces the first.
    */
   Hashtable plugins = new Hashtable();
   
   ChannelProvider roomProvider = null;
   /**
    * Optional; loadServerPlugins checks it for null before notifying.
    */
   PluginListener listener = null;

   public void setListener(PluginListener listener){
      this.listener = listener;
   }
   public void setRoomProvider(ChannelProvider roomProvider){
      this.roomProvider = roomProvider;
   }

   void loadServerPlugins(Conference room){
      Vector plugins = room.getPlugins();
      for (int i=0; i<plugins.size(); i++)
      {
         Plugin plugin = (Plugin)plugins.elementAt(i);
         // Only entries typed "server", compared ignoring case, are loaded; others are skipped.
         if (plugin.getType().equalsIgnoreCase("server"))
         {
            // A failure for one plugin, including a null from createPlugin that makes the next
            // call throw, is printed and that plugin is skipped.
            try {
               WPSPlugin p = createPlugin(plugin.getFileName(), plugin.getFullClass());
               p.setRoomName(room.getName());
               p.open(plugin.getParameters());
               if(listener!=null)
                  listener.pluginLoaded(p);
               this.plugins.put(new String(p.getProgramID()), p);
               System.out.print(p.getProgramID());
            } catch (Exception ex) {
               ex.printStackTrace();
            }
         }
      }
   }
   /**
    * loads the plugin from the "splugins" directory ( or from the class path )
    * @param filename file name
    * @param className the plugin class name
    * @return A Plugin
    * @throws java.lang.ClassNotFoundException
    * @throws java.lang.IllegalAccessException
    * @throws java.lang.InstantiationException
    */
   protected WPSPlugin createPlugin(String filename,  String className) throws ClassNotFoundException, IllegalAccessException, InstantiationException{
      Class aClass=null;
      // A non-empty file name loads the class from that file under splugins/ and returns null if
      // the file is absent; an empty or null name uses the normal class path.
      if(filename!=null && filename.length()!=0)
      {
         File pluginFile = new File("splugins/",filename);
         if (pluginFile.exists()){
            PluginClassLoader aClassLoader = new PluginClassLoader("splugins/" + filename);
            aClass = aClassLoader.loadClass(className, true);
         }
         else {
            return null;
         }
      }
      else
      {
         aClass = Class.forName(className);
         if(aClass==null)
            return null;
      }
      WPSPlugin plugin = (WPSPlugin) aClass.newInstance();
      // The connector is set through the static WPSPlugin method each time a plugin is created.
      WPSPlugin.setPluginConnector(this);
      return plugin;     
   }

   public void dispatchMessage(short toId, Packet msg) {
      // Layout: bytes 0 to 3 are the plugin id, one char per byte; byte 4 is the mode; the rest is
      // payload. A 12-byte packet gives a 7-byte payload. The packet must hold at least 5 bytes.
      char[] pluginID = new char[4];
      pluginID[0] = (char) msg.data[0];
      pluginID[1] = (char) msg.data[1];
      pluginID[2] = (char) msg.data[2];
      pluginID[3] = (char) msg.data[3];
      byte mode = msg.data[4];
      WPSPlugin plugin = (WPSPlugin) plugins.get(new String(pluginID));
      // Packets for an unregistered plugin id are dropped silently.
      if(plugin==null) return;
      byte[] data=new byte[msg.data.length-5];
      System.arraycopy(msg.data, 5, data, 0, data.length);
      
      plugin.messageReceived(toId, mode, data);
   }
   
   public void sendPluginMessageToAll(char[] pluginID, byte mode, byte[] data) {
      // Builds the same 5-byte header that dispatchMessage reads; only the low byte of each id
      // char is kept.
      byte[] message=new byte[data.length+5];
      message[0]=(byte)pluginID[0];
      message[1]=(byte)pluginID[1];
      message[2]=(byte)pluginID[2];
      message[3]=(byte)pluginID[3];
      message[4]=mode;
      System.arraycopy(data, 0, message, 5, data.length);
      Packet msg=new Packet(message);
      // Sender id 0 and type 'b' mark the packet as server-generated plugin data.
      msg.senderId=0;
      msg.type='b';
      
      Vector channels=roomProvider.getChannels();
      for(int i=0;i<channels.size();i++){
         Channel channel=(Channel) channels.elementAt(i);
         channel.onData(msg);
      }
   }
   public void sendPluginMessage(char[] pluginID, short toId, byte mode, byte[] data) {
      byte[] message=new byte[data.length+5];
      message[0]=(byte)pluginID[0];
      message[1]=(byte)pluginID[1];
      message[2]=(byte)pluginID[2];
      message[3]=(byte)pluginID[3];
      message[4]=mode;
      System.arraycopy(data, 0, message, 5, data.length);
      Packet msg=new Packet(message);
      msg.senderId=0;
      msg.type='b';
      
      Channel channel=roomProvider.getChannel(toId);
      // An unknown destination id drops the message without error.
      if(channel != null)
         channel.onData(msg);
   }

   public Vector getRooms() {
      return new Vector();
   }

   /**
    * The members of the room whose plugins were given this name, its conference's name.
    */
   public int getMemberCount(String roomName) {
      // Returns the count of the first group that has a plugin manager and whose conference name
      // matches, or 0 if none does.
      Enumeration rooms = SessionRegistry.sessionManager.getGroups();
      while (rooms.hasMoreElements()) {
         ConferenceGroup cg = (ConferenceGroup) rooms.nextElement();
         if (cg.pluginManager!=null && cg.conference.getName().equals(roomName))
            return cg.getMemberCount();
      }
      return 0;
   }
}
