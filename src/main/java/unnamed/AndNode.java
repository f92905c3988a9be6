/*
 * A binary node whose accept always dispatches to the visitor's AndNode overload.
 */
package unnamed;

public class AndNode extends BinaryNode {
    @Override
    public final <T, R> T accept(NodeVisitor<T, R> visitor, R context) {
        return visitor.visit(this, context);
    }
}
