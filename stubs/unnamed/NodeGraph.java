// Stand-in for the outside graph library's graph type.
package unnamed;

import java.util.Iterator;

/** A directed graph of nodes of type T. */
public interface NodeGraph<I, T extends GraphNode<I>> {
    /** The successors of the node, in edge order. */
    Iterator<T> getSuccessors(T node);
}
