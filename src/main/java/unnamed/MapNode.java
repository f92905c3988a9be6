package unnamed;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public final class MapNode extends AstNode {
    public Map<NameNode, AstNode> bindings = new LinkedHashMap<>();

    /**
     * <p>Constructs a new empty {@link MapNode} instance</p>
     */
    public MapNode() {
        // No-op
    }

    @Override
    public final <T, R> T accept(NodeVisitor<T, R> visitor, R data) {
        return visitor.visit(this, data);
    }

    @Override
    public final Collection<AstNode> getChildren() {
        // Builds a new list on each call, so changing it leaves bindings intact. All bound values
        // come first, then all names, each in source order.
        ArrayList<AstNode> collection = Lists.newArrayList(this.bindings.values());
        collection.addAll(this.bindings.keySet());

        return collection;
    }
}
