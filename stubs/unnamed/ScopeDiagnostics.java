// Stand-in for the outside class-hierarchy library's scope diagnostics.
package unnamed;

/** Reports a scope when a hierarchy could not be built from it. */
public final class ScopeDiagnostics {
    private ScopeDiagnostics() {
    }

    /** Writes the scope's class loaders to System.err. */
    public static void report(HierarchyScope scope) {
        System.err.println("Hierarchy scope class loaders: " + scope.classLoaders);
    }
}
