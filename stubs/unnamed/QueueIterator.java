// Stand-in for the outside analysis library's queue-feeding iterator type.
package unnamed;

import java.util.Iterator;

/** An iterator that also puts each item it returns into a queue. */
public interface QueueIterator<T> extends Iterator<T> {
}
