/*
 * Caches analysis results per ARTypeEntry and input value index, storing both indices as interned
 * ids. Keys are normalized through the analyzer's analyzeScope before interning, so inputs that
 * normalize to equal indices share one slot. put interns the normalized key, copies the scope's
 * segment bindings into the result and then interns it; lookup and contains normalize the same way
 * and consult slotIds. Local lookups use integer keys and skip normalization.
 */
package unnamed;

import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;
import com.google.common.collect.Multimaps;
import com.google.common.collect.Sets;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class ValueStore<V> {
    public final Map<Pair<ARTypeEntry, Integer>, Integer> slotIds = new HashMap<>();
    final Map<Pair<Integer, Integer>, Integer> localSlotIds = new HashMap<>();
    final Multimap<Pair<Integer, Integer>, Integer> pendingIds = Multimaps.newSetMultimap(Maps.newHashMap(), Sets::newHashSet);

    public final Map<Scope, Map<String, Set<V>>> scopedValues = new HashMap<>();
    final Map<Integer, Set<Pair<Integer, ValueIndex<V>>>> pending = new HashMap<>();

    public final ValueInterner<V> interner = new ValueInterner<>();
    // Instance reference of the analyzer that backs this store
    private final LanguageAnalyzer<V> analyzer;

    /**
     * <p>Constructs a new {@link ValueStore} instance</p>
     *
     * @param analyzer The instance of the analyzer that backs this store
     */
    public ValueStore(LanguageAnalyzer<V> analyzer) {
        this.analyzer = analyzer;
    }

    /**
     * Returns null when the index was never interned or when no slot holds it; a hit returns a
     * copy from the interner, so callers may change it freely.
     */
    private <T> ValueIndex<V> find(Pair<T, ValueIndex<V>> key, Map<Pair<T, Integer>, Integer> slots) {
        Integer keyId;
        if ((keyId = interner.getId(key.second)) != null) {
            Integer valueId;
            if ((valueId = slots.get(new Pair<>(key.first, keyId))) != null) {
                return interner.getValue(valueId);
            }
        }

        return null;
    }

    public final ValueIndex<V> lookup(Pair<ARTypeEntry, ValueIndex<V>> key) {
        return find(normalize(key), slotIds);
    }

    public final ValueIndex<V> lookupLocal(Pair<Integer, ValueIndex<V>> key) {
        return find(key, localSlotIds);
    }

    public final ValueIndex<V> lookupOrDefault(Pair<Integer, ValueIndex<V>> key, ValueIndex<V> entity) {
        ValueIndex<V> value;
        if ((value = lookupLocal(key)) != null) return value;
        return entity;
    }

    /**
     * A missing key returns a new empty set each time, and that set is not stored, so adding to it
     * leaves pending unchanged.
     */
    public final Set<Pair<Integer, ValueIndex<V>>> pendingFor(Integer key) {
        return pending.getOrDefault(key, new HashSet<>());
    }

    private Pair<ARTypeEntry, ValueIndex<V>> normalize(Pair<ARTypeEntry, ValueIndex<V>> key) {
        ValueIndex<V> normalized = analyzer.analyzeScope(key.first.getType(), key.second);
        return new Pair<>(key.first, normalized);
    }

    public final void put(Pair<ARTypeEntry, ValueIndex<V>> key, ValueIndex<V> value) {
        Scope scope = key.first.getType();
        ValueIndex<V> normalized = analyzer.analyzeScope(scope, key.second);

        ValueIndex<V> newKey = analyzer.analyzeScope(scope, value);

        int keyId = interner.intern(normalized);
        // Must run before newKey is interned, because intern stores a copy and later writes would
        // not reach the store. analyzeScope must return a ValueIndex here.
        bindSegments(key, value, (ValueIndex) newKey);

        int valueId = interner.intern(newKey);

        // Overwrites any earlier result for the same entry and normalized key; the old value id
        // stays interned.
        slotIds.put(new Pair<>(key.first, keyId), valueId);
    }

    /**
     * For each segment of the entry's scope, copies the value's binding for that segment name into
     * target, under the same scope.
     */
    private static void bindSegments(Pair key, ValueIndex value, ValueIndex target) {
        for (VariableName segment : ((ARTypeEntry) key.first).getType().segments) {
            target.add(
                    ((ARTypeEntry) key.first).getType()
                    , segment.getName()
                    , value.get(((ARTypeEntry) key.first).getType(), segment.getName())
            );
        }
    }

    /**
     * Normalizes exactly as put does, so a key counts as present when it normalizes to an interned
     * index that has a slot.
     */
    public final boolean contains(Pair<ARTypeEntry, ValueIndex<V>> key) {
        ValueIndex<V> normalizedKey = analyzer.analyzeScope(key.first.getType(), key.second);
        Integer keyId;
        if ((keyId = interner.getId(normalizedKey)) != null) {
            return slotIds.containsKey(new Pair<>(key.first, keyId));
        }

        return false;
    }
}
