package unnamed;

import java.util.Vector;

/**
 * The queue of an IMS client sender, first in first out. A producer adds with addElement and then
 * notifies the queue. The first and last numbers are the Vector's initial capacity and growth
 * step; the middle one is not used.
 */
public class MessageQueue extends Vector {

    /**
     * Capacity and growth go to Vector.
     */
    public MessageQueue(int initialCapacity, int unused, int capacityIncrement) {
        super(initialCapacity, capacityIncrement);
    }

    /**
     * The oldest object, taken off the queue, or null when it is empty.
     */
    public synchronized Object poll() {
        // Locks the queue itself, as producers do, so the check and the remove cannot interleave
        // with another taker.
        if (isEmpty()) return null;
        return remove(0);
    }
}
