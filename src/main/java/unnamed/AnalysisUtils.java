/*
 * Static helpers for a call-graph analysis, plus a callee-context selector that gives generated
 * factory methods their own per-call-site context. It assembles the pass pipeline from options and
 * builds the class hierarchy with progress and warning logs. It also provides assertion helpers,
 * insertion-ordered collection factories, queue wrappers, and stream and file I/O that rethrows
 * checked errors unchecked. Other helpers cover soft-reference caching with clearing under memory
 * pressure, scope lookup by name or label, and accessors over dependency records. The two
 * weak-reference fields are the only shared state, and clearCachesIfLowMemory reads them.
 */
package unnamed;

import com.google.common.collect.Lists;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.io.IOUtils;
import org.whitesource.agent.api.model.AnalysisInputs;
import org.whitesource.agent.api.model.DependencyInfo;
import org.whitesource.agent.api.model.VulnerableEntity;

import whitesource.analysis.utils.ViaLogger;
import whitesource.via.api.vulnerability.mapping.AnalysisLibVulnerability;
import whitesource.via.api.vulnerability.mapping.VulnerableElement;

public final class AnalysisUtils implements CalleeContextSelector {

    /**
     * Only generated methods whose factory flag is set get a context, keyed on the call site
     * together with the caller's method. Every other callee gets null, so one analysis of it is
     * shared across call sites.
     */
    @Override
    public final CallContext resolveCallee(CallGraphNode caller, CallSite site, MethodModel callee, InstanceRef[] args) {
        if (callee == null)
            throw new IllegalArgumentException("callee is null");

        if (callee.isGenerated() && ((GeneratedMethod) callee).factory)
            return new CallSiteContext(new CallSiteKey(site, caller.getMethod()));

        return null;
    }

    /**
     * Returns the shared empty set for every caller and site.
     */
    @Override
    public final IndexSet emptyResult(CallGraphNode caller, CallSite site) {
        return EmptyIndexSet.INSTANCE;
    }

    /**
     * Each enabled stage wraps the pipeline built so far, so the stage added last is outermost.
     * With limit 0 and both flags false, the nesting is ThisAnalysis, TypeInference,
     * TypeConstraint, Transfer, UndefinedReference, Hierarchy, Base. If both flags are true, the
     * transfer and inference stages are skipped and only BasePass, possibly limited, remains.
     */
    public static AnalysisPass buildPipeline(final TypeHierarchy g, final AnalysisOptions opt, final EventListener events) {
        if (opt == null)
            throw new IllegalArgumentException("null options");

        AnalysisPass res = new BasePass();

        if (opt.analysis.limit > 0)
            res = new ChainedPass(new LimitedPass(opt, events), res);

        if (!opt.analysis.typeInferenceOnly) {
            res = new ChainedPass(new TransferPass(),
                    new ChainedPass(
                            new ChainedPass(new UndefinedReferencePass(), new HierarchyPass(g)),
                            res)
            );
        }

        if (!opt.analysis.typeInferenceDisabled) {
            res = new ChainedPass(new TypeInferencePass(),
                    new ChainedPass(new TypeConstraintPass(), res)
            );
        }

        if (!opt.analysis.typeInferenceOnly && !opt.analysis.typeInferenceDisabled) {
            res = new ChainedPass(new ThisAnalysisPass(), res);
        }

        return res;
    }

    /**
     * Returns the zero-based position of p2 among p1's successors, compared by identity. Throws
     * AssertionFailureException when p2 is not a successor.
     */
    public static <I, T extends GraphNode<I>> int indexOf(NodeGraph<I, T> c, T p1, T p2) {

        int res = 0;
        for (Object p : IteratorUtils.toIterable(c.getSuccessors(p1))) {
            if (p == p2)
                return res;

            ++res;
        }

        throw new AssertionFailureException();
    }

    /**
     * Reads the TARGET slot of the context. A class filter yields its filter class, an instance
     * yields its type, and an empty slot yields null. Any other kind throws through fail, so the
     * trailing return is never reached.
     */
    public static ClassModel extractFunction(CallContext c) {
        if (c == null)
            throw new IllegalArgumentException("c is null");

        ContextValue d = c.get(ContextSlot.TARGET);

        if (d == null)
            return null;

        if (d instanceof ClassFilterItem) {
            return ((ClassFilterItem) d).filterClass;
        } else if (d instanceof InstanceRef) {
            return ((InstanceRef) d).getType();
        } else {
            fail("Unexpected: " + d.getClass());
            return null;
        }
    }

