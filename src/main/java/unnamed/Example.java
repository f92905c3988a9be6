/*
 * Command-line demo of the analysis. It checks the two arguments and gathers the folder's matching
 * files in sorted order. For each file it builds a fresh facade, parses the file, prints the tree,
 * analyzes from the file and walks the call sites breadth-first to print the edges. A file that
 * throws a RuntimeException is reported and skipped, so one bad file does not stop the rest.
 */
package unnamed;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayDeque;
import java.util.Collections;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Example: parses every JavaScript or Python file of a folder, analyzes from each file, and prints
 * each file's tree and the call edges found. Run it from the repository root, where python/,
 * python_core/, javascript_core/ and stubs/babel/ are found.
 */
public final class Example {
    private Example() {
    }

    public static void main(String[] args) throws IOException {
        // Any argument count other than two, or an unknown language name, falls through to the
        // usage message.
        Language language = args.length == 2 ? languageOf(args[0]) : null;
        if (language == null) {
            System.out.println("Usage: Example javascript|python FOLDER");
            return;
        }
        Path folder = Paths.get(args[1]).toAbsolutePath().normalize();
        if (!Files.isDirectory(folder)) {
            System.out.println("No such folder: " + folder);
            return;
        }
        List<Path> files;
        // The try block closes the Files.walk stream, releasing the directory handles it opens;
        // sorting gives a stable output order.
        try (Stream<Path> walk = Files.walk(folder)) {
            files = walk.filter(file -> isSource(language, file)).sorted().collect(Collectors.toList());
        }
        if (files.isEmpty()) {
            System.out.println("No " + args[0] + " files in " + folder);
            return;
        }
        for (Path file : files) {
            // A new facade is built for each file; its stop predicate never fires, its file filter
            // accepts every file, and its log messages are discarded.
            AnalysisFacade facade = new AnalysisFacade(language, folder.toString(), new AnalysisOptions(),
                    message -> { }, SourceParser.recreate(language), state -> false, source -> true);
            try {
                SourceFile source = facade.analyzer.parse(file.toString());
                System.out.println(source.toTreeString());
                facade.analyze(Collections.singleton(source));
                printEdges(source, folder);
            } catch (RuntimeException e) {
                System.out.println("Skipped " + file + ": " + e.getMessage());
            }
        }
    }

    private static Language languageOf(String name) {
        // Case is ignored, so PYTHON also selects Python.
        return "javascript".equalsIgnoreCase(name) ? Language.JavaScript
                : "python".equalsIgnoreCase(name) ? Language.Python : null;
    }

    private static boolean isSource(Language language, Path file) {
        String name = file.getFileName().toString();
        // For JavaScript both .js and .jsx count, and a directory is skipped even if its name has
        // one of these endings.
        return Files.isRegularFile(file) && (language == Language.Python ? name.endsWith(".py")
                : name.endsWith(".js") || name.endsWith(".jsx"));
    }

    /**
     * Prints "caller (file:line of the call) -> callee (file:line of its start)" for every call
     * reached from the file.
     */
    private static void printEdges(SourceFile source, Path folder) {
        Deque<Scope> queue = new ArrayDeque<>(Collections.singleton(source));
        // seen starts with the file, so a call back into it does not queue it again; only files
        // and functions are followed, so other callees are printed but not expanded.
        Set<Scope> seen = new HashSet<>(queue);
        while (!queue.isEmpty()) {
            Scope scope = queue.poll();
            scope.getDependencyIndex().callSites.forEach((site, callees) -> callees.forEach(callee -> {
                System.out.println("  " + scope.getName() + " (" + place(scope, site.getStart(), folder) + ") -> "
                        + callee.getName() + " (" + place(callee, callee.getStart(), folder) + ")");
                if ((callee instanceof SourceFile || callee instanceof SymbolInfo) && seen.add(callee)) {
                    queue.add(callee);
                }
            }));
        }
    }

    /**
     * Paths inside the folder print relative to it and others print absolute; an unresolved file
     * name prints ?, and a missing position prints ? for the line, as in lib/a.js:12 or
     * lib/a.js:?.
     */
    private static String place(Scope scope, Position position, Path folder) {
        String file;
        try {
            Path path = Paths.get(scope.getFileName()).toAbsolutePath();
            file = path.startsWith(folder) ? folder.relativize(path).toString() : path.toString();
        } catch (RuntimeException e) {
            file = "?";
        }
        return file + ":" + (position == null ? "?" : position.line);
    }
}
