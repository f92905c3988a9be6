/*
 * Performs one walk over a graph from a start node and returns the nodes in the order they were
 * visited. A discovered set marks each node when it is queued, so it is visited only once even
 * with cycles or shared children. onEdge still fires for every listed child. A node where stopAt
 * holds is visited, but its children are not listed. depthFirst only changes which end of the
 * deque is polled.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;

final class TraversalRun<T> {
    private final boolean depthFirst;
    private final Function<T, Iterable<T>> childrenOf;
    private final BiConsumer<T, T> onEdge;
    private final Consumer<T> onVisit;
    private final Predicate<T> stopAt;

    TraversalRun(boolean depthFirst, Function<T, Iterable<T>> childrenOf, BiConsumer<T, T> onEdge, Consumer<T> onVisit, Predicate<T> stopAt) {
        this.depthFirst = depthFirst;
        this.childrenOf = childrenOf;
        this.onEdge = onEdge;
        this.onVisit = onVisit;
        this.stopAt = stopAt;
    }

    /**
     * Example: A has children B and C, and B has child D. Depth first visits A, C, B, D, taking
     * later children first; breadth first visits A, B, C, D.
     */
    public final List<T> traverse(T node) {
        List<T> visited = new ArrayList<>();
        Deque<T> queue = new LinkedList<>();
        queue.add(node);
        Set<T> discovered = new HashSet<>();
        discovered.add(node);
        while (!queue.isEmpty()) {
            T cur = pollNext(queue);
            visited.add(cur);
            this.onVisit.accept(cur);
            if (!this.stopAt.test(cur)) {
                for (T c : this.childrenOf.apply(cur)) {
                    this.onEdge.accept(cur, c);
                    // Marking on discovery instead of on visit keeps a node from entering the
                    // queue twice.
                    if (!discovered.contains(c)) {
                        queue.add(c);
                        discovered.add(c);
                    }
                }
            }
        }
        return visited;
    }

    /**
     * Children are appended at the tail. With depthFirst set, the newest entry comes off first;
     * otherwise the head does, which is insertion order.
     */
    private T pollNext(Deque<T> queue) {
        if (this.depthFirst) {
            return queue.pollLast();
        }
        return queue.pollFirst();
    }
}
