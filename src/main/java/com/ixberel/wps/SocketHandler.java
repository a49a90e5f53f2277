package com.ixberel.wps;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.net.Socket;
import java.util.Vector;

import unnamed.HttpHelper;

/**
 * A member's downlink: after the handshake it listens on the member's channel (the one kept under
 * its key) and writes each object that arrives there, numbered, until the channel or the
 * connection closes. Type 7 is an object stream, 8 a data stream.
 */
class SocketHandler extends Thread implements DownLinkListener {
    String name;
    Socket socket;
    ConferenceGroup group;
    int type;
    boolean checkWB;
    SessionRegistry registry;
    PacketRouter router;

    ObjectOutputStream out;
    DataOutputStream dataOut;

    Vector pending = new Vector();
    Channel channel;
    boolean closing = false;
    boolean closed = false;

    SocketHandler(String name, Socket socket, ConferenceGroup group, int type) {
        this(name, socket, group, false, type);
    }

    SocketHandler(String name, Socket socket, ConferenceGroup group, boolean checkWB, int type) {
        this.name = name;
        this.socket = socket;
        this.group = group;
        this.checkWB = checkWB;
        this.type = type;
    }

    public void setSessionRegistry(SessionRegistry registry) {
        this.registry = registry;
    }

    public void setPacketRouter(PacketRouter router) {
        this.router = router;
    }

    @Override
    public void run() {
        try {
            // The handshake and stream header come before any object. For type 7, the
            // ObjectOutputStream constructor writes its header into the buffer here.
            openStreams();
            channel = group.getChannel(name);
            // The listener is registered before sendBacklog, so objects arriving meanwhile queue
            // in pending rather than being missed.
            channel.addListener(this);
            sendBacklog();
            // Sequence numbers start at 0 for each connection and rise by one per object sent.
            int seqno = 0;
            while (true) {
                Object obj;
                synchronized (this) {
                    // This waits for an object or for closing. Objects still queued when closing
                    // is set are sent, and the loop ends only once the queue is empty.
                    while (pending.isEmpty() && !closing)
                        wait();
                    if (pending.isEmpty())
                        break;
                    obj = pending.remove(0);
                }
                // The object is sent outside the lock, so onDownLink can queue more while a write
                // blocks.
                send(seqno++, obj);
            }
        } catch (Exception e) {
            // the channel or the connection closed
        }
        // This is reached on a normal end or an exception, so the socket is closed either way.
        close();
    }

    /**
     * An object that arrives on the channel is queued for the thread; the channel itself as the
     * source means it closed.
     */
    public synchronized void onDownLink(DownLinkEvent event) {
        // A close from the channel only marks closing, so what is already queued is still written.
        if (event.getSource() == channel)
            closing = true;
        else
            pending.addElement(event.getSource());
        notify();
    }

    /**
     * Close the connection on the server side
     */
    public void close() {
        synchronized (this) {
            if (closed)
                return;
            // closed makes a second close a no-op, and closing wakes the run loop so it stops once
            // pending is empty.
            closed = closing = true;
            notify();
        }
        try {
            socket.close();
        } catch (IOException e) {
        }
    }

    protected void openStreams() throws IOException {
        BufferedOutputStream bout = new BufferedOutputStream(socket.getOutputStream());
        HttpHelper.writeHandshake(bout);
        // A type other than 7 or 8 opens neither stream, and send then writes nothing.
        if (type == 7)
            out = new ObjectOutputStream(bout);
        else if (type == 8)
            dataOut = new DataOutputStream(bout);
    }

    /**
     * A plain handler keeps nothing of its own: only the stream header goes out, so the client can
     * open its stream. ObjectConnection adds the objects its channel kept.
     */
    protected void sendBacklog() throws IOException, ClassNotFoundException {
        if (out != null)
            out.flush();
    }

    protected void send(int seqno, Object obj) throws IOException {
        if (type == 7)
            MessageSender.send(name, seqno, obj, socket, out);
        else if (type == 8)
            MessageSender.send(name, seqno, obj, socket, dataOut);
    }
}
