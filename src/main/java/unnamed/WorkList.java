/*
 * Wraps a priority queue of node-id and value-index pairs ordered by WorkListComparator, and adds
 * a debug summary and a search over queued entries.
 */
package unnamed;

import java.util.PriorityQueue;
import java.util.function.BiPredicate;

public final class WorkList<V> {
    PriorityQueue<Pair<Integer, ValueIndex<V>>> queue = new PriorityQueue<>(
            new WorkListComparator<>()
    );

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("WorkList size:").append(queue.size());

        for (Pair<Integer, ValueIndex<V>> entry : queue) {
            AstNode node = AstNode.getById(entry.first);
            builder.append("\n\t").append(node.getFileName())
                    .append("\t").append(node.getId());
        }

        return builder.toString();
    }

    /**
     * Iterates in the queue's internal order, not priority order, and stops at the first entry
     * whose node, looked up by id, and index satisfy the predicate.
     */
    public final boolean anyMatch(BiPredicate<AstNode, ValueIndex<V>> predicate) {
        for (Pair<Integer, ValueIndex<V>> entry : queue) {
            if (predicate.test(AstNode.getById(entry.first), entry.second))
                return true;
        }

        return false;
    }
}
