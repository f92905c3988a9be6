/*
 * Carries the visited paths, caller and root used when checking one edge; toFileFilter turns
 * visitedPaths into a File predicate.
 */
package unnamed;

import java.io.File;
import java.nio.file.Path;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public final class EdgeRemovalContext {
    final Set<Path> visitedPaths;
    public final Path callerPath;
    public final Path rootPath;

    public EdgeRemovalContext(Set<Path> visitedPaths, Path callerPath, Path rootPath) {
        this.visitedPaths = visitedPaths;
        this.callerPath = callerPath;
        this.rootPath = rootPath;
    }

    public final Predicate<File> toFileFilter() {
        // Paths are made absolute Files once, so tested Files match only in that same absolute
        // form.
        Set<File> absoluteFiles = visitedPaths.stream().map(path -> path.toFile().getAbsoluteFile()).collect(Collectors.toSet());
        return absoluteFiles::contains;
    }
}
