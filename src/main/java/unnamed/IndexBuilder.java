package unnamed;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

public final class IndexBuilder<T> {
    private final Supplier<ValueIndex<T>> supplier;
    private final Map<AstNode, ValueIndex<T>> valuesByNode = new HashMap<>();
    // copy of the value store's per-scope mapping
    private final Map<Scope, Map<String, Set<T>>> valuesByNodeAndName = new HashMap<>();

    /**
     * Class constructor
     *
     * @param supplier the value supplier
     */
    private IndexBuilder(Supplier<ValueIndex<T>> supplier) {
        this.supplier = supplier;
    }

    /**
     * This static method builds an IndexBuilder instance.
     *
     * @param slots the passed store
     * @param supplier the supplier of empty indexes
     * @param <T> the generic parameter
     * @return an IndexBuilder instance of the set types found in the storage
     */
    public static <T> IndexBuilder<T> build(ValueStore<T> slots, Supplier<ValueIndex<T>> supplier) {
        IndexBuilder<T> index = new IndexBuilder<>(supplier);
        Set<Pair<ARTypeEntry, ValueIndex<T>>> scopes = new HashSet<>();
        for (Pair<ARTypeEntry, Integer> pair : slots.slotIds.keySet()) {
            scopes.add(new Pair<>(pair.first, slots.interner.getValue(pair.second)));
        }
        scopes.forEach(scope -> {
            ValueIndex<T> slot = slots.lookup(scope);
            Scope node = scope.first.getType();
            // Pairs that the store has no slot for are skipped.
            if (slot != null) {
                // An index already stored for the same type node is merged into this slot before
                // the slot replaces it. This lets several entries that share a type build up their
                // values.
                slot.addAll(index.valuesByNode.getOrDefault(node, index.supplier.get()));
                index.valuesByNode.put(node, slot);
            }
        });
        // Only the outer map is copied. The inner per-name maps are the store's own objects.
        index.valuesByNodeAndName.putAll(slots.scopedValues);
        return index;
    }
}
