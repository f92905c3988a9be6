/*
 * A node with left and right operand children; accept routes to the BinaryNode visit overload, and
 * getChildren lists left then right.
 */
package unnamed;

import com.google.common.collect.Lists;

import java.util.Collection;

public class BinaryNode extends AstNode {
    public AstNode left;
    public AstNode right;

    public BinaryNode() {}

    public BinaryNode(AstNode left, AstNode right) {
        this.left = left;
        this.right = right;
    }

    @Override
    public <T, R> T accept(NodeVisitor<T, R> visitor, R context) {
        return visitor.visit(this, context);
    }

    @Override
    public final Collection<AstNode> getChildren() {
        // Builds a fresh list on each call; an unset operand appears as a null element.
        return Lists.newArrayList(this.left, this.right);
    }
}
