/*
 * Turns a call site into candidate values: names go to resolveCallee, literals to unknownValues,
 * and any other node throws UnsupportedOperationException.
 */
package unnamed;

import java.util.Set;

public interface CallTargetResolver<V> {
  default Set<V> resolve(AstNode callSite, ValueIndex<V> state) {
    if (callSite instanceof NameNode) {
      return resolveCallee((NameNode) callSite, state);
    }

    if (callSite instanceof Literal) {
      return unknownValues();
    }

    throw new UnsupportedOperationException();

  }

  Set<V> resolveCallee(NameNode callee, ValueIndex<V> state);

  Set<V> unknownValues();
}
