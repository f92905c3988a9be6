/*
 * Graph vertex that wraps a path string. equals, hashCode and toString all use only the path, so
 * separate instances of one path are interchangeable in sets and graphs.
 */
package unnamed;

import java.util.Objects;

/**
 * A file of an import graph, equal to any other node of the same path.
 */
public final class FileNode {
    private final String path;

    public FileNode(String path) {
        this.path = path;
    }

    public final String getPath() {
        return path;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        // A null path equals only another null path, and through Objects.hashCode it hashes to 0.
        if (o == null || getClass() != o.getClass()) return false;
        return Objects.equals(path, ((FileNode) o).path);
    }

    @Override
    public final int hashCode() {
        return Objects.hashCode(path);
    }

    @Override
    public final String toString() {
        return path;
    }
}
