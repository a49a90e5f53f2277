/*
 * Tests how a conference room routes packets and requests between members, and keeps what a
 * channel held until its downlink opens. It also covers dropping members that stop polling,
 * automatic acknowledgement for ack clients, recording of room packets and serving archive files.
 * Members join with a kind/user/room request line, a MembershipRequest and a JoinResponse.
 * Downlinks are separate connections addressed by the member's URL-encoded key: /7 is read as
 * objects and /8 as framed data. Member threads run side by side, so steps wait on channel queues
 * with bounded polling.
 */
package com.ixberel.wps;

import static org.junit.Assert.*;

import com.ixberel.wpcommon.JoinResponse;
import com.ixberel.wpcommon.MemberRequest;
import com.ixberel.wpcommon.MembershipRequest;
import com.ixberel.wpcommon.MessageRequest;
import com.ixberel.wpcommon.PresentRequest;
import com.ixberel.wpcommon.PresentResponse;
import com.ixberel.wpcommon.PrivateMessageRequest;
import com.ixberel.wpcommon.RemoteControlRequest;
import com.ixberel.wpcommon.RemoteControlResponse;
import com.ixberel.wpcommon.TextMessage;
import com.ixberel.wpcommon.UserInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.Packet;

public class RoomTrafficTest {

    @BeforeClass
    public static void start() throws Exception {
        TestRoom.open();
    }

    @AfterClass
    public static void stop() {
        TestRoom.close();
    }

    /** A joined member: its upstream and its key. */
    static class Member {
        ObjectOutputStream out;
        /**
         * Starts as the user sent in the join request, then is replaced by the server's answer,
         * which carries the tmp id and key.
         */
        UserInfo info;

        Member(TestRoom room, String user) throws Exception {
            this(room, user, "client");
        }

        Member(TestRoom room, String user, String kind) throws Exception {
            // The kind, client or clientack, picks the join mode; the request path is
            // kind/user/room.
            Socket s = TestRoom.connect(kind + "/" + user + "/" + room.name);
            out = new ObjectOutputStream(s.getOutputStream());
            info = new UserInfo();
            info.username = user;
            request(new MembershipRequest(room.name, "pw", info));
            info = ((JoinResponse) new ObjectInputStream(s.getInputStream()).readObject()).userInfo;
        }

        void request(Object o) throws Exception {
            out.writeObject(o);
            out.flush();
        }

        void send(int para, char type, String data) throws Exception {
            Packet p = new Packet(data.getBytes());
            p.para = (short) para;
            p.type = type;
            request(p);
        }

        /** A downlink of the given kind on this member's channel, past its handshake. */
        InputStream downlink(TestRoom room, String kind, String n) throws Exception {
            Channel chan = room.group().getChannel(info.getKey());
            // The listener count is taken before connecting, so the wait below can tell when this
            // downlink has been added.
            int before = chan.listeners == null ? 0 : chan.listeners.size();
            InputStream in = TestRoom.connect(kind + "/" + URLEncoder.encode(info.getKey(), "UTF-8")
                    + "/" + room.name + n).getInputStream();
            // Reads up to a blank line, ignoring carriage returns, so the stream is left at the
            // first byte after the handshake.
            for (int last = 0, c; (c = in.read()) != '\n' || last != '\n'; )
                if (c != '\r')
                    last = c;
            // Then waits up to about five seconds for a new listener on the channel.
            for (int i = 0; i < 100 && (chan.listeners == null || chan.listeners.size() == before); i++)
                Thread.sleep(50);
            return in;
        }
    }

    static void assertPacket(Object o, int para, char type) {
        Packet p = (Packet) o;
        assertEquals(type, p.type);
        assertEquals(para, p.para);
    }

    /**
     * Polls every 50 ms for up to about five seconds, then fails unless the queue holds exactly n
     * objects.
     */
    static void waitFor(ObjectQueue q, int n) throws Exception {
        for (int i = 0; i < 100 && q.getObjects().size() < n; i++)
            Thread.sleep(50);
        assertEquals(n, q.getObjects().size());
    }

