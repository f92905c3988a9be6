// Stand-in for the outside analysis library's range work queue.
package unnamed;

/** An item queue that keeps items in ranges. */
public interface RangeQueue<T> extends ItemQueue<T> {
}
