/*
 * Checks GraphRefiner on a small JavaScript project, and the pruning and DOT export of FileGraph.
 * The refine helper writes the same five files each time, changing only the call in app.js and the
 * type of the vulnerable element. It hands GraphRefiner a hand-built ScanResult of imports and
 * returns the graph that refine fills, and the tests then look for import edges and for files left
 * in the set. The last two tests build graphs straight from path maps with FileGraphs.build.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;
import org.jgrapht.graph.DefaultEdge;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.whitesource.agent.api.model.DependencyInfo;
import org.whitesource.agent.api.model.VulnerableEntity;
import whitesource.via.api.vulnerability.mapping.AnalysisLibVulnerability;
import whitesource.via.api.vulnerability.mapping.VulnerableElement;

class GraphRefinerTest {
    @TempDir
    Path dir;

    /**
     * Paths go through the real path of the temp folder, so they equal the paths the files were
     * written under.
     */
    private String path(String name) throws Exception {
        return dir.toRealPath().resolve(name).toString();
    }

    private void write(String name, String text) throws Exception {
        TestFiles.write(dir, name, text);
    }

    /**
     * Refines app.js -> lib/index.js -> lib/escape.js -> lib/vuln.js and app.js -> util.js, with
     * bad() of lib/vuln.js (lines 1-3) vulnerable, and returns the refined graph; files loses what
     * is dropped. Only app.js calls risky() of lib/index.js, which reaches bad() through escape.js;
     * safe() reaches only plain() of escape.js. firstAppImports are listed before app.js's own
     * two imports.
     */
    private FileGraph refine(String appCall, String elementType, Set<File> files, String... firstAppImports) throws Exception {
        write("app.js", "const lib = require('./lib/index');\nconst util = require('./util');\n" + appCall + "\n");
        write("util.js", "function help() {\n    return 0;\n}\n");
        write("lib/index.js", "const escape = require('./escape');\n"
                + "function safe() {\n    return escape.plain();\n}\n"
                + "function risky() {\n    return escape.escapeAll();\n}\n"
                + "module.exports = { safe: safe, risky: risky };\n");
        write("lib/escape.js", "const vuln = require('./vuln');\n"
                + "function escapeAll() {\n    return vuln.bad();\n}\n"
                + "function plain() {\n    return 0;\n}\nmodule.exports = { escapeAll: escapeAll, plain: plain };\n");
        write("lib/vuln.js", "function bad() {\n    return 2;\n}\nmodule.exports = { bad: bad };\n");
        for (String name : new String[]{"app.js", "util.js", "lib/index.js", "lib/escape.js", "lib/vuln.js"}) {
            files.add(new File(path(name)));
        }
        // The scanner's scan returns null. The test sets only relatedPaths, with app.js as the
        // only entry, and the source path, which is the temp folder.
        AbstractScanner scanner = new AbstractScanner() {
            @Override
            public ScanResult scan(Set<DependencyInfo> dependencies, Set<File> scanned) {
                return null;
            }
        };
        scanner.relatedPaths = Collections.singleton(Path.of(path("app.js")));
        scanner.setSourcePath(dir.toRealPath());
        // A LinkedHashSet keeps insertion order, so firstAppImports come ahead of index.js and
        // util.js in the imports of app.js.
        Set<String> appImports = new LinkedHashSet<>();
        for (String name : firstAppImports) {
            appImports.add(path(name));
        }
        appImports.addAll(List.of(path("lib/index.js"), path("util.js")));
        // The import lists are given by hand: util.js and vuln.js import nothing, and nothing here
        // goes through a real scan.
        ScanResult scanResult = new ScanResult(Map.of(
                path("app.js"), appImports,
                path("lib/index.js"), Set.of(path("lib/escape.js")),
                path("lib/escape.js"), Set.of(path("lib/vuln.js"))));
        AnalysisLibVulnerability vulnerability = new AnalysisLibVulnerability(path("lib"), "CVE-1");
        Multimap<File, VulnerableElement> vulnerabilities = HashMultimap.create();
        vulnerabilities.put(new File("vuln.js"), new VulnerableElement(new VulnerableEntity("bad", elementType, 1, 3), "CVE-1"));
        FileGraph graph = new FileGraph(DefaultEdge.class);

        // The graph starts empty; refine fills it from scanResult and removes from files whatever
        // it drops.
        new GraphRefiner(1, scanner, new JavaScriptEdgeRemovalChecker()).refine(graph, files, vulnerabilities, vulnerability, scanResult);
        return graph;
    }

    private boolean importEdge(FileGraph graph, String from, String to) throws Exception {
        return graph.containsEdge(graph.getNode(path(from)), graph.getNode(path(to)));
    }

    @Test
    void removesImportEdgesWhoseCallsReachNoVulnerableFunction() throws Exception {
        Set<File> files = new HashSet<>();
        FileGraph graph = refine("lib.safe();", "function", files);

        // safe() only reaches plain(), so the edge from app.js to index.js goes, util.js is left
        // with no node, and vuln.js leaves the file set.
        assertFalse(importEdge(graph, "app.js", "lib/index.js"));
        assertFalse(graph.hasNode(path("util.js")));
        assertFalse(files.contains(new File(path("lib/vuln.js"))));

        files.clear();
        graph = refine("lib.risky();", "function", files);

        // risky() reaches bad() through escapeAll(), so the whole chain and vuln.js stay.
        assertTrue(importEdge(graph, "app.js", "lib/index.js"));
        assertTrue(importEdge(graph, "lib/index.js", "lib/escape.js"));
        assertTrue(files.contains(new File(path("lib/vuln.js"))));

        files.clear();
        // Wrapping the call in an exported function changes nothing: the edge still goes when only
        // safe() is called.
        graph = refine("function show() {\n    return lib.safe();\n}\nmodule.exports = { show: show };", "function", files);

        assertFalse(importEdge(graph, "app.js", "lib/index.js"));
        assertFalse(files.contains(new File(path("lib/vuln.js"))));

        // A call whose target does not resolve keeps the edge, in a one-line function too.
        files.clear();
        graph = refine("function run(f) { return f(); }\nmodule.exports = { run: run };", "function", files);

        assertTrue(importEdge(graph, "app.js", "lib/index.js"));

        // The other imports of a file that imports the vulnerable file are checked too.
        files.clear();
        // app.js imports vuln.js directly and lists it first, yet its import of index.js still
        // goes because safe() reaches nothing vulnerable.
        graph = refine("const vuln = require('./lib/vuln');\nlib.safe();", "function", files, "lib/vuln.js");

        assertFalse(importEdge(graph, "app.js", "lib/index.js"));

        files.clear();
        // With element type global instead of function, the same safe() call keeps the edge.
        graph = refine("lib.safe();", "global", files);

        assertTrue(importEdge(graph, "app.js", "lib/index.js"));
    }

    @Test
    void toDotQuotesPathsAsVertexIds() {
        // The map gives each file's imports; here /a.js imports /b.js.
        FileGraph graph = FileGraphs.build(Map.of("/a.js", Set.of("/b.js")));

        String dot = PathGraphPruner.toDot(graph);

        // Each vertex id is its path in double quotes.
        assertTrue(dot.contains("\"/a.js\" -> \"/b.js\""), dot);
    }

    @Test
    void pruneGraphKeepsOnlyFilesBetweenRelatedAndVulnerablePaths() {
        // util.js leads to no vulnerable file and other.js is not reached from app.js, so pruning
        // must drop both.
        FileGraph graph = FileGraphs.build(Map.of(
                "/app.js", Set.of("/lib/index.js", "/util.js"),
                "/lib/index.js", Set.of("/lib/vuln.js"),
                "/other.js", Set.of("/lib/vuln.js")));

        // The second argument names the starting files and the third the vulnerable ones.
        new DefaultPathGraphPruner().pruneGraph(graph, Set.of(Path.of("/app.js")), Set.of(Path.of("/lib/vuln.js")));

        Set<String> kept = new HashSet<>();
        graph.vertexSet().forEach(node -> kept.add(node.getPath()));
        assertEquals(Set.of("/app.js", "/lib/index.js", "/lib/vuln.js"), kept);
    }
}
