package unnamed;

import java.io.File;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * <p>Represents an application analyzer that is backed by a given
 * {@link SourceParser} instance</p>
 *
 * @param <V> The type of the object value indices used by the analyzer
 */
public abstract class LanguageAnalyzer<V> {
    private static String superKeyword = "super";
    public final AnalysisOptions options;
    private final SourceParser store;

    /**
     * <p>Creates a new analyzer with the given shared store</p>
     * @param options The analysis options
     * @param store The store to cache parsed items into
     */
    public LanguageAnalyzer(AnalysisOptions options, SourceParser store) {
        // The same store serves every parse made by this analyzer.
        this.options = options;
        this.store = store;
    }

    /**
     * <p>Creates a new analyzer with the given language kind, using the given
     * source root</p>
     *
     * @param language The language to create a analyzer for
     * @param store The store to use when parsing files
     * @return A new {@link LanguageAnalyzer} for the given language
     */
    public static synchronized LanguageAnalyzer<Scope> create(
            Language language, String basePath, AnalysisOptions options,
            SourceParser store, Predicate<File> filter
    ) {
        // Static synchronized, so concurrent create calls run one at a time. A null language
        // throws NullPointerException at the switch. Python ignores filter, JavaScript ignores
        // basePath, and every other language throws.
        switch (language) {
            case Python: {
                ScopedTypeAnalyzer analyzer;
                // Without a store, a fresh Python parser is used and options are ignored. A given
                // store must be a PythonParser, or the cast throws.
                if (store == null) {
                    analyzer = new ScopedTypeAnalyzer(basePath, (PythonParser) SourceParser.forLanguage(Language.Python));
                } else if (options == null) {
                    analyzer = new ScopedTypeAnalyzer(basePath, (PythonParser) store);
                } else {
                    analyzer = new ScopedTypeAnalyzer(basePath, options, (PythonParser) store);
                }
                return analyzer;
            }
            case JavaScript: {
                return new JavaScriptAnalyzer(options, store, filter);
            }
            default: throw new UnsupportedOperationException("Unsupported language " + language);
        }
    }

    /**
     * <p>Visits a scope with the given index, producing an output index</p>
     * @param scope The scope to analyze
     * @param index The input object index to pass to the scope's analysis function
     * @return The output object index representing the analyzed index
     */
    public abstract ValueIndex<V> analyzeScope(Scope scope, ValueIndex<V> index);

    /**
     * <p>Retrieves the value resolver bound to this instance of the analyzer</p>
     *
     * @return The {@link CallTargetResolver} that controls the behavior of symbol resolution
     */
    public abstract CallTargetResolver<V> nameResolver();

    /**
     * <p>Retrieves the call resolver bound to this instance of the analyzer</p>
     *
     * @return The {@link NodeCollector} that collects function call values
     */
    public abstract NodeCollector<V> callResolver();

    /**
     * <p>Retrieves the top value for the given index object value type</p>
     *
     * @return The "top" value
     */
    public abstract ValueIndex<V> topValue();


    /**
     * <p>Retrieves the bottom value for the given index object value type</p>
     *
     * @return The "bottom" value
     */
    public abstract ValueIndex<V> bottomValue();

    /**
     * <p>Resolves the given node to a list of variable values</p>
     *
     * @param node     The node to resolve variable values for
     * @param resolver The resolver used during resolution
     * @return The value of the resolved node
     */
    public abstract TransferFunction<ValueIndex<V>> resolve(AstNode node, MappingResolver<V> resolver);

    /**
     * <p>Binds the given call to the given list of arguments, returning a list
     * of the values that should be bound to the argument values</p>
     *
     * @param call The scope which is being called
     * @param node The call to produce argument bindings for
     * @param args The arguments to bind to the call
     * @return A list of bindings for the arguments and the call node
     */
    public abstract List<ArgumentBinding<V>> bindArguments(SymbolInfo call, CallNode node, List<Set<V>> args);

    /**
     * <p>Checks if an entity is allowed to be analyzed</p>
     *
     * @param scope The scope to analyze
     * @return Whether the scope may be analyzed
     */
    public abstract boolean isAllowed(Scope scope);

    /**
     * <p>Apply effects of a function call</p>
     *
     * @param index The index whose effects are to be applied on
     * @param call The call resulting in effects
     * @param context The context in which it occurs
     */
    public abstract void applyCallEffects(ValueIndex<V> index, Expression call, Scope context);

    /**
     * <p>Loads the source files contained within the given language store</p>
     *
     * @return The set of nodes collected from all files in the source tree
     */
    public Set<SourceFile> loadSourceFiles() {
        // Parses each file by absolute path through the shared store. Results form a set, so files
        // that parse to equal SourceFile values collapse.
        return getSources().getFiles().stream()
                .map(file -> parse(file.getAbsolutePath()))
                .collect(Collectors.toSet());
    }

    public SourceFile parse(String path) {
        return store.parse(path);
    }

    /**
     * Reaches the store through its Path overload with the flag set to true. parse uses the
     * one-argument form instead.
     */
    protected final SourceFile parsePath(String path) {
        return store.parse(Paths.get(path), true);
    }

    /**
     * Supplies the files that loadSourceFiles parses.
     */
    protected abstract SourceProvider getSources();

    /**
     * <p>Collects the values of a call node</p>
     *
     * @param call The call value to get
     * @param node The name of the mapping entity to map the call target to
     * @param index The index in which the resolution should occur
     * @return The resolved values among set
     */
    public abstract Set<V> collectCallValues(CallNode call, Scope node, ValueIndex<V> index);

    /**
     * Resolves call arguments in order, giving one value set per argument position. The assert
     * holds only with assertions enabled; otherwise a non-call node fails at the cast.
     */
    public final List<Set<V>> analyzeAll(Expression node, ValueIndex<V> dvalue) {
        assert node instanceof CallNode;
        List<Set<V>> values = new ArrayList<>();

        for (AstNode current : ((CallNode) node).getArguments()) {
            values.add(resolveValues(current, dvalue));
        }

        return values;
    }

    /**
     * Delegates to the name resolver. Subclasses may override it to resolve arguments another way.
     */
    protected Set<V> resolveValues(AstNode node, ValueIndex<V> dValue) {
        return nameResolver().resolve(node, dValue);
    }
}
