// Stand-in for the outside analysis library's thread-safe range queue wrapper.
package unnamed;

/** Adds to the wrapped range queue one thread at a time. */
public final class SafeRangeQueue<T> implements RangeQueue<T> {
    private final RangeQueue<T> queue;

    public SafeRangeQueue(RangeQueue<T> queue) {
        this.queue = queue;
    }

    @Override
    public synchronized void add(T item) {
        queue.add(item);
    }
}
