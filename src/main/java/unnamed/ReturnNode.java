/*
 * AST node with at most one child, sent to the visitor's ReturnNode overload; the child is given
 * at construction or later through the package-private field.
 */
package unnamed;

import com.google.common.collect.Lists;

import java.util.Collection;

public class ReturnNode extends AstNode {
    /**
     * Null after the no-arg constructor until assigned.
     */
    AstNode child;

    /**
     * <p>Constructs a new wrapper node without a child</p>
     */
    public ReturnNode() {

    }

    /**
     * Creates a new wrapper node with the given child
     *
     * @param child The child to wrap
     */
    public ReturnNode(AstNode child) {
        this.child = child;
    }

    @Override
    public final <T, R> T accept(NodeVisitor<T, R> visitor, R context) {
        return visitor.visit(this, context);
    }

    /**
     * Returns a new list on each call, so editing it leaves the wrapped child unchanged.
     */
    @Override
    public final Collection<AstNode> getChildren() {
        // A null child yields an empty list, so traversals over children never meet a null entry.
        return child == null ? Lists.newArrayList() : Lists.newArrayList(child);
    }
}
