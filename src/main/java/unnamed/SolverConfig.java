/*
 * Bundles the solver settings; the defaults discard log output, never stop early and ignore call
 * edges, while analysisFactory starts null.
 */
package unnamed;

import java.util.function.Consumer;
import java.util.function.Predicate;

public final class SolverConfig<V> {
  public Consumer<String> logSink = logMessage -> {
  };

  public LanguageAnalyzer<V> analysisFactory;

  public Predicate<ProgressState> terminationPredicate = solverState -> false;


  public InterproceduralEdgeListener edgeListener =
    (expression, targetScope) -> {
    };
}
