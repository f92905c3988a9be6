package unnamed;

import com.google.common.base.Strings;
import com.google.common.base.Suppliers;

import java.util.Collection;
import java.util.Collections;
import java.util.function.Supplier;

public class LazyStringNode extends Expression {
    private String raw;
    /**
     * Computed at most once, on the first resolve(). A null or empty raw value is returned as it
     * is, without calling canonicalPath.
     */
    private Supplier<String> resolved = Suppliers.memoize(() -> !Strings.isNullOrEmpty(raw) ? AnalysisUtils.canonicalPath(raw) : raw);
    String prefix;

    /**
     * Class constructor
     */
    LazyStringNode() {}

    /**
     * Class constructor setting prefix and raw values
     *
     * @param prefix the prefix
     * @param raw    the raw value
     */
    public LazyStringNode(String prefix, String raw) {
        // this() runs the field initializers first. The supplier reads raw only when it is first
        // called, so it still sees the raw assigned below.
        this();
        this.prefix = prefix;
        this.raw = raw;
    }

    /**
     * This method calls the appropriate 'visit' method of the visitor and passes as an argument the current instance.
     *
     * @param visitor the passed visitor
     * @return the visitor's result
     */
    @Override
    public <T, R> T accept(NodeVisitor<T, R> visitor, R context) {
        return visitor.visit(this, context);
    }

    /**
     * Method returns a collection comprised of nodes that represent child nodes of the current node.
     *
     * @return a collection of child nodes.
     */
    @Override
    public Collection<AstNode> getChildren() {
        return Collections.emptySet();
    }

    /**
     * This method returns the resolved string, computed once on first use.
     *
     * @return A String containing the resolved string.
     */
    public final String resolve() {
        // Later calls return the cached result even if canonicalPath would now give something
        // else.
        return resolved.get();
    }
}
