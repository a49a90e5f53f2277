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

/**
 * Singleton registry of the members: logs a membership request in to its room and lets it leave.
 */
public class SessionRegistry {
    static SessionRegistry instance = null;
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
        // the ACL files keep their patterns in upper case
        int mask = aclConfig.getAccessMask(ip, host.toUpperCase());
        if ((mask & 0x01) == 0)
            return "access denied by the server";
        McpLauncher launcher = McpRegistry.getInstance().lookup(request.group.substring(0, 2));
        McpHandle handle = launcher == null ? null : launcher.getHandle();
        if (handle == null)
            return "no such conference service";
        LoginResult result = handle.login(this, sessionManager, room, request.userInfo.username, request);
        if (result.conference == null)
            return result.error == null ? "" : result.error;
        return join(room, result.conference, request.userInfo, ip, mask);
    }

    /**
     * The member gets an id, a channel under its key and the conference's settings; its
     * capabilities are the conference's masked by the member's access bits.
     */
    Object join(ConferenceGroup room, Conference conference, UserInfo user, String ip, int mask) {
        synchronized (room) {
            if (room.conference == null) {
                room.conference = conference;
                room.startPlugins();
            }
            short id = room.allocateMemberId();
            if (id == 0)
                return "the room is full";
            user.setTmpID(id);
            user.setTime(System.currentTimeMillis());
            user.setIP(ip);
            user.setLastPollingTime(System.currentTimeMillis());
            room.addSession(new ClientSession(user, id), new ObjectQueue(user.getKey()));
        }
        JoinResponse response = new JoinResponse();
        response.userInfo = user;
        response.sharedFolderSize = conference.sharedFolderSize;
        response.homePage = conference.homePage;
        response.confType = conference.confType;
        response.mod = conference.moderator;
        response.chairmanPassword = conference.participantPassword;
        response.confCap = conference.cap & mask;
        monitor.userJoined(room.getName(), user.username, ip);
        room.notifier.userJoined(user);
        return response;
    }

    /**
     * The member leaves the room; its channel closes with it. A member already gone is left alone.
     */
    public void leave(ConferenceGroup room, ClientSession session) {
        synchronized (room) {
            if (!room.sessions.contains(session))
                return;
            room.removeSession(session);
        }
        monitor.userLeft(room.getName(), session.userInfo.username, session.userInfo.getIP());
        room.notifier.userLeft(session.userInfo);
    }

    public static void dropSession(ConferenceGroup group, ClientSession session) {
        getInstance().leave(group, session);
    }

    static long lastSessionId = 0;

    /**
     * The hosts whose pages may start a client (ServerManager's allowedDomains); empty or "ALL"
     * first means any.
     */
    public static java.util.Vector getAllowedDomains() {
        java.util.Vector v = new java.util.Vector();
        java.util.StringTokenizer st = new java.util.StringTokenizer(ServerManager.getDefaultInstance().allowedDomains, ", ");
        while (st.hasMoreTokens())
            v.addElement(st.nextToken());
        return v;
    }

    /**
     * A new client session id, unique within this server's run.
     */
    public static synchronized String newSessionId() {
        lastSessionId = Math.max(lastSessionId + 1, System.currentTimeMillis());
        return Long.toString(lastSessionId);
    }
}
