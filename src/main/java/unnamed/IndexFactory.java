package unnamed;

import java.util.Set;

/**
 * Builds an index from a set of type entries.
 */
public interface IndexFactory<V> {

    /**
     * This method returns an IndexBuilder instance
     *
     * @param entries a set of type entries
     * @return IndexBuilder instance.
     */
    IndexBuilder<V> create(Set<ARTypeEntry> entries);
}
