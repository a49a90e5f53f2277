package com.ixberel.wps;

/**
 * The worker thread of one channel: it opens the channel.
 */
class ChannelWorker extends Thread {
    Channel channel;

    ChannelWorker(Channel channel) {
        this.channel = channel;
    }

    @Override
    public void run() {
        // onOpen runs on this worker thread, not on the thread that starts it.
        channel.onOpen();
    }
}