    /**
     * Declared as HashMap but backed by a LinkedHashMap, so iteration follows insertion order.
     */
    public final static <K, V> HashMap<K, V> newLinkedHashMap(int initialCapacity) {
        return new LinkedHashMap<>(initialCapacity);
    }

    /**
     * The copy keeps t's iteration order and throws on a null source.
     */
    public final static <K, V> HashMap<K, V> copyMap(Map<K, V> t) {
        if (t == null)
            throw new IllegalArgumentException("null t");

        return new LinkedHashMap<>(t);
    }

    public final static <T> HashSet<T> newLinkedHashSet(int initialCapacity) {
        return new LinkedHashSet<>(initialCapacity);
    }

    /**
     * The copy keeps the source's iteration order, and duplicates collapse to their first
     * occurrence.
     */
    public final static <T> HashSet<T> copySet(Collection<T> s) {
        if (s == null)
            throw new IllegalArgumentException("null s");

        return new LinkedHashSet<>(s);
    }

    /**
     * Both overloads throw AssertionFailureException, an unchecked error, when the condition is
     * false.
     */
    public static void checkTrue(boolean p, String msg) {
        if (!p)
            throw new AssertionFailureException(msg);
    }

    public static void checkTrue(boolean p) {
        if (!p)
            throw new AssertionFailureException();
    }

    public static void fail(String msg) {
        throw new AssertionFailureException(msg);
    }

    public static <T> RangeQueue<T> toSafeRange(RangeQueue<T> r) {
        return new SafeRangeQueue<>(r);
    }

    /**
     * A RangeQueue gets a SafeRangeQueue wrapper, so callers still see the range-capable type.
     */
    public static <T> ItemQueue<T> toSafeQueue(ItemQueue<T> q) {
        if (q instanceof RangeQueue)
            return new SafeRangeQueue<>((RangeQueue<T>) q);

        return new SafeItemQueue<>(q);
    }

    /**
     * Drains the iterator made by iterate into an insertion-ordered set, so C's order is kept and
     * duplicates appear once.
     */
    public final static <T> Set<T> collectAll(ItemQueue<T> into, Collection<? extends T> C) {
        if (C == null)
            throw new IllegalArgumentException("C is null");

        HashSet<T> res = new LinkedHashSet<>();
        Iterator<T> it = iterate(into, C.iterator());
        while (it.hasNext())
            res.add(it.next());

        return res;
    }

    /**
     * The iterator type is chosen to match the queue, as in toSafeQueue. Only ie is checked for
     * null.
     */
    public static <T> QueueIterator<T> iterate(ItemQueue<T> into, Iterator<? extends T> ie) {
        if (ie == null)
            throw new IllegalArgumentException("null ie");

        if (into instanceof RangeQueue)
            return new RangeQueueIterator<>((RangeQueue<T>) into, ie);

        return new ItemQueueIterator<>(into, ie);
    }

    /**
     * Counts set bits in parallel by summing adjacent 1-, 2-, 4-, 8- and 16-bit fields. For 11
     * (binary 1011) the first step gives 6 (pair counts 1 and 2), the second gives 3, and the
     * later steps keep 3. The final mask keeps the 6 bits that hold the total, at most 32.
     */
    public final static int bitCount(int i) {
        i = i - ((i >>> 1) & 0x55555555);
        i = (i & 0x33333333) + ((i >>> 2) & 0x33333333);
        i = (i + (i >>> 4)) & 0x0f0f0f0f;
        i = i + (i >>> 8);
        i = i + (i >>> 16);
        return i & 0x3f;
    }

    /**
     * Doubles res from 1 until it equals 1 << 12 and returns the number of doublings, which is 12.
     * The bitCount guard throws only if the popcount of a single set bit is not 1.
     */
    public static int computeLimit() {
        if (bitCount(1 << 12) != 1)
            throw new IllegalArgumentException();

        int res = 1;
        int k = 0;
        while (k < 31) {
            if (res == 1 << 12)
                return k;

            res <<= 1;
            ++k;
        }

        throw new AssertionFailureException();
    }

