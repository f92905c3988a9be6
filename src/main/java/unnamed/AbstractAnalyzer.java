/*
 * Finds which vulnerable elements a project's code reaches by running the analysis in rounds.
 * Subclasses supply the language parts: resolving file names, turning each element into an
 * ElementMatcher, listing the start scopes of a parsed file, and building a scanner around a stop
 * predicate. Each round builds a fresh scanner whose predicate records the first ProgressState the
 * TypeFilterPredicate accepts, analyzes the files and then their scopes, and moves every element
 * matching a type that state reached into the result. Rounds repeat on what remains, and the loop
 * ends when nothing remains or a round stops on nothing.
 */
package unnamed;

import java.io.File;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import whitesource.analysis.utils.ViaLogger;
import whitesource.via.api.vulnerability.mapping.VulnerableElement;

/**
 * Tells which vulnerable elements a project's code reaches. The analysis starts from the project's
 * files and their functions, and stops as soon as a reached scope matches an element; it then runs
 * again for the elements not reached yet, until a run ends without a match.
 */
public abstract class AbstractAnalyzer {
    /**
     * Set at the start of findReachedElements, before any scanner is created, so subclass hooks
     * called during the run can read it.
     */
    protected String projectPath;
    protected AnalysisOptions options = new AnalysisOptions();
    protected final ViaLogger logger = ViaLogger.getInstance();

    protected abstract AnalysisFacade createScanner(Set<String> files, Consumer<String> logger, Predicate<ProgressState> predicate);

    protected abstract String resolvePath(String relativePath, File baseDir);

    protected abstract Set<Scope> collectTypes(SourceFile file);

    protected abstract ElementMatcher parseVulnerableElement(VulnerableElement element);

    /**
     * @param projectPath the project folder
     * @param baseDir the folder the file names are relative to
     * @param relativeFiles the project's files
     * @param elements the vulnerable elements
     * @return the elements the project's code reaches
     */
    public final Set<VulnerableElement> findReachedElements(String projectPath, File baseDir,
                                                            Collection<String> relativeFiles,
                                                            Collection<VulnerableElement> elements) {
        this.projectPath = projectPath;
        // Collected into a set, so two relative names that resolve to the same path are parsed
        // only once per round.
        Set<String> files = relativeFiles.stream()
                .map(file -> resolvePath(file, baseDir))
                .collect(Collectors.toSet());
        // LinkedHashMap keeps the given order of the elements; an element equal to an earlier one
        // replaces that entry's matcher and stays in the earlier position.
        Map<VulnerableElement, ElementMatcher> remaining = new LinkedHashMap<>();
        elements.forEach(element -> remaining.put(element, parseVulnerableElement(element)));

        Set<VulnerableElement> reached = new HashSet<>();
        while (!remaining.isEmpty()) {
            // Rebuilt every round from the remaining matchers only, so an element that was already
            // reached cannot stop a later run.
            TypeFilterPredicate filter = new TypeFilterPredicate(remaining.values());
            // A one-slot array lets the lambda record the stopping state, because a captured local
            // variable must be effectively final.
            ProgressState[] fired = new ProgressState[1];
            Predicate<ProgressState> stopWhen = state -> {
                if (filter.test(state)) {
                    fired[0] = state;
                    return true;
                }
                return false;
            };
            AnalysisFacade scanner = createScanner(files, logger::log, stopWhen);
            Set<Scope> sources = new HashSet<>();
            Set<Scope> startScopes = new HashSet<>();
            for (String file : files) {
                SourceFile source = scanner.analyzer.parse(file);
                sources.add(source);
                startScopes.addAll(collectTypes(source));
            }
            // The files run first, so their functions then start from the files' exit states.
            scanner.analyze(sources);
            scanner.analyze(startScopes);
            // No state passed the filter in this round, so the loop ends and the remaining
            // elements stay unreached.
            if (fired[0] == null) {
                break;
            }
            // A single stopping state can match several elements, for example two functions
            // reached in one run, and all of them move to the result at once.
            remaining.entrySet().removeIf(entry -> {
                boolean matched = fired[0].reachedTypes.stream().anyMatch(entry.getValue()::matches);
                if (matched) {
                    reached.add(entry.getKey());
                }
                return matched;
            });
        }
        return reached;
    }
}
