/*
 * Tests how a WPPanel plugin sends messages through the static CommunicationManager, and how poll
 * requests and replies survive being turned into bytes. A Recorder takes the manager's place and
 * keeps the program id and type, the target and the payload of the last message, so each send is
 * checked by decoding what was recorded. The second test covers object round trips, the rejection
 * of classes that no message carries, and loading images from the classpath.
 */
package com.ixberel.wpapi;

import static org.junit.Assert.*;

import com.ixberel.wpcommon.Poll;
import com.ixberel.wpcommon.PollReply;
import com.ixberel.wpcommon.PollReq;
import com.ixberel.wpcommon.UserInfo;

import java.util.Date;
import java.util.Vector;

import org.junit.Test;

public class WPPanelTest {
	/**
	 * Keeps only the last message; messages sent to the server are ignored.
	 */
	static class Recorder implements CommunicationManager {
		String sent = "";
		byte[] data;
		UserInfo to;

		public void sendCustomMessageToServer(char[] pid, byte type, byte[] d) {
		}

		public void sendCustomMessageToAll(char[] pid, byte type, byte[] d) {
			// Program id and type are joined, so POLL with type 1 gives POLL1.
			sent = new String(pid) + type;
			data = d;
		}

		public void sendCustomMessage(char[] pid, UserInfo to, byte type, byte[] d) {
			sent = new String(pid) + type;
			this.to = to;
			data = d;
		}
	}

	static class Plugin extends WPPanel {
		public char[] getProgramID() {
			return new char[] { 'P', 'O', 'L', 'L' };
		}
	}

	@Test
	public void pluginSendsThroughCommunicationManager() {
		Recorder cm = new Recorder();
		WPPanel.setCommunicationManager(cm);
		Plugin p = new Plugin();
		UserInfo alice = new UserInfo("1:alice:0:127.0.0.1:0:0:0");

		PollReq req = new PollReq(alice, new Poll("Lunch?", new String[] { "yes", "no" }));
		p.sendMessageToAll((byte) 1, req.toByteArray());
		assertEquals("POLL1", cm.sent);
		PollReq got = PollReq.fromByteArray(cm.data);
		assertEquals("Lunch?", got.poll.question);
		assertArrayEquals(new String[] { "yes", "no" }, got.poll.options);
		assertEquals("alice", got.sender.username);
		assertEquals(req.id, got.id);

		p.sendMessage(alice, (byte) 2, new PollReply(alice, req.id, 1).toByteArray());
		assertEquals("POLL2", cm.sent);
		assertSame(alice, cm.to);
		PollReply reply = PollReply.fromByteArray(cm.data);
		assertEquals(req.id, reply.pid);
		assertEquals(1, reply.anwser);

		// The bytes of an unrelated object decode to no request, and a request's bytes decode to
		// no reply.
		assertNull(PollReq.fromByteArray(WPPanel.getBytes(new Date())));
		assertNull("a request is no reply", PollReply.fromByteArray(req.toByteArray()));
	}

	@Test
	public void objectsAndImages() {
		Vector v = new Vector();
		v.addElement("a");
		v.addElement(Integer.valueOf(3));
		v.addElement(new java.awt.Point(1, 2));
		assertEquals(v, WPPanel.getObject(WPPanel.getBytes(v)));
		assertNull("a class no message carries", WPPanel.getObject(WPPanel.getBytes(new java.io.File("f"))));

		Plugin p = new Plugin();
		assertEquals(1, WPPanel.getImage(p, "com/ixberel/wpapi/dot.gif").getWidth(null));
		assertNull(WPPanel.getImage(p, "/com/ixberel/wpapi/none.gif"));
	}
}
