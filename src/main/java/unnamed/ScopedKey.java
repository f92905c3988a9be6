package unnamed;

import java.util.Objects;

public final class ScopedKey extends KeyPair {
    private static final long serialVersionUID = 7260261326260695513L;

    private Position first;
    private Position second;

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || this.getClass() != o.getClass()) return false;

        ScopedKey pair = (ScopedKey) o;

        // Example: (p, null) equals both (p, a) and (p, b), although those two are not equal to
        // each other.
        if (!Objects.equals(this.first, pair.first)) return false;

        // the second position is only compared
        // when both items have one
        return (this.second == null || pair.second == null)
                || Objects.equals(this.second, pair.second);
    }

    /**
     * Uses only first because equals may ignore second. Hashing second too would give equal keys
     * different hashes.
     */
    @Override
    public final int hashCode() {
        return Objects.hash(this.first);
    }
}
