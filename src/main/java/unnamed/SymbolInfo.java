package unnamed;

import java.util.Collections;
import java.util.List;

public class SymbolInfo extends Scope {
    /**
     * Defaults to an empty list, and isFinal defaults to false. ClassInfo.buildEdges keeps only
     * symbols whose isFinal is true.
     */
    public List<String> items = Collections.emptyList();
    public boolean isFinal = false;

    public String kind;
    public String description;

    public SymbolInfo() {}
    public SymbolInfo(String name, List<String> items) {
        this.name = name;
        this.items = items;
    }

    @Override
    public final <T, R> T accept(NodeVisitor<T, R> visitor, R context) {
        return visitor.visit(this, context);
    }
}
