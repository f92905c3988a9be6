/*
 * Directed import graph built on jgrapht's DefaultDirectedGraph, which rejects parallel edges and
 * allows self-loops. Lookups by path build a throwaway FileNode, which works because FileNode
 * equality depends only on the path.
 */
package unnamed;

import org.jgrapht.graph.DefaultDirectedGraph;
import org.jgrapht.graph.DefaultEdge;

/**
 * Import graph of files: an edge runs from a file to each file it imports.
 */
public final class FileGraph extends DefaultDirectedGraph<FileNode, DefaultEdge> {

    public FileGraph(Class<? extends DefaultEdge> edgeClass) {
        super(edgeClass);
    }

    public final boolean hasNode(String path) {
        return containsVertex(new FileNode(path));
    }

    /**
     * Null when the graph has no file of that path.
     */
    public final FileNode getNode(String path) {
        FileNode node = new FileNode(path);
        // The node returned is the newly built equal instance, not the one stored in the graph.
        return containsVertex(node) ? node : null;
    }
}
