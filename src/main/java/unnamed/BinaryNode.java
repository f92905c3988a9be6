package unnamed;

import com.google.common.collect.Lists;

import java.util.Collection;

/**
 * Node with exactly two operand slots.
 */
public class BinaryNode extends Node2 {
    public Node2 left;
    public Node2 right;

    public BinaryNode() {}

    public BinaryNode(Node2 left, Node2 right) {
        this.left = left;
        this.right = right;
    }

    @Override
    public <T, R> T accept(NodeVisitor<T, R> visitor, R context) {
        return visitor.visit(this, context);
    }

    /**
     * Always holds two entries, left then right. An unset side appears as null.
     */
    @Override
    public final Collection<Node2> getChildren() {
        return Lists.newArrayList(this.left, this.right);
    }
}
