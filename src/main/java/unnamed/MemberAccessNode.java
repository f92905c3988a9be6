/*
 * A node naming a member of a target expression; only the target counts as a child, because the
 * label is plain text.
 */
package unnamed;

import java.util.Collection;
import java.util.Collections;

public class MemberAccessNode extends AstNode {

    public AstNode target;
    public String label;

    public MemberAccessNode() {}

    public MemberAccessNode(AstNode target, String label) {
        this.target = target;
        this.label = label;
    }

    @Override
    public final <T, R> T accept(NodeVisitor<T, R> visitor, R context) {
        return visitor.visit(this, context);
    }

    @Override
    public final Collection<AstNode> getChildren() {
        // Collections.singleton accepts null, so an unset target gives one null element.
        return Collections.singleton(this.target);
    }
}
