// Stand-in for the outside analysis library's thread-safe work queue wrapper.
package unnamed;

/** Adds to the wrapped queue one thread at a time. */
public class SafeItemQueue<T> implements ItemQueue<T> {
    private final ItemQueue<T> queue;

    public SafeItemQueue(ItemQueue<T> queue) {
        this.queue = queue;
    }

    @Override
    public synchronized void add(T item) {
        queue.add(item);
    }
}
