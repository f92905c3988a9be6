/*
 * Decides whether an import edge can be dropped by building a call graph for the caller and
 * checking its leaves. Subclasses supply buildCallGraph and getRootNode; canRemoveEdge calls
 * buildCallGraph first, and collectLeafNodes walks depth-first from the root, so the root must be
 * a vertex of the graph just built. Removal is refused when the graph is null, when any vertex is
 * marked visited, or when a leaf in the file graph is an unvisited function or overlaps a
 * vulnerable element.
 */
package unnamed;

import java.nio.file.Path;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.jgrapht.graph.DefaultDirectedGraph;
import org.jgrapht.graph.DefaultEdge;
import org.jgrapht.traverse.DepthFirstIterator;

import whitesource.analysis.utils.ViaLogger;
import whitesource.via.api.vulnerability.mapping.VulnerableElement;

public abstract class EdgeRemovalChecker {
    private ViaLogger logger = ViaLogger.getInstance();

    private static boolean sameFile(CallGraphNode callGraphNode, Path path) {
        // Check if the paths are the same
        return callGraphNode.filePath.equals(path);
    }

    /**
     * Keeps leaf nodes whose file path, as a string, is a vertex of the file graph; leaves in
     * other files are ignored by the later checks.
     */
    private static Set<CallGraphNode> retainGraphNodes(Set<CallGraphNode> nodes, FileGraph graph) {
        Set<CallGraphNode> filteredNodes = new HashSet<>();
        // Iterate over the nodes to filter those in the graph
        for (CallGraphNode node : nodes) {
            if (graph.hasNode(node.filePath.toString())) {
                filteredNodes.add(node);
            }
        }
        return filteredNodes;
    }

    public final boolean canRemoveEdge(FileGraph graph, EdgeRemovalContext context, Map<Path, Collection<VulnerableElement>> map) {
        DefaultDirectedGraph<CallGraphNode, DefaultEdge> callGraph;
        if ((callGraph = buildCallGraph(context)) == null) {
            logger.log("Call graph is null, edge is not removed.");
            return false;
        }

        // A vertex flagged visited is logged as a missing target, and the edge is kept.
        if (callGraph.vertexSet().stream().anyMatch(CallGraphNode::isVisited)) {
            logger.log("Missing target detected, refinement for " + context.callerPath + " failed.");
            return false;
        }

        Set<CallGraphNode> leafNodes = collectLeafNodes(callGraph);
        Set<CallGraphNode> filteredNodes = retainGraphNodes(leafNodes, graph);
        Set<Path> visitedPaths = context.visitedPaths;

        // Iterate over filtered nodes to check criteria
        for (CallGraphNode node : filteredNodes) {
            // A function leaf in a file outside the context's visited paths blocks removal, as
            // does any leaf matching a vulnerable element.
            boolean isNotVisited = !visitedPaths.contains(node.filePath) && NodeType.Function.equals(node.type);
            if (isNotVisited || matchesVulnerable(map, node)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Returns true at the first matching element. A typed, non-global element needs the node to be
     * a function in the same file whose lines lie inside the element's range, e.g. element 10..40
     * contains node 12..20; a null-typed or global element matches any node in its file.
     */
    private static boolean matchesVulnerable(Map<Path, Collection<VulnerableElement>> map, CallGraphNode callGraphNode) {
        // Iterate over the entries of the map
        Iterator<Map.Entry<Path, Collection<VulnerableElement>>> iterator = map.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry<Path, Collection<VulnerableElement>> entry = iterator.next();
            Path path = entry.getKey();
            Collection<VulnerableElement> vulnerableElements = entry.getValue();

            // Iterate over vulnerable elements in the collection
            for (VulnerableElement element : vulnerableElements) {
                boolean matches = false;

                String type = element.getType();

                if (type != null && !"global".equalsIgnoreCase(type)) {
                    // Check if the file path matches and if the element falls within the source code region
                    if (sameFile(callGraphNode, path)) {
                        if (element.getStartLine() <= callGraphNode.startLine &&
                                element.getEndLine() >= callGraphNode.endLine &&
                                NodeType.Function.equals(callGraphNode.type)) {
                            matches = true;
                        }
                    }
                } else {
                    // Check if the file path matches if type is null or "global"
                    matches = sameFile(callGraphNode, path);
                }

                // If a match is found, return true
                if (matches) {
                    return true;
                }
            }
        }

        return false;
    }

    public abstract DefaultDirectedGraph<CallGraphNode, DefaultEdge> buildCallGraph(EdgeRemovalContext context);

    protected abstract CallGraphNode getRootNode();

    /**
     * Only vertices reachable from the root are visited, so leaves in disconnected parts of the
     * call graph are not collected.
     */
    private Set<CallGraphNode> collectLeafNodes(DefaultDirectedGraph<CallGraphNode, DefaultEdge> graph) {
        Set<CallGraphNode> leafNodes = new HashSet<>();
        DepthFirstIterator<CallGraphNode, DefaultEdge> iterator = new DepthFirstIterator<>(graph, getRootNode());

        // Iterate over the graph and collect nodes with an out-degree of 0
        while (iterator.hasNext()) {
            CallGraphNode node = iterator.next();
            if (graph.outDegreeOf(node) == 0) {
                leafNodes.add(node);
            }
        }

        return leafNodes;
    }
}
