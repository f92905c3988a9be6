// Stand-in for the outside class-hierarchy library's set of class loaders.
package unnamed;

import java.util.List;

/** The class loaders a hierarchy is built with. */
public final class LoaderSet {
    final List<String> loaders;

    public LoaderSet(List<String> loaders) {
        this.loaders = List.copyOf(loaders);
    }
}