    @Test
    public void packetsAndRequestsReachTheMembersNamed() throws Exception {
        TestRoom room = new TestRoom();
        Member ann = new Member(room, "ann");
        Member bob = new Member(room, "bob");
        InputStream bobObjects = bob.downlink(room, "stream", "/7");
        DataInputStream bobData = new DataInputStream(bob.downlink(room, "stream", "/8"));

        // the members' threads run side by side: each step waits for the one before it
        ObjectQueue qa = (ObjectQueue) room.group().getChannel(ann.info.getKey());
        ObjectQueue qb = (ObjectQueue) room.group().getChannel(bob.info.getKey());
        bob.send(0, 'x', "hi");
        waitFor(qa, 1);
        // a linked gateway type whose connection is gone is passed over
        room.group().linkGateway((short) 0x7e00);
        // An L packet is expected back at its sender as an l packet carrying the sender's tmp id,
        // and at the other member unchanged as L.
        ann.send(0, 'L', "");
        waitFor(qa, 2);
        // ann's object connection opens late: what her channel kept comes first
        ObjectInputStream annIn = new ObjectInputStream(ann.downlink(room, "object", ""));
        // Queued objects come out in arrival order: the second member's x packet, then the l
        // answer.
        assertPacket(annIn.readObject(), bob.info.tmpID, 'x');
        assertPacket(annIn.readObject(), ann.info.tmpID, 'l');

        // A w packet addressed to the other member's tmp id reaches that member alone, with its
        // data.
        ann.send(bob.info.tmpID, 'w', "psst");
        waitFor(qb, 2);
        // Para 3200 with type c goes to both members, carrying the sender's tmp id in place of
        // 3200.
        bob.send(3200, 'c', "chat");
        waitFor(qa, 3);
        // Para 3100 with type v keeps 3100 and also reaches both members.
        ann.send(3100, 'v', "5");
        ann.request(new MessageRequest(room.name, new TextMessage()));
        waitFor(qa, 5);
        // A private message reaches only the named key; the sender's own downlink never shows it.
        bob.request(new PrivateMessageRequest(room.name, ann.info.getKey(), new TextMessage()));
        waitFor(qa, 6);
        // A PresentRequest comes out to both members as a PresentResponse with the same type and
        // context.
        ann.request(new PresentRequest(room.name, ann.info, 4, "page"));
        waitFor(qa, 7);
        // The request reaches the first member, and the answer sent back reaches the second.
        bob.request(new RemoteControlRequest(room.name, ann.info, bob.info));
        waitFor(qa, 8);
        ann.request(new RemoteControlResponse(ann.info, bob.info));

        assertPacket(annIn.readObject(), bob.info.tmpID, 'c');
        assertPacket(annIn.readObject(), 3100, 'v');
        assertTrue(annIn.readObject() instanceof MessageRequest);
        assertTrue(annIn.readObject() instanceof PrivateMessageRequest);
        PresentResponse present = (PresentResponse) annIn.readObject();
        assertEquals(4, present.type);
        assertEquals("page", present.context);
        assertTrue(annIn.readObject() instanceof RemoteControlRequest);

        ObjectInputStream bobIn = new ObjectInputStream(bobObjects);
        assertPacket(bobIn.readObject(), ann.info.tmpID, 'L');
        Packet whisper = (Packet) bobIn.readObject();
        assertPacket(whisper, ann.info.tmpID, 'w');
        assertEquals("psst", new String(whisper.data));
        assertPacket(bobIn.readObject(), bob.info.tmpID, 'c');
        assertPacket(bobIn.readObject(), 3100, 'v');
        assertTrue(bobIn.readObject() instanceof MessageRequest);
        assertTrue(bobIn.readObject() instanceof PresentResponse);
        assertTrue(bobIn.readObject() instanceof RemoteControlResponse);

        // the data stream carries the packets only: byte 99, seqno, para, type, len, data
        int[] paras = { ann.info.tmpID, ann.info.tmpID, bob.info.tmpID, 3100 };
        String types = "Lwcv";
        // Sequence numbers count from 0 on this downlink; each packet's data is skipped by its
        // length.
        for (int i = 0; i < 4; i++) {
            assertEquals(99, bobData.readByte());
            assertEquals(i, bobData.readInt());
            assertEquals(paras[i], bobData.readShort());
            assertEquals(types.charAt(i), bobData.readChar());
            bobData.skipBytes(bobData.readInt());
        }

        // when bob leaves, his downlinks end with their close markers
        bob.request(new MemberRequest(room.name, bob.info));
        assertEquals(0xff, bobData.read());
        // The object stream now holds a raw byte where an object would be. readObject therefore
        // throws OptionalDataException, and the byte is read directly.
        try {
            bobIn.readObject();
            fail();
        } catch (OptionalDataException e) {
            assertEquals(0x7f, bobIn.readByte());
        }
    }

