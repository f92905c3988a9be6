/*
 * Fills in each AST node's owner in one walk, passing the current owner down as the visitor
 * argument. Most nodes take the owner they receive. The return, call, binary and AndNode overloads
 * make a node its own owner when the incoming owner is null; postProcess starts the walk with
 * null.
 */
package unnamed;

public final class ParentAssigner extends NodeVisitor {

    private Void assignParent(AstNode node, AstNode owner) {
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
    public final Object visit(AstNode node, Object o) {
        final AstNode owner = (AstNode) o;
        node.owner = owner;
        //assign everyone's owners
        node.getChildren().forEach(child -> child.accept(this, owner));
        return null;
    }

    //*************************************************************************
    //ownership is only accepted via these types
    //*************************************************************************

    @Override
    public final Object visit(ReturnNode node, Object o) {
        return assignParent(node, (AstNode) o);
    }

    @Override
    public final Object visit(CallNode node, Object o) {
        return assignParent(node, (AstNode) o);
    }

    @Override
    public final Object visit(AndNode node, Object o) {
        return assignParent(node, (AstNode) o);
    }

    @Override
    public final Object visit(BinaryNode node, Object o) {
        return assignParent(node, (AstNode) o);
    }

}
