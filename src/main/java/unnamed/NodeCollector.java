package unnamed;

import java.util.Set;

/**
 * Collects a set of scopes for a call node.
 *
 * @param <V> value type of the value index
 */
public interface NodeCollector<V> {

    /**
     * Returns the scopes gathered for node, using valueIndex for lookups.
     */
    Set<Scope> collect(CallNode node, ValueIndex<V> valueIndex);

}
