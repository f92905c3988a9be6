// Stand-in for the outside class-hierarchy library's collected build warnings.
package unnamed;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The warnings raised while building class hierarchies; empty until one is added. */
public final class BuildWarnings {
    private static final List<BuildWarning> WARNINGS = new CopyOnWriteArrayList<>();

    private BuildWarnings() {
    }

    public static void add(BuildWarning warning) {
        WARNINGS.add(warning);
    }

    /** A snapshot of the warnings added so far. */
    public static Iterator<BuildWarning> iterator() {
        return WARNINGS.iterator();
    }
}
