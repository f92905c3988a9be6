// Stand-in for the outside analysis library's iterator feeding an item queue.
package unnamed;

import java.util.Iterator;

/** Walks the source and adds each item to the queue as it is returned. */
public class ItemQueueIterator<T> implements QueueIterator<T> {
    private final ItemQueue<T> queue;
    private final Iterator<? extends T> source;

    public ItemQueueIterator(ItemQueue<T> queue, Iterator<? extends T> source) {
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
