package unnamed;

/**
 * <p>Represents a name node created from an assignment of a member access
 * to a temporary name</p>
 */
public final class TempAssignmentNode extends NameNode {
    public final MemberAccessNode value;

    /**
     * Creates a new temp assignment instance from the given assignment node
     *
     * @param node The assignment to create a temp assignment from
     * @return A new TempAssignmentNode instance for the given value type
     */
    public static TempAssignmentNode fromAssignment(BinaryNode node) {
        AstNode left = node.left;
        AstNode right = node.right;

        // Only a plain name assigned a member access qualifies, and anything else throws
        // UnsupportedOperationException. Only the left side's name string is kept, not the node.
        if (left instanceof NameNode && right instanceof MemberAccessNode) {
            // It's a temp assignment
            return new TempAssignmentNode(
                    ((NameNode)left).name,
                    (MemberAccessNode)right
            );
        }

        throw new UnsupportedOperationException(
                "Given assignment is not a temp-assignment"
        );
    }

    /**
     * <p>Constructs a temp assignment node with the given name and assigned value</p>
     */
    private TempAssignmentNode(String name, MemberAccessNode node) {
        // Private, so instances come only from fromAssignment and its shape check.
        super(name);
        this.value = node;
    }
}
