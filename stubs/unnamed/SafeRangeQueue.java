// Stand-in for the outside analysis library's thread-safe range queue wrapper.
package unnamed;

/** Adds to the wrapped range queue one thread at a time. */
public final class SafeRangeQueue<T> extends SafeItemQueue<T> implements RangeQueue<T> {
    public SafeRangeQueue(RangeQueue<T> queue) {
        super(queue);
    }
}
