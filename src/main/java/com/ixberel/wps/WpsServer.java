/*
 * Server entry point. start wires the shared singletons (session manager, ACL config, session
 * registry, packet router, gateway registry and router, TCon device) into each other, then starts
 * the relay and polling threads. Each start method takes an already connected socket, picks or
 * creates the named room through getOrCreateRoom and launches a connection object of one kind on
 * its own thread. Gateway connections skip rooms and use the gateway router instead.
 */
package com.ixberel.wps;

import com.ixberel.jni.tcon.TCon;
import com.ixberel.wpcommon.AclConfig;
import com.ixberel.wps.gateway.GatewayConnection;
import com.ixberel.wps.gateway.GatewayControlThread;
import com.ixberel.wps.gateway.GatewayDataThread;
import com.ixberel.wps.gateway.GatewayLinkThread;
import com.ixberel.wps.gateway.GatewayRegistry;
import com.ixberel.wps.gateway.GatewayRouter;
import com.ixberel.wps.gateway.GatewaySession;

import java.io.BufferedReader;
import java.net.Socket;

public class WpsServer {
   /**
    * Shared singletons obtained at construction; start wires them together.
    */
   public SessionManager roomStore=SessionManager.getInstance();
   public AclConfig serverConfig = AclConfig.getInstance();
   public SessionRegistry userRegistry = SessionRegistry.getInstance();
   public PacketRouter audioRouter = PacketRouter.getInstance();
   GatewayRegistry gatewayRegistry = GatewayRegistry.getInstance();
   GatewayRouter gatewayRouter = GatewayRouter.getInstance();
   PollingThread pollingTask = new PollingThread();
   RelayThread relayTask = new RelayThread();
   
   /**
    * Opened in start only on Windows, but passed to the registry and router on every platform.
    */
   TCon tconDevice = new TCon();
   // the TCon device is only opened on Windows
   public void start(){
      String osName = System.getProperty("os.name");
      if(osName!=null && osName.startsWith("Win"))
         tconDevice.open();
      // ACLs are loaded before the registry receives the config.
      serverConfig.loadAcls();
      userRegistry.setSessionManager(roomStore);
      userRegistry.setAclConfig(serverConfig);
      userRegistry.setGatewayRegistry(gatewayRegistry);
      userRegistry.setTcon(tconDevice);
      audioRouter.setGateway(gatewayRegistry);
      audioRouter.setSessionManager(roomStore);
      audioRouter.setTcon(tconDevice);
      // The router is added as the device's audio packet listener, so it must be configured with
      // gateway, session manager and TCon first.
      tconDevice.addAudioPacketListener(audioRouter);
      gatewayRouter.setGatewayRegistry(gatewayRegistry);
      gatewayRouter.setSessionManager(roomStore);
      gatewayRouter.setPacketRouter(audioRouter);
      gatewayRouter.setSessionRegistry(userRegistry);

      // The relay and polling threads start only after all wiring is done, so they see configured
      // managers.
      relayTask.setSessionManager(roomStore);
      relayTask.setGatewayRegistry(gatewayRegistry);
      relayTask.start();
      
      pollingTask.setPacketRouter(audioRouter);
      pollingTask.setSessionManager(roomStore);
      pollingTask.start();
   }
   
   
   public void stop(){
   }
   
   ConferenceGroup getOrCreateRoom(String roomName) {
      // Existing rooms are reused as they are; only a room not yet found is obtained from getRoom
      // and gets its notifier bound to the session registry.
      ConferenceGroup room = roomStore.findRoom(roomName);
      if(room==null)
      {
         room=roomStore.getRoom(roomName);
         room.notifier.setSessionRegistry(userRegistry);   
      }
      return room;
   }
   
   public void startClientThread(String user, Socket sock, String roomName, boolean checkWB, int userMode){
      ConferenceGroup room=getOrCreateRoom(roomName);
      ClientThread clientThread = new ClientThread(user, sock,room, checkWB, userMode);
      clientThread.setSessionRegistry(userRegistry);
      // The client is added to the room before its thread starts, so it is already a member when
      // it begins running.
      room.addClient(clientThread);
      new Thread(clientThread).start();
   }

   public void startClientThreadAutoAck(String user, Socket sock, String roomName, boolean checkWB){
      ConferenceGroup room=getOrCreateRoom(roomName);
      // Fixed user mode 7 with automatic acknowledgement enabled.
      ClientThread clientThread = new ClientThread(user, sock, room, checkWB, 7);
      clientThread.setAutoAck(true);
      clientThread.setSessionRegistry(userRegistry);
      room.addClient(clientThread);
      new Thread(clientThread).start();
   }


