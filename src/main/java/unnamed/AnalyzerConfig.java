/*
 * Holds mutable settings for building an analysis; by default it has fresh default options, a
 * logger that drops messages and a stop predicate that never fires.
 */
package unnamed;

import java.io.File;
import java.nio.file.Path;
import java.util.function.Consumer;
import java.util.function.Predicate;

public final class AnalyzerConfig {
    public Language language;
    public File baseDir;
    public AnalysisOptions options = new AnalysisOptions();
    public SourceParser store;
    public Consumer<String> logger = s -> {};
    public Predicate<ProgressState> filter = state -> false;
    public Path rootPath;
    public Predicate<File> fileFilter;
}
