package unnamed;

import java.util.Collection;
import java.util.Collections;

/**
 * <p>Represents a stub containing only a scope</p>
 */
public final class StubNode extends AstNode {
    /**
     * <p>Constructs a new stub node for the given scope</p>
     *
     * @param scope The scope to stub
     */
    StubNode(Scope scope) {
        // Package-private, so stubs are only created within this package. A stub reports no
        // children.
        this.scope = scope;
    }

    @Override
    public final <T, R> T accept(NodeVisitor<T, R> visitor, R data) {
        return visitor.visit(this, data);
    }

    @Override
    public final Collection<AstNode> getChildren() {
        return Collections.emptyList();
    }

    @Override
    public final String toString() {
        // Requires a non-null scope, since the name is read from it.
        return "StubNode of " + scope.getName();
    }
}
