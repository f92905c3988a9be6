/*
 * Identifies a class by its name and the jar path it came from; equality and hashing use both
 * fields.
 */
package unnamed;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Objects;

public final class JarClassEntry {
    String jarPath;
    private final String className;

    public JarClassEntry(String jarPath, String className) {
        this.jarPath = jarPath;
        this.className = className;
    }

    public final String getClassName() {
        return this.className;
    }

    /**
     * Absolute jar paths are shortened to their file name, e.g. an absolute path ending in x.jar
     * gives x.jar, while relative paths come back unchanged even with directories; a malformed
     * path makes Paths.get throw InvalidPathException.
     */
    public final String getFileName() {
        Path path = Paths.get(this.jarPath);
        if (path.isAbsolute()) {
            return path.getFileName().toString();
        }

        return this.jarPath;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o != null && this.getClass() == o.getClass()) {

            JarClassEntry v = (JarClassEntry) o;
            if (Objects.equals(this.className, v.className) && Objects.equals(this.jarPath, v.jarPath)) {
                return true;
            }

            return false;
        }

        return false;
    }

    @Override
    public final int hashCode() {
        // Hashes the same two fields that equals compares.
        return Objects.hash(this.className, this.jarPath);
    }

    @Override
    public final String toString() {
        return new StringBuilder("JarClassEntry{jarPath='").append(this.jarPath).append('\'').append(", className='").append(this.className).append('\'').append('}').toString();
    }
}
