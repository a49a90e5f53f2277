/*
 * Test fixture shared by other test classes: it starts one server per JVM and gives each test a
 * fresh room whose members join over real sockets. open() points PathConfig.baseDir at a new
 * temporary folder on every call but starts the server only on the first, and close() puts the
 * saved folder back. Each instance stores a conference file for its room. join() sends a
 * MembershipRequest on a client connection, reads the JoinResponse, opens the downlink with the
 * returned key, skips its handshake and waits until the server's channel has a listener. Member
 * then writes Packet objects upstream and parses binary frames from the downlink.
 */
package com.ixberel.wps;

import static org.junit.Assert.assertTrue;

import com.ixberel.wpcommon.JoinResponse;
import com.ixberel.wpcommon.MembershipRequest;
import com.ixberel.wpcommon.PathConfig;
import com.ixberel.wpcommon.UserInfo;
import com.ixberel.wpsapp.ConferenceStore;
import com.ixberel.wpsapp.WPConference;

import java.io.DataInputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLEncoder;
import java.nio.file.Files;

import unnamed.Packet;

/**
 * Test helper: the server started once as main starts it, on ephemeral ports, and a fresh room whose
 * members join over real sockets and read their data downlink.
 */
public class TestRoom {
    /**
     * Null until the first open(); later calls skip startup, so every test class in the JVM shares
     * this server and its port.
     */
    public static WpsServer server;
    public static int port;
    static String oldBaseDir;
    /**
     * The conference stored by the constructor is this name minus its first two characters
     * ("wpd123" gives "d123"), while group() looks the room up by the full name.
     */
    public String name = "wpd" + System.nanoTime();

    /** Starts the server on first use and points the conference files at a fresh folder. */
    public static synchronized void open() throws Exception {
        // Saved before the early return, so every open() can be undone by close() even when the
        // server is already running.
        oldBaseDir = PathConfig.baseDir;
        PathConfig.baseDir = Files.createTempDirectory("wpsd").toString();
        if (server != null)
            return;
        // The ports go onto the default ServerManager before WpsMain.start() so the server listens
        // on them.
        port = freePort();
        ServerManager.getDefaultInstance().conferencePort = port;
        ServerManager.getDefaultInstance().webPort = freePort();
        server = WpsMain.start();
    }

    public static void close() {
        PathConfig.baseDir = oldBaseDir;
    }

    /**
     * Binding port 0 lets the OS pick a free ephemeral port; the socket is closed at once and only
     * the number is kept.
     */
    static int freePort() throws Exception {
        ServerSocket s = new ServerSocket(0);
        s.close();
        return s.getLocalPort();
    }

    /**
     * Must run after open(), because the conference file goes under whatever PathConfig.baseDir is
     * at that moment.
     */
    public TestRoom() throws Exception {
        ConferenceStore store = new ConferenceStore();
        store.setDirectory(PathConfig.baseDir + "/conferences");
        WPConference c = new WPConference(name.substring(2), "", "pw");
        store.bindConferenceFile(c);
        assertTrue(c.store());
    }

    public ConferenceGroup group() {
        return SessionManager.getInstance().findRoom(name);
    }

    public static Socket connect(String request) throws Exception {
        Socket s = new Socket("127.0.0.1", port);
        s.setSoTimeout(10000);
        // Only the request line is written, with no blank line after it; callers then write
        // serialized objects on the same stream.
        s.getOutputStream().write(("GET /" + request + " HTTP/1.0\r\n").getBytes());
        return s;
    }

    /** A member joined to the room, with its data downlink listening on its channel. */
    public Member join(String user) throws Exception {
        Member m = new Member();
        Socket s = connect("client/" + user + "/" + name);
        m.out = new ObjectOutputStream(s.getOutputStream());
        UserInfo u = new UserInfo();
        u.username = user;
        m.out.writeObject(new MembershipRequest(name, "pw", u));
        m.out.flush();
        // The ObjectInputStream is built only after the request is flushed, because its
        // constructor blocks until it reads the server's stream header.
        UserInfo info = ((JoinResponse) new ObjectInputStream(s.getInputStream()).readObject()).userInfo;
        m.id = info.getTmpID();
        // The key is URL-encoded because it becomes a path segment of the stream request.
        Socket d = connect("stream/" + URLEncoder.encode(info.getKey(), "UTF-8") + "/" + name + "/8");
        m.down = new DataInputStream(d.getInputStream());
        // the handshake ends in a blank line
        for (int last = 0, c; (c = m.down.read()) != '\n' || last != '\n'; )
            if (c != '\r')
                last = c;
        // Polls up to 100 times at 50 ms (five seconds) until the channel has a listener, so
        // packets sent right after join() reach this downlink; after that it returns regardless.
        Channel chan = group().getChannel(info.getKey());
        for (int i = 0; i < 100 && (chan.listeners == null || chan.listeners.isEmpty()); i++)
            Thread.sleep(50);
        return m;
    }

    public static class Member {
        public short id;
        ObjectOutputStream out;
        DataInputStream down;

        /**
         * para is narrowed to a short and the text is encoded with the platform's default charset.
         */
        public void send(int para, char type, String data) throws Exception {
            Packet p = new Packet(data.getBytes());
            p.para = (short) para;
            p.type = type;
            out.writeObject(p);
            out.flush();
        }

        /** The next packet of the downlink: byte 99, seqno, para, type, len, data. */
        public Packet next() throws Exception {
            // Discards the marker byte and the sequence number; the 10-second socket timeout set
            // in connect() makes a missing packet fail instead of hanging.
            down.readByte();
            down.readInt();
            Packet p = new Packet();
            p.para = down.readShort();
            p.type = down.readChar();
            p.len = down.readInt();
            p.data = new byte[p.len];
            down.readFully(p.data);
            return p;
        }
    }
}
