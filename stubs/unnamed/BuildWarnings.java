// Stand-in for the outside class-hierarchy library's collected build warnings.
package unnamed;

import java.util.Collections;
import java.util.Iterator;

/** The warnings raised while building class hierarchies; the stand-in builds none, so raises none. */
public final class BuildWarnings {
    private BuildWarnings() {
    }

    public static Iterator<BuildWarning> iterator() {
        return Collections.emptyIterator();
    }
}
