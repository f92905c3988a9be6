package unnamed;

import java.util.Objects;

/**
 * <p>Represents a name-based variable within scopes and scoped objects</p>
 */
public final class VariableName {
    /**
     * Never reassigned after construction, so the hash stays stable while used as a map key.
     */
    private String name;

    /**
     * <p>Constructs a new variable name struct from the given name node</p>
     *
     * @param nameNode The name node to create the variable from
     * @return The new name object
     */
    public static VariableName of(NameNode nameNode) {
        // Copies only the name string and does not keep the node.
        return new VariableName(nameNode.name);
    }

    /**
     * <p>Constructs a new variable name wrapper for the given name string</p>
     *
     * @param name The identifier name of the variable wrapped by this object
     */
    public VariableName(String name) {
        this.name = name;
    }

    /**
     * <p>Retrieves the contained name of the variable name object</p>
     * @return The name contained by the object
     */
    public final String getName() {
        return this.name;
    }

    /**
     * Names are equal by their string alone, since no scope is stored here.
     */
    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        VariableName that = (VariableName) o;
        return Objects.equals(this.name, that.name);
    }

    @Override
    public final int hashCode() {
        // Requires a non-null name, since hashing dereferences it.
        return this.name.hashCode();
    }

    @Override
    public final String toString() {
        return "VariableName{" +
                "name='" + name + '\'' +
                '}';
    }
}
