/*
 * Pruner for import graphs whose vertex paths are already local. The root paths are the parsed
 * paths of the files that have at least one importer, and both path conversions only make the path
 * absolute and normalize it.
 */
package unnamed;

import java.nio.file.Path;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Prunes import graphs whose vertices are absolute paths of this machine.
 */
public final class DefaultPathGraphPruner extends PathGraphPruner {

    /**
     * Every imported file: its incoming import edges are the ones that may be removed.
     */
    @Override
    public final Set<Path> getRootPaths(FileGraph graph) {
        // Files that no other file imports, with in-degree 0, are left out, and vertices whose
        // parsed path is null are dropped.
        return graph.vertexSet().stream()
                .filter(vertex -> graph.inDegreeOf(vertex) > 0)
                .map(vertex -> parsePath(vertex.getPath()))
                .filter(path -> path != null)
                .collect(Collectors.toSet());
    }

    @Override
    public final Path toLocalPath(Path path) {
        // For example, a/../b.py read from the working folder /work becomes /work/b.py.
        return path.toAbsolutePath().normalize();
    }

    @Override
    protected final Path resolveFullPath(Path path) {
        return path.toAbsolutePath().normalize();
    }
}
