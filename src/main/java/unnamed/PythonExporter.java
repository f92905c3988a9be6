/*
 * Runs an OS-specific export script that calls a Python interpreter on a project directory, and
 * returns the path of the imports.json it produces. One shared INSTANCE does the work.
 * exportImports sets that instance's interpreter and then asks a cache keyed by canonical root
 * path. A root that is already cached is not exported again, even if a different interpreter is
 * passed. The cache loader writes into a new temporary directory and uses an empty settings file.
 */
package unnamed;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.LoadingCache;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.function.Consumer;

public final class PythonExporter extends Command {
    /**
     * Placed before the script's own arguments; exportImports changes it on the shared INSTANCE.
     */
    private String interpreter = "python";
    static final PythonExporter INSTANCE = new PythonExporter();

    private static final LoadingCache<String, String> importsCache = CacheBuilder.newBuilder().build(new ImportsLoader());
    /**
     * When true, a nonzero exit from the script is swallowed and the expected output path is still
     * returned.
     */
    public static boolean ignoreErrors = false;

    PythonExporter() {
        // The script path is chosen by OS and canonicalized once, when the class initializes
        // INSTANCE.
        super(AnalysisUtils.canonicalPath(AnalysisUtils.selectForOs("python/export.bat", "python/export.sh")), str -> {
        });
    }

    private static String loadImports(String rootPath) {
        try {
            // Canonical keys let differently spelled paths to one directory share a single cache
            // entry.
            return importsCache.get(AnalysisUtils.canonicalPath(rootPath));
        } catch (ExecutionException e) {
            throw new RuntimeException("Couldn't create imports json file for dir " + rootPath, e);
        }
    }

    static File createEmptyJsonFile() {
        try {
            // The file holds only {} and a newline, and it is not deleted here.
            File targetFile = File.createTempFile("TypeAnalyzer", "empty.json");
            try {
                try (PrintWriter out = new PrintWriter(targetFile)) {
                    out.println("{}");
                }
                return targetFile;
            } catch (IOException e) {
                throw new RuntimeException("Couldn't write to file", e);
            }
        } catch (IOException e) {
            throw new RuntimeException("Couldn't create temp file", e);
        }
    }

    public static String exportImports(String interpreter, String rootPath) {
        INSTANCE.interpreter = interpreter;
        return loadImports(rootPath);
    }

    public final String runExporter(String project, String output, String settingsFile, Consumer<String> logger) {
        // Final command line: script path (added by execute), interpreter, -d project, -e output,
        // -s settings.
        List<String> args = Arrays.asList("-d", project, "-e", output, "-s", settingsFile);
        List<String> fullCommand = new LinkedList<>(args);
        fullCommand.add(0, this.interpreter);
        try {
            logger.accept("Running dot exporter: " + fullCommand);
            execute(fullCommand);
        } catch (CommandException e) {
            if (!ignoreErrors) {
                throw e;
            }
        }
        // The path is derived, not read from the script's output. For output /tmp/x/subdir it is
        // the canonical /tmp/x/data/imports.json, returned even when errors were ignored.
        return new File(AnalysisUtils.canonicalPath(Paths.get(new File(output).getParent(), "data", "imports.json").toFile().getAbsolutePath())).getAbsolutePath();
    }
}
