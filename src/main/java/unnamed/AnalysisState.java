/*
 * Keeps the analysis state as a map from scope to variable name to the set of scope values bound
 * there, with a shallow flag marking top states. add, addAll and remove first make live forks copy
 * the current mappings and then mark the cached hash stale, so copy and clone can return forks
 * that share the maps until either side changes. Sets that are added or merged lose any Resolvable
 * whose owner is already present.
 */
package unnamed;

import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class AnalysisState extends ValueIndex<Scope> {

  boolean dirty;
  /**
   * Weak references to forks that still share this state's maps; a fork that is no longer
   * reachable elsewhere drops out and is skipped by invalidateForks.
   */
  private List<WeakReference<ForkedAnalysisState>> forks;
  int cachedHash;
  /**
   * True only for a top state; add, remove and addAll clear it, and equals treats states that
   * differ in it as unequal even when their mappings match.
   */
  boolean shallow = false;

  final Map<Scope, Map<String, Set<Scope>>> getMappings() {
    return valuesByNodeAndName;
  }

  public AnalysisState() {
    // Used to mark empty states.
    dirty = true;
    forks = new LinkedList<>();
  }

  public AnalysisState(byte b) {
    // Used to mark top states.
    this.shallow = true;
    dirty = true;
    forks = new LinkedList<>();
  }

  @Override
  public final Set<Scope> get(Scope scope, String identifier) {
    Set<Scope> v = super.get(scope, identifier);
    // Callers receive a new set, so changing it does not alter the stored binding.
    HashSet<Scope> b = new HashSet<>(v);

    v.forEach(p -> {
      if(p instanceof PathRegistry) {
        throw new NullPointerException();
      }
    });

    return b;
  }

  @Override
  public void add(Scope node, String variable, Set<Scope> values) {
    shallow = false;

    if(values.isEmpty()) {
      return;
    }

    // Forks still read these maps, so they must take their own copy before the change below is
    // made.
    invalidateForks();
    dirty = true;

    super.add(node, variable, values);

    // The stored set itself is pruned; get would return a copy.
    Set<Scope> bindings = getMappings().get(node).get(variable);

    pruneSet(bindings);
  }

  /**
   * Drops in place each Resolvable whose owner is also in the set, either as a member or after
   * unwrapping TypeObjects; e.g. {C, r} with r.getOwner() == C becomes {C}, while {r} alone is
   * left as it is.
   */
  private void pruneSet(Set<Scope> bindings) {
    shallow = false;

    Set<Resolvable> refs = filterRefs(bindings);
    Set<Scope> v = TypeObject.unwrapAll(bindings);

    for(Resolvable r : refs) {
      Scope o = r.getOwner();

      if(bindings.contains(o) || v.contains(o)) {
        bindings.remove(r);
      }
    }
  }

  private static Set<Resolvable> filterRefs(Set<Scope> matches) {
    return matches.stream()
        .filter(p -> p instanceof Resolvable)
        .map(p -> (Resolvable) p)
        .collect(Collectors.toSet());
  }

  @Override
  public void addAll(ValueIndex<Scope> other) {
    if(shallow) {
      shallow = ((AnalysisState) other).shallow;
    }

    invalidateForks();
    dirty = true;
    super.addAll(other);

    shallow = false;

    // Rebuilds every stored set as a new HashSet, so after the merge each set this state holds is
    // its own object.
    for(Scope s : valuesByNodeAndName.keySet()) {
      Map<String, Set<Scope>> byName = valuesByNodeAndName.get(s);

      for(String name : byName.keySet()) {
        Set<Scope> all = byName.get(name);
        Set<Scope> copy = new HashSet<>();

        for(Scope val : all) {
          if(val instanceof PathRegistry) {
            throw new NullPointerException();
          }

          copy.add(val);
        }

        byName.put(name, copy);
      }
    }
  }

  @Override
  public int hashCode() {
    // Recomputed only after a mutation marks the state dirty; a fork of a clean state inherits the
    // cached value, so it hashes without walking the map.
    if(dirty) {
      cachedHash = valuesByNodeAndName.hashCode();
      dirty = false;
    }
    return cachedHash;
  }

  /**
   * Each live fork copies the current mappings before they change, and the list is reset because
   * none of those forks shares the maps afterwards.
   */
  private void invalidateForks() {
    for(WeakReference<ForkedAnalysisState> state : forks) {
      ForkedAnalysisState f = state.get();

      if(f != null) {
        f.materialize();
      }
    }

    forks = new LinkedList<>();
  }

  @Override
  public final void merge(Set<Scope> k, Set<Scope> other) {
    k.addAll(other);
    pruneSet(k);
  }

  private AnalysisState forkState() {
    ForkedAnalysisState newState = new ForkedAnalysisState(this);

    forks.add(new WeakReference<>(newState));
    return newState;
  }

  @Override
  public void remove(Scope node, String variable, Set<Scope> values) {
    shallow = false;
    invalidateForks();
    dirty = true;
    super.remove(node, variable, values);
  }

  @Override
  public boolean equals(Object o) {
    if(this == o) {
      return true;
    } else if(!(o instanceof AnalysisState)) {
      return false;
    } else {
      AnalysisState state = (AnalysisState) o;
      // Shallow flags must match, so a top state made by the byte constructor never equals a state
      // without the flag, even with identical mappings.
      if(shallow == state.shallow) {
        return valuesByNodeAndName.equals(state.valuesByNodeAndName);
      } else {
        return false;
      }
    }
  }

  @Override
  public String toString() {
    return "TypeAnalysisState{mappings=" + valuesByNodeAndName + '}';
  }

  /**
   * Each entry is written with a trailing comma that is trimmed at the end; one scope S binding x
   * to a and b gives [{"Scope":S,"Mapping":{"x":[a,b]}}], with S, a and b as their toJson text.
   */
  public final String describe() {
    StringBuilder builder = new StringBuilder();

    builder.append("[");

    for(Map.Entry<Scope, Map<String, Set<Scope>>> entry : valuesByNodeAndName.entrySet()) {
      appendEntry(builder, entry);
    }

    if(!valuesByNodeAndName.isEmpty()) {
      builder.deleteCharAt(builder.length() - 1);
    }

    builder.append("]");
    return builder.toString();
  }

  private void appendEntry(StringBuilder builder, Map.Entry<Scope, Map<String, Set<Scope>>> entry) {
    shallow = false;
    builder.append("{\"Scope\":");
    builder.append(entry.getKey().toJson());
    builder.append(",\"Mapping\":{");

    for(Map.Entry<String, Set<Scope>> m : entry.getValue().entrySet()) {
      shallow = false;
      builder.append("\"");
      builder.append(m.getKey());
      builder.append("\":[");
      for(Scope scope : m.getValue()) {
        builder.append(scope.toJson());
        builder.append(",");
      }
      if(!m.getValue().isEmpty()) {
        builder.deleteCharAt(builder.length() - 1);
      }
      builder.append("],");
    }

    if(!entry.getValue().isEmpty()) {
      builder.deleteCharAt(builder.length() - 1);
    }

    builder.append("}},");
  }

  public Set<Scope> resolveAll(Scope k) {
    return getEntries(k).stream()
        .map(NamedValues::valuesOf)
        .flatMap(Collection::stream)
        .collect(Collectors.toSet());
  }

  public final Set<Scope> expandAll(Set<Scope> types) {
    return types.stream()
        .map(this::resolveAll)
        .flatMap(Collection::stream)
        .collect(Collectors.toSet());
  }

  /**
   * Returns a fork rather than an independent copy; it shares the maps until a write on either
   * side makes the fork copy them.
   */
  @Override
  public final ValueIndex copy() {
    return forkState();
  }

  @Override
  public Object clone() {
    return forkState();
  }
}
