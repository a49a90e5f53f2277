package com.ixberel.wps.gateway;

import com.ixberel.wps.ConferenceGroup;
import com.ixberel.wps.PacketRouter;
import com.ixberel.wps.SessionManager;
import com.ixberel.wps.SessionRegistry;

import unnamed.Packet;

/**
 * Singleton that routes the gateways' packets into the rooms: the room of gwgroup is linked to the
 * gateway type and gets the packet as coming from gwuser.
 */
public class GatewayRouter {
    /**
     * Created lazily by getInstance. All four setters must be called before link, unlink or route,
     * which use these fields without null checks.
     */
    static GatewayRouter instance = null;
    GatewayRegistry gatewayRegistry;
    SessionManager sessionManager;
    PacketRouter packetRouter;
    SessionRegistry sessionRegistry;

    /**
     * Synchronized so that two first callers cannot each create their own instance.
     */
    public static synchronized GatewayRouter getInstance() {
        if (instance == null)
            instance = new GatewayRouter();
        return instance;
    }

    public void setGatewayRegistry(GatewayRegistry gatewayRegistry) {
        this.gatewayRegistry = gatewayRegistry;
    }

    public void setSessionManager(SessionManager sessionManager) {
        this.sessionManager = sessionManager;
    }

    public void setPacketRouter(PacketRouter packetRouter) {
        this.packetRouter = packetRouter;
    }

    public void setSessionRegistry(SessionRegistry sessionRegistry) {
        this.sessionRegistry = sessionRegistry;
    }

    /**
     * Links the gateway type to the room of the group id, when the type has a session to receive
     * the room's traffic; null when there is no such room.
     */
    public ConferenceGroup link(Short gatewayType, short groupId) {
        ConferenceGroup room = sessionManager.findRoomById(groupId);
        // The room is returned even when the type has no connection; only the linking is skipped.
        if (room != null && gatewayRegistry.getConnection(gatewayType) != null)
            room.linkGateway(gatewayType);
        return room;
    }

    public void unlink(Short gatewayType, short groupId) {
        ConferenceGroup room = sessionManager.findRoomById(groupId);
        if (room != null)
            room.unlinkGateway(gatewayType);
    }

    public void route(Short gatewayType, GWPacket gwpkt) {
        // Every packet links its room again, so a room receives gateway traffic as soon as a
        // packet arrives for it. Packets for an unknown group are dropped.
        ConferenceGroup room = link(gatewayType, gwpkt.gwgroup);
        if (room == null)
            return;
        Packet pkt = new Packet();
        pkt.type = (char) gwpkt.type;
        pkt.para = gwpkt.para;
        pkt.len = gwpkt.len;
        pkt.data = gwpkt.data;
        packetRouter.route(gwpkt.gwuser, room, 0, pkt);
    }
}
