/*
 * JavaScript flavor of TypeAnalyzer. It supplies a call resolver built on the name resolver,
 * argument binding through ArgumentBinder, the JavaScript library as its source provider, and a
 * scope check that climbs to the scope's file and asks the filter about that file.
 */
package unnamed;

import java.io.File;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

/**
 * Type analyzer for JavaScript: calls resolve by name, arguments bind by position, and only the
 * scopes of files the filter accepts are entered.
 */
public final class JavaScriptAnalyzer extends TypeAnalyzer {
    private final Predicate<File> filter;

    /**
     * Without a store, the shared JavaScript parser is used.
     */
    public JavaScriptAnalyzer(AnalysisOptions options, SourceParser store, Predicate<File> filter) {
        super(options, store != null ? store : SourceParser.forLanguage(Language.JavaScript));
        this.filter = filter;
    }

    @Override
    public final NodeCollector<Scope> callResolver() {
        // A new resolver is built on every call.
        return new CallSiteResolver(nameResolver());
    }

    @Override
    public final List<ArgumentBinding<Scope>> bindArguments(SymbolInfo symbol, CallNode call, List<Set<Scope>> parameters) {
        // A fresh ArgumentBinder is created for every call.
        return new ArgumentBinder().bindArguments(symbol, call, parameters);
    }

    /**
     * A scope outside any file, or any scope when there is no filter, is allowed.
     */
    @Override
    public final boolean isAllowed(Scope scope) {
        AstNode file = scope;
        // For example, a method inside a class inside a.js climbs from the method to the class to
        // the file, and the filter is then tested with a File for a.js's name.
        while (file != null && !(file instanceof SourceFile)) {
            file = file.getScope();
        }
        return file == null || filter == null || filter.test(new File(((SourceFile) file).getFileName()));
    }

    @Override
    protected final SourceProvider getSources() {
        // Every analyzer of this kind returns the same shared library instance.
        return JavaScriptLibrary.INSTANCE;
    }
}
