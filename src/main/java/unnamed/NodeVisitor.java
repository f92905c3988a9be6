package unnamed;

/**
 * NodeVisitor is always subclassed.
 */
public abstract class NodeVisitor<T, R> {

    // Special typed nodes
    public T visit(StubNode node, R context) {
        // Each typed overload casts to Node2 so the call binds to the catch-all below. Without the
        // cast it would call itself and recurse until the stack overflows.
        return visit((Node2)node, context);
    }

    public T visit(SourceFile2 node, R context) {
        return visit((Node2)node, context);
    }

    public T visit(SymbolInfo node, R context) {
        return visit((Node2)node, context);
    }

    public T visit(ClassInfo node, R context) {
        return visit((Node2)node, context);
    }

    public T visit(BinaryNode node, R context) {
        return visit((Node2)node, context);
    }

    public T visit(AndNode node, R context) {
        return visit((Node2)node, context);
    }

    public T visit(LazyStringNode node, R context) {
        return visit((Node2)node, context);
    }

    public T visit(CallNode node, R context) {
        return visit((Node2)node, context);
    }

    public T visit(NameNode nameNode, R context) {
        return visit((Node2)nameNode, context);
    }

    // Literal values of any type (Boolean, String, etc.)
    public T visit(Literal<?> node, R context) {
        return visit((Node2)node, context);
    }

    public T visit(WrapperNode2 node, R context) {
        return visit((Node2)node, context);
    }

    public T visit(MemberAccessNode node, R context) {
        return visit((Node2)node, context);
    }

    // Special subclasses
    public T visit(DerivedStringNode node, R context) {
        return visit((Node2)node, context);
    }

    public T visit(ReferenceNode2 node, R context) {
        return visit((Node2)node, context);
    }

    public T visit(ReferenceNode node, R context) {
        return visit((Node2)node, context);
    }

    public T visit(ExpressionNode node, R context) {
        return visit((Node2)node, context);
    }

    // Catch-all method
    public T visit(Node2 node, R context) {
        // Every overload a subclass does not override ends here and throws. A visitor must
        // override each node type it can meet.
        throw new UnsupportedOperationException();
    }

    // Special Block cases
    public T visit(BlockNode blockNode, R context) {
        return visit((Node2)blockNode, context);
    }

    public T visit(TextNode node, R context) {
        return visit((Node2)node, context);
    }

    public T visit(MapNode node, R context) {
        return visit((Node2)node, context);
    }

    public T visit(ListNode2 listNode2, R context) {
        return visit((Node2)listNode2, context);
    }

    public T visit(WrapperNode node, R context) {
        return visit((Node2)node, context);
    }
}
