/*
 * Compiles a server plugin from source at run time, stores a conference that names it, starts the
 * server, and joins two members over raw sockets to check what the plugin sees and sends. Each
 * Member speaks the client protocol by hand. Upstream carries a request line, a MembershipRequest
 * and then packets; a second connection carries serialized objects back. The plugin answers with
 * one string holding sender, mode, room, parameters, join and leave lists, call count and member
 * counts, so a single comparison checks them all. The stored conference and the compiled files are
 * removed at the end.
 */
package com.ixberel.wps;

import static org.junit.Assert.*;

import com.ixberel.wpcommon.JoinResponse;
import com.ixberel.wpcommon.MembershipRequest;
import com.ixberel.wpcommon.PathConfig;
import com.ixberel.wpcommon.Plugin;
import com.ixberel.wpcommon.UserInfo;
import com.ixberel.wpsapi.WPSPlugin;
import com.ixberel.wpsapp.ConferenceStore;
import com.ixberel.wpsapp.WPConference;

import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLEncoder;
import java.nio.file.Files;

import javax.tools.ToolProvider;

import org.junit.Test;

import unnamed.Packet;

public class PluginManagerTest {
    // A server plugin that answers each message with what it saw: mode 1 to the sender, else to all.
    static final String PLUGIN = "package ptest;\n"
            + "import com.ixberel.wpsapi.*;\n"
            + "public class Echo extends WPSPlugin {\n"
            + "  String params; java.util.Vector joined = new java.util.Vector(), left = new java.util.Vector(); int n;\n"
            + "  public char[] getProgramID() { return \"ECHO\".toCharArray(); }\n"
            + "  public void open(String p) { params = p; }\n"
            + "  public void userJoined(ConferenceEvent e) { joined.add(e.getUser().username); }\n"
            + "  public void userLeft(ConferenceEvent e) { left.add(e.getUser().username); }\n"
            + "  public void messageReceived(short from, byte mode, byte[] data) {\n"
            + "    PluginConnector pc = getPluginConnector();\n"
            + "    String s = \"from=\" + from + \" mode=\" + mode + \" room=\" + getRoomName() + \" params=\" + params\n"
            + "      + \" joined=\" + joined + \" left=\" + left + \" n=\" + (++n) + \" count=\" + pc.getMemberCount(getRoomName())\n"
            + "      + \" unknown=\" + pc.getMemberCount(\"none\" + System.nanoTime());\n"
            + "    if (mode == 1) pc.sendPluginMessage(getProgramID(), from, mode, s.getBytes());\n"
            + "    else pc.sendPluginMessageToAll(getProgramID(), mode, s.getBytes());\n"
            + "  }\n"
            + "}\n";

    /**
     * The conference port is picked at run time, and Member connects to it.
     */
    static int port;
    /**
     * Unique per run, so stored conferences and plugin folders from earlier runs do not clash; the
     * room name adds the wp prefix.
     */
    static String name = "plug" + System.nanoTime();
    static String room = "wp" + name;

    /** A member: its upstream (request line, MembershipRequest, then packets) and its object downlink. */
    static class Member {
        ObjectOutputStream out;
        ObjectInputStream down;
        Socket up;
        short id;

        Member(String user) throws Exception {
            up = new Socket("127.0.0.1", port);
            up.setSoTimeout(10000);
            // The request line names the member and the room. The object stream starts right after
            // it on the same socket.
            up.getOutputStream().write(("GET /client/" + user + "/" + room + " HTTP/1.0\r\n").getBytes());
            out = new ObjectOutputStream(up.getOutputStream());
            UserInfo u = new UserInfo();
            u.username = user;
            out.writeObject(new MembershipRequest(room, "pw", u));
            out.flush();
            UserInfo me = ((JoinResponse) new ObjectInputStream(up.getInputStream()).readObject()).userInfo;
            id = me.getTmpID();

            Socket s = new Socket("127.0.0.1", port);
            s.setSoTimeout(10000);
            // The downlink is addressed by the member's key, URL-encoded because it travels in the
            // path.
            s.getOutputStream().write(("GET /stream/" + URLEncoder.encode(me.getKey(), "UTF-8") + "/" + room
                    + "/7 HTTP/1.0\r\n").getBytes());
            InputStream link = s.getInputStream();
            // the handshake ends in a blank line; the stream's header follows before any traffic
            for (int c, nl = 0; nl < 2; )
                nl = (c = link.read()) == '\n' ? nl + 1 : c == '\r' ? nl : 0;
            down = new ObjectInputStream(link);
            // Waits up to about five seconds (100 rounds of 50 ms) until the server has registered
            // a listener on the member's channel.
            Channel chan = SessionManager.getInstance().findRoom(room).getChannel(me.getKey());
            for (int i = 0; i < 100 && chan.listeners == null; i++)
                Thread.sleep(50);
        }

