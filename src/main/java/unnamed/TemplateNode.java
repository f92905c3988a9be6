/*
 * AST node holding an ordered list of subtrees, exposed both as the public items field and as its
 * children, so both views always agree.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * <p>Represents an AST node representing a list of subtrees</p>
 */
public final class TemplateNode extends AstNode {
    /**
     * Starts empty; callers fill it directly, and it is null only if reassigned to null.
     */
    public List<AstNode> items = new ArrayList<>();

    /**
     * Constructs a new empty list node instance
     *
     */
    public TemplateNode() {
        // No-op
    }

    @Override
    public final <T, R> T accept(NodeVisitor<T, R> visitor, R data) {
        return visitor.visit(this, data);
    }

    @Override
    public final Collection<AstNode> getChildren() {
        // Returns the live items list, so adding or removing through it changes this node's
        // children.
        return this.items;
    }

    @Override
    public final String toString() {
        // Delegates to the list, so two items print as [a, b], each through its own toString.
        return this.items.toString();
    }
}
