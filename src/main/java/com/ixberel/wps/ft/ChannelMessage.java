package com.ixberel.wps.ft;

import java.io.Serializable;

/**
 * A message delivered to a channel.
 */
public class ChannelMessage implements Serializable {
    /**
     * A fixed value keeps serialized messages readable across builds of this class.
     */
    static final long serialVersionUID = 1L;
}