    public static byte[] readAllBytes(final InputStream in) {
        if (in == null)
            throw new IllegalArgumentException("in == null");

        final ByteArrayOutputStream output = new ByteArrayOutputStream();

        // Any failure from the stream, checked or not, is rethrown unchanged through sneakyThrow.
        try {
            while (in.available() > 0) {
                final byte[] bytes = new byte[in.available()];
                output.write(bytes, 0, in.read(bytes));
            }
        } catch (final Throwable e) {
            throw sneakyThrow(e);
        }

        return output.toByteArray();
    }

    /**
     * Creates or truncates the file and appends each stream in argument order through a 1 KB
     * buffer, closing each stream once it is drained. On any failure, every stream is closed
     * quietly and the original error is rethrown unchecked.
     */
    public final static File copyToFile(File file, InputStream... streams) {
        try (FileOutputStream outputStream = new FileOutputStream(file)) {
            int read;
            byte[] bytes = new byte[1024];
            for (InputStream stream : streams) {
                while ((read = stream.read(bytes)) != -1)
                    outputStream.write(bytes, 0, read);

                stream.close();
            }

            return file;
        } catch (Throwable t) {
            for (InputStream stream : streams)
                IOUtils.closeQuietly(stream);
            throw sneakyThrow(t);
        }
    }

    /**
     * Puts a1 in the high 32 bits and a2 in the low 32 bits. For example, pack(1, 2) is
     * 4294967298, that is 0x0000000100000002.
     */
    public final static long pack(final int a1, final int a2) {
        return ((long) a1) << 32 | ((long) a2);
    }

    /**
     * Held weakly so the caches never keep the hierarchy or the context alive. They are read only
     * by clearCachesIfLowMemory.
     */
    public static WeakReference<TypeHierarchy> cachedGraph;

    public static WeakReference<AnalysisCaches> cachedContext;

    public final static Object softRef(Object a) {
        return new SoftReference<>(a);
    }

    /**
     * Returns null for null input and throws for anything that is not a SoftReference. The result
     * is also null once the collector has cleared the referent.
     */
    public final static Object deref(Object r) {
        if (r == null)
            return null;

        if (!(r instanceof SoftReference))
            throw new IllegalArgumentException("not ( reference instanceof java.lang.ref.SoftReference ) ");

        return ((SoftReference) r).get();
    }

    public final static void clearCachesIfLowMemory() {
        // Occupancy is the used share of the current heap. With 1000 MB total and 600 MB free it
        // is 0.4, so nothing is cleared; with 300 MB free it is 0.7 and the caches are cleared.
        boolean lowOccupancy = 1 - Runtime.getRuntime().freeMemory() / (float) Runtime.getRuntime().totalMemory() < 0.5f;

        if (lowOccupancy)
            return;

        // Each cache is cleared only if its weak reference still reaches a live object.
        AnalysisCaches c = null;
        if (cachedContext != null) {
            c = cachedContext.get();
        }

        if (c != null) {
            c.store.primary.clear();
            c.store.secondary.clear();
        }

        TypeHierarchy t = null;
        if (cachedGraph != null)
            t = cachedGraph.get();

        if (t != null) {
            // Bytecode classes clear their own soft caches. For other classes, only the cached
            // data of their bytecode methods is dropped.
            for (ClassModel e : t) {
                if (e instanceof BytecodeClass) {
                    ((BytecodeClass) e).clearSoftCaches();
                } else {
                    for (MethodModel method : e.getDeclaredMethods()) {
                        if (method instanceof BytecodeMethod) {
                            ((BytecodeMethod) method).cachedData = null;
                        }
                    }
                }
            }
        }
    }

    /**
     * The unchecked cast lets a checked exception escape without a throws clause. The return type
     * lets callers write "throw sneakyThrow(e)", so the compiler treats the call site as never
     * returning.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }

    /**
     * Find the owner of a scope from the enclosing scope
     */
    public static Scope findOwner(Scope enclosingScope, String scopeName) {
        // A direct match on one of the enclosing scope's own segments wins before any label
        // search. Otherwise the lookup walks outward through getScope like findScopeOwner and
        // returns null if nothing matches.
        if (enclosingScope.segments.contains(new VariableName(scopeName))) {
            return enclosingScope;
        }

        Scope current = enclosingScope;
        while (current != null) {
            Set<String> enclosingLabels = current.getLabels();
            if (enclosingLabels != null && enclosingLabels.contains(scopeName)) {
                return current;
            }
            current = current.getScope();
        }

        return null;
    }

