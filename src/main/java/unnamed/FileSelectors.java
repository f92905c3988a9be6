/*
 * Builds a FileSelector from a set of path strings.
 */
package unnamed;

import java.io.File;
import java.util.Set;
import java.util.stream.Collectors;

public final class FileSelectors {
    private FileSelectors() {
    }

    /**
     * Accepts exactly the given paths, compared as absolute files.
     */
    public static FileSelector of(Set<String> paths) {
        // Paths are made absolute once up front, and each tested file is made absolute against the
        // same working folder; nothing is normalized, so a/../b and b do not match each other.
        Set<File> files = paths.stream().map(path -> new File(path).getAbsoluteFile()).collect(Collectors.toSet());
        return file -> files.contains(file.getAbsoluteFile());
    }
}
