package unnamed;

/**
 * Gives each node the outermost enclosing wrapper, call, and-node or binary node as its owner.
 * Nodes above any such node get a null owner, because the pass starts with null.
 */
public final class ParentAssigner extends NodeVisitor {

    /**
     * With no owner yet, the node owns itself and hands itself down. Under an existing owner it
     * keeps that owner, so nested owning nodes never take over.
     */
    private Void assignParent(Node2 node, Node2 owner) {
        node.owner = owner;
        //i am everyone's owner!
        if (owner == null) {
            node.owner = node;
            node.getChildren().forEach(child -> child.accept(this, node));
        } else {
            //assign everyone's owners
            node.getChildren().forEach(child -> child.accept(this, owner));
        }
        return null;
    }

    @Override
    public final Object visit(Node2 node, Object o) {
        final Node2 owner = (Node2) o;
        node.owner = owner;
        //assign everyone's owners
        node.getChildren().forEach(child -> child.accept(this, owner));
        return null;
    }

    //*************************************************************************
    //ownership is only accepted via these types
    //*************************************************************************

    @Override
    public final Object visit(WrapperNode2 node, Object o) {
        return assignParent(node, (Node2) o);
    }

    @Override
    public final Object visit(CallNode node, Object o) {
        return assignParent(node, (Node2) o);
    }

    @Override
    public final Object visit(AndNode node, Object o) {
        return assignParent(node, (Node2) o);
    }

    @Override
    public final Object visit(BinaryNode node, Object o) {
        return assignParent(node, (Node2) o);
    }

}
