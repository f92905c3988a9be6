/*
 * Base scanner holding source and target paths; subclasses implement scan, which turns dependency
 * infos and files into a ScanResult.
 */
package unnamed;

import java.io.File;
import java.nio.file.Path;
import java.util.Set;

import org.whitesource.agent.api.model.DependencyInfo;

public abstract class AbstractScanner {
    protected Path sourcePath;
    protected Path targetPath;
    /**
     * GraphRefiner reads relatedPaths as the starting files for pruning the import graph.
     */
    public Set<Path> relatedPaths;
    public int priority;
    public Path rootPath;

    public final Path getSourcePath() {
        return sourcePath;
    }

    public void setSourcePath(Path path) {
        sourcePath = path;
    }

    public final Path getTargetPath() {
        return targetPath;
    }

    public void setTargetPath(Path path) {
        targetPath = path;
    }

    public abstract ScanResult scan(Set<DependencyInfo> set, Set<File> files);

}
