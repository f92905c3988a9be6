package unnamed;

import java.util.Collections;
import java.util.List;

public class SymbolInfo extends Scope {
    /**
     * Defaults to an empty list, and isFinal defaults to false. ClassInfo.getFinalSymbols keeps
     * only symbols whose isFinal is true.
     */
    public List<String> parameters = Collections.emptyList();
    public boolean isFinal = false;

    public String varargName;
    public String kwargName;

    public SymbolInfo() {}
    public SymbolInfo(String name, List<String> parameters) {
        this.name = name;
        this.parameters = parameters;
    }

    @Override
    public final <T, R> T accept(NodeVisitor<T, R> visitor, R context) {
        return visitor.visit(this, context);
    }
}
