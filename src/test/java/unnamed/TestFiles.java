/*
 * Shared helper that writes test source files under a temp folder and returns their paths.
 */
package unnamed;

import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Writes the small source trees the tests analyze.
 */
final class TestFiles {
    private TestFiles() {
    }

    /**
     * Writes text to name under the real path of dir, making folders as needed.
     */
    static Path write(Path dir, String name, String text) throws Exception {
        // Resolving the folder's real path first removes symlinks from the returned path, so
        // strings built from it match the real paths in expected tree strings.
        Path file = dir.toRealPath().resolve(name);
        Files.createDirectories(file.getParent());
        // Files.writeString creates or overwrites the file, in UTF-8.
        Files.writeString(file, text);
        return file;
    }
}
