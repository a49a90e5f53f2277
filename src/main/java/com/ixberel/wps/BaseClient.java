/*
 * Base for per-connection client objects. The constructor captures the shared registry and router,
 * the user, room and network session, and the peer's IP text. Messages and routed packets are then
 * stamped with that room and user.
 */
package com.ixberel.wps;

import java.net.InetSocketAddress;

import org.apache.mina.core.session.IoSession;

import unnamed.Packet;

public class BaseClient {
   
   protected SessionRegistry registry;
   protected PacketRouter router;
   protected String userName;
   protected ConferenceGroup room;
   protected IoSession session;
   protected String remoteAddress;
   protected short tmpId=-1;
   
   BaseClient(String userName, ConferenceGroup room, IoSession session){
      registry = SessionRegistry.getInstance();
      router = PacketRouter.getInstance();
      this.userName = userName;
      this.room = room;
      this.session =session;
      // Assumes the remote address is an InetSocketAddress; any other type fails this cast.
      InetSocketAddress toSock = (InetSocketAddress) session.getRemoteAddress();
      remoteAddress = toSock.getAddress().getHostAddress();
   }
   
   protected short getTmpId(){
      // -1 marks "not resolved": if the user is not yet a room member, -1 is returned and the
      // lookup is retried on the next call.
      if(tmpId == -1) {
         ClientSession us = room.getMember(userName);
         if (us != null)
            tmpId = us.userInfo.getTmpID();
      }
      return tmpId;
   }
   
   public ClientMessage newMessage(int type, Object body){
      return new ClientMessage(room, userName, remoteAddress, type, body);
   }
   
   protected void sendMessage(short destinationTmpId, int myId, Packet msg){
      router.route(destinationTmpId, room, myId, msg);
   }

}
