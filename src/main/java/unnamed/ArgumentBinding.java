/*
 * Holds one binding result; the fields are final, but the values set is stored as passed and is
 * not copied.
 */
package unnamed;

import java.util.Set;

/**
 * Values to add under a name of a scope when a call is bound to its callee.
 */
public final class ArgumentBinding<V> {
    public final Scope scope;
    public final String name;
    public final Set<V> values;

    public ArgumentBinding(Scope scope, String name, Set<V> values) {
        this.scope = scope;
        this.name = name;
        this.values = values;
    }
}
