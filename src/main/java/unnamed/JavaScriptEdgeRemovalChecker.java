/*
 * Runs the JavaScript analysis on one caller file and turns the resulting call sites into a
 * directed graph of CallGraphNode. It analyzes the file, then the functions nested in it, links
 * the file node to each of those functions, and walks call sites breadth-first from all of them.
 * Each resolved file or function callee adds an edge, and each unresolved, non-synthetic call site
 * adds a visited placeholder. The root node is kept in a field for getRootNode, so it reflects the
 * most recent buildCallGraph call.
 */
package unnamed;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayDeque;
import java.util.Collections;
import java.util.Deque;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

import org.jgrapht.graph.DefaultDirectedGraph;
import org.jgrapht.graph.DefaultEdge;

import whitesource.analysis.utils.ViaLogger;

/**
 * Builds the call graph of a caller file from the JavaScript analysis, started from the file and
 * the functions declared in it: the file is the root, each file and function reached is a node with
 * its original lines, and a call site whose target did not resolve is a node marked visited. Only
 * the files of the context are entered.
 */
public final class JavaScriptEdgeRemovalChecker extends EdgeRemovalChecker {
    /**
     * Replaced on every buildCallGraph call, and null before the first one.
     */
    private CallGraphNode rootNode;

    @Override
    public final DefaultDirectedGraph<CallGraphNode, DefaultEdge> buildCallGraph(EdgeRemovalContext context) {
        // The parser is recreated and pointed at the context's root before the facade uses it.
        SourceParser store = SourceParser.recreate(Language.JavaScript);
        store.rootPath = context.rootPath;
        AnalysisFacade facade = new AnalysisFacade(Language.JavaScript, String.valueOf(context.rootPath),
                new AnalysisOptions(), ViaLogger.getInstance()::debug, store, state -> false, context.toFileFilter());
        SourceFile caller = facade.analyzer.parse(context.callerPath.toString());
        facade.analyze(Collections.singleton(caller));
        // Functions that only other files call start next, from the file's exit state, so their
        // calls reach the graph too.
        Set<Scope> functions = caller.collectNestedScopes().stream()
                .filter(scope -> scope instanceof SymbolInfo).collect(Collectors.toSet());
        facade.analyze(functions);

        DefaultDirectedGraph<CallGraphNode, DefaultEdge> graph = new DefaultDirectedGraph<>(DefaultEdge.class);
        rootNode = nodeOf(caller, NodeType.File);
        graph.addVertex(rootNode);
        // Every nested function is linked to the file even if nothing in the file calls it, so
        // functions that only other files call stay in the graph.
        functions.forEach(function -> link(graph, rootNode, nodeOf(function, NodeType.Function)));
        // Queue order is the file first, then its functions, and seen holds all of them so that
        // none is queued twice.
        Deque<Scope> queue = new ArrayDeque<>(functions);
        queue.addFirst(caller);
        Set<Scope> seen = new HashSet<>(queue);
        while (!queue.isEmpty()) {
            Scope scope = queue.poll();
            CallGraphNode from = nodeOf(scope, scope instanceof SourceFile ? NodeType.File : NodeType.Function);
            scope.getDependencyIndex().callSites.forEach((site, callees) -> {
                // A call site whose callee name carries the parser's synthetic prefix adds no
                // placeholder.
                if (callees.isEmpty() && !isSynthetic(site)) {
                    // A site without a start position gets line -1 for both ends.
                    int line = site.getStart() == null ? -1 : site.getStart().line;
                    CallGraphNode missing = new CallGraphNode(pathOf(site.getScope()), NodeType.Function, line, line);
                    missing.visited = true;
                    link(graph, from, missing);
                    // In a one-line function the missing target's node is the function's own.
                    graph.vertexSet().stream().filter(missing::equals).forEach(node -> node.visited = true);
                }
                for (Scope callee : callees) {
                    // Other kinds of callee are skipped: they get no node and are not expanded.
                    if (callee instanceof SourceFile || callee instanceof SymbolInfo) {
                        link(graph, from, nodeOf(callee, callee instanceof SourceFile ? NodeType.File : NodeType.Function));
                        // The edge is added each time the callee appears, but the callee is
                        // expanded only once.
                        if (seen.add(callee)) {
                            queue.add(callee);
                        }
                    }
                }
            });
        }
        return graph;
    }

    @Override
    protected final CallGraphNode getRootNode() {
        return rootNode;
    }

    private static boolean isSynthetic(Expression site) {
        // Only a direct call of a plain name can count as synthetic, so a member call never does.
        return site instanceof CallNode && ((CallNode) site).callee instanceof NameNode
                && ((NameNode) ((CallNode) site).callee).name.startsWith(JavaScriptParser.SYNTHETIC_PREFIX);
    }

    private static void link(DefaultDirectedGraph<CallGraphNode, DefaultEdge> graph, CallGraphNode from, CallGraphNode to) {
        // Adding a vertex that is already present changes nothing, and a repeated edge between the
        // same nodes is not added again, since this graph type allows no multiple edges.
        graph.addVertex(to);
        graph.addEdge(from, to);
    }

    private static Path pathOf(Scope scope) {
        // A relative file name stays relative, because no path is made absolute here.
        return Paths.get(scope.getFileName());
    }

    /**
     * A scope's node spans its original start and end lines.
     */
    private static CallGraphNode nodeOf(Scope scope, NodeType type) {
        int start = scope.getStart() == null ? -1 : scope.getStart().line;
        int end = scope.end == null ? start : scope.end.line;
        return new CallGraphNode(pathOf(scope), type, start, end);
    }
}
