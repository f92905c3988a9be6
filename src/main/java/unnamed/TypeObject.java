package unnamed;

import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * <p>Represents a direct reference to an object created within the source program</p>
 */
public final class TypeObject extends OwnedSymbol {
    private final Scope type;
    private final Expression owner;
    private final int id;

    /**
     * <p>Creates a new preallocated value for the given type and id</p>
     *
     * @param type The type of the object
     * @param i The identifier of the object
     */
    public TypeObject(Scope type, int i) {
        super(type);
        this.type = type;
        this.id = i;
        // Objects made by this constructor have no owning expression, so toString shows the id.
        this.owner = null;
    }

    /**
     * Drops items that are not TypeObjects and maps the rest through OwnedSymbol.getOwner.
     * Duplicates collapse in the result set.
     */
    public static Set<Scope> unwrapAll(Set<Scope> items) {
        return items.stream()
                .filter(i -> i instanceof TypeObject)
                .map(i -> (TypeObject)i)
                .map(OwnedSymbol::getOwner)
                .collect(Collectors.toSet());
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || this.getClass() != o.getClass()) return false;

        TypeObject that = (TypeObject) o;

        // Objects with the same id, type and owner are equal even if created separately. hashCode
        // uses the same three fields.
        if (this.id != that.id) return false;
        if (!Objects.equals(this.type, that.type)) return false;

        return Objects.equals(this.owner, that.owner);
    }

    @Override
    public final int hashCode() {
        return Objects.hash(this.type, this.owner, this.id);
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("TypeObject{").append("type=").append(this.type).append(",");

        // Shows the id when there is no owner. Otherwise shows the owner's graph position, or the
        // owner's id when it has no graph.
        String source = this.owner == null
                ? "id=" + this.id
                : this.owner.getStart() == null ? "id=" + this.owner.getId() :
                "Position=" + this.owner.getStart().toString();

        builder.append(source).append('}');
        return builder.toString();
    }
}
