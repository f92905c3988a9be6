package unnamed;

import java.util.Collection;
import java.util.Collections;

/**
 * <p>Represents a leaf node holding a key and a value string</p>
 */
public class TextNode extends AstNode {
    /**
     * Package-private and set by no constructor here, so both stay null until assigned.
     */
    String key;
    String value;

    @Override
    public final <T, R> T accept(NodeVisitor<T, R> visitor, R data) {
        return visitor.visit(this, data);
    }

    @Override
    public final Collection<AstNode> getChildren() {
        return Collections.emptyList();
    }
}
