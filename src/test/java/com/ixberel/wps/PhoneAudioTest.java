package com.ixberel.wps;

import static org.junit.Assert.*;

import com.ixberel.jni.tcon.TCon;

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
        assertEquals(0x7f00, id & 0xff00);
        tcon.sendAudioPacket(room, id, "voice".getBytes());
        TestRoom.Member[] all = { ann, bob };
        for (int i = 0; i < all.length; i++) {
            Packet p = all[i].next();
            assertEquals(id, p.para);
            assertEquals('N', p.type);
            assertEquals("voice", new String(p.data));
        }
        // the call's own audio does not make it the room's audio source
        assertEquals(0, room.getAudioSource());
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
}
