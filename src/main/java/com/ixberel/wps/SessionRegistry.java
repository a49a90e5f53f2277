package com.ixberel.wps;

import com.ixberel.jni.tcon.TCon;
import com.ixberel.mcp.McpLauncher;
import com.ixberel.mcp.McpRegistry;
import com.ixberel.wpcommon.AclConfig;
import com.ixberel.wpcommon.JoinResponse;
import com.ixberel.wpcommon.MembershipRequest;
import com.ixberel.wpcommon.UserInfo;
import com.ixberel.wps.gateway.GatewayRegistry;
import com.ixberel.wpsapi.ISystemMonitor;
import com.ixberel.wpsapi.SimpleSystemMonitor;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Singleton registry of the members: logs a membership request in to its room and lets it leave.
 */
public class SessionRegistry {
    static SessionRegistry instance = null;
    /**
     * Static so that static moveSession can reach it; setSessionManager on any instance sets it
     * for all.
     */
    static SessionManager sessionManager;
    AclConfig aclConfig;
    GatewayRegistry gatewayRegistry;
    TCon tcon;
    ISystemMonitor monitor = new SimpleSystemMonitor();

    public static synchronized SessionRegistry getInstance() {
        if (instance == null)
            instance = new SessionRegistry();
        return instance;
    }

    public void setSessionManager(SessionManager sessionManager) {
        SessionRegistry.sessionManager = sessionManager;
    }

    public void setAclConfig(AclConfig aclConfig) {
        this.aclConfig = aclConfig;
    }

    public void setGatewayRegistry(GatewayRegistry gatewayRegistry) {
        this.gatewayRegistry = gatewayRegistry;
    }

    public void setTcon(TCon tcon) {
        this.tcon = tcon;
    }

    /**
     * Admits the request when the login ACL grants the address and the handle of the room's app
     * (the first two letters of the group) accepts it. Returns the JoinResponse, or the error text.
     */
    public Object login(ConferenceGroup room, MembershipRequest request, String ip, String host) {
        return login(room, request, ip, host, null);
    }

    /**
     * channel: the channel that a member moved by moveSession keeps; null for a new member.
     */
    Object login(ConferenceGroup room, MembershipRequest request, String ip, String host, Channel channel) {
        // the ACL files keep their patterns in upper case
        int mask = aclConfig.getAccessMask(ip, host.toUpperCase());
        // Bit 0x01 grants login. The same mask is later ANDed into the conference capabilities.
        if ((mask & 0x01) == 0)
            return "access denied by the server";
        // The first two letters of the group pick the app's launcher. A group shorter than two
        // characters throws here.
        McpLauncher launcher = McpRegistry.getInstance().lookup(request.group.substring(0, 2));
        McpHandle handle = launcher == null ? null : launcher.getHandle();
        if (handle == null)
            return "no such conference service";
        LoginResult result = handle.login(this, sessionManager, room, request.userInfo.username, request);
        // No conference means refusal. A null error becomes the empty string, which is still a
        // String and so still not a JoinResponse.
        if (result.conference == null)
            return result.error == null ? "" : result.error;
        return join(room, result.conference, request.userInfo, ip, mask, channel);
    }

    /**
     * The member gets an id, a channel under its key and the conference's settings; its
     * capabilities are the conference's masked by the member's access bits.
     */
    Object join(ConferenceGroup room, Conference conference, UserInfo user, String ip, int mask, Channel channel) {
        // The room lock makes setting the conference, choosing the id and adding the session one
        // step for concurrent joins.
        synchronized (room) {
            // Only the first join of a room sets its conference, registers the access code and
            // starts the plugins.
            if (room.conference == null) {
                room.conference = conference;
                // the phone device finds the room by its conference's access code
                if (conference.accessCode.length() > 0)
                    tcon.putGroup(conference.accessCode, room);
                room.startPlugins();
            }
            // a moved member keeps its key, its channel and, where the room has it free, its id
            short id = channel != null && room.findSession(user.getTmpID()) == null ? user.getTmpID()
                    : room.allocateMemberId();
            // allocateMemberId's 0 is taken as no free id.
            if (id == 0)
                return "the room is full";
            user.setTmpID(id);
            // A new member gets its time stamp and a fresh queue under its key, while a moved one
            // keeps both.
            if (channel == null) {
                user.setTime(System.currentTimeMillis());
                channel = new ObjectQueue(user.getKey());
            }
            user.setIP(ip);
            // This counts as a poll, so PollingThread gives a new member the full limit before
            // dropping it.
            user.setLastPollingTime(System.currentTimeMillis());
            room.addSession(new ClientSession(user, id), channel);
        }
        JoinResponse response = new JoinResponse();
        response.userInfo = user;
        response.sharedFolderSize = conference.sharedFolderSize;
        response.homePage = conference.homePage;
        response.confType = conference.confType;
        response.mod = conference.moderator;
        response.chairmanPassword = conference.participantPassword;
        // Capability bits survive only where the access mask also has them: cap 0x0F with mask
        // 0x05 gives 0x05.
        response.confCap = conference.cap & mask;
        // The monitor and listeners are called after the room lock is released, so a slow listener
        // does not hold up other joins.
        monitor.userJoined(room.getName(), user.username, ip);
        room.notifier.userJoined(user);
        return response;
    }

