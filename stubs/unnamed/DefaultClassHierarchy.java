// Stand-in for the outside class-hierarchy library's hierarchy builder.
package unnamed;

import java.util.concurrent.ConcurrentHashMap;

/** A class hierarchy over a scope. Nothing is loaded; only the loader set is checked. */
public final class DefaultClassHierarchy {

    /** Fails when the loader set is empty, since there is nothing to build from. */
    public DefaultClassHierarchy(HierarchyScope scope, LoaderSet loaders, TypeHierarchy parent,
            ConcurrentHashMap<String, ClassModel> classes) throws HierarchyBuildException {
        if (loaders.loaders.isEmpty())
            throw new HierarchyBuildException("no class loaders in scope");
    }
}
