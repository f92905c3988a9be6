/*
 * Static factory that turns a map from each file to its imported files into a FileGraph.
 */
package unnamed;

import java.util.Collection;
import java.util.Map;

import org.jgrapht.graph.DefaultEdge;

public final class FileGraphs {
    private FileGraphs() {
    }

    /**
     * Builds the import graph from each file's imported files.
     */
    public static FileGraph build(Map<String, ? extends Collection<String>> importData) {
        FileGraph graph = new FileGraph(DefaultEdge.class);
        importData.forEach((file, imports) -> {
            FileNode from = new FileNode(file);
            // A file with no imports still becomes a vertex, and a file listed both as a key and
            // as an import is a single vertex, since FileNode equality depends on the path.
            graph.addVertex(from);
            for (String imported : imports) {
                FileNode to = new FileNode(imported);
                graph.addVertex(to);
                // Both ends are added first because addEdge throws on a missing vertex, and a
                // repeated import adds no second edge.
                graph.addEdge(from, to);
            }
        });
        return graph;
    }
}