    /**
     * The member leaves the room; its channel closes with it. A member already gone is left alone.
     */
    public void leave(ConferenceGroup room, ClientSession session) {
        synchronized (room) {
            // Membership is checked under the lock, so a member dropped by two threads at once
            // leaves, and is announced, once.
            if (!room.sessions.contains(session))
                return;
            room.removeSession(session);
        }
        // This is announced outside the lock, as in join.
        monitor.userLeft(room.getName(), session.userInfo.username, session.userInfo.getIP());
        room.notifier.userLeft(session.userInfo);
    }

    /**
     * It leaves first, then closes the member's client sockets. Because leave returns early, a
     * repeated drop only closes the sockets again.
     */
    public static void dropSession(ConferenceGroup group, ClientSession session) {
        getInstance().leave(group, session);
        closeClients(group, session);
    }

    /**
     * Closes the client connections of a dropped member, so nothing more from it is routed.
     */
    static void closeClients(ConferenceGroup group, ClientSession session) {
        // This walks a copy taken once, so clients that join or leave during the loop do not
        // affect it.
        Object[] clients = group.clients.toArray();
        for (int i = 0; i < clients.length; i++) {
            // Only connections bound to this very session object are closed, and other members in
            // the group keep theirs.
            if (clients[i] instanceof ClientThread && ((ClientThread) clients[i]).session == session) {
                try {
                    ((ClientThread) clients[i]).socket.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * A round of the class schedule's moves and drops begins (MeetingScheduler.applyParticipants);
     * each one takes effect at once, so there is nothing to hold.
     */
    public static void beginUpdate() {
    }

    /**
     * The member leaves its room and joins roomName as if it had logged in there with the password,
     * keeping its channel (so its downlink); its upstream follows it and the join answer goes down
     * its channel. Refused there, it is dropped with its connection.
     */
    public static void moveSession(ConferenceGroup group, ClientSession session, String roomName, String password) {
        SessionRegistry r = getInstance();
        UserInfo user = session.userInfo;
        // The channel is taken out of the room before leave, so it outlives the departure and is
        // handed to login for the new room. A second move of the same member finds nothing and
        // returns.
        Channel channel = (Channel) group.channels.remove(session.getUserKey());
        if (channel == null)
            return; // already gone
        r.leave(group, session);
        ConferenceGroup room = sessionManager.getRoom(roomName);
        // The stored address stands for both ip and host in the ACL check.
        Object answer = r.login(room, new MembershipRequest(roomName, password, user), user.getIP(), user.getIP(), channel);
        // On refusal the kept channel is closed here, since no room holds it any more, and the
        // member's connections are cut.
        if (!(answer instanceof JoinResponse)) {
            channel.onClose();
            closeClients(group, session);
            return;
        }
        // Each connection of the member is rebound to its new tmp id, session and room, and moved
        // from the old room's client list to the new one.
        Object[] clients = group.clients.toArray();
        for (int i = 0; i < clients.length; i++) {
            if (clients[i] instanceof ClientThread && ((ClientThread) clients[i]).session == session) {
                ClientThread t = (ClientThread) clients[i];
                group.removeClient(t);
                t.tmpId = user.getTmpID();
                t.session = room.findSession(t.tmpId);
                t.room = room;
                room.addClient(t);
            }
        }
        // The join answer goes last, after the connections are rebound, down the same channel the
        // downlink already listens on.
        channel.onData(answer);
    }

    static long lastSessionId = 0;

    /**
     * The hosts whose pages may start a client (ServerManager's allowedDomains); empty or "ALL"
     * first means any.
     */
    public static Vector getAllowedDomains() {
        Vector v = new Vector();
        // Commas and spaces both separate, so "a.com, b.com" gives a.com and b.com. An empty
        // setting gives an empty vector.
        StringTokenizer st = new StringTokenizer(ServerManager.getDefaultInstance().allowedDomains, ", ");
        while (st.hasMoreTokens())
            v.addElement(st.nextToken());
        return v;
    }

    /**
     * A new client session id, unique within this server's run.
     */
    public static synchronized String newSessionId() {
        // The id is at least the clock in ms and always above the last id: two calls in the same
        // ms at 1000 give 1000, then 1001.
        lastSessionId = Math.max(lastSessionId + 1, System.currentTimeMillis());
        return Long.toString(lastSessionId);
    }
}
