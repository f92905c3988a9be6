/*
 * Python-specific analyzer hooks: creates an AnalysisFacade over the project directory with a file
 * selector, resolves relative paths against a canonical base directory, collects the nested scopes
 * of a source file, and decodes vulnerable-element strings into ElementMatchers.
 */
package unnamed;

import com.google.common.collect.Queues;
import com.google.gson.Gson;

import java.io.File;
import java.nio.file.Paths;
import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Predicate;

import whitesource.via.api.vulnerability.mapping.VulnerableElement;

/**
 * Analyzes Python sources using the AR scanner.
 */
public final class ArchiveAnalyzer extends AbstractAnalyzer {
    @Override
    protected final AnalysisFacade createScanner(Set<String> set, Consumer<String> consumer, Predicate<ProgressState> predicate) {
        return AnalysisFacade.create(Language.Python, new File(projectPath), buildFileSet(set), consumer, options, predicate);
    }

    @Override
    protected final String resolvePath(String relativePath, File baseDir) {
        try {
            // getCanonicalPath may throw IOException; sneakyThrow rethrows it unchanged even
            // though this method declares no checked exception.
            return Paths.get(baseDir.getCanonicalPath(), relativePath).toAbsolutePath().toString();
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    private FileSelector buildFileSet(Set<String> set) {
        // Logging the file set as JSON is best effort; a failure is swallowed and the selector is
        // still built.
        try {
            logger.log(new StringBuilder("Rough set of files: ").append(new Gson().toJson(set)).toString());
        } catch (Throwable e) {}
        return FileSelectors.of(set);
    }

    @Override
    protected final Set<Scope> collectTypes(SourceFile file) {
        // Breadth-first walk from the file: each polled scope queues its sub-scopes, and only
        // scopes that are neither ClassInfo nor SourceFile are kept, so the file itself is never
        // returned.
        ArrayDeque queue;
        (queue = Queues.newArrayDeque()).add(file);
        Set set = new HashSet();
        while (queue.isEmpty() == false) {
            Scope node;
            if ((node = (Scope) queue.poll()) instanceof ClassInfo == false && node instanceof SourceFile == false) {
                set.add(node);
            }
            queue.addAll(node.getSubScopes());
        }
        return set;
    }

    @Override
    protected final ElementMatcher parseVulnerableElement(VulnerableElement element) {
        String text = element.getElement();
        String secondary = null;
        String primary;
        // Text has the form prefix@@@primary%%% or prefix@@@primary&&&secondary%%%, e.g.
        // "m@@@f&&&g%%%" gives prefix "m", primary "f", secondary "g"; text without "@@@" makes
        // substring throw.
        if (text.contains("&&&")) {
            primary = ArchiveAnalyzer.extractBetween(text, "@@@", "&&&");
            secondary = ArchiveAnalyzer.extractBetween(text, "&&&", "%%%");
        } else {
            primary = ArchiveAnalyzer.extractBetween(text, "@@@", "%%%");
        }
        String prefix = text.substring(0, text.indexOf("@@@"));
        return new ElementMatcher(prefix, primary, secondary, new MatcherOptions());
    }

    /**
     * Takes the text after the last startPattern and cuts it before the first endPattern; split
     * reads both patterns as regular expressions.
     */
    private static String extractBetween(String text, String startPattern, String endPattern) {
        String result = null;
        String[] startParts;
        if ((startParts = text.split(startPattern)).length > 0) {
            result = startParts[startParts.length - 1].split(endPattern)[0];
        }
        return result;
    }

    // Rethrows the original throwable unchanged, without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
