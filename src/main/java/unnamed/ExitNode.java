/*
 * Carries the given scope through AstNode's package-private field. accept passes the caller's
 * context to the visitor unchanged, and the empty child list ends any walk at this node.
 */
package unnamed;

import java.util.Collection;
import java.util.Collections;

/**
 * Leaf node that only carries a scope. Visitors reach the ExitNode overload, not the one for
 * ReturnNode.
 */
public final class ExitNode extends AstNode {
    /**
     * Class constructor.
     *
     * @param scope the scope passed through
     */
    public ExitNode(Scope scope) {
        // The id and the registry entry are already set by AstNode's constructor, which runs
        // first.
        this.scope = scope;
    }

    /**
     * This method calls the appropriate 'visit' method of the visitor and passes as an argument the current instance.
     *
     * @param visitor the passed visitor
     * @return the visitor's result
     */
    @Override
    public final <T, R> T accept(NodeVisitor<T, R> visitor, R context) {
        // The context is passed through untouched, and the result is whatever the visitor's
        // overload for ExitNode returns.
        return visitor.visit(this, context);
    }

    /**
     * Method returns a collection comprised of nodes that represent child nodes of the current node.
     *
     * @return a collection of child nodes.
     */
    @Override
    public final Collection<AstNode> getChildren() {
        // A wrapper never reports child nodes, so traversals stop here.
        return Collections.emptyList();
    }
}
