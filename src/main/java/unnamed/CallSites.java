/*
 * Maps each call expression to the set of scopes it may invoke.
 */
package unnamed;

import com.google.common.collect.Sets;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class CallSites {
    public Map<Expression, Set<Scope>> callSites = new HashMap<>();

    public final Set<Scope> allCallees() {
        // Unions every site's scopes, so an empty map gives an empty set.
        return callSites.values().stream().reduce(new HashSet<>(), Sets::union);
    }

    @Override
    public final String toString() {
        return "CallSites{" + "callsites=" + callSites + '}';
    }
}
