package unnamed;

/**
 * Runs the symbol visitor on a scope, then depth-first on each of its sub-scopes.
 */
public final class NodeVisitorRunner {

    private final NodeVisitor2 symbols;

    public  NodeVisitorRunner(NodeVisitor2 symbols) {
        this.symbols = symbols;
    }

    public final void visitTree(Scope node) {
        node.accept(symbols, null);
        for (Scope scope : node.getSubScopes()) {
            visitTree(scope);
        }
    }

}