    /**
     * The result is a new list sized for both inputs, holding list1's elements and then list2's.
     */
    public static <T> List<T> concat(List<? extends T> list1, List<? extends T> list2) {
        List<T> result = Lists.newArrayListWithCapacity(list1.size() + list2.size());
        result.addAll(list1);
        result.addAll(list2);

        return result;
    }

    /**
     * Matches any os.name value whose lower-case form contains "win".
     */
    public static boolean isWindows() {
        return System.getProperty("os.name").toLowerCase().contains("win");
    }

    public static String canonicalPath(String path) {
        return getCanonicalPath(new File(path));
    }

    /**
     * An IOException becomes an unchecked RuntimeException whose message names the path.
     */
    private static String getCanonicalPath(File file) {
        try {
            return file.getCanonicalPath();
        } catch (IOException e) {
            throw new RuntimeException("Couldn't get canonical path for: " + file.getPath());
        }
    }

    public static <T> T selectForOs(T win, T other) {
        if (isWindows()) {
            return win;
        } else {
            return other;
        }
    }

    /**
     * Walks from the given scope outward through getScope and returns the first scope whose labels
     * contain scopeName. Scopes without a label set are skipped, and null is returned when the
     * chain ends.
     */
    public static Scope findScopeOwner(Scope enclosingScope, String scopeName) {
        Scope current = enclosingScope;
        while (current != null) {
            Set<String> enclosingLabels = current.getLabels();
            if (enclosingLabels != null && enclosingLabels.contains(scopeName)) {
                return current;
            }
            current = current.getScope();
        }

        return null;
    }

    /**
     * Build the class hierarchy from the given scope.
     */
    public static DefaultClassHierarchy buildCha(HierarchyScope s) {
        // The null check sits inside the try, so the finally block still logs warnings and the end
        // line. A HierarchyBuildException triggers a scope diagnostics report and is wrapped in
        // AnalysisFailureException; other exceptions pass through unchanged.
        try {
            ViaLogger.getInstance().log("start making cha ... ");

            if (s == null)
                throw new IllegalArgumentException("null scope");

            return new DefaultClassHierarchy(s, new LoaderSet(s.classLoaders), null, new ConcurrentHashMap<>());
        } catch (HierarchyBuildException e) {
            ScopeDiagnostics.report(s);

            throw new AnalysisFailureException("fail to make cha", e);
        } finally {
            logChaWarnings();
            ViaLogger.getInstance().log("end  making cha");
        }
    }

    /**
     * Collects one line per build warning and writes to the warnings file only when at least one
     * warning exists.
     */
    private static void logChaWarnings() {
        Iterator<BuildWarning> warnings = BuildWarnings.iterator();
        StringBuilder stringBuilder = new StringBuilder();
        while (warnings.hasNext()) {
            BuildWarning p = warnings.next();
            stringBuilder.append("CHA warning: ").append(p.describe()).append(System.lineSeparator());
        }

        String chaWarnings = stringBuilder.toString();
        if (!chaWarnings.isEmpty()) {
            ViaLogger logger = ViaLogger.getInstance();
            logger.log("Warnings of building CHA are logged in cha_warnings.txt");
            logger.log(chaWarnings, "cha_warnings.txt");
        }
    }

