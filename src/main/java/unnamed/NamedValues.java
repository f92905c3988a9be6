/*
 * Pairs a scope name with the set of values bound to it; the set is stored as passed, not copied,
 * so later changes to it show through valuesOf.
 */
package unnamed;

import java.util.Set;

/**
 * The values bound under one name of a scope.
 */
public final class NamedValues<V> {
    private final String name;
    private final Set<V> values;

    public NamedValues(String name, Set<V> values) {
        this.name = name;
        this.values = values;
    }

    public final String getName() {
        return name;
    }

    public final Set<V> valuesOf() {
        return values;
    }
}
