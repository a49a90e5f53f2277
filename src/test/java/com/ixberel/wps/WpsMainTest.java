/*
 * Starts the server once for the class against a temporary base folder that holds one conference
 * file with known fields, then drives it through raw client connections. Client sends the request
 * line and a MembershipRequest and keeps the first object it gets back: a JoinResponse on success,
 * or a String on refusal. The tests check app registration and the closing of unknown requests,
 * the values and capabilities given at join, including the effect of ACL files written with
 * writeAcl, rooms created through ConferenceBean, and three ways a member leaves: socket close, a
 * MemberRequest, or silence past the polling limit. restore() puts back the base folder and
 * reloads the ACLs from it.
 */
package com.ixberel.wps;

import static org.junit.Assert.*;

import com.ixberel.mcp.McpAppConfig;
import com.ixberel.mcp.McpRegistry;
import com.ixberel.vms.ConferenceBean;
import com.ixberel.wpcommon.AclConfig;
import com.ixberel.wpcommon.JoinResponse;
import com.ixberel.wpcommon.MemberRequest;
import com.ixberel.wpcommon.MembershipRequest;
import com.ixberel.wpcommon.PathConfig;
import com.ixberel.wpcommon.PollingRequest;
import com.ixberel.wpcommon.UserInfo;
import com.ixberel.wpsapp.ConferenceStore;
import com.ixberel.wpsapp.WPConference;

