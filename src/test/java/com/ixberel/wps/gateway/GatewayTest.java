/*
 * Exercises the gateway connections, named by a type in the request path, against rooms made with
 * TestRoom on the shared server. A gwsession connection registers its type with GatewayRegistry; a
 * packet it sends links the type to that room, and closing it unlinks the type. gwdata carries
 * packets into rooms without linking, while gwlink and gwcontrol write group ids to link and
 * unlink a type. Members see gateway packets with the gateway user as para, and room traffic
 * reaches each linked gateway as GWPacket frames.
 */
package com.ixberel.wps.gateway;

import static org.junit.Assert.*;

import com.ixberel.wps.TestRoom;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.Socket;
import java.util.Vector;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.Packet;

public class GatewayTest {

    @BeforeClass
    public static void start() throws Exception {
        TestRoom.open();
    }

    @AfterClass
    public static void restore() {
        TestRoom.close();
    }

    /**
     * Builds a data packet ('D') whose len is taken from the bytes of the text; gwtype and gwuser
     * are narrowed to their field sizes.
     */
    static GWPacket packet(int gwtype, short group, int gwuser, int para, String data) {
        GWPacket p = new GWPacket();
        p.gwtype = (byte) gwtype;
        p.gwgroup = group;
        p.gwuser = (short) gwuser;
        p.type = 'D';
        p.para = (short) para;
        p.data = data.getBytes();
        p.len = p.data.length;
        return p;
    }

    /**
     * Polls up to 50 times at 100 ms, five seconds in all, for the vector to gain or lose the
     * element.
     */
    static void waitUntil(Vector v, Object o, boolean present) throws Exception {
        for (int i = 0; i < 50 && v.contains(o) != present; i++)
            Thread.sleep(100);
        assertEquals(present, v.contains(o));
    }

    @Test
    public void gatewaySessionLinksItsTypeToTheRoomBothWays() throws Exception {
        TestRoom r = new TestRoom();
        TestRoom.Member ann = r.join("ann"), bob = r.join("bob");
        // Narrowed to a short to match the gwgroup field of the packet header.
        short group = r.group().getGroupId().shortValue();
        // Vector.contains compares with equals, so any Short holding 0x0600 matches.
        Short type = new Short((short) 0x0600);

        Socket gw = TestRoom.connect("gwsession/0x0600");
        DataOutputStream out = new DataOutputStream(gw.getOutputStream());
        DataInputStream in = new DataInputStream(new BufferedInputStream(gw.getInputStream()));
        // A gwtype 0 packet is broadcast to every member, with the gateway user 0x0605 given as
        // para.
        packet(0, group, 0x0605, 0, "hi").write(out);
        out.flush();
        Packet p = ann.next();
        assertEquals(0x0605, p.para);
        assertEquals("hi", new String(p.data));
        assertEquals(0x0605, bob.next().para);
        assertTrue(r.group().getGatewayTypes().contains(type));
        // the room's broadcast goes to every linked gateway, the sending one too
        assertEquals(0x0605, GWPacket.read(in).gwuser);

        // A member's para-0 broadcast reaches the gateway as gwtype 0, carrying the room's group
        // and the sender's id as gwuser.
        ann.send(0, 'D', "all");
        GWPacket g = GWPacket.read(in);
        assertEquals(0, g.gwtype);
        assertEquals(group, g.gwgroup);
        assertEquals(ann.id, g.gwuser);
        assertEquals("all", new String(g.data));

        // A member packet whose para names the gateway user reaches the gateway as gwtype 1,
        // addressed to 0x0605.
        ann.send(0x0605, 'D', "one");
        g = GWPacket.read(in);
        assertEquals(1, g.gwtype);
        assertEquals(0x0605, g.gwuser);
        assertEquals("one", new String(g.data));

        // Closing the session removes the type from the room and from GatewayRegistry.
        gw.close();
        waitUntil(r.group().getGatewayTypes(), type, false);
        assertNull(GatewayRegistry.getInstance().getConnection(type));
    }

    @Test
    public void linkControlAndDataConnections() throws Exception {
        TestRoom r = new TestRoom();
        TestRoom.Member ann = r.join("ann");
        short group = r.group().getGroupId().shortValue();
        Short type = new Short((short) 0x0700);
        Vector types = r.group().getGatewayTypes();

        // a type is linked only while it has a session
        DataOutputStream data = new DataOutputStream(TestRoom.connect("gwdata/0x0700").getOutputStream());
        // A data connection delivers into the room even before any session exists, yet it does not
        // link the type.
        packet(0, group, 0x0701, 0, "early").write(data);
        data.flush();
        assertEquals("early", new String(ann.next().data));
        assertFalse(types.contains(type));
        Socket session = TestRoom.connect("gwsession/0x0700");
        // Waits up to five seconds for the session to be registered before linking.
        for (int i = 0; i < 50 && GatewayRegistry.getInstance().getConnection(type) == null; i++)
            Thread.sleep(100);

        DataOutputStream link = new DataOutputStream(TestRoom.connect("gwlink/0x0700").getOutputStream());
        // Each group id written is a separate link request, so the valid id links the type despite
        // the unknown one that follows.
        link.writeShort(group);
        link.writeShort(-5); // no such room
        link.flush();
        waitUntil(types, type, true);

        DataOutputStream control = new DataOutputStream(TestRoom.connect("gwcontrol/0x0700").getOutputStream());
        control.writeShort(group);
        control.flush();
        waitUntil(types, type, false);

        // a packet for an unknown group is dropped
        packet(0, (short) -5, 0x0701, 0, "lost").write(data);
        // The packet right after the dropped one still arrives, so ann's next packet is "in",
        // which shows "lost" never reached her.
        packet(0, group, 0x0701, 0, "in").write(data);
        data.flush();
        Packet p = ann.next();
        assertEquals(0x0701, p.para);
        assertEquals("in", new String(p.data));
        session.close();
    }
}
