package com.ixberel.wps;

import com.ixberel.jni.tcon.AudioPacketEvent;
import com.ixberel.jni.tcon.AudioPacketListener;
import com.ixberel.jni.tcon.TCon;
import com.ixberel.wpcommon.UserInfo;
import com.ixberel.wps.gateway.GWPacket;
import com.ixberel.wps.gateway.Gateway;
import com.ixberel.wps.gateway.GatewayConnection;

import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import unnamed.Packet;

/**
 * Singleton that routes packets among the client sessions of a conference
 * group and the gateway connections, and hands audio packets to TCon.
 */
public class PacketRouter implements AudioPacketListener {
    boolean enabled = false;
    public Gateway gateway;
    public SessionManager sessionManager;
    private TCon tcon;

    /**
     * Created lazily by getInstance; tcon and gateway must be set before packets reach them.
     */
    static PacketRouter instance = null;

    /**
     * Return the shared instance, creating it on first use.
     * 
     * @return an instance of PacketRouter
     */
    public static PacketRouter getInstance() {
	
	if (instance == null) {
	    instance = new PacketRouter();
	}

	return instance;
    }

    /**
     * Serializes broadcasts, so the recording, fan-out and audio-source check-and-set of one
     * packet never interleave with another's.
     */
    Object lock = new Object();

    /**
     * @param tcon A TCon instance used for this PacketRouter instance
     */
    public void setTcon(TCon tcon) {
	this.tcon = tcon;
    }

    /**
     * @param gateway A Gateway instance used for this PacketRouter instance
     */
    public void setGateway(Gateway gateway) {
	this.gateway = gateway;
    }

    public void setSessionManager(SessionManager sessionManager) {
	this.sessionManager = sessionManager;
    }

    /**
     * Route a packet according to its para field:
     * <ul>
     * <li>0: broadcast to the group, excluding the sending client; an 'L'
     * packet is then answered with an 'l' packet delivered to the sender</li>
     * <li>3100: passed to the group's level handler</li>
     * <li>3200: passed to the group's chat handler</li>
     * <li>any other value: delivered to the client address in para</li>
     * </ul>
     *
     * @param clientID the client address ID
     * @param group a conference group
     * @param clientType a client type
     * @param pkt a packet to be delivered
     */
    public void route(short clientID, ConferenceGroup group, int clientType, Packet pkt) {
	if (pkt.para == 0) {
	    // broadcast rewrites pkt.para to clientID, so after this call pkt.para no longer reads 0.
	    broadcast(group, clientID, clientType, pkt);
	    if (pkt.type == 'L') {
		Packet reply = new Packet();
		reply.data = null;
		// Addressed back to the sender, with no payload.
		reply.para = clientID;
		reply.len = 0;
		reply.type = 'l';
		deliver(group, clientID, clientType, reply);
	    }
	} else if (pkt.para == 3100) {
	    group.levelHandler.handle(pkt);
	} else if (pkt.para == 3200) {
	    group.chatHandler.handle(clientID, pkt);
	} else {
	    deliver(group, clientID, clientType, pkt);
	}
    }

    /**
     * Deliver a packet addressed by its para field: addresses below 0x0100
     * go to the channel of that client session, others to the gateway
     * connection of the address's gateway type.
     */
    public void deliver(ConferenceGroup group, short clientID, int clientType, Packet pkt) {
	// Low addresses are client tmp IDs in this group; a missing session, user info or channel
	// drops the packet silently.
	if (pkt.para < 0x0100) {
	    ClientSession whisperSession = group.findSession(pkt.para);

	    if (whisperSession == null) {
		return;
	    }

	    UserInfo userInfo = whisperSession.userInfo;
	    if (userInfo == null) {
		return;
	    }

	    // dispatch to client via channel
	    Channel chan = group.getChannel(userInfo.getKey());
	    if (chan == null) {
		return;
	    }
	    // The packet object itself is changed: para turns from destination into source, so the
	    // receiver sees who sent it.
	    pkt.para = clientID;
	    chan.onData(pkt);
	} else {
	    // addressed to a gateway
	    Short desiredGatewayType = new Short((short)(pkt.para & 0xff00));
	    GatewayConnection gc = gateway.getConnection(desiredGatewayType);
	    if (gc != null) {
		// gwtype is 1 here and 0 in broadcasts; gwuser carries the destination address.
		gc.getSender().send(createGWPacket((byte)1, group.getGroupId().shortValue(), pkt.para, pkt));
	    }
	}
    }

