// Stand-in for the outside call-graph library's context keys.
package unnamed;

/** The slots a context can hold a value in. */
public enum ContextSlot {
    TARGET
}
