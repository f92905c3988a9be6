package unnamed;

import java.util.Collection;
import java.util.Collections;

/**
 * Leaf node that only carries a scope. It has no children and its visitor overload is
 * ReferenceNode.
 */
public final class ReferenceNode extends AstNode {
    /**
     * Class constructor.
     *
     * @param scope the scope passed through
     */
    public ReferenceNode(Scope scope) {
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
        // Final, so visitors always reach the ReferenceNode overload, not the FileReferenceNode one.
        return visitor.visit(this, context);
    }

    /**
     * Method returns a collection comprised of nodes that represent child nodes of the current node.
     *
     * @return a collection of child nodes.
     */
    @Override
    public final Collection<AstNode> getChildren() {
        return Collections.emptyList();
    }
}
