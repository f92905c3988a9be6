/*
 * Holds the set of listed file paths for each dependency location, and leaves it to subclasses to
 * decide in collectFiles which of those files to return.
 */
package unnamed;

import java.util.Map;
import java.util.Set;

/**
 * The files listed for each dependency location.
 */
public abstract class AbstractPathMap {
    protected final Map<DependencyLocation, Set<String>> filesByDependency;

    protected AbstractPathMap(Map<DependencyLocation, Set<String>> filesByDependency) {
        this.filesByDependency = filesByDependency;
    }

    public abstract Set<String> collectFiles();
}
