/*
 * Copy-on-write view of an AnalysisState: it starts on the base's own maps, and its first add,
 * addAll or remove, or the base's own next change, replaces them with a private copy.
 */
package unnamed;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class ForkedAnalysisState extends AnalysisState {

  private final AnalysisState base;
  private boolean materialized = false;

  ForkedAnalysisState(AnalysisState base) {
    valuesByNodeAndName = base.getMappings();
    this.base = base;

    // The maps are the same objects, so a clean base's hash is valid here too.
    if(!base.dirty) {
      cachedHash = base.cachedHash;
      dirty = false;
    }

    shallow = base.shallow;
  }

  @Override
  public final void add(Scope k, String var, Set<Scope> v) {
    ensureMaterialized();
    super.add(k, var, v);
  }

  @Override
  public final void addAll(ValueIndex<Scope> other) {
    ensureMaterialized();
    super.addAll(other);
  }

  @Override
  public final void remove(Scope k, String variable, Set<Scope> values) {
    ensureMaterialized();
    super.remove(k, variable, values);
  }

  /**
   * Copies the outer map, each inner map and each value set from the base; the Scope objects
   * inside them stay shared.
   */
  public final void materialize() {
    AnalysisState tmp = new AnalysisState();
    Set<Map.Entry<Scope, Map<String, Set<Scope>>>> entries = base.getMappings().entrySet();

    for(Map.Entry<Scope, Map<String, Set<Scope>>> entry : entries) {
      Map<String, Set<Scope>> ctx = new HashMap<>();

      tmp.getMappings().put(entry.getKey(), ctx);

      Set<Map.Entry<String, Set<Scope>>> itr = entry.getValue().entrySet();

      for(Map.Entry<String, Set<Scope>> e : itr) {
        ctx.put(e.getKey(), new HashSet<>(e.getValue()));
      }
    }

    valuesByNodeAndName = tmp.getMappings();
    materialized = true;
  }

  private void ensureMaterialized() {
    if(!materialized) {
      materialize();
    }
  }

}
