/*
 * Drives a client sender over a loopback socket pair: it reads the tunnel header, the opening
 * type-100 TEST object, then the wire form of a queued raw packet and of a queued message, and
 * checks that close answers with a 204 header and ends the connection.
 */
package com.ixberel.ims;

import static org.junit.Assert.*;

import java.io.DataInputStream;
import java.io.ObjectInputStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;

import unnamed.Message;
import unnamed.MessageQueue;
import unnamed.NxcPacket;

public class ClientSenderTest {

	/**
	 * Reads one byte at a time up to the blank line so no byte of the object stream that follows
	 * is consumed.
	 */
	static String readHeader(DataInputStream in) throws Exception {
		StringBuffer sb = new StringBuffer();
		while (!sb.toString().endsWith("\r\n\r\n"))
			sb.append((char) in.readByte());
		return sb.toString();
	}

	@Test
	public void runWritesHeaderTestMessageAndQueue() throws Exception {
		ServerSocket ss = new ServerSocket(0);
		Socket client = new Socket("127.0.0.1", ss.getLocalPort());
		ClientSender sender = new ClientSender("c1", ss.accept());
		// The queue is private; reflection lets the test feed it as a producer would.
		Field f = ClientSender.class.getDeclaredField("queue");
		f.setAccessible(true);
		MessageQueue queue = (MessageQueue) f.get(sender);
		sender.start();

		DataInputStream raw = new DataInputStream(client.getInputStream());
		assertTrue(readHeader(raw).startsWith("HTTP/1.0 200 OK"));
		ObjectInputStream in = new ObjectInputStream(raw);
		assertEquals(100, in.readByte());
		assertEquals("TEST", in.readObject());

		NxcPacket nxc = new NxcPacket();
		nxc.tag = 7;
		nxc.code = 'A';
		nxc.length = 3;
		// Only length bytes of data go on the wire: here 3 of the 4.
		nxc.data = new byte[] { 1, 2, 3, 4 };
		// notify needs the queue's monitor, and the sender waits on that queue for new entries.
		synchronized (queue) {
			queue.addElement(nxc);
			queue.addElement(new Message(5, "hi"));
			queue.notify();
		}
		assertEquals(99, in.readByte());
		assertEquals(7, in.readShort());
		assertEquals('A', in.readChar());
		assertEquals(3, in.readInt());
		byte[] data = new byte[3];
		in.readFully(data);
		assertArrayEquals(new byte[] { 1, 2, 3 }, data);
		assertEquals(5, in.readByte());
		assertEquals("hi", in.readObject());
		assertTrue(sender.lastWriteTime > 0);

		// Setting stopped and then waking the sender lets its thread see the flag.
		sender.stopped = true;
		synchronized (queue) {
			queue.notify();
		}
		client.close();
		ss.close();
	}

	@Test
	public void closeWritesClosingHeaderAndCloses() throws Exception {
		ServerSocket ss = new ServerSocket(0);
		Socket client = new Socket("127.0.0.1", ss.getLocalPort());
		new ClientSender("c2", ss.accept()).close();
		DataInputStream in = new DataInputStream(client.getInputStream());
		assertTrue(readHeader(in).startsWith("HTTP/1.0 204"));
		assertEquals(-1, in.read());
		client.close();
		ss.close();
	}
}
