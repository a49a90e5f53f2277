package com.ixberel.wps;

import java.util.Vector;

/**
 * Gives the plugins the channels of a room's members.
 */
public interface ChannelProvider {
    public Vector getChannels();

    /**
     * ConferenceGroup answers null for an id that no member has.
     */
    public Channel getChannel(short toId);
}
