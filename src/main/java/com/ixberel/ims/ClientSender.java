/*
 * Runs as a thread that writes queued objects to one client socket. run writes an opening header
 * through ConnectionHeader, wraps the socket stream in a buffered ObjectOutputStream and sends a
 * type-100 test message. It then loops, taking objects from the queue and waiting on the queue
 * monitor while it is empty, and writes each one through writeMessage. If the loop ends through an
 * exception while stopped is still false, the registered DownLinkListeners are told through
 * fireDownLinkEvent. The socket must be set before start is called.
 */
package com.ixberel.ims;

import com.ixberel.wps.DownLinkEvent;
import com.ixberel.wps.DownLinkListener;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.net.Socket;
import java.util.Vector;

import unnamed.ConnectionHeader;
import unnamed.Message;
import unnamed.MessageQueue;
import unnamed.NxcPacket;

/**
 * 把队列中的内容从socket 送给client
 *
 */
public class ClientSender extends Thread {
        
        /**
         * 远端client名字
         */
        private String clientName;
        private Socket socket;
        private ObjectOutputStream output;
        
        /**
         * Shared with producers: run polls it and waits on its monitor, so the thread only wakes
         * for new items when code that adds to it notifies on this same object.
         */
        private MessageQueue queue = new MessageQueue(10,3000,10);
        
        private transient Vector listeners;
        /**
         * Checked by both loops and before each write; when true at the end of run it also
         * suppresses the down-link event.
         */
        boolean stopped=false;
        
        /**
         * Set at the start of every writeMessage call, even for an object of neither handled type.
         */
        long lastWriteTime=0;
        
	boolean closed=false;

        public ClientSender() {
        }
        public ClientSender(String clientName,Socket socket) {
                this.setClientName(clientName);
                setSocket(socket);
        }
        
        /**
         * Answers a connection that gets no stream: writes a closing header and closes the socket.
         */
        public void close() {
		try {
			ConnectionHeader.writeClosing(socket.getOutputStream());
			socket.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
        }
        
        public void setClientName(String v) {
                clientName = v;
        }
        
        public void setSocket(Socket v) {
                socket = v;
        }
        
        /**
         * An NxcPacket goes out as marker byte 99, then the tag as a short, the code as a char,
         * the length as an int and that many data bytes. A Message goes out as its type byte
         * followed by its serialized body. Any other object writes nothing, and each branch
         * flushes so the bytes leave the buffer at once.
         */
        protected void writeMessage(ObjectOutputStream output,Object event)
        throws IOException {
                lastWriteTime=System.currentTimeMillis();
                if (event instanceof NxcPacket) {
                        output.writeByte(99);
                        NxcPacket nxc=(NxcPacket)event;
                        output.writeShort(nxc.tag);
                        output.writeChar(nxc.code);
                        output.writeInt(nxc.length);
                        // A length of zero or less writes the header only, with no data bytes.
                        if (nxc.length>0) output.write(nxc.data,0,nxc.length);
			output.flush();
                } else if (event instanceof Message){
                        Message msg = (Message)event;
                        output.writeByte(msg.type);
                        output.writeObject(msg.body);

			output.flush();
                }

        }
        
        @Override
        public void run() {
	        
		try {
			
		        ConnectionHeader.writeOpening(socket.getOutputStream());

	       		output=new ObjectOutputStream(new BufferedOutputStream(
			        socket.getOutputStream()));
                
	                writeMessage(output,new Message(100,"TEST"));
	                
	                Object obj=null;
	                while (!stopped) {
	                        while (!stopped) {
	                                // Poll and wait run under the same lock, so an item added
	                                // between the empty check and the wait is not missed as long
	                                // as the adder notifies while holding the lock.
	                                synchronized(queue) {
	                                obj=queue.poll();
	                                if (obj==null) {
	                                        try {
	                                                queue.wait();
	                                        } catch(Exception e) {}
	                                        // Goes back to check stopped and poll again; this also
	                                        // happens after a wake-up or an interrupt that was
	                                        // swallowed.
	                                        continue;
	                                }
	                                }
	                                break;
	                        }                        
	                        // An object polled just as stopped is set is dropped and not written.
	                        if (!stopped) writeMessage(output,obj);
	                }
		} catch (Exception e) {
		}
                // Reached on a write or stream error, or after stopping; listeners hear only about
                // the first case.
                if (!stopped) this.fireDownLinkEvent(new DownLinkEvent(this));
	}
        
	protected void fireDownLinkEvent(DownLinkEvent ev) {
                if (listeners==null) return;
                // Iterates over the reference read once, so a list swapped in during the loop does
                // not affect this round.
                Vector l=listeners;
                for (int i=0,j=l.size();i<j;++i) {
                        ((DownLinkListener)l.elementAt(i)).onDownLink(ev);
                }
	}


}
