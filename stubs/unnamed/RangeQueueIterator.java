// Stand-in for the outside analysis library's iterator feeding a range queue.
package unnamed;

import java.util.Iterator;

/** Walks the source and adds each item to the range queue as it is returned. */
public final class RangeQueueIterator<T> implements QueueIterator<T> {
    private final RangeQueue<T> queue;
    private final Iterator<? extends T> source;

    public RangeQueueIterator(RangeQueue<T> queue, Iterator<? extends T> source) {
        this.queue = queue;
        this.source = source;
    }

    @Override
    public boolean hasNext() {
        return source.hasNext();
    }

    @Override
    public T next() {
        T item = source.next();
        queue.add(item);
        return item;
    }
}
