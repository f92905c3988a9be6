/*
 * Keeps one parser per language and runs the pipeline that every language shares. parse checks the
 * path, consults a per-parser cache keyed by canonical path and, on a miss, calls the subclass's
 * parseSource. postProcess then runs the linking passes in a fixed order. Failures are sorted into
 * FileParseException for syntax errors, a rewrapped runtime cause, or ParseException. initialize
 * must run before parse because labelRunner is null until then, and create calls it for every
 * instance it builds.
 */
package unnamed;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.apache.commons.io.FileUtils;

/**
 * Base for the per-language parsers. A subclass turns a path into a SourceFile tree, and the
 * shared passes in postProcess then link parents, owners, scopes and names on that tree.
 */
public abstract class SourceParser {

    /**
     * A listener that does nothing; recreate hands it to create, while forLanguage passes null
     * instead.
     */
    private static Consumer<String> outputListener = (s) -> {
    };
    /**
     * Read and written only inside the synchronized static methods forLanguage and recreate.
     */
    private static final Map<Language, SourceParser> instances = new HashMap<>();
    private static String cachedTempPath;
    private final LabelCollector labelCollector = new LabelCollector();
    /**
     * Keyed by canonical path; initialize replaces it, which drops every tree cached so far.
     */
    private Cache<Path, SourceFile> parsedFiles = CacheBuilder.newBuilder().concurrencyLevel(1).build();
    private NodeVisitorRunner labelRunner;
    private ScopeLinker scopeLinker = new ScopeLinker();
    private ParentLinker parentLinker = new ParentLinker();
    private ParentAssigner parentAssigner = new ParentAssigner();
    /**
     * Read by JavaScriptParser to enable file-based module resolution; null leaves it off.
     */
    public Path rootPath;

    static {
        FileUtils.getTempDirectory().getAbsolutePath();
    }

    public static synchronized SourceParser forLanguage(Language lang) {
        if (!instances.containsKey(lang)) {
            SourceParser parser = create(lang, null);
            instances.put(lang, parser);
        }
        return instances.get(lang);
    }

    /**
     * The fresh instance is returned but not stored, so a later forLanguage call for the same
     * language builds and caches yet another one.
     */
    public static synchronized SourceParser recreate(Language lang) {
        instances.remove(lang);
        return create(lang, outputListener);
    }

    private static SourceParser create(Language lang, Consumer<String> consumer) {
        SourceParser instance = null;
        switch (lang) {
            case JavaScript:
                JavaScriptParser jsInstance = new JavaScriptParser();
                jsInstance.initialize();
                instance = jsInstance;
                break;
            case Python:
                PythonParser pythonParser = new PythonParser(consumer);
                pythonParser.initialize();
                instance = pythonParser;
                break;
            default:
                throw new UnsupportedOperationException("Unsupported language " + lang);
        }
        return instance;
    }

    /**
     * Resets the cache and the per-parse visitors. The label runner always wraps the same label
     * collector, which is never replaced.
     */
    public final void initialize() {
        parsedFiles = CacheBuilder.newBuilder().concurrencyLevel(1).build();
        scopeLinker = new ScopeLinker();
        parentLinker = new ParentLinker();
        parentAssigner = new ParentAssigner();
        labelRunner = new NodeVisitorRunner(labelCollector);
    }

    public SourceFile parse(String filepath) {
        return parse(Paths.get(filepath), false);
    }

    public final SourceFile parse(Path path, boolean noCache) {
        SourceFile result;
        if (path == null) {
            throw new NullPathException("Filepath cannot be null or empty");
        }
        try {
            if (noCache) {
                result = parseFile(path);
            } else {
                // Canonicalizing makes different spellings of the same file share one cache entry;
                // any IOException thrown here lands in the catch below.
                Path canonicalPath = path.toFile().getCanonicalFile().toPath();
                // The loader parses the path as the caller gave it, and Guava wraps any exception
                // it throws, which is why the checks below inspect the cause.
                result = parsedFiles.get(canonicalPath, () -> {
                    return parseFile(path);
                });
            }
        } catch (Exception e) {
            // Order matters. A syntax error wins first; then a RuntimeException cause other than
            // CommandException, for example one unwrapped from Guava's
            // UncheckedExecutionException, is rethrown in a plain RuntimeException; everything
            // else becomes a ParseException.
            if (isSyntaxError(e)) {
                throw new FileParseException(path.toString(), e);
            } else if ((e.getCause() != null) && (e.getCause() instanceof RuntimeException) && !(e.getCause() instanceof CommandException)) {
                throw new RuntimeException(e.getCause());
            } else {
                throw new ParseException(String.format("Couldn't parse file at %s. Details = %s", path, e.getMessage()), e);
            }
        }
        return result;
    }

    protected abstract boolean isSyntaxError(Exception exception);

    private SourceFile parseFile(Path path) {
        // Only a fully post-processed tree is returned to the cache.
        SourceFile file = parseSource(path);
        postProcess(file);
        return file;
    }

    private void postProcess(SourceFile file) {
        // Pass order: parents, then owners, then finishing unbuilt scopes, then scope links,
        // labels per scope, subclass function marking (which reads the scopes just linked), and
        // finally the names used in each scope.
        file.accept(parentLinker, null);
        file.accept(parentAssigner, null);
        finalizeNodes(file);
        file.accept(scopeLinker, null);
        labelRunner.visitTree(file);
        markFunctions(file);
        linkMembers(file);
    }

    protected void linkMembers(Scope scope) {
        // Every NameNode under the scope is collected as a VariableName, except names starting
        // with _ws; the method then recurses through both sub-scopes and nested scopes.
        Set<VariableName> varNames = scope
                .getAllChildren()
                .stream()
                .filter((node) -> {
                    if ((node instanceof NameNode && !((NameNode) node).name.startsWith("_ws"))) {
                        return true;
                    } else {
                        return false;
                    }
                })
                .map((node) -> (NameNode) node)
                .map(VariableName::of)
                .collect(Collectors.toSet());
        scope.usedSegments.addAll(varNames);
        scope.getSubScopes().forEach(this::linkMembers);
        scope.collectNestedScopes().forEach(this::linkMembers);
    }

    protected abstract void markFunctions(Scope file);

    protected abstract SourceFile parseSource(Path path);

    private static void finalizeNodes(SourceFile file) {
        // Scope nodes found under the file, excluding any that are also Literals, are put into a
        // set together with the nested scopes and the file itself, so each one is finished at most
        // once.
        Set<Scope> allScopes = file
                .getAllChildren()
                .stream()
                .filter((node) -> {
                    if (node instanceof Scope) {
                        return true;
                    } else {
                        return false;
                    }
                })
                .filter((node) -> {
                    if (!(node instanceof Literal)) {
                        return true;
                    } else {
                        return false;
                    }
                })
                .map((node) -> (Scope) node)
                .collect(Collectors.toSet());
        allScopes.addAll(file.collectNestedScopes());
        allScopes.add(file);
        for (Scope scope : allScopes) {
            // Scopes already marked built are skipped rather than finished again.
            if (!scope.built) {
                scope.finish();
            }
        }
    }

}
