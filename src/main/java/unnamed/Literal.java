package unnamed;

import java.util.Collection;
import java.util.Collections;
import java.util.Objects;

/**
 * Literal represents objects which simply hold a value.
 *
 * @param <T> the passed value that should represent the literal
 */
public abstract class Literal<T> extends Scope {
    /**
     * Package-private, so literal subclasses without a value constructor are filled in from within
     * the package.
     */
    T value;

    /**
     * Default constructor.
     */
    public Literal() {
    }

    /**
     * Class constructor setting the internal value.
     *
     * @param value the passed value that should be assigned
     */
    public Literal(T value) {
        this();
        this.value = value;
    }

    /**
     * This method returns the class's name instead.
     *
     * @return It returns a string containing the name of the class name.
     */
    @Override
    public String getName() {
        // Every instance of one subclass gets the same name whatever its value. For example, all
        // Boolean literals are named "BooleanLiteral".
        return this.getClass().getSimpleName();
    }

    /**
     * Method returns a collection comprised of nodes that represent child nodes of the current node.
     *
     * @return a collection of child nodes.
     */
    @Override
    public final Collection<AstNode> getChildren() {
        return Collections.emptyList();
    }


    /**
     * This method determines whether the object passed as an argument is equal to the current Literal instance.
     * equality is determined based on a valid combination of the parent scope and the value of the object itself.
     *
     * @param o parent Literal instance
     * @return true if the Literal objects are equal otherwise false.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (!(o instanceof Literal)) {
            return false;
        } else if (!super.equals(o)) {
            return false;
        }
        Literal t = (Literal) o;
        // Two null values count as equal.
        return Objects.equals(this.value, t.value);
    }

    /**
     * This method returns the hash value of the current Literal instance.
     *
     * @return a hash value representing the Literal instance.
     */
    @Override
    public int hashCode() {
        // Matches equals: a null value adds nothing. For example, a super hash of 1 and a value
        // hash of 2 give (31 + 1) * 31 + 2 = 994.
        int result = 31 + super.hashCode();
        if (this.value != null) {
            result = result * 31 + this.value.hashCode();
        }
        return result;
    }

    /**
     * This method calls the appropriate 'visit' method of the visitor and passes as an argument the current instance.
     *
     * @param visitor the passed visitor
     * @return the visitor's result
     */
    @Override
    public final <S, R> S accept(NodeVisitor<S, R> visitor, R context) {
        // Final, so every literal subclass is visited through the Literal<?> overload.
        return visitor.visit(this, context);
    }
}
