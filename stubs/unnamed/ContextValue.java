// Stand-in for the outside call-graph library's context items.
package unnamed;

/** A value held in a context slot. */
public interface ContextValue {
}
