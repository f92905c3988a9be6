/*
 * Computes the value set of a binary node against a given state.
 */
package unnamed;

import java.util.Set;

public interface MappingResolver<V> {
    Set<V> resolve(BinaryNode n, ValueIndex<V> state);
}
