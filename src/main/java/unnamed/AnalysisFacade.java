package unnamed;

import java.io.File;
import java.util.Collection;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public final class AnalysisFacade {
    public final LanguageAnalyzer<Scope> analyzer;
    private final IndexFactory<Scope> engine;

    /**
     * <p>Creates a new {@link LanguageAnalyzer} with the given language,
     * returning it as a facade</p>
     *
     * @param language The language to analyze
     * @param basePath The base path of the sources
     * @param options The analysis options
     * @param logger The sink for log messages
     * @param parser The parser used for source files
     * @param stopWhen The predicate deciding when the analysis terminates
     * @param fileFilter The filter applied to source files
     */
    public AnalysisFacade(Language language, String basePath, AnalysisOptions options
            , Consumer<String> logger, SourceParser parser, Predicate<ProgressState> stopWhen
            , Predicate<File> fileFilter) {
        this.analyzer = LanguageAnalyzer.create(
                language, basePath, options, parser, fileFilter
        );

        // The config is filled only so its fields can be passed to the solver one by one.
        SolverConfig<Scope> config = new SolverConfig<>();
        config.logSink = logger;
        config.analysisFactory = analyzer;
        config.terminationPredicate = stopWhen;
        // The solver calls this listener for the edges it records, as handled by visitNode.
        config.edgeListener = AnalysisFacade::visitNode;

        this.engine = new InterproceduralSolver<>(
                config.logSink, config.analysisFactory,
                config.terminationPredicate, config.edgeListener
        );
    }

    /**
     * Builds a facade from an AnalyzerConfig filled with the given arguments. Each facade parses
     * with a fresh parser, so it shares no scopes, nor the call sites registered on them, with an
     * earlier run.
     */
    public static AnalysisFacade create(Language language, File baseDir, Predicate<File> fileFilter,
                                        Consumer<String> logger, AnalysisOptions options,
                                        Predicate<ProgressState> stopWhen) {
        AnalyzerConfig config = new AnalyzerConfig();
        config.language = language;
        config.baseDir = baseDir;
        config.fileFilter = fileFilter;
        config.logger = logger;
        config.options = options;
        config.filter = stopWhen;
        config.store = SourceParser.recreate(language);
        return new AnalysisFacade(config.language, config.baseDir.getAbsolutePath(), config.options,
                config.logger, config.store, config.filter, config.fileFilter);
    }

    /**
     * <p>Starts a new analysis using the given starting points</p>
     *
     * @param initial the list of scopes to start analyzing from
     * @return The result of the analysis
     */
    public final IndexBuilder<Scope> analyze(Collection<Scope> initial) {
        // Each start scope contributes its resolver, and the set collapses scopes that share one.
        return engine.create(initial.stream()
                .map(Scope::getResolver)
                .collect(Collectors.toSet()));
    }

    /**
     * Object values and skipped scopes are never registered, and resolvable items are registered
     * only once ready. A registered item's resolver learns the node, and the node's owning scope
     * records a dependency on the item.
     */
    private static void visitNode(Expression node, Scope item) {
        if (!(item instanceof TypeObject)
                && !(item instanceof SkippedScope)
        ) {
            if (!(item instanceof Resolvable) || ((Resolvable) item).isReady()) {
                item.getResolver().addCallSite(node);
                Scope owner = node.getScope();
                owner.addDependency(node, item);
            }
        }
    }
}
