// Stand-in for the outside call-graph library's call-site-in-method pair.
package unnamed;

/** A call site together with the method that contains it. */
public final class CallSiteKey {
    public final CallSite site;
    public final MethodModel method;

    public CallSiteKey(CallSite site, MethodModel method) {
        this.site = site;
        this.method = method;
    }
}
