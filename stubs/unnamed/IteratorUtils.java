// Stand-in for the outside graph library's iterator helpers.
package unnamed;

import java.util.Iterator;

/** Iterator helpers. */
public final class IteratorUtils {
    private IteratorUtils() {
    }

    /** Wraps the iterator for for-each use; like the iterator, the result can be walked only once. */
    public static <T> Iterable<T> toIterable(Iterator<T> it) {
        return () -> it;
    }
}
