/*
 * An immutable, ordered pair of two AST nodes that can be used as a hash key.
 */
package unnamed;

import java.util.Objects;

final class NodePair {
    final AstNode first;

    final AstNode second;

    public NodePair(AstNode first, AstNode second) {
        this.first = first;
        this.second = second;
    }

    /**
     * Order matters: (a, b) does not equal (b, a). Either element may be null.
     */
    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        NodePair nodePair = (NodePair) o;
        return Objects.equals(first, nodePair.first) && Objects.equals(second, nodePair.second);
    }

    @Override
    public final int hashCode() {
        return Objects.hash(first, second);
    }

}
