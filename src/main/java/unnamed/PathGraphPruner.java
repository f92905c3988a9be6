package unnamed;

import java.io.File;
import java.io.StringWriter;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

import org.jgrapht.Graphs;
import org.jgrapht.graph.DefaultEdge;
import org.jgrapht.nio.dot.DOTExporter;

import whitesource.analysis.utils.ViaLogger;
import whitesource.via.api.vulnerability.mapping.VulnerableElement;

/**
 * Base for pruning file import graphs. Subclasses supply root detection and the mapping between
 * local and full paths.
 */
public abstract class PathGraphPruner {
    public static final ViaLogger logger = ViaLogger.getInstance();

    /**
     * Maps the given paths to graph vertices, expands them with the reachability finder
     * and returns the valid paths of the resulting vertices.
     */
    private Set<Path> resolveVertexPaths(FileGraph graph, Set<Path> paths) {
        // Paths that are not graph vertices are ignored, so the result is empty if none are
        // present.
        Set<FileNode> intermediateSet = new HashSet<>();

        paths.forEach(new java.util.function.Consumer<Path>() {
            public void accept(Path path) {
                String pathString = path.toString();
                if (graph.hasNode(pathString)) {
                    intermediateSet.add(graph.getNode(pathString));
                }
            }
        });

        ReachabilityFinder finder = new ReachabilityFinder();
        Collection<FileNode> resultSet = ReachabilityFinder.findReachable(graph, intermediateSet);

        // Skip vertices whose path cannot be parsed
        return resultSet.stream()
                .filter(new java.util.function.Predicate<FileNode>() {
                    public boolean test(FileNode vertex) {
                        // Vertices with unparseable paths are dropped here, so null never appears
                        // in the result.
                        return parsePath(vertex.getPath()) != null;
                    }
                })
                .map(new java.util.function.Function<FileNode, Path>() {
                    public Path apply(FileNode vertex) {
                        return parsePath(vertex.getPath());
                    }
                })
                .collect(java.util.stream.Collectors.toSet());
    }

    public static String toDot(FileGraph graph) {
        DOTExporter<FileNode, DefaultEdge> dotExporter = new DOTExporter<>();

        // Vertices are identified by their quoted path
        dotExporter.setVertexIdProvider(new java.util.function.Function<FileNode, String>() {
            public String apply(FileNode vertex) {
                // Quoting lets paths containing slashes and dots serve as DOT vertex ids.
                return new StringBuilder("\"").append(vertex.getPath()).append("\"").toString();
            }
        });

        StringWriter writer = new StringWriter();
        dotExporter.exportGraph(graph, writer);
        return writer.toString();
    }

    public abstract Set<Path> getRootPaths(FileGraph graph);

    public abstract Path toLocalPath(Path path);

    /**
     * Filters paths that exist within the provided graph.
     */
    public static Set<Path> retainPathsInGraph(FileGraph graph, Set<Path> paths) {
        // Create a copy of the paths set to avoid modifying the original
        Set<Path> remainingPaths = new HashSet<>(paths);
        Set<Path> pathsToRemove = new HashSet<>();

        // Iterate over the paths and check if each one exists in the graph
        for (Path path : remainingPaths) {
            if (!graph.hasNode(path.toString())) {
                pathsToRemove.add(path); // Mark for removal
            }
        }

        // Remove paths not found in the graph
        remainingPaths.removeAll(pathsToRemove);

        return remainingPaths;
    }

    public final void pruneGraph(FileGraph graph, Set<Path> relatedPaths, Set<Path> vulnerablePaths) {
        // Resolve vertex paths from the first set in the graph and from the second set in the reversed graph
        Set<Path> reachableFromRelated = resolveVertexPaths(graph, relatedPaths);
        FileGraph reversedGraph;
        // Resolving over a reversed copy follows edges backwards, giving the files that lead to
        // vulnerablePaths. A vertex survives only if it is reached from relatedPaths and also leads
        // to vulnerablePaths.
        Graphs.addGraphReversed(reversedGraph = new FileGraph(DefaultEdge.class), graph);
        Set<Path> leadingToVulnerable = resolveVertexPaths(reversedGraph, vulnerablePaths);

        // Only vertices found in both resolved sets are kept
        Set<FileNode> verticesToRemove = new HashSet<>();
        graph.vertexSet().forEach(new java.util.function.Consumer<FileNode>() {
            public void accept(FileNode vertex) {
                // A vertex whose path cannot be parsed gives null, which neither set holds, so
                // that vertex is removed.
                if (reachableFromRelated.contains(parsePath(vertex.getPath())) &&
                        leadingToVulnerable.contains(parsePath(vertex.getPath()))) {
                    return; // Keep this vertex
                }
                verticesToRemove.add(vertex); // Mark vertex for removal
            }
        });

        // Remove marked vertices from the graph
        graph.removeAllVertices(verticesToRemove);
    }