import java.io.File;
import java.io.FileWriter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Vector;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class WpsMainTest {
    /**
     * Captured when the class loads, before startServer() replaces it.
     */
    static String oldBaseDir = PathConfig.baseDir;
    static int port;
    static WpsServer server;
    /**
     * The conference file is stored under this name minus its first two characters, and clients
     * join the full name.
     */
    static String room = "wp" + "b" + System.nanoTime();

    @BeforeClass
    public static void startServer() throws Exception {
        PathConfig.baseDir = Files.createTempDirectory("wpsmain").toString();
        ConferenceStore store = new ConferenceStore();
        store.setDirectory(PathConfig.baseDir + "/conferences");
        WPConference c = new WPConference(room.substring(2), "", "pw");
        // The join test expects this password back as chairmanPassword, along with the home page,
        // type, moderator (as mod) and shared folder size.
        c.participantPassword = "ppw";
        c.homePage = "http://127.0.0.1/home";
        c.confType = "MEETING";
        c.moderator = "ann";
        c.sharedFolderSize = 5000;
        store.bindConferenceFile(c);
        assertTrue(c.store());
        // Ports go onto the default ServerManager before WpsMain.start().
        port = freePort();
        ServerManager.getDefaultInstance().conferencePort = port;
        ServerManager.getDefaultInstance().webPort = freePort();
        server = WpsMain.start();
    }

    static int freePort() throws Exception {
        ServerSocket s = new ServerSocket(0);
        s.close();
        return s.getLocalPort();
    }

    @AfterClass
    public static void restore() {
        PathConfig.baseDir = oldBaseDir;
        // Reloading from the restored folder stops ACL files written in the temporary one from
        // staying in effect.
        AclConfig.getInstance().loadAcls();
    }

    /** A client connection of the room: the request line, then the MembershipRequest. */
    static class Client {
        Socket socket;
        ObjectOutputStream out;
        ObjectInputStream in;
        Object answer;

        Client(String user, String password) throws Exception {
            this(room, user, password);
        }

        Client(String room, String user, String password) throws Exception {
            socket = new Socket("127.0.0.1", port);
            socket.setSoTimeout(10000);
            // The request line has to come first, because the ObjectOutputStream writes its stream
            // header as soon as it is built.
            socket.getOutputStream().write(("GET /client/" + user + "/" + room + " HTTP/1.0\r\n").getBytes());
            out = new ObjectOutputStream(socket.getOutputStream());
            UserInfo u = new UserInfo();
            u.username = user;
            out.writeObject(new MembershipRequest(room, password, u));
            out.flush();
            in = new ObjectInputStream(socket.getInputStream());
            answer = in.readObject();
        }

        /**
         * Throws ClassCastException if the join was refused, since answer is then a String.
         */
        short id() {
            return ((JoinResponse) answer).userInfo.getTmpID();
        }
    }

    static ConferenceGroup room() {
        return SessionManager.getInstance().findRoom(room);
    }

    /**
     * Polls up to 100 times at 100 ms, ten seconds in all, before the final assertion.
     */
    static void waitGone(short id) throws Exception {
        for (int i = 0; i < 100 && room().findSession(id) != null; i++)
            Thread.sleep(100);
        assertNull(room().findSession(id));
    }

    static void writeAcl(String name, String text) throws Exception {
        FileWriter w = new FileWriter(new File(PathConfig.baseDir, name));
        w.write(text);
        w.close();
        // The reload makes the new file apply to the next join.
        AclConfig.getInstance().loadAcls();
    }

    @Test
    public void startRegistersAppsAndClosesUnknownRequests() throws Exception {
        Vector apps = McpAppConfig.getDefaultInstance().getMcpApps();
        assertTrue(apps.contains("wp"));
        for (int i = 0; i < apps.size(); i++) {
            // the "ts" launcher joins the start with the class schedule
            if (!apps.elementAt(i).equals("ts"))
                assertNotNull(McpRegistry.getInstance().lookup((String) apps.elementAt(i)));
        }
        // An unknown path gets no reply: the server closes the connection, so read() returns -1,
        // and a hang would end in a timeout instead.
        Socket s = new Socket("127.0.0.1", port);
        s.setSoTimeout(10000);
        s.getOutputStream().write("GET /nothing/a/b HTTP/1.0\r\n".getBytes());
        assertEquals(-1, s.getInputStream().read());
        s.close();
    }

    @Test
    public void joinGivesIdsAndConferenceValuesWithinTheAcl() throws Exception {
        Client ann = new Client("ann", "pw");
        Client bob = new Client("bob", "pw");
        JoinResponse r = (JoinResponse) ann.answer;
        // Temporary ids fall between 1 and 255 and differ between members.
        assertTrue(ann.id() >= 1 && ann.id() <= 255);
        assertTrue(bob.id() >= 1 && bob.id() != ann.id());
        assertEquals("127.0.0.1", r.userInfo.ip);
        assertEquals("http://127.0.0.1/home", r.homePage);
        assertEquals("MEETING", r.confType);
        assertEquals("ann", r.mod);
        assertEquals("ppw", r.chairmanPassword);
        assertEquals(5000, r.sharedFolderSize);
        // 0x1fff is the full capability set when no ACL removes anything.
        assertEquals(0x1fff, r.confCap);
        assertNotNull(room().getChannel(r.userInfo.getKey()));

        Client wrong = new Client("carl", "no");
        assertTrue(wrong.answer instanceof String);
        assertNull(room().getMember("carl"));

        // Grants everyone but denies the loopback address, which every test client uses, so dora
        // is refused.
        writeAcl("aclLogin.txt", "GRANTALL\nDENY 127.0.0.1 IPADDR\n");
        Client denied = new Client("dora", "pw");
        assertTrue(denied.answer instanceof String);
        assertNull(room().getMember("dora"));
        // writeAcl reloads all ACLs, so deleting this file before the next call keeps the login
        // denial from affecting eve.
        new File(PathConfig.baseDir, "aclLogin.txt").delete();

        writeAcl("aclAudioS.txt", "GRANTALL\nDENY 127.0.0.1 IPADDR\n");
        Client mute = new Client("eve", "pw");
        // An audio denial clears bit 0x40 only: 0x1fff & ~0x40 is 0x1fbf.
        assertEquals(0x1fff & ~0x40, ((JoinResponse) mute.answer).confCap);
        new File(PathConfig.baseDir, "aclAudioS.txt").delete();
        // Reloaded after the delete so later tests see no ACL files.
        AclConfig.getInstance().loadAcls();

        ann.socket.close();
        bob.socket.close();
        mute.socket.close();
    }

    @Test
    public void emRoomsAdmitTheConferencesOfTheEmsPages() throws Exception {
        com.ixberel.vms.WPConference c = com.ixberel.vms.WPConference.newInstance();
        c.name = "e" + System.nanoTime();
        c.password = "apw";
        c.userMax = 2;
        // 0xffff & ~0x20 is 0xffdf; the join answer keeps only the low 13 bits, giving 0x1fdf,
        // which is 0x1fff & ~0x20.
        c.cap = 0xffff & ~0x20;
        c.moderator = "mo";
        assertTrue(new ConferenceBean().createConference(c));
        // The "em" prefix makes the server look the room up among ConferenceBean's conferences.
        JoinResponse r = (JoinResponse) new Client("em" + c.name, "a", "apw").answer;
        assertEquals(0x1fff & ~0x20, r.confCap);
        assertEquals("mo", r.mod);
        // A wrong password here is answered with an empty string.
        assertEquals("", new Client("em" + c.name, "b", "wrong").answer);
        assertTrue(new Client("em" + c.name, "b", "apw").answer instanceof JoinResponse);
        // userMax is 2 and clients a and b still hold open connections, so c is refused.
        assertEquals("seat limit exceeded", new Client("em" + c.name, "c", "apw").answer);
    }

    @Test
    public void membersLeaveByCloseRequestOrSilence() throws Exception {
        Client closing = new Client("fay", "pw");
        closing.socket.close();
        waitGone(closing.id());

        Client leaving = new Client("gil", "pw");
        // A MemberRequest carrying the member's own UserInfo asks to leave; the server drops the
        // session and closes the socket, so read() gives -1.
        leaving.out.writeObject(new MemberRequest(room, ((JoinResponse) leaving.answer).userInfo));
        leaving.out.flush();
        waitGone(leaving.id());
        assertEquals(-1, leaving.socket.getInputStream().read());

        // With the limit at 1500 ms, hal polls every 300 ms for 12 rounds (3.6 s), so ida, who
        // never polls, passes the limit and is removed while hal stays.
        server.pollingTask.limit = 1500;
        try {
            Client polling = new Client("hal", "pw");
            Client silent = new Client("ida", "pw");
            for (int i = 0; i < 12; i++) {
                polling.out.writeObject(new PollingRequest(room));
                polling.out.flush();
                Thread.sleep(300);
            }
            assertNull(room().findSession(silent.id()));
            assertNotNull(room().findSession(polling.id()));
            polling.socket.close();
            silent.socket.close();
        } finally {
            // Restored in finally so later tests keep the normal two-minute limit.
            server.pollingTask.limit = 120000;
        }
    }
}
