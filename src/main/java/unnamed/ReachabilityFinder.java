/*
 * Breadth-first closure over a file graph, started from several nodes at once and collected into a
 * set, so every node appears once.
 */
package unnamed;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.jgrapht.traverse.BreadthFirstIterator;

public final class ReachabilityFinder {

    /**
     * The start nodes and every node reachable from them along the graph's edges.
     */
    public static Collection<FileNode> findReachable(FileGraph graph, Set<FileNode> start) {
        Set<FileNode> reached = new HashSet<>();
        // An empty start set returns an empty set without building an iterator.
        if (!start.isEmpty()) {
            new BreadthFirstIterator<>(graph, start).forEachRemaining(reached::add);
        }
        return reached;
    }
}
