// Stand-in for the outside call-graph library's analysis caches.
package unnamed;

import java.util.HashMap;
import java.util.Map;

/** Caches kept during an analysis, which may be dropped when memory runs low. */
public final class AnalysisCaches {
    public final Store store = new Store();

    /** The two cache maps. */
    public static final class Store {
        public final Map<Object, Object> primary = new HashMap<>();
        public final Map<Object, Object> secondary = new HashMap<>();
    }
}
