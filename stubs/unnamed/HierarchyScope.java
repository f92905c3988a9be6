// Stand-in for the outside class-hierarchy library's analysis scope.
package unnamed;

import java.util.List;

/** What a class hierarchy is built from: the names of its class loaders. */
public final class HierarchyScope {
    public final List<String> classLoaders;

    public HierarchyScope(List<String> classLoaders) {
        this.classLoaders = List.copyOf(classLoaders);
    }
}
