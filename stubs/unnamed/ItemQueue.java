// Stand-in for the outside analysis library's work queue.
package unnamed;

/** A queue that items are added to. */
public interface ItemQueue<T> {
    void add(T item);
}
