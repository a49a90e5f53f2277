/*
 * Tests how telephone audio moves through a conference room opened by TestRoom. It covers call ids
 * created on the TCon device, call audio sent to every member, the room's audio source being set
 * by member audio, and finding a room by its access code. TestRoom is opened once for the class
 * and closed after it. Room state changes only after packets have been handed on, so several
 * checks poll with a bounded wait instead of asserting at once.
 */
package com.ixberel.wps;

import static org.junit.Assert.*;

import com.ixberel.jni.tcon.TCon;
import com.ixberel.wpcommon.PathConfig;
import com.ixberel.wpsapp.ConferenceStore;
import com.ixberel.wpsapp.WPConference;

import java.util.Vector;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.Packet;

public class PhoneAudioTest {

    @BeforeClass
    public static void start() throws Exception {
        TestRoom.open();
    }

    @AfterClass
    public static void restore() {
        TestRoom.close();
    }

    @Test
    public void callAudioReachesEveryMemberAndItsIdIsReleased() throws Exception {
        TestRoom r = new TestRoom();
        TestRoom.Member ann = r.join("ann"), bob = r.join("bob");
        ConferenceGroup room = r.group();
        TCon tcon = TestRoom.server.tconDevice;

        short id = tcon.createTeleTempID(room, 77L);
        // Call ids carry 0x7f in their high byte.
        assertEquals(0x7f00, id & 0xff00);
        tcon.sendAudioPacket(room, id, "voice".getBytes());
        TestRoom.Member[] all = { ann, bob };
        // Each member is expected to receive the audio as an N packet tagged with the call id.
        for (int i = 0; i < all.length; i++) {
            Packet p = all[i].next();
            assertEquals(id, p.para);
            assertEquals('N', p.type);
            assertEquals("voice", new String(p.data));
        }
        // the call's own audio does not make it the room's audio source
        assertEquals(0, room.getAudioSource());
        // After the id is removed, the room has no audio tasks left.
        tcon.removeTeleTempID(room, id);
        assertTrue(room.getAudioTasks().isEmpty());
    }

    @Test
    public void memberAudioWithoutACallOnlyReachesTheMembers() throws Exception {
        TestRoom r = new TestRoom();
        TestRoom.Member ann = r.join("ann"), bob = r.join("bob");
        // no audio task: the router leaves the device's native receiveAudioPacket alone
        ann.send(0, 'N', "hello");
        Packet p = bob.next();
        assertEquals(ann.id, p.para);
        assertEquals('N', p.type);
        // the router sets the audio source after it has handed the packet on
        for (int i = 0; i < 100 && r.group().getAudioSource() == 0; i++)
            Thread.sleep(10);
        assertEquals(ann.id, r.group().getAudioSource());
    }

    @Test
    public void theDeviceFindsARoomByItsConferenceAccessCode() throws Exception {
        TestRoom r = new TestRoom();
        ConferenceStore store = new ConferenceStore();
        store.setDirectory(PathConfig.baseDir + "/conferences");
        // The conference is stored under the room name minus its first two characters.
        WPConference c = store.loadConference(r.name.substring(2));
        c.setAccessCode("4711");
        assertTrue(c.store());
        r.join("ann");
        // The access code is stored with the conference before a member joins. The device must
        // then return the live group for those code bytes.
        assertSame(r.group(), TestRoom.server.tconDevice.getGroupByAccessCode("4711".getBytes()));
    }

    @Test
    public void callsHearTheNextMemberOnceTheSourceLeavesAndCallIdsStayInTheirRange() throws Exception {
        final Vector heard = new Vector();
        // the device's native side stands here as what it was handed
        PacketRouter.getInstance().setTcon(new TCon() {
            public void receiveAudioPacket(long tcb, short tmpId, byte[] buffer, int size) {
                heard.addElement(new Short(tmpId));
            }
        });
        TestRoom r = new TestRoom();
        TestRoom.Member ann = r.join("ann"), bob = r.join("bob");
        ConferenceGroup room = r.group();
        // In a fresh room the first call id handed out is 0x7f01.
        assertEquals(0x7f01, room.allocateTempId(77L));
        ann.send(0, 'N', "a");
        bob.next();
        for (int i = 0; i < 100 && heard.size() < 1; i++)
            Thread.sleep(10);
        assertEquals(new Short(ann.id), heard.elementAt(0));
        // Closing the first member's upstream makes it leave. The loop waits until one member
        // remains before the second member speaks.
        ann.out.close();
        for (int i = 0; i < 100 && room.getMemberCount() > 1; i++)
            Thread.sleep(50);
        bob.send(0, 'N', "b");
        for (int i = 0; i < 100 && heard.size() < 2; i++)
            Thread.sleep(10);
        assertEquals(new Short(bob.id), heard.elementAt(1));

        // Ids then run up to 0x7fff one by one; once that range is used up, allocation returns 0.
        for (int id = 0x7f02; id <= 0x7fff; id++)
            assertEquals(id, room.allocateTempId(id));
        assertEquals(0, room.allocateTempId(0));
    }
}
