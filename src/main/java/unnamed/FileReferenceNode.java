/*
 * Leaf node that stands for an already parsed SourceFile and keeps that file as its scope. It
 * dispatches to the visitor's own overload and reports no children.
 */
package unnamed;

import java.util.Collection;
import java.util.Collections;

public final class FileReferenceNode extends AstNode {
    /**
     * <p>Constructs a new reference node for an already parsed node</p>
     * @param node The node representing the scope
     */
    public FileReferenceNode(SourceFile node) {
        // Points the node's scope at an already parsed file. It has no children, so traversals
        // don't descend into that file again.
        this.scope = node;
    }

    @Override
    public final <T, R> T accept(NodeVisitor<T, R> visitor, R data) {
        // The data argument is passed to the visitor as is, so the visitor decides whether to
        // follow the referenced file.
        return visitor.visit(this, data);
    }

    @Override
    public final Collection<AstNode> getChildren() {
        return Collections.emptyList();
    }
}
