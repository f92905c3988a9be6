/*
 * Runs one refinement pass for a vulnerability: builds an import graph from the scan result, keys
 * vulnerable elements by local path, prunes the graph to files between the scanner's related paths
 * and the vulnerable files, lets the EdgeRemovalChecker drop edges into root paths, merges the
 * result into the caller's graph and removes unreferenced vulnerable files from the file set.
 */
package unnamed;

import com.google.common.collect.Multimap;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import whitesource.via.api.vulnerability.mapping.AnalysisLibVulnerability;
import whitesource.via.api.vulnerability.mapping.VulnerableElement;

/**
 * Refines import graphs by removing edges that don't lead to vulnerable code
 */
public final class GraphRefiner {
    private final EdgeRemovalChecker edgeRemovalChecker;
    public final int depth;
    private final PathGraphPruner pruner = new DefaultPathGraphPruner();
    public final AbstractScanner scanner;

    public GraphRefiner(int depth, AbstractScanner scanner, EdgeRemovalChecker edgeRemovalChecker) {
        this.depth = depth;
        this.scanner = scanner;
        this.edgeRemovalChecker = edgeRemovalChecker;
    }

    public final void refine(FileGraph graph, Set<File> files, Multimap<File, VulnerableElement> vulnerabilities, AnalysisLibVulnerability vulnerability, ScanResult scanResult) {
        // Map to store computed local paths and vulnerability elements
        Map<Path, Collection<VulnerableElement>> pathVulnerabilityMap = new HashMap<>();
        FileGraph importGraph = FileGraphs.build(scanResult.importData);

        // Each key is joined onto the local form of the vulnerability's system path; entries
        // sharing a key store the same collection again, so the map holds one entry per file.
        vulnerabilities.entries().forEach(entry -> {
            Path originalPath = Paths.get(pruner.toLocalPath(Paths.get(vulnerability.getVulnerabilitySystemPath())).toString(), entry.getKey().toString());
            pathVulnerabilityMap.put(originalPath, vulnerabilities.get(entry.getKey()));
        });

        Set<Path> vulnerabilityPaths = pathVulnerabilityMap.keySet();
        Set<Path> relatedPaths = this.scanner.relatedPaths;

        this.pruner.pruneGraph(importGraph, relatedPaths, vulnerabilityPaths);

        Set<Path> prunedPaths = PathGraphPruner.retainPathsInGraph(importGraph, relatedPaths);
        Set<Path> rootPaths = this.pruner.getRootPaths(importGraph);

        // Traversal starts from related paths still in the graph, never follows the vulnerable
        // files themselves, and checks edges leading into root paths.
        PathGraphPruner.pruneEdges(new RefinementContext(importGraph, prunedPaths, vulnerabilityPaths, pathVulnerabilityMap, rootPaths, this.edgeRemovalChecker, this.scanner.getSourcePath()));

        PathGraphPruner.mergeInto(importGraph, graph);

        Set<Path> scannerPaths = this.scanner.relatedPaths;

        this.pruner.removeUnreferencedFiles(graph, pathVulnerabilityMap, files, scannerPaths);
    }
}
