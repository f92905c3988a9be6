/*
 * Gives each distinct value index a stable integer id and maps ids back to values. Ids start at 1
 * and grow by one for each new distinct value.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class ValueInterner<V> {
    private Map<ValueIndex<V>, Integer> valueIds = new HashMap<>();
    private Map<Integer, ValueIndex<V>> idValues = new TreeMap<>();
    private AtomicInteger nextId = new AtomicInteger(1);

    public final ValueIndex<V> getValue(Integer id) {
        ValueIndex<V> value = idValues.get(id);
        if (value != null) {
            return value.copy();
        }
        return null;
    }

    public final Integer getId(ValueIndex<V> value) {
        return valueIds.get(value);
    }

    public final Integer intern(ValueIndex<V> value) {
        Integer id = getId(value);

        if (id == null) {
            id = nextId.getAndIncrement();
            // A copy is stored so that later changes to the caller's index cannot alter the stored
            // key or its hash; getValue likewise hands out copies.
            ValueIndex<V> copy = value.copy();
            valueIds.put(copy, id);
            idValues.put(id, copy);
        }

        return id;
    }
}
