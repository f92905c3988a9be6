/*
 * Reusable settings for walking a graph from a start node, given a function that lists each node's
 * children. traverse copies the current settings into a fresh TraversalRun, so callbacks changed
 * later affect only later walks. Walkers made by of always go depth first. onEdge and onVisit
 * start as no-ops, and stopAt starts as never stopping.
 */
package unnamed;

import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;

/**
 * Walks directed graphs in depth or breadth first mode and provides means to
 * act upon node visitation or edge traversal.
 * 有向グラフの深さ優先または幅優先の横断を行い、ノードの訪問またはエッジの横断に対して作用する手段を提供します。
 */
public final class GraphWalker<T> {

    private final boolean depthFirst;

    private final Function<T, Iterable<T>> childrenOf;

    public BiConsumer<T,T> onEdge;

    public Consumer<T> onVisit;

    private Predicate<T> stopAt;

    private GraphWalker(boolean depthFirst, Function<T, Iterable<T>> childrenOf) {
        this.depthFirst = depthFirst;
        this.childrenOf = childrenOf;
        this.onEdge = (T from, T to) -> {
        };
        this.onVisit = (T n) -> {
        };
        this.stopAt = (T n) -> {
            return false;
        };
    }

    public static <T> GraphWalker<T> of(Function<T, Iterable<T>> childrenOf) {
        return new GraphWalker<>(true, childrenOf);
    }

    public final List<T> traverse(T node) {
        return new TraversalRun<>(this.depthFirst, this.childrenOf, this.onEdge, this.onVisit, this.stopAt).traverse(node);
    }

    @Override
    public final Object clone() {
        GraphWalker<T> copy;
        (copy = new GraphWalker<>(this.depthFirst, this.childrenOf)).stopAt = this.stopAt;
        copy.onVisit = this.onVisit;
        copy.onEdge = this.onEdge;
        return copy;
    }
}