    /**
     * Creates any missing parent directories too. The directory File is returned whether it was
     * created or already existed.
     */
    public static File ensureDirectory(String outputDirectory) {
        File dir = new File(outputDirectory);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * Removes only carriage returns, line feeds, tabs and spaces; other whitespace characters are
     * kept.
     */
    public static String stripWhitespace(String line) {
        return line.replaceAll("[\r\n\t ]", "");
    }

    /**
     * Reads through the canonical path using FileReader's default charset. Any failure is rethrown
     * unchecked.
     */
    public static List<String> readLines(Path path) {
        try {
            final List<String> lines = new ArrayList<>();

            try (final FileReader in = new FileReader(path.toFile().getCanonicalPath())) {
                final BufferedReader reader = new BufferedReader(in);

                try {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        lines.add(line);
                    }
                } finally {
                    reader.close();
                }
            }

            return lines;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Without analysis inputs, a new empty mutable map is returned rather than null.
     */
    public static Map<String, String> getModulesToPaths(DependencyInfo dependencyInfo) {
        AnalysisInputs analysisInputs = dependencyInfo.getAnalysisInputs();
        return analysisInputs != null ? analysisInputs.getModulesToPaths() : new HashMap<>();
    }

    /**
     * Falls back to the dependency's own artifact id when it has no analysis inputs.
     */
    public static String getEuaOrArtifactId(DependencyInfo dependencyInfo) {
        AnalysisInputs analysisInputs = dependencyInfo.getAnalysisInputs();
        return analysisInputs != null ? analysisInputs.getEuaArtifactId() : dependencyInfo.getArtifactId();
    }

    public static boolean isEmptyDependency(DependencyInfo dependencyInfo) {
        AnalysisInputs analysisInputs = dependencyInfo.getAnalysisInputs();
        return analysisInputs != null ? analysisInputs.isEmptyDependency() : false;
    }

    /**
     * An order-sensitive hash seeded with 133, where each field multiplies the running value by 23
     * before being added. Null fields add 0 and optional adds 1 or 0. Overflow wraps, so the
     * decimal string may be negative.
     */
    public static String computeHash(DependencyInfo dependencyInfo) {
        int hash = 133;
        hash = 23 * hash + (dependencyInfo.getGroupId() != null ? dependencyInfo.getGroupId().hashCode() : 0);
        hash = 23 * hash + (dependencyInfo.getArtifactId() != null ? dependencyInfo.getArtifactId().hashCode() : 0);
        hash = 23 * hash + (dependencyInfo.getVersion() != null ? dependencyInfo.getVersion().hashCode() : 0);
        hash = 23 * hash + (dependencyInfo.getType() != null ? dependencyInfo.getType().hashCode() : 0);
        hash = 23 * hash + (dependencyInfo.getClassifier() != null ? dependencyInfo.getClassifier().hashCode() : 0);
        hash = 23 * hash + (dependencyInfo.getScope() != null ? dependencyInfo.getScope().hashCode() : 0);
        hash = 23 * hash + (dependencyInfo.getSha1() != null ? dependencyInfo.getSha1().hashCode() : 0);
        hash = 23 * hash + (dependencyInfo.isOptional() ? 1 : 0);
        hash = 23 * hash + (dependencyInfo.getFilename() != null ? dependencyInfo.getFilename().hashCode() : 0);
        hash = 23 * hash + (dependencyInfo.getDependencyType() != null ? dependencyInfo.getDependencyType().hashCode() : 0);
        hash = 23 * hash + (dependencyInfo.getSystemPath() != null ? dependencyInfo.getSystemPath().hashCode() : 0);
        hash = 23 * hash + (dependencyInfo.getCommit() != null ? dependencyInfo.getCommit().hashCode() : 0);
        hash = 23 * hash + (dependencyInfo.getAdditionalSha1() != null ? dependencyInfo.getAdditionalSha1().hashCode() : 0);
        return String.valueOf(hash);
    }

    /**
     * Does nothing if either name is null. Otherwise the old element is removed by name and a new
     * entity named toReplace, with both numeric positions set to -1, is attached to the same
     * vulnerability.
     */
    public static void replaceVulnerableElement(AnalysisLibVulnerability audit, String placeToReplace, String toReplace) {
        if (placeToReplace == null || toReplace == null) {
            return;
        }

        audit.removeElementWithName(placeToReplace);
        VulnerableEntity element = new VulnerableEntity(toReplace, -1, -1);
        audit.addElement(new VulnerableElement(element, audit.getVulnerability()));
    }

    /**
     * Runs "node --version" and returns its trimmed output. Any failure yields null.
     */
    public static String getNodeVersion() {
        String version = null;
        ProcessRunner runner = new ProcessRunner(new String[]{"node", "--version"});
        try {
            runner.run();
            version = runner.output.trim();
        } catch (Throwable e) {
            // node is not available; report no version
        }
        return version;
    }

}
