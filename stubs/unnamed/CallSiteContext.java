// Stand-in for the outside call-graph library's call-site-sensitive context.
package unnamed;

/** A context that tells calls apart by call site; it holds no slot values. */
public final class CallSiteContext implements CallContext {
    public final CallSiteKey key;

    public CallSiteContext(CallSiteKey key) {
        this.key = key;
    }

    @Override
    public ContextValue get(ContextSlot slot) {
        return null;
    }
}
