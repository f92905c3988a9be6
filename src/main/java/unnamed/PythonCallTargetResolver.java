package unnamed;

import com.google.common.collect.Sets;

import java.util.HashSet;
import java.util.Set;

public final class PythonCallTargetResolver extends CallSiteResolver {

  public PythonCallTargetResolver(CallTargetResolver<Scope> callTargetResolver) {
    super(callTargetResolver);
  }

  /**
   * A class callee is replaced by its nearest __call__, __new__ and __init__ plus the
   * getFinalSymbols results.
   * Any other callee passes through unchanged.
   */
  @Override
  public final Set<Scope> collect(CallNode callSite, ValueIndex<Scope> state) {
    Set<Scope> callees = super.collect(callSite, state);
    Set<Scope> resolved = new HashSet<>();
    for (Scope callee : callees) {
      if (callee instanceof ClassInfo) {
        Set<Scope> callerCandidates =
          Sets.union(
            ((ClassInfo) callee).findNearest("__call__"),
            ((ClassInfo) callee).findNearest("__new__")
          );

        callerCandidates = Sets.union(
          callerCandidates,
          ((ClassInfo) callee).getFinalSymbols()
        );
        // An __init__ that the class inherits runs as well.
        callerCandidates = Sets.union(callerCandidates, ((ClassInfo) callee).findNearest("__init__"));
        resolved.addAll(callerCandidates);
        continue;
      }
      resolved.add(callee);
    }
    return resolved;
  }
}
