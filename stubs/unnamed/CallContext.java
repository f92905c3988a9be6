// Stand-in for the outside call-graph library's analysis context.
package unnamed;

/** A context: values keyed by slot. */
public interface CallContext {
    /** The value in the slot, or null when the context has none. */
    ContextValue get(ContextSlot slot);
}