        void send(String program, int mode, String data) throws Exception {
            // A plugin message is the four-character program id, one mode character, then the
            // data. It is encoded as ISO-8859-1 so each char becomes one byte, and receive picks
            // these out by type b.
            Packet pkt = new Packet((program + (char) mode + data).getBytes("ISO-8859-1"));
            pkt.type = 'b';
            out.writeObject(pkt);
            out.flush();
        }

        /** The next plugin message on the downlink, without its program id and mode. */
        String receive(int mode) throws Exception {
            // Any other object on the downlink is skipped until a type b packet arrives.
            while (true) {
                Object o = down.readObject();
                if (o instanceof Packet && ((Packet) o).type == 'b') {
                    byte[] d = ((Packet) o).data;
                    assertEquals("ECHO", new String(d, 0, 4, "ISO-8859-1"));
                    assertEquals(mode, d[4]);
                    return new String(d, 5, d.length - 5, "ISO-8859-1");
                }
            }
        }
    }

    static int freePort() throws Exception {
        ServerSocket s = new ServerSocket(0);
        s.close();
        return s.getLocalPort();
    }

    @Test
    public void storedConferenceRunsItsServerPlugin() throws Exception {
        java.util.List list = new java.util.ArrayList(java.util.Arrays.asList("a", 3));
        assertEquals(list, WPSPlugin.getObject(WPSPlugin.getBytes(list)));
        assertNull("a class no message carries", WPSPlugin.getObject(WPSPlugin.getBytes(new File("f"))));
        File src = Files.createTempDirectory("plugsrc").toFile();
        File dir = new File("splugins", name);
        File java = new File(src, "Echo.java");
        FileWriter w = new FileWriter(java);
        w.write(PLUGIN);
        w.close();
        // The compile class path is the location WPSPlugin was loaded from, so the plugin's source
        // can extend it.
        String cp = new File(WPSPlugin.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
        dir.mkdirs();
        // A result of 0 means the source compiled; the class file lands under splugins, in the
        // folder named by the run's name, in ptest.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null,
                "-cp", cp, "-d", dir.getPath(), java.getPath()));

        ConferenceStore store = new ConferenceStore();
        store.setDirectory(PathConfig.baseDir + "/conferences");
        // The conference takes the run's unique name and the password pw, which each Member's join
        // request uses.
        WPConference c = new WPConference(name, "", "pw");
        // the first plugin's file is missing: it is skipped and the others still load
        c.addPlugin(new Plugin("gone", "server", "gone" + name, "ptest.Gone", ""));
        // In the end the test expects one loaded plugin: the missing server plugin is skipped and
        // this client plugin is not counted.
        c.addPlugin(new Plugin("ui", "client", "", "ptest.Ui", ""));
        // The type is given in upper case, and the third value is the run's name, matching the
        // splugins folder the class was compiled into. level=2 reaches the plugin's open call.
        c.addPlugin(new Plugin("echo", "SERVER", name, "ptest.Echo", "level=2"));
        store.bindConferenceFile(c);
        assertTrue(c.store());
        try {
            port = freePort();
            ServerManager.getDefaultInstance().conferencePort = port;
            ServerManager.getDefaultInstance().webPort = freePort();
            WpsMain.start();

            Member ann = new Member("ann");
            Member bob = new Member("bob");
            ConferenceGroup group = SessionManager.getInstance().findRoom(room);
            assertEquals(1, group.pluginManager.plugins.size());

            // a message for an unknown program id never reaches a plugin
            ann.send("NONE", 1, room);
            // Mode 1 goes back to the sender only. The expected string shows both members joined,
            // none left, the first call, two members, and zero members for an unknown room.
            ann.send("ECHO", 1, room);
            assertEquals("from=" + ann.id + " mode=1 room=" + name + " params=level=2 joined=[ann, bob] left=[] n=1"
                    + " count=2 unknown=0", ann.receive(1));

            bob.send("ECHO", 2, room);
            String all = "from=" + bob.id + " mode=2 room=" + name + " params=level=2 joined=[ann, bob] left=[] n=2"
                    + " count=2 unknown=0";
            // bob's first plugin message is the one to all: the answer to ann went to ann alone
            assertEquals(all, bob.receive(2));
            assertEquals(all, ann.receive(2));

            // Closing the upstream makes the first member leave; the loop waits until only one
            // member remains.
            ann.up.close();
            for (int i = 0; i < 100 && group.getMemberCount() > 1; i++)
                Thread.sleep(50);
            // The plugin now lists the first member as left, counts one member and reports its
            // third call.
            bob.send("ECHO", 2, room);
            assertEquals("from=" + bob.id + " mode=2 room=" + name + " params=level=2 joined=[ann, bob] left=[ann] n=3"
                    + " count=1 unknown=0", bob.receive(2));
            bob.up.close();
        } finally {
            // Cleanup runs even on failure: first the stored conference, then the compiled class
            // and its folders from the inside out, then the source.
            store.deleteConference(name);
            new File(dir, "ptest/Echo.class").delete();
            new File(dir, "ptest").delete();
            dir.delete();
            new File("splugins").delete();
            java.delete();
            src.delete();
        }
    }
}
