/*
 * Holds two values of independent types and compares them by value, so a pair can serve as a map
 * key or set element.
 */
package unnamed;

import java.util.Objects;

/**
 * Ordered pair: equality and hash use both values in order, so (a, b) differs from (b, a).
 */
public final class Pair<A, B> {
    public final A first;
    public final B second;

    public Pair(A first, B second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Pair<?, ?> pair = (Pair<?, ?>) o;
        // Objects.equals accepts nulls on either side, so (null, 1) equals another (null, 1).
        return Objects.equals(first, pair.first) && Objects.equals(second, pair.second);
    }

    @Override
    public final int hashCode() {
        // Objects.hash combines both values in order, which keeps it consistent with equals.
        return Objects.hash(first, second);
    }

    @Override
    public final String toString() {
        return "(" + first + ", " + second + ")";
    }
}
