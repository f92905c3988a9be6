/*
 * Counts solver work for the termination predicate: the items processed and the scopes whose nodes
 * were processed. Equality and hashing cover both fields.
 */
package unnamed;

import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

public final class ProgressState {
  final Set<Scope> reachedTypes;
  /**
   * Incremented once per item taken off the worklist.
   */
  int steps = 0;

  public ProgressState() {
    this.reachedTypes = new HashSet<>();
  }

  @Override
  public final boolean equals(Object o) {
    if (this == o)
      return true;
    if (o == null || getClass() != o.getClass())
      return false;
    ProgressState that = (ProgressState) o;
    return steps == that.steps && Objects.equals(reachedTypes, that.reachedTypes);
  }

  @Override
  public final int hashCode() {
    return Objects.hash(reachedTypes, steps);
  }

  @Override
  public final String toString() {
    return "ProgressState{" +
      "reachedTypes=" + reachedTypes +
      ", steps=" + steps +
      '}';
  }
}
