/*
 * Applies one label collector, with a null argument, to a scope and then, depth-first, to each of
 * its sub-scopes.
 */
package unnamed;

public final class NodeVisitorRunner {

    private final LabelCollector symbols;

    public  NodeVisitorRunner(LabelCollector symbols) {
        this.symbols = symbols;
    }

    public final void visitTree(Scope node) {
        node.accept(symbols, null);
        for (Scope scope : node.getSubScopes()) {
            visitTree(scope);
        }
    }

}
