/*
 * Bundles the inputs PathGraphPruner.pruneEdges reads for one traversal. The constructor renames
 * its arguments: pruned paths become entryPaths, vulnerability paths become blockedPaths and root
 * paths become targetPaths, so callers must pass them in this order.
 */
package unnamed;

import java.nio.file.Path;
import java.util.Collection;
import java.util.Map;
import java.util.Set;

import whitesource.via.api.vulnerability.mapping.VulnerableElement;

public final class RefinementContext {
    final FileGraph graph;
    final Set<Path> entryPaths;
    final Set<Path> blockedPaths;
    final Map<Path, Collection<VulnerableElement>> vulnerabilities;
    final Set<Path> targetPaths;
    final EdgeRemovalChecker edgeChecker;
    /**
     * Passed into each EdgeRemovalContext; GraphRefiner supplies the scanner's source path here.
     */
    final Path rootPath;

    public RefinementContext(FileGraph graph,
                             Set<Path> prunedPaths,
                             Set<Path> vulnerabilityPaths,
                             Map<Path, Collection<VulnerableElement>> vulnerabilities,
                             Set<Path> rootPaths,
                             EdgeRemovalChecker edgeChecker,
                             Path rootPath) {

        this.graph = graph;
        this.entryPaths = prunedPaths;
        this.blockedPaths = vulnerabilityPaths;
        this.vulnerabilities = vulnerabilities;
        this.targetPaths = rootPaths;
        this.edgeChecker = edgeChecker;
        this.rootPath = rootPath;
    }
}
