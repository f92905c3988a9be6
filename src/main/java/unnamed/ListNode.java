/*
 * A node whose children sit in a public list; getChildren returns a fresh copy, so changes to the
 * copy leave the node unchanged.
 */
package unnamed;

import com.google.common.collect.Lists;

import java.util.Collection;
import java.util.List;

public class ListNode extends AstNode {
    public List<AstNode> children;

    @Override
    public final <T, R> T accept(NodeVisitor<T, R> visitor, R context) {
         return visitor.visit(this, context);
    }

    @Override
    public final Collection<AstNode> getChildren() {
        return Lists.newArrayList(children);
    }
}
