/*
 * Buffers every object a member's channel receives, records the latest in the inherited value
 * field, and tells down-link listeners. On close it dispatches a DownLinkEvent carrying the queue
 * itself rather than a value.
 */
package com.ixberel.wps;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.Vector;

/**
 * A member's channel: it keeps every object that arrives and tells its down-link listeners.
 */
public class ObjectQueue extends Channel {
    Vector objects = new Vector();

    public ObjectQueue(String name) {
        super(name, null);
    }

    @Override
    public void onData(Object value) {
        // The lock covers only the stores, so getObjects takes a consistent copy while dispatch
        // runs unlocked.
        synchronized (this) {
            this.value = value;
            objects.addElement(value);
        }
        dispatch(new DownLinkEvent(value));
    }

    @Override
    public void onClose() {
        dispatch(new DownLinkEvent(this));
    }

    public synchronized Vector getObjects() {
        return (Vector) objects.clone();
    }

    public void send(ObjectOutputStream out, Object obj) throws IOException {
        out.writeObject(obj);
        out.flush();
    }
}
