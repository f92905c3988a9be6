/*
 * Decides whether a scope is the function or method that a vulnerable element names. It checks the
 * scope's kind and name, its parent's kind and name, and that the enclosing file's path ends with
 * the module path.
 */
package unnamed;

import java.io.File;

/**
 * Matches the scope a vulnerable element names: a module-level function (primary) or a method
 * (secondary) of a class (primary), in the module whose dotted path is the prefix.
 */
public final class ElementMatcher {
    private final String prefix;
    private final String primary;
    private final String secondary;
    private final MatcherOptions options;

    public ElementMatcher(String prefix, String primary, String secondary, MatcherOptions options) {
        this.prefix = prefix;
        this.primary = primary;
        this.secondary = secondary;
        this.options = options;
    }

    public final boolean matches(Scope scope) {
        // Only a SymbolInfo that has a parent can match, so a file or a class itself never does.
        if (!(scope instanceof SymbolInfo) || scope.getScope() == null) {
            return false;
        }
        Scope parent = scope.getScope();
        if (secondary == null) {
            return parent instanceof SourceFile && primary.equals(scope.getName()) && inModule(parent);
        }
        // For example, prefix a.b, primary C and secondary run match run declared directly in
        // class C of a/b.py; a method of a nested class does not match, because C's parent must be
        // the file.
        return parent instanceof ClassInfo && primary.equals(parent.getName())
                && secondary.equals(scope.getName()) && parent.getScope() instanceof SourceFile
                && inModule(parent.getScope());
    }

    /**
     * "a.b" is the file a/b.py or the package a/b/__init__.py.
     */
    private boolean inModule(Scope file) {
        // With prefix a.b on Unix, module is /a/b, and /src/a/b.py ends with /a/b.py; the leading
        // separator keeps /src/xa/b.py from matching.
        String module = File.separator + prefix.replace(".", File.separator);
        String path = new File(file.getFileName()).getAbsolutePath();
        return path.endsWith(module + ".py") || path.endsWith(module + File.separator + "__init__.py");
    }
}
