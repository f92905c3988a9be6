// Stand-in for the outside analysis library's iterator feeding a range queue.
package unnamed;

import java.util.Iterator;

/** Walks the source and adds each item to the range queue as it is returned. */
public final class RangeQueueIterator<T> extends ItemQueueIterator<T> {
    public RangeQueueIterator(RangeQueue<T> queue, Iterator<? extends T> source) {
        super(queue, source);
    }
}
