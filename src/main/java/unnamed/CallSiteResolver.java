package unnamed;

import java.util.Set;

public class CallSiteResolver implements NodeCollector<Scope> {
    private final CallTargetResolver<Scope> resolver;

    /**
     * Creates a new instance with the given {@link CallTargetResolver}
     * @param resolver The resolver used to determine function call targets
     */
    public CallSiteResolver(CallTargetResolver<Scope> resolver) {
        this.resolver = resolver;
    }

    @Override
    public Set<Scope> collect(CallNode node, ValueIndex<Scope> index) {
        AstNode callee = node.callee;

        // Checked only with assertions enabled. Otherwise a non-name callee fails at the cast
        // below with ClassCastException.
        assert callee instanceof NameNode;

        NameNode nameNode = (NameNode) callee;
        return resolver.resolveCallee(nameNode, index);
    }
}
