/*
 * Scope tied to an owner scope: it takes the owner's name at construction and sends visitors to
 * their OwnedSymbol overload.
 */
package unnamed;

/**
 * A scope that stands for a value owned by another scope, such as an object of a type. It bears
 * the owner's name.
 */
public abstract class OwnedSymbol extends Scope {
    private final Scope owner;

    protected OwnedSymbol(Scope owner) {
        this.owner = owner;
        // A null owner throws here; the name is read once and does not follow later changes on the
        // owner.
        this.name = owner.getName();
    }

    public final Scope getOwner() {
        return owner;
    }

    @Override
    public final <T, R> T accept(NodeVisitor<T, R> visitor, R context) {
        return visitor.visit(this, context);
    }
}
