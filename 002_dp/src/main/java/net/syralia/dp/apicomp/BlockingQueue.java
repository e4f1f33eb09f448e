package net.syralia.dp.apicomp;

import java.util.LinkedList;
import java.util.NoSuchElementException;

/**
 * An implementation of bounded list in which an
 * insertion always appends the object to the end of the
 * list and retrieval always takes the object at the
 * beginning, waiting while the list is empty.
 * <p>
 * The method <code>put</code> throws a
 * <code>FullException</code> if the list is full.
 */
public class BlockingQueue {
    public static final long FOREVER = Long.MAX_VALUE;
    protected int maxSize;
    protected LinkedList list = new LinkedList();

    public BlockingQueue() {
        maxSize = 0;
    }

    public BlockingQueue(int maxSize) {
        this.maxSize = maxSize;
    }

    public synchronized void put(Object obj) {
        // A maxSize of zero means unbounded; otherwise an insertion at capacity throws instead of
        // blocking.
        if (maxSize != 0 && list.size() >= maxSize)
            throw new FullException(this);
        list.addLast(obj);
        // Wakes a single waiter, since each put adds exactly one element.
        notify();
    }

    public synchronized Object get() throws InterruptedException {
        Object obj = null;
        try {
            obj = get(FOREVER);
        } catch (TimeoutException e) {
            // should never get here
            throw new InterruptedException();
        }
        return obj;
    }

    public synchronized Object get(long timeout)
            throws InterruptedException, TimeoutException {
        // Absolute deadline in milliseconds; FOREVER is kept as is so the addition cannot
        // overflow.
        long remain = (timeout == FOREVER) ? FOREVER : System.currentTimeMillis() + timeout;
        try {
            if (list.size() == 0)
                if (timeout == 0)
                    throw new TimeoutException(this);
                else
                    while (list.size() == 0) {
                        // Waits up to the full timeout on each pass, then checks the absolute
                        // deadline, so spurious wakeups before it simply loop.
                        wait(timeout);
                        if (System.currentTimeMillis() >= remain)
                            throw new TimeoutException(this);
                    }
            return list.removeFirst();
        } catch (NoSuchElementException e) {
            // should never get here
            // (fatal internal error)
            throw e;
        }
    }

    public synchronized boolean isEmpty() {
        return list.size() == 0;
    }

    public synchronized int size() {
        return list.size();
    }

    public static class TimeoutException extends RuntimeException {
        private final BlockingQueue queue;

        public TimeoutException(BlockingQueue queue) {
            this.queue = queue;
        }
    }

    public static class FullException extends RuntimeException {
        private final BlockingQueue queue;

        public FullException(BlockingQueue queue) {
            this.queue = queue;
        }
    }
}
