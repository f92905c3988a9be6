package unnamed;

import java.util.Collection;
import java.util.Collections;

/**
 * Leaf node identified only by its name. The name is null when the no-argument constructor is
 * used.
 */
public class NameNode extends AstNode {
    public String name;

    /**
     * Default constructor.
     */
    public NameNode() {
    }

    /**
     * This constructor receives a name and assigns it to the current object.
     *
     * @param name the name to be assigned.
     */
    public NameNode(String name) {
        this.name = name;
    }

    /**
     * This method calls the appropriate 'visit' method of the visitor and passes as an argument the current instance.
     *
     * @param visitor the passed visitor
     * @return the visitor's result
     */
    @Override
    public final <T, R> T accept(NodeVisitor<T, R> visitor, R context) {
        // Final, so subclasses such as StubReference are visited through the NameNode overload.
        return visitor.visit(this, context);
    }

    /**
     * Method returns a collection comprised of nodes that represent child nodes of the current node.
     *
     * @return a collection of child nodes.
     */
    @Override
    public final Collection<AstNode> getChildren() {
        // Names have no child nodes, and since this method is final, subclasses cannot add any.
        return Collections.emptyList();
    }
}