    /**
     * Depth-first walk from the entry paths. seenPaths is shared across the whole walk, so each
     * neighbor is handled once even when it is reachable from several callers.
     */
    public static void pruneEdges(RefinementContext refinementContext) {
        // Destructuring the refinementContext fields
        Set<Path> entryPaths = refinementContext.entryPaths;
        FileGraph graph = refinementContext.graph;
        Set<Path> blockedPaths = refinementContext.blockedPaths;
        Set<Path> targetPaths = refinementContext.targetPaths;
        Map<Path, Collection<VulnerableElement>> vulnerabilities = refinementContext.vulnerabilities;
        EdgeRemovalChecker edgeChecker = refinementContext.edgeChecker;
        Path rootPath = refinementContext.rootPath;

        // Initialize stacks and sets
        Stack<Path> pathStack = new Stack<>();
        Set<Path> seenPaths = new HashSet<>();

        // Add entry paths to the stack
        pathStack.addAll(entryPaths);

        // Main loop for traversing graph
        while (!pathStack.isEmpty()) {
            // Entry paths come from retainPathsInGraph, and pushed paths are neighbors, so every
            // popped path is a vertex.
            Path currentPath = pathStack.pop();

            // Iterate through neighbors of the current vertex
            Iterator<FileNode> iterator = Graphs.successorListOf(graph, graph.getNode(currentPath.toString())).iterator();

            while (iterator.hasNext()) {
                FileNode neighbor = iterator.next();
                Path neighborPath = Paths.get(neighbor.getPath());

                // A blocked neighbor is neither checked nor followed; the other neighbors still are
                if (blockedPaths.contains(neighborPath)) {
                    continue;
                }

                if (seenPaths.contains(neighborPath)) {
                    continue;
                }

                // A neighbor is marked before the target check, so a target reached again through
                // another caller is not re-evaluated.
                seenPaths.add(neighborPath);

                // Check if the path matches target paths
                if (targetPaths.contains(neighborPath)) {
                    // The shared targetPaths stay unchanged. The checker sees the targets plus the
                    // current caller as visited.
                    Set<Path> updatedTargetPaths = new HashSet<>(targetPaths);
                    updatedTargetPaths.add(currentPath);
                    EdgeRemovalContext removalContext = new EdgeRemovalContext(updatedTargetPaths, currentPath, rootPath);

                    if (edgeChecker.canRemoveEdge(graph, removalContext, vulnerabilities)) {
                        DefaultEdge edgeToRemove = graph.getEdge(graph.getNode(currentPath.toString()), graph.getNode(neighborPath.toString()));
                        graph.removeEdge(edgeToRemove);
                        logger.log("Removed edge: " + edgeToRemove);
                    }
                }

                // Follow the neighbor only if the edge to it is still in the graph
                if (graph.containsEdge(graph.getNode(currentPath.toString()), graph.getNode(neighborPath.toString()))) {
                    pathStack.push(neighborPath);
                }
            }
        }
    }

    public static void mergeInto(FileGraph sourceGraph, FileGraph targetGraph) {
        // Adds every vertex and edge of sourceGraph to targetGraph. Elements already present in
        // the target are kept.
        Graphs.addGraph(targetGraph, sourceGraph);
    }

    /**
     * Removes the files of vulnerability paths that are not referenced by the graph.
     */
    public final void removeUnreferencedFiles(FileGraph graph, Map<Path, Collection<VulnerableElement>> vulnerabilities, Set<File> files, Set<Path> targetPaths) {
        // Resolve vertex paths for the target paths
        Set<Path> resolvedVertexPaths = resolveVertexPaths(graph, targetPaths);

        // Iterate over vulnerabilities and filter out paths not related to the target paths
        for (Path vulnerabilityPath : vulnerabilities.keySet()) {
            // The match uses Path equality against the parsed vertex paths, so differently written
            // forms of the same file do not match.
            if (!resolvedVertexPaths.contains(vulnerabilityPath)) {
                // If not related, remove the vulnerability file path from the set of files
                files.remove(resolveFullPath(vulnerabilityPath).toFile());
            }
        }
    }

    // Method to resolve full file path, to be defined in subclass
    protected abstract Path resolveFullPath(Path path);

    /**
     * Safe wrapper, parsing file paths.
     */
    protected static Path parsePath(String pathString) {
        try {
            return Paths.get(pathString);
        } catch (InvalidPathException e) {
            // Logging the error with exception message
            logger.debug(new StringBuilder("Encountered invalid path during refinement: ").append(e.getMessage()).toString());
            // null marks an unparseable path, and every caller must filter it out.
            return null;
        }
    }
}
