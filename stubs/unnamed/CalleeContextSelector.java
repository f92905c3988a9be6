// Stand-in for the outside call-graph library's selector of callee contexts.
package unnamed;

/** Chooses the context a callee is analysed in at a call site. */
public interface CalleeContextSelector {
    CallContext resolveCallee(CallGraphNode caller, CallSite site, MethodModel callee, InstanceRef[] receivers);

    IndexSet emptyResult(CallGraphNode caller, CallSite site);
}
