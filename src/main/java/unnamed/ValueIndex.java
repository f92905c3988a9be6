package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.function.BiPredicate;

/**
 * Holds the values per scope and name. remove drops names and scopes once their sets empty.
 */
public abstract class ValueIndex<V> {
    protected Map<Scope, Map<String, Set<V>>> valuesByNodeAndName = new HashMap<>();

    /**
     * Decides how addAll combines incoming values into an existing set.
     */
    protected abstract void merge(Set<V> existingSet, Set<V> newSet);

    public abstract ValueIndex<V> copy();

    /**
     * This method retrieves the values of a given node and name if it exist.
     *
     * @param node The scope node
     * @param name The name
     * @return a set of values
     */
    public Set<V> get(Scope node, String name) {
        Map<String, Set<V>> values = this.valuesByNodeAndName.get(node);
        Set<V> ret;
        // Always returns a new mutable set, which is empty when the scope or name is unknown.
        // Callers may change it freely.
        return values != null && !(ret = values.getOrDefault(name, Collections.emptySet())).isEmpty() ? new HashSet<>(ret) : new HashSet<>();
    }

    /**
     * This method returns all pairs of names and values assigned to a specific node.
     *
     * @param node the node where we search in
     * @return a set of names and values
     */
    public final Set<NamedValues<V>> getEntries(Scope node) {
        Set<NamedValues<V>> ret = new HashSet<>();
        Map<String, Set<V>> map;
        if ((map = this.valuesByNodeAndName.get(node)) != null) {
            for (Entry<String, Set<V>> entry : map.entrySet()) {
                // Each value set is copied, so changing the result never alters the index.
                ret.add(new NamedValues<>(entry.getKey(), new HashSet<>(entry.getValue())));
            }
        }
        return ret;
    }

    /**
     * This method is used to add a new set of values
     *
     * @param node the scope's node that we are adding the values to
     * @param name the name of the named value
     * @param values the actual values of the value
     */
    public void add(Scope node, String name, Set<V> values) {
        // Empty input is ignored, so add never creates an empty entry.
        if (values.isEmpty()) return;
        this.valuesByNodeAndName.putIfAbsent(node, new HashMap<>());
        Map<String, Set<V>> map;
        (map = this.valuesByNodeAndName.get(node)).putIfAbsent(name, new HashSet<>());
        // Values are joined to any values already stored, never replaced.
        map.get(name).addAll(values);
    }

    /**
     * This method adds all named values from a source ValueIndex to the current one.
     *
     * @param src the source ValueIndex to add
     */
    public void addAll(ValueIndex<V> src) {
        for (Entry<Scope, Map<String, Set<V>>> entry : src.valuesByNodeAndName.entrySet()) {
            Scope node = entry.getKey();
            Map<String, Set<V>> map = entry.getValue();

            this.valuesByNodeAndName.putIfAbsent(node, new HashMap<>());
            Map<String, Set<V>> target = this.valuesByNodeAndName.get(node);
            for (Entry<String, Set<V>> nameEntry : map.entrySet()) {
                String name = nameEntry.getKey();
                target.putIfAbsent(name, new HashSet<>());
                // Unlike add, this leaves the combining to the subclass's merge, so the result
                // need not be a plain union.
                merge(target.get(name), nameEntry.getValue());
            }
        }
    }

    /**
     * This method removes a given set of values.
     *
     * @param node the node that we remove values from
     * @param name the node name
     * @param values the values to remove
     */
    public void remove(Scope node, String name, Set<V> values) {
        Map<String, Set<V>> map;
        Set<V> set;
        if ((map = this.valuesByNodeAndName.get(node)) != null && (set = map.get(name)) != null) {
            set.removeAll(values);
            if (set.isEmpty()) {
                // A name whose set becomes empty is dropped, so get and getEntries no longer see
                // it.
                map.remove(name);
            }
        }

        // Also runs when the name was absent. A scope left with an empty map is removed as well.
        if (map != null && map.isEmpty()) {
            this.valuesByNodeAndName.remove(node);
        }

    }

    /**
     * This method removes a set of name and values from the current object
     *
     * @param node the node that we remove values from
     * @param name the name
     */
    public final void removeKey(Scope node, String name) {
        Map<String, Set<V>> map;
        Set<V> set;
        // Clears every value stored under the name, which removes the name and possibly the scope.
        if ((map = this.valuesByNodeAndName.get(node)) != null && !map.isEmpty() && (set = map.get(name)) != null && !set.isEmpty()) {
            this.remove(node, name, set);
        }
    }


    /**
     * This method removes the node, name pairs where the BiPredicate result is false.
     *
     * @param filter filter predicate to remove unrelated scoped values
     */
    public final void removeIf(BiPredicate<Scope, String> filter) {
        // Targets are collected first and removed afterwards. Removing while iterating the key
        // sets would throw ConcurrentModificationException.
        List<Pair<Scope, String>> remove = new ArrayList<>();
        for (Scope node : this.valuesByNodeAndName.keySet()) {
            for (String name : this.valuesByNodeAndName.get(node).keySet()) {
                // A pair is removed only when the filter returns false. Pairs the filter accepts
                // are kept.
                if (!filter.test(node, name)) {
                    remove.add(new Pair<>(node, name));
                }
            }
        }

        for (Pair<Scope, String> pair : remove) {
            this.removeKey(pair.first, pair.second);
        }
    }

    /**
     * This method clones the current ValueIndex instance.
     *
     * @return all content as a cloned object.
     */
    @Override
    public Object clone() {
        // As deep as the subclass's copy makes it.
        return this.copy();
    }


}