    @Test
    public void aMemberThatStopsPollingIsDroppedWithItsConnection() throws Exception {
        TestRoom room = new TestRoom();
        TestRoom.Member ann = room.join("ann"), bob = room.join("bob");
        ConferenceGroup group = room.group();
        // A last polling time of 0 makes the session look stale; the loop gives the server up to
        // about five seconds to drop it.
        group.findSession(ann.id).userInfo.setLastPollingTime(0);
        for (int i = 0; i < 100 && group.getMemberCount() > 1; i++)
            Thread.sleep(50);
        assertEquals(1, group.getMemberCount());
        // the next member gets ann's id: what ann still sends must not pass for its packets
        TestRoom.Member cid = room.join("cid");
        assertEquals(ann.id, cid.id);
        try {
            // Either outcome is accepted: the write fails on the closed socket, or it goes out and
            // must not be taken as the new member's traffic.
            ann.send(0, 'x', "late");
        } catch (java.io.IOException e) {
            // the server has closed ann's connection
        }
        // Gives any late packet time to arrive before checking that the second member's next
        // packet is the new member's y.
        Thread.sleep(200);
        cid.send(0, 'y', "");
        assertEquals('y', bob.next().type);
    }

    @Test
    public void autoAckAnswersEveryPacket() throws Exception {
        TestRoom room = new TestRoom();
        // Joins with kind clientack; every packet sent should be answered on the member's own
        // downlink with an l packet carrying its tmp id.
        Member cid = new Member(room, "cid", "clientack");
        ObjectInputStream in = new ObjectInputStream(cid.downlink(room, "object", ""));
        cid.send(0, 'x', "a");
        assertPacket(in.readObject(), cid.info.tmpID, 'l');
    }

    @Test
    public void recordingAppendsEachBroadcastPacket() throws Exception {
        TestRoom room = new TestRoom();
        Member ann = new Member(room, "eve");
        Member bob = new Member(room, "fay");
        ByteArrayOutputStream record = new ByteArrayOutputStream();
        ConferenceGroup group = room.group();
        // Recording writes into this in-memory stream; each record starts with a time no earlier
        // than this test's start.
        group.recordStream = new DataOutputStream(record);
        group.recording = true;
        long before = System.currentTimeMillis();
        ObjectQueue qa = (ObjectQueue) group.getChannel(ann.info.getKey());
        ann.send(0, 'N', "abc");
        waitFor((ObjectQueue) group.getChannel(bob.info.getKey()), 1);
        // A w packet for one member is not recorded; only packets to the room are.
        bob.send(ann.info.tmpID, 'w', "not recorded");
        bob.send(0, 'x', "");
        // The first member's queue receives both the w and x packets, so both have been handled
        // before the record is read.
        waitFor(qa, 2);

        DataInputStream in = new DataInputStream(new ByteArrayInputStream(record.toByteArray()));
        // Each record is laid out as: time in ms, byte 99, para, type char, data length, then the
        // data.
        assertTrue(in.readLong() >= before);
        assertEquals(99, in.readByte());
        // the packet is recorded as it came, addressed to the room
        assertEquals(0, in.readShort());
        assertEquals('N', in.readChar());
        byte[] data = new byte[in.readInt()];
        in.readFully(data);
        assertEquals("abc", new String(data));
        assertTrue(in.readLong() >= before);
        assertEquals(99, in.readByte());
        assertEquals(0, in.readShort());
        assertEquals('x', in.readChar());
        assertEquals(0, in.readInt());
        // Nothing follows the two records.
        assertEquals(0, in.available());
    }

    /**
     * Reads the answer until end of stream or a one-second read timeout, and decodes it as
     * ISO-8859-1, one char per byte.
     */
    static String fetch(String request) throws Exception {
        Socket s = TestRoom.connect(request);
        s.setSoTimeout(1000);
        ByteArrayOutputStream got = new ByteArrayOutputStream();
        try {
            for (int c; (c = s.getInputStream().read()) != -1; )
                got.write(c);
        } catch (SocketTimeoutException e) {
            // a second at most for the server to end its answer
        }
        s.close();
        return got.toString("ISO-8859-1");
    }

    @Test
    public void archivesStreamFromTheStreamFolderOnly() throws Exception {
        File file = new File("stream", "c" + System.nanoTime() + ".dat");
        file.getParentFile().mkdirs();
        FileOutputStream fout = new FileOutputStream(file);
        fout.write("recorded bytes".getBytes());
        fout.close();
        try {
            // A file name with .part appended returns the stored file's bytes after an HTTP 200
            // header.
            String got = fetch("archive/" + file.getName() + ".part");
            assertTrue(got.startsWith("HTTP/1.0 200 OK\r\nContent-Type: application/x-stwp-ssr\r\n"));
            assertTrue(got.endsWith("\r\n\r\nrecorded bytes"));
            // A .SSR request is answered with the server name followed by Conference Archive, not
            // with a file.
            assertTrue(fetch("archive/meeting.SSR").endsWith("\r\n\r\n" + ServerInfo.getServerName() + " Conference Archive"));
            // An encoded path that climbs out of the stream folder gets headers and no body.
            assertTrue(fetch("archive/..%2Fpom.xml.part").endsWith("\r\n\r\n"));
        } finally {
            file.delete();
        }
    }
}
