/*
 * Holds one room's state, shared by its connection threads. That state includes the member
 * sessions, a Hashtable of channels keyed by member key, the client runnables, the linked gateway
 * types, the current audio source and the phone-call audio tasks keyed by temporary id.
 * allocateMemberId offers ids 1 to 255, and allocateTempId gives calls ids from 0x7f01 to 0x7fff.
 * Removing a session or releasing a temporary id clears the audio source when it held that id.
 * getSessions and getChannels return copies, so callers can iterate over them while members come
 * and go.
 */
package com.ixberel.wps;

import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import com.ixberel.jni.tcon.TempIdAllocator;

/**
 * One room: its members, a channel per member key, its gateway links, its audio source and audio
 * tasks, and its recording.
 */
public class ConferenceGroup implements TempIdAllocator, ChannelProvider {
    String name;
    Short groupId;
    boolean closed = false;

    Vector sessions = new Vector();
    Vector clients = new Vector();
    Hashtable channels = new Hashtable();
    Vector gatewayTypes = new Vector();

    /**
     * 0 means no member is the audio source.
     */
    short audioSource = 0;
    Hashtable audioTasks = new Hashtable();

    public boolean recording = false;
    DataOutputStream recordStream;

    public Conference conference;
    public PluginManager pluginManager;

    public LevelHandler levelHandler = new LevelHandler(this);
    public ChatHandler chatHandler = new ChatHandler(this);
    public RoomNotifier notifier = new RoomNotifier(this);

    public ConferenceGroup(String name, short groupId) {
        this.name = name;
        this.groupId = new Short(groupId);
    }

    public String getName() {
        return name;
    }

    public Short getGroupId() {
        return groupId;
    }

    public boolean isClosed() {
        return closed;
    }

    /**
     * The copy lets callers such as ChatHandler loop over it while sessions are added or removed;
     * the session objects themselves are shared.
     */
    public Vector getSessions() {
        return (Vector) sessions.clone();
    }

    public int getMemberCount() {
        return sessions.size();
    }

    public ClientSession getMember(String userName) {
        for (int i = 0; i < sessions.size(); i++) {
            ClientSession s = (ClientSession) sessions.elementAt(i);
            // When two sessions share a user name, the first one added is returned.
            if (s.userInfo.username.equals(userName))
                return s;
        }
        return null;
    }

    public ClientSession findSession(short tmpId) {
        for (int i = 0; i < sessions.size(); i++) {
            ClientSession s = (ClientSession) sessions.elementAt(i);
            if (s.userInfo.getTmpID() == tmpId)
                return s;
        }
        return null;
    }

    /**
     * A free member id in 1..255, or 0 when the room is full.
     */
    public synchronized short allocateMemberId() {
        // A linear scan returns the lowest free id, so with ids 1, 2 and 4 in use it returns 3.
        for (short id = 1; id < 256; id++) {
            if (findSession(id) == null)
                return id;
        }
        return 0;
    }

    /**
     * Adds a member and its channel, which is kept under the member's key.
     */
    public synchronized void addSession(ClientSession session, Channel channel) {
        channel.setOwner(session);
        // A second session with the same key replaces the earlier channel in the table, while both
        // sessions stay in the list.
        channels.put(session.getUserKey(), channel);
        sessions.addElement(session);
    }

    public synchronized void removeSession(ClientSession session) {
        sessions.removeElement(session);
        // This stops audio from being attributed to a member who has left.
        if (audioSource == session.userInfo.getTmpID())
            audioSource = 0;
        Channel channel = (Channel) channels.remove(session.getUserKey());
        if (channel != null)
            channel.onClose();
    }

    public Channel getChannel(String key) {
        // This guard is needed because Hashtable.get throws on a null key.
        if (key == null)
            return null;
        return (Channel) channels.get(key);
    }

    public Vector getChannels() {
        return new Vector(channels.values());
    }

    /**
     * This is ChannelProvider's lookup by member id; it returns null when no session has that id.
     */
    public Channel getChannel(short toId) {
        ClientSession s = findSession(toId);
        return s == null ? null : getChannel(s.getUserKey());
    }

    public void addClient(Runnable client) {
        clients.addElement(client);
    }

    public void removeClient(Runnable client) {
        clients.removeElement(client);
    }

    public Vector getGatewayTypes() {
        // This returns the live vector rather than a copy, unlike getSessions and getChannels.
        return gatewayTypes;
    }

    public void linkGateway(Short type) {
        // A gateway type appears at most once, so a single unlink removes it.
        if (!gatewayTypes.contains(type))
            gatewayTypes.addElement(type);
    }

    public void unlinkGateway(Short type) {
        gatewayTypes.removeElement(type);
    }

    public short getAudioSource() {
        return audioSource;
    }

    public void setAudioSource(short audioSource) {
        this.audioSource = audioSource;
    }

    public Hashtable getAudioTasks() {
        return audioTasks;
    }

    /**
     * Phone calls get ids in the 0x7fxx range, which the router does not send back to the device.
     */
    public synchronized short allocateTempId(long tcb) {
        // The scan returns the lowest free id in the range and records the tcb under it. With
        // 0x7f01 and 0x7f02 taken it returns 0x7f03, and it returns 0 once all 255 ids are in use.
        for (int id = 0x7f01; id <= 0x7fff; id++) {
            Short key = new Short((short) id);
            if (!audioTasks.containsKey(key)) {
                audioTasks.put(key, new Long(tcb));
                return (short) id;
            }
        }
        return 0;
    }

    public synchronized void releaseTempId(short tmpId) {
        // A new Short works as the key because Short equality and hashing go by value.
        audioTasks.remove(new Short(tmpId));
        if (audioSource == tmpId)
            audioSource = 0;
    }

    /**
     * Loads the server plugins of the room's conference; each one hears the room's joins and leaves.
     */
    public void startPlugins() {
        // Without a conference or plugins, pluginManager stays null; ClientThread checks for that
        // before dispatching 'b' packets.
        if (conference == null || conference.getPlugins().isEmpty())
            return;
        pluginManager = new PluginManager();
        pluginManager.setRoomProvider(this);
        pluginManager.setListener(notifier);
        pluginManager.loadServerPlugins(conference);
    }

    public DataOutputStream getRecordStream() {
        return recordStream;
    }
}
