/*
 * Two positions compared by value: equals requires exactly the same class and equal first and
 * second, and hashCode combines the same two fields in the same order.
 */
package unnamed;

import java.util.Objects;

public class KeyPair {
    private static final long serialVersionUID = 7260261326260695513L;
    private Position first;
    private Position second;

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o != null && this.getClass() == o.getClass()) {
            KeyPair u = (KeyPair) o;
            // Either field may be null; Objects.equals treats two nulls as equal.
            return !Objects.equals(this.first, u.first) ? false : Objects.equals(this.second, u.second);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return Objects.hash(new Object[]{this.first, this.second});
    }
}
