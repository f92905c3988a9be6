package unnamed;

/**
 * Sets each child's container to its direct parent, top-down over the whole tree. The root's
 * container is left unchanged.
 */
public final class ParentLinker extends NodeVisitor {

    @Override
    public final Object visit(AstNode node, Object ignore) {
        //assign everyone's parents
        node.getChildren().forEach(child -> child.container = node);
        //go in and link your babies for further iteration
        node.getChildren().forEach(child -> child.accept(this, null));
        return null;
    }

}
