/*
 * Value holder for one dependency's path; it keeps Object's identity equality, so map keys built
 * from it compare by instance.
 */
package unnamed;

import java.nio.file.Path;

/**
 * Where a dependency lies: a folder, or a single .py file.
 */
public final class DependencyLocation {
    public final Path path;

    public DependencyLocation(Path path) {
        this.path = path;
    }
}
