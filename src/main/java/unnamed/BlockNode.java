/*
 * A scope node visited through the BlockNode overload, whose tree string is always {}.
 */
package unnamed;

public class BlockNode extends Scope {
    @Override
    public final <T, R> T accept(NodeVisitor<T, R> visitor, R context) {
        return visitor.visit(this, context);
    }

    @Override
    public final String toTreeString() {
        return "{}";
    }
}
