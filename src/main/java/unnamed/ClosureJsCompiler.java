/*
 * Sets up one Closure compiler with node-style module resolution and the BUNDLE level, with each
 * error message stored as a string in compilerErrors while the error manager discards normal
 * output. compile reads every source as UTF-8, names it by its path relative to the module root
 * and compiles them together. The same compiler then supplies control flow graphs for AST nodes,
 * and collectFunctions picks the functions that are direct children of a body.
 */
package unnamed;

import com.google.javascript.jscomp.BlackHoleErrorManager;
import com.google.javascript.jscomp.CompilationLevel;
import com.google.javascript.jscomp.CompilerOptions;
import com.google.javascript.jscomp.ControlFlowAnalysis;
import com.google.javascript.jscomp.ControlFlowGraph;
import com.google.javascript.jscomp.Result;
import com.google.javascript.jscomp.SourceFile;
import com.google.javascript.jscomp.deps.ModuleLoader;
import com.google.javascript.rhino.Node;
import com.google.javascript.rhino.Token;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.io.FileUtils;

/** Wrapper around the Closure compiler that collects the compiler errors. */
public final class ClosureJsCompiler {
    public final com.google.javascript.jscomp.Compiler compiler;
    /**
     * Identical messages collapse, and entries are only added, so the set grows across compile
     * calls.
     */
    public Set<String> compilerErrors = new HashSet<>();

    public ClosureJsCompiler() {
        com.google.javascript.jscomp.Compiler compiler = new com.google.javascript.jscomp.Compiler();
        CompilerOptions options = new CompilerOptions();
        options.setModuleResolutionMode(ModuleLoader.ResolutionMode.NODE);
        CompilationLevel.BUNDLE.setOptionsForCompilationLevel(options);
        // Each error the handler sees is stored by its toString.
        options.setErrorHandler((level, e) -> compilerErrors.add(e.toString()));
        compiler.setErrorManager(new BlackHoleErrorManager());
        compiler.initOptions(options);
        this.compiler = compiler;
    }

    /** Gets the control flow graph of the given node */
    @SuppressWarnings("unchecked")
    public final ControlFlowGraph<Node> getControlFlowGraph(Node script) {
        // AstConverter treats the graph's entry as the given node itself.
        return ControlFlowAnalysis.getCfg(compiler, script);
    }

    /** Collects the function nodes directly inside a script, module or function body */
    public static List<Node> collectFunctions(Node cfgAstNode) {
        List<Node> result = new ArrayList<>();
        // A node with no children has no functions.
        if (!cfgAstNode.hasChildren()) return result;
        // Only direct children are searched, so `if (x) { function f() {} }` yields no function.
        if (cfgAstNode.getFirstChild().getToken() == Token.MODULE_BODY)
            cfgAstNode = cfgAstNode.getFirstChild();
        else if (cfgAstNode.getToken() == Token.FUNCTION)
            cfgAstNode = cfgAstNode.getChildAtIndex(2); // function node holds name, parameters and body
                                                        // - we need only its body
        for (int i = 0; i < cfgAstNode.getChildCount(); ++i) {
            Node node = cfgAstNode.getChildAtIndex(i);
            if (node.isFunction()) result.add(node);
        }
        return result;
    }

    public final Result compile(List<Path> sources, Path modulesRoot) {
        final List<SourceFile> sourceFiles =
                sources.stream().map(sourcePath -> {
                            try {
                                // A failed read is rethrown as UncheckedIOException from inside
                                // the stream.
                                String code = FileUtils.readFileToString(
                                        sourcePath.toFile(),
                                        StandardCharsets.UTF_8
                                );
                                // With root /p, the source /p/src/a.js is named src/a.js.
                                return SourceFile.fromCode(
                                        modulesRoot.relativize(sourcePath).toString(),
                                        code);
                            } catch (IOException e) {
                                throw new UncheckedIOException(e);
                            }
                        }
                ).collect(Collectors.toList());
        final CompilerOptions options = compiler.getOptions();
        // Roots are set on the shared options before each compile, so the last root passed
        // applies; externs are empty.
        options.setModuleRoots(Collections.singletonList(modulesRoot.toString()));
        return compiler.compile(
                Collections.emptyList(), sourceFiles,
                options
        );
    }
}
