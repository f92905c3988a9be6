package unnamed;

import com.google.common.collect.Lists;

import java.util.Collection;
import java.util.List;

public class ListNode extends Node2 {
    public List<Node2> children;

    @Override
    public final <T, R> T accept(NodeVisitor<T, R> visitor, R context) {
         return visitor.visit(this, context);
    }

    /**
     * Returns a new list on each call, so callers can change it without touching children.
     */
    @Override
    public final Collection<Node2> getChildren() {
        return Lists.newArrayList(children);
    }
}
