/*
 * Value type for a line and column in a source file, usable as a hash key and as a
 * Java-serializable object. Equality, hashing and the text form all read the same two public
 * fields.
 */
package unnamed;

import java.io.Serializable;

public final class Position implements Serializable {
    /**
     * Keep this fixed so existing serialized positions still deserialize.
     */
    private static final long serialVersionUID = 4645255673908082547L;

    /**
     * Public and mutable; nothing checks the range, so zero or negative values are kept as given.
     */
    public int line;
    public int column;

    /**
     * Creates a new {@link Position} with the given position data
     *
     * @param line The line number containing the position
     * @param column The column number containing the position
     */
    public Position(int line, int column) {
        this.line = line;
        this.column = column;
    }

    /**
     * Leaves line and column at 0.
     */
    public Position() {

    }

    /**
     * Positions are equal by line and column, and hashCode uses the same two fields. Both are
     * public and mutable, so changing one while the position is a hash key makes it unfindable.
     */
    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Position position = (Position) o;

        if (this.line != position.line) return false;
        return this.column == position.column;
    }

    @Override
    public final int hashCode() {
        int result = 1;
        result = 31 * result + this.line;
        result = 31 * result + this.column;

        return result;
    }

    @Override
    public final String toString() {
        // The same point prints as Position{line=2, column=5}.
        return "Position{" +
                "line=" + line +
                ", column=" + column +
                '}';
    }
}
