/*
 * Runs one member's upstream connection. It opens object streams, reads one MembershipRequest,
 * hands it to the SessionRegistry and writes back the answer. Only when that answer is a
 * JoinResponse does it keep reading the member's objects. setSessionRegistry must be called before
 * run, because login goes through the registry. Packets go to the room's plugins or to
 * PacketRouter, and requests go to the room's channels. A MemberRequest or any exception ends the
 * loop, after which the member leaves the registry, the thread is removed from the room and the
 * socket is closed.
 */
package com.ixberel.wps;

import com.ixberel.wpcommon.JoinResponse;
import com.ixberel.wpcommon.MemberRequest;
import com.ixberel.wpcommon.MembershipRequest;
import com.ixberel.wpcommon.MessageRequest;
import com.ixberel.wpcommon.PollingRequest;
import com.ixberel.wpcommon.PresentRequest;
import com.ixberel.wpcommon.PresentResponse;
import com.ixberel.wpcommon.PrivateMessageRequest;
import com.ixberel.wpcommon.RemoteControlRequest;
import com.ixberel.wpcommon.RemoteControlResponse;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;
import java.util.Vector;

import unnamed.Packet;

/**
 * A member's upstream: reads its MembershipRequest and answers it, then reads its packets and
 * requests until it leaves or the connection closes.
 */
public class ClientThread implements Runnable {
    String user;
    Socket socket;
    ConferenceGroup room;
    boolean checkWB;
    int userMode;
    boolean autoAck = false;
    SessionRegistry registry;
    ClientSession session;
    short tmpId;
    ObjectInputStream in;
    ObjectOutputStream out;

    public ClientThread(String user, Socket socket, ConferenceGroup room, boolean checkWB, int userMode) {
        this.user = user;
        this.socket = socket;
        this.room = room;
        this.checkWB = checkWB;
        this.userMode = userMode;
    }

    public void setSessionRegistry(SessionRegistry registry) {
        this.registry = registry;
    }

    public void setAutoAck(boolean autoAck) {
        this.autoAck = autoAck;
    }

    public void run() {
        try {
            // The output stream is created and flushed before the input stream, because
            // ObjectInputStream's constructor blocks until it reads the peer's stream header; if
            // both ends opened input first, neither would proceed.
            out = new ObjectOutputStream(socket.getOutputStream());
            out.flush();
            in = new ObjectInputStream(socket.getInputStream());
            MembershipRequest request = (MembershipRequest) in.readObject();
            Object answer = registry.login(room, request, socket.getInetAddress().getHostAddress(),
                    socket.getInetAddress().getHostName());
            out.writeObject(answer);
            out.flush();
            // Any other answer is sent to the client, and the thread then falls through to cleanup
            // without reading more.
            if (answer instanceof JoinResponse) {
                // The temporary id from the join answer identifies this member to the router, the
                // plugins and findSession.
                tmpId = ((JoinResponse) answer).userInfo.getTmpID();
                session = room.findSession(tmpId);
                while (true) {
                    Object o = in.readObject();
                    if (o instanceof MemberRequest)
                        break;
                    // A polling request refreshes the member's last polling time and is still
                    // passed to handleRequest.
                    if (o instanceof PollingRequest)
                        session.userInfo.setLastPollingTime(System.currentTimeMillis());
                    handleRequest(o);
                }
            }
        } catch (Exception e) {
            // the connection closed
        }
        // session stays null when login did not produce a join, so only the room's client list and
        // the socket are cleaned up.
        if (session != null)
            registry.leave(room, session);
        room.removeClient(this);
        try {
            socket.close();
        } catch (Exception e) {
        }
    }

    /**
     * Hands a packet or request of the member on to the room.
     */
    void handleRequest(Object o) {
        if (o instanceof Packet) {
            Packet pkt = (Packet) o;
            // an auto-ack client has every packet answered with an 'l', as the router answers an 'L'
            boolean ack = autoAck && !(pkt.para == 0 && pkt.type == 'L');
            // a plugin message goes to the room's server plugins
            if (pkt.type == 'b' && room.pluginManager != null)
                room.pluginManager.dispatchMessage(tmpId, pkt);
            else
                PacketRouter.getInstance().route(tmpId, room, userMode, pkt);
            if (ack) {
                Packet reply = new Packet();
                reply.para = tmpId;
                reply.type = 'l';
                PacketRouter.getInstance().deliver(room, tmpId, userMode, reply);
            }
            return;
        }
        // requests reach the members through their channels: the one member named, or all of them
        String key = null;
        if (o instanceof PrivateMessageRequest)
            key = ((PrivateMessageRequest) o).peerID;
        else if (o instanceof RemoteControlRequest)
            key = ((RemoteControlRequest) o).owner.getKey();
        else if (o instanceof RemoteControlResponse)
            key = ((RemoteControlResponse) o).controller.getKey();
        else if (o instanceof PresentRequest) {
            // A PresentRequest is answered as a PresentResponse with the same type, user info and
            // context. Since no key is set for it, the response reaches every channel.
            PresentRequest r = (PresentRequest) o;
            o = new PresentResponse(r.type, r.userInfo, r.context);
        } else if (!(o instanceof MessageRequest))
            return;
        // A named member without a channel gets nothing. A MessageRequest, having no key, goes to
        // all channels.
        if (key != null) {
            Channel chan = room.getChannel(key);
            if (chan != null)
                chan.onData(o);
        } else {
            Vector channels = room.getChannels();
            for (int i = 0; i < channels.size(); i++)
                ((Channel) channels.elementAt(i)).onData(o);
        }
    }
}
