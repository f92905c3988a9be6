package unnamed;

import java.util.Collection;
import java.util.Collections;

/**
 * Resolves like LazyStringNode. It differs only in routing visitors to the DerivedStringNode
 * overload.
 */
public class DerivedStringNode extends LazyStringNode {
    public DerivedStringNode() {
    }

    /**
     * Class constructor that receives two strings in the form of a prefix and a value .
     *
     * @param prefix a string prefix
     * @param value a string value.
     */
    public DerivedStringNode(String prefix, String value) {
        super(prefix, value);
    }

    /**
     * This method calls the appropriate 'visit' method of the visitor and passes as an argument the current instance.
     *
     * @param visitor the passed visitor
     * @return the visitor's result
     */
    @Override
    public final <T, R> T accept(NodeVisitor<T, R> visitor, R context) {
        // Final, so every derived string is visited through this overload and not the
        // LazyStringNode one.
        return visitor.visit(this, context);
    }

    /**
     * Method returns a collection comprised of nodes that represent child nodes of the current node.
     *
     * @return a collection of child nodes.
     */
    @Override
    public final Collection<AstNode> getChildren() {
        // Reports no children, like its parent, and subclasses cannot change this.
        return Collections.emptyList();
    }

}