    /**
     * Deliver the packet to each client's channel in the group, except the
     * sender, and forward it to the gateway types linked to the group.
     *
     * @param group The destination of the packet to be delivered.
     * @param clientID The source where the packet comes from
     * @param clientType the client type of the source
     * @param pkt The packet to be delivered.
     */
    private void broadcast(ConferenceGroup group, short clientID, int clientType, Packet pkt) {
	// Excluding 0 also skips any session whose tmp ID is 0.
	broadcastExcept(group, clientID, clientType, pkt, (short)0);
    }

    private void broadcastExcept(ConferenceGroup group, short clientID, int clientType, Packet pkt, short excludedID) {
	synchronized (lock) {
	    // Record the group audio stream if needed
	    if (group.recording) {
		DataOutputStream gdos = group.getRecordStream();
		if (gdos != null) {
		    // Recorded before para is rewritten, so the record keeps the packet's original para.
		    PacketWriter.write(gdos, System.currentTimeMillis(), 99, pkt);
		}
	    }

	    // Keeps each gateway type to one copy, even if the group lists it more than once.
	    Hashtable servedTypes = new Hashtable();
	    // deliver to client sessions on this host
	    pkt.para = clientID;
	    Vector clients = group.getSessions();
	    for (int i = 0; i < clients.size(); ++i) {
		ClientSession session = (ClientSession)clients.elementAt(i);
		UserInfo userInfo = session.userInfo;
		short sourceID = userInfo.getTmpID();
		if (sourceID != clientID && sourceID != excludedID) {
		    // dispatch to client via channel
		    Channel chan = group.getChannel(userInfo.getKey());
		    if (chan == null) {
			continue;
		    }

		    // Every channel gets the same packet object.
		    chan.onData(pkt);
		}
	    }

	    // forward once to each gateway type linked to the group
	    Vector v = group.getGatewayTypes();
	    for (int i = 0; i < v.size(); ++i) {
		Short type = (Short)v.elementAt(i);
		if (!servedTypes.containsKey(type)) {
		    GatewayConnection gc = gateway.getConnection(type);
		    // a linked type's connection may be gone until the relay task unlinks the type
		    if (gc == null) {
			continue;
		    }
		    servedTypes.put(type, gc);
		    gc.getSender().send(createGWPacket((byte)0, group.getGroupId().shortValue(), clientID, pkt));
		}
	    }
	    if (pkt.type == 'N') {
		// audio from senders outside the 0x7f00 address range
		if ((pkt.para & 0x7f00) != 32512) {
		    // relay only the current audio source, or any sender if there is none
		    short audioSource = group.getAudioSource();
		    // pkt.para is the sender here. A zero audio source is claimed by the first sender,
		    // after which only that sender's audio reaches the audio tasks.
		    if (audioSource == 0 || audioSource == pkt.para) {
			group.setAudioSource(pkt.para);
			Enumeration tcbs = group.getAudioTasks().elements();
			while (tcbs.hasMoreElements()) {
			    // dispatch to each audio task on this host
			    long tcb = ((Long)tcbs.nextElement()).longValue();
			    tcon.receiveAudioPacket(tcb, pkt.para, pkt.data, pkt.len);
			}
		    }
		}
	    }
	}
    }

    private GWPacket createGWPacket(
	byte gwtype,
	short gwgroup,
	short gwuser,
	Packet pkt)
    {
	// The payload array is shared with the packet, not copied.
	try {
	    GWPacket gwpkt = new GWPacket();
	    gwpkt.gwtype = gwtype;
	    gwpkt.gwgroup = gwgroup;
	    gwpkt.gwuser = gwuser;
	    gwpkt.type = (byte)pkt.type;
	    gwpkt.para = pkt.para;
	    gwpkt.len = pkt.len;
	    gwpkt.data = pkt.data;
	    return gwpkt;
	} catch (Exception e) {
	    return null;
	}
    }

    /**
     * Called by TCon with a received audio packet, which is broadcast
     * to the event's group.
     *
     * @param event
     */
    public void onAudioPacket(AudioPacketEvent event) {
	// The payload must not be null; para 0 is replaced by the event's tmp ID inside
	// broadcastExcept.
	byte[] payload = event.getData();
	Packet pkt = new Packet();
	pkt.data = payload;
	pkt.para = 0;
	pkt.len = payload.length;
	pkt.type = 'N';
	broadcastExcept((ConferenceGroup)event.getGroup(), event.getTmpid(), 79, pkt, (short)0);
    }
}