   public void startHandlerThread(String user, Socket sock, String roomName) {
      ConferenceGroup room=getOrCreateRoom(roomName);
      // Handlers are not added to the room here; they receive the registry and router and start
      // themselves.
      SocketHandler handler=new SocketHandler(user,sock, room, true, 7);
      handler.setSessionRegistry(userRegistry);
      handler.setPacketRouter(audioRouter);
      handler.start();
      
   }
   
   public void startHandlerThreadWithLevel(String user, Socket sock, String roomName, int level) {
      ConferenceGroup room=getOrCreateRoom(roomName);
      // Same as startHandlerThread, but with a caller-given level instead of the fixed true, 7
      // arguments.
      SocketHandler handler=new SocketHandler(user, sock, room, level);
      handler.setSessionRegistry(userRegistry);
      handler.setPacketRouter(audioRouter);
      handler.start();
     
   }
   
   public void startRoomClientThread(String user, Socket sock, String roomName) {
      ConferenceGroup room=getOrCreateRoom(roomName);
      RoomClientConnection clientThread = new RoomClientConnection(user, sock,room);
      clientThread.setSessionRegistry(userRegistry);
      room.addClient(clientThread);
      new Thread(clientThread).start();
   }

   public void startAlternateHandlerThread(String user, Socket sock, String roomName) {
      ConferenceGroup room=getOrCreateRoom(roomName);
      // Like startHandlerThread, but with the alternate handler type.
      SocketHandler handler=new AlternateSocketHandler(user,sock, room);
      handler.setSessionRegistry(userRegistry);
      handler.setPacketRouter(audioRouter);
      handler.start();
      
   }

   
   public void startUserModeThread(String user, Socket sock, String roomName, int userMode) {
      ConferenceGroup room=getOrCreateRoom(roomName);
      UserModeConnection userModeThread = new UserModeConnection(user,sock, room,userMode);
      userModeThread.setSessionRegistry(userRegistry);
      userModeThread.setPacketRouter(audioRouter);
      userModeThread.start();
   }
   
   public void startStreamConnection(String user,Socket sock, String roomName, int userMode) {
      ConferenceGroup room=getOrCreateRoom(roomName);
      StreamConnection thread = new StreamConnection(user,sock, room,userMode);
      thread.setSessionRegistry(userRegistry);
      thread.setPacketRouter(audioRouter);
      thread.start();
   }
   
   public void startObjectConnection(String user,Socket sock, String roomName) {
      ConferenceGroup room=getOrCreateRoom(roomName);
      ObjectConnection thread= new ObjectConnection(user, sock, room);
      thread.setSessionRegistry(userRegistry);
      thread.setPacketRouter(audioRouter);
      thread.start();
   }


   public void startGatewaySession(String user, Socket sock) {
      // Registered with the gateway registry before its thread starts; the control, data and link
      // threads below are not registered there.
      GatewayConnection sessionThread = new GatewaySession(user, sock);
      sessionThread.setRouter(gatewayRouter);
      gatewayRegistry.addConnection(sessionThread);
      new Thread(sessionThread).start();
   }
   public void startGatewayControlThread(String user, Socket sock) {
      GatewayControlThread controlThread = new GatewayControlThread(user, sock);
      controlThread.setRouter(gatewayRouter);
      controlThread.start();
   }
   public void startGatewayDataThread(String user, Socket sock) {
      GatewayDataThread dataThread = new GatewayDataThread(user, sock);
      dataThread.setRouter(gatewayRouter);
      dataThread.start();
   }
   public void startGatewayLinkThread(String user,  Socket sock) {
      GatewayLinkThread linkThread = new GatewayLinkThread(user, sock);
      linkThread.setRouter(gatewayRouter);
      linkThread.start();
   }
   
   public void startConnectionCheckThread(Socket sock,  boolean checkWB) {
      // The check thread receives this server as well as the socket.
      ConnectionCheckThread thread = new ConnectionCheckThread(this, sock, checkWB);
      thread.start();
   }
   
   public void startStreamThread(String path, Socket sock, String subPath){
      // No room is involved; the path and subpath describe what is streamed.
      StreamThread thread = new StreamThread(path, subPath, sock);
      thread.start();
   }
   
   public void startReaderThread(String userId, Socket sock, BufferedReader in){
      // The reader already wrapped around the socket is handed over together with this server.
      ReaderThread thread = new ReaderThread(this, userId, sock, in);
      thread.start();
   }
   
   public void startUserSocketThread(String userId, Socket sock){
      // Given this server, the user id and the raw socket.
      UserSocketThread thread = new UserSocketThread(this, userId, sock);
      thread.start();
   }
   

}
