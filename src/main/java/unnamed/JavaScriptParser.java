/*
 * Produces the SourceFile tree for one JavaScript path in three stages. The file is transpiled
 * with the React Babel configuration, and the transpiled output is parsed by the compiler held in
 * ClosureJsCompiler. AstConverter then turns the Closure root into the tree. Any errors that
 * compiler records make the parse throw ClosureParseFailure before conversion starts. After
 * conversion the control-flow order of the file and its scopes is rebuilt. SourceParser drives
 * this class through parseSource and isSyntaxError, then runs its shared passes on the result.
 */
package unnamed;

import com.google.javascript.rhino.Node;
import com.whitesource.transpiler.Transpiler;
import com.whitesource.transpiler.babel.BabelConfiguration;
import com.whitesource.transpiler.babel.NodeJsBabelTranspiler;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.List;
import java.util.function.Consumer;

/**
 * Transpiles with Babel, parses the output with the Closure compiler, and converts the result into
 * a SourceFile tree.
 */
public final class JavaScriptParser extends SourceParser {

    static String SYNTHETIC_PREFIX = "SYNTHETIC ";
    private final Transpiler transpiler;
    private final ClosureJsCompiler closureCompiler;
    private Consumer<String> logConsumer;

    public JavaScriptParser() {
        this(new NodeJsBabelTranspiler());
    }

    private JavaScriptParser(Transpiler transpiler) {
        super();
        this.transpiler = transpiler;
        this.closureCompiler = new ClosureJsCompiler();
    }

    @Override
    public final boolean isSyntaxError(Exception throwable) {
        // A null message never counts as a syntax error. Either marker text anywhere in the
        // message does count, and SourceParser.parse then throws FileParseException.
        String message = throwable.getMessage();
        if (message != null && (message.contains("SyntaxError") || message.contains("this is a file with invalid syntax"))) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public final void markFunctions(Scope file) {
    }

    @Override
    public final SourceFile parseSource(Path path) {
        Transpiler.Result result = transpile(path);
        File transpiledFile = result.getTranspiledFile().toFile();
        // Closure parses the transpiled output, not the original file at path.
        Node root = closureCompiler.compiler.parse(com.google.javascript.jscomp.SourceFile.fromFile(transpiledFile.getAbsolutePath()));
        if (!closureCompiler.compilerErrors.isEmpty()) {
            throw new ClosureParseFailure(closureCompiler.compilerErrors);
        } else {
            AstConverter converter = new AstConverter(closureCompiler, path, result);
            // File-based module resolution is attached only when rootPath has been set on this
            // parser.
            if (rootPath != null) {
                converter.moduleResolver = new FileModuleResolver(rootPath);
            }
            SourceFile file = (SourceFile) converter.convertNode(root);
            reorderCfgs(file);
            return file;
        }
    }

    private void reorderCfgs(Scope result) {
        List<Scope> childScopes = result.getSubScopeChain();
        // The given scope is appended to its own sub-scope chain so it is reordered too; this adds
        // to the list that getSubScopeChain returned.
        childScopes.add(result);
        childScopes.forEach(scope -> {
            scope.simpleEdges = false;
            scope.reorderCfg();
            scope.collectNestedScopes().forEach(nested -> {
                nested.simpleEdges = false;
                nested.reorderCfg();
                reorderCfgs(nested);
            });
        });
    }

    private Transpiler.Result transpile(Path path) {
        try {
            return transpiler.transpile(path, BabelConfiguration.REACT_CONF_FOR_NODEJS_BABEL);
        } catch (IOException e) {
            // The wrapper's cause is an IOException, not a RuntimeException, so SourceParser.parse
            // reports it as a ParseException unless the message contains a syntax-error marker.
            throw new RuntimeException("Failed transpiling " + path, e);
        }
    }
}
