/*
 * Builds a WALA Graph by walking out from one root. fromRoot has GraphWalker call back for each
 * visited node and each edge, filling a visited set and matching successor and predecessor lists
 * as it goes, then hands all three to the private constructor. Queries are answered from those
 * maps. A node with no entry in a map yields an empty result rather than an exception. Each add or
 * remove method throws UnsupportedOperationException.
 */
package unnamed;

import com.google.common.collect.Iterables;
import com.ibm.wala.util.graph.Graph;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Stream;

/**
 * A read-only DiGraph implementation that is optimized for collecting successor or predecessor nodes,
 * i.e. methods {@link #getSuccNodes(Object)} and {@link #getPredNodes(Object)} respectively.
 * <p>
 * This implementation holds both successors and predecessors for each node, so that
 * {@link #getPredNodes(Object)}, {@link #getPredNodeCount(Object)},
 * {@link #getSuccNodes(Object)} and {@link #getSuccNodeCount(Object)} are answered by a map lookup.
 * Mutating operations are not supported.
 * </p>
 */
public final class SuccessorGraph<T> implements Graph<T> {
    /**
     * Only nodes with at least one outgoing edge have a key here.
     */
    private final Map<T, ? extends Iterable<T>> successors;
    /**
     * Only nodes with at least one incoming edge have a key here.
     */
    private final Map<T, ? extends Iterable<T>> predecessors;
    /**
     * Every node the walker visited, including the root and nodes without any edges.
     */
    private final Set<T> nodes;

    public static <T> SuccessorGraph<T> fromRoot(T root, Function<T, Iterable<T>> successorsSupplier) {

        final HashSet<T> visited = new HashSet<>();
        final HashMap<T, List<T>> successors = new HashMap<>();
        final HashMap<T, List<T>> predecessors = new HashMap<>();

        GraphWalker walker = GraphWalker.of(successorsSupplier);
        Consumer<T> visitListener = visited::add;
        walker.onVisit = visitListener;
        // Lists, not sets, are filled, so an edge reported twice is counted twice. For root A with
        // edges A to B, A to C and C to B, successors becomes {A: [B, C], C: [B]} and predecessors
        // becomes {B: [A, C], C: [A]}, and A gets no predecessor key.
        BiConsumer<T, T> edgeListener = (from, to) -> {
            successors.putIfAbsent(from, new ArrayList<>());
            successors.get(from).add(to);

            predecessors.putIfAbsent(to, new ArrayList<>());
            predecessors.get(to).add(from);
        };
        walker.onEdge = edgeListener;
        walker.traverse(root);
        return new SuccessorGraph<>(successors, predecessors, visited);
    }

    /**
     * Construct graph by the given preds and successors maps correspond to each other and given set of nodes.
     */
    private SuccessorGraph(Map<T, ? extends Iterable<T>> successors, Map<T, ? extends Iterable<T>> predecessors, Set<T> nodes) {
        // The collections are stored as given, not copied; fromRoot keeps no other use of them
        // after it returns.
        this.successors = successors;
        this.predecessors = predecessors;
        this.nodes = nodes;
    }

    @Override
    public void removeNodeAndEdges(T n) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Iterator<T> getPredNodes(T n) {
        return lookup(predecessors, n).iterator();
    }

    @Override
    public int getPredNodeCount(T n) {
        // Iterables.size walks the stored list, so the count includes any repeated edges.
        return Iterables.size(lookup(predecessors, n));
    }

    @Override
    public Iterator<T> getSuccNodes(T n) {
        return lookup(successors, n).iterator();
    }

    @Override
    public int getSuccNodeCount(T n) {
        return Iterables.size(lookup(successors, n));
    }

    @Override
    public void addEdge(T src, T dst) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void removeEdge(T src, T dst) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void removeAllIncidentEdges(T node) {
        throw new UnsupportedOperationException();
    }


    @Override
    public void removeIncomingEdges(T node) {
        throw new UnsupportedOperationException();
    }


    @Override
    public void removeOutgoingEdges(T node) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean hasEdge(T src, T dst) {
        // Linear in the number of successors of src; an unknown src gives false.
        return Iterables.contains(lookup(successors, src), dst);
    }

    @Override
    public Stream<T> stream() {
        // Streams the visited set, so the order follows HashSet iteration, not the walk.
        return nodes.stream();
    }

    @Override
    public int getNumberOfNodes() {
        return nodes.size();
    }

    @Override
    public void addNode(T n) {
        throw new UnsupportedOperationException();
    }


    @Override
    public void removeNode(T n) {
        throw new UnsupportedOperationException("");
    }

    @Override
    public boolean containsNode(T n) {
        return nodes.contains(n);
    }

    private static <T> Iterable<T> lookup(Map<T, ? extends Iterable<T>> m, T n) {
        // A missing key yields a new empty set, so an unknown node gets zero counts and an empty
        // iterator.
        Iterable<T> set = m.get(n);
        if (set == null) {
            set = new HashSet<>();
        }
        return set;
    }
}
