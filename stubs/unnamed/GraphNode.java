// Stand-in for the outside graph library's node type.
package unnamed;

/** A graph node identified by values of type I. */
public interface GraphNode<I> {
}
