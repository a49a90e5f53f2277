/*
 * Holds a named channel's value and its list of down-link listeners, and sends down-link events to
 * every registered listener in the order they were added. The on* callbacks do nothing here.
 * startWorker hands the channel to a new ChannelWorker thread.
 */
package com.ixberel.wps;

import java.util.Vector;

import com.ixberel.wps.ft.ChannelMessage;

/**
 * A named channel that holds a value and notifies its down-link listeners.
 */
public class Channel {
    protected String name;
    protected transient Vector listeners;

    public Object value;

    ClientSession owner;

    public Channel() {
    }

    /**
     * Create a channel.
     *
     * @param name Name of the channel
     * @param value Initial value of the channel
     */
    public Channel(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    public void onMessage(ChannelMessage message) {
    }

    public void onOpen() {
    }

    public void onData(Object value) {
    }

    public void onClose() {
    }

    public void startWorker() {
        new ChannelWorker(this).start();
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setOwner(ClientSession owner) {
        this.owner = owner;
    }

    public synchronized void addListener(DownLinkListener x) {
		// The list is copied, extended, then swapped in, so dispatch can walk the old vector
		// without locking. A listener that is already present is not added twice.
		Vector v = (listeners == null) ? new Vector(2) : (Vector)listeners.clone();
		if (!v.contains(x)) {
		    v.addElement(x);
		    listeners = v;
		}
    }

    protected void dispatch(DownLinkEvent event) {
		if (this.listeners != null) {
		    Vector v = this.listeners;
		    for (int i = 0, size = v.size(); i < size; i++) {
				DownLinkListener t = (DownLinkListener)v.elementAt(i);
				t.onDownLink(event);
		    }
		}
    }
}
