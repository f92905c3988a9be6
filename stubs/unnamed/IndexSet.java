// Stand-in for the outside call-graph library's set of indices.
package unnamed;

/** A set of indices. */
public interface IndexSet {
}
