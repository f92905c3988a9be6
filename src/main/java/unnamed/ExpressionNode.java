/*
 * Wraps one expression subtree so that visitors dispatch to this wrapper's own visit overload,
 * while traversal sees the wrapped expression as its only child.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

import java.util.Collection;
import java.util.Collections;

/**
 * <p>Represents an AST node that wraps a reduceable expression tree</p>
 */
public class ExpressionNode extends AstNode {
    @SerializedName("exp")
    public AstNode expression;

    @Override
    public final <T, R> T accept(NodeVisitor<T, R> visitor, R data) {
        return visitor.visit(this, data);
    }

    @Override
    public final Collection<AstNode> getChildren() {
        return Collections.singleton(this.expression);
    }
}
