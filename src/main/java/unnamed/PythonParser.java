/*
 * Builds the SourceFile tree for a Python path by running an OS-selected parser script and
 * deserializing its JSON output with the Gson instance configured in the constructor. The
 * interpreter name and the command runner are created lazily on the first parseSource call and
 * reused by later calls. The parse overloads first set pathArgument, the script's second argument,
 * either from the caller or from PythonExporter. They then go through SourceParser, which calls
 * parseSource, attaches lambdas as sub-scopes and runs the shared passes before markFunctions. A
 * syntax error is recognized from the output captured by a failed command.
 */
package unnamed;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.typeadapters.RuntimeTypeAdapterFactory;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

/**
 * Runs an external parser script from the "python" directory relative to the working directory and
 * reads its JSON output as a SourceFile tree.
 */
public final class PythonParser extends SourceParser {

    private static final String SYNTAX_ERROR = "SyntaxError";
    private static String RUN_BAT = "run.bat";
    private static String RUN_SH = "run.sh";
    private final File workingDir;
    private final Consumer<String> logConsumer;
    /**
     * Built on the first parseSource call and kept; a later change to pythonCommand does not reach
     * it.
     */
    private ArgCommand runner;
    private final Gson gson;
    /**
     * Null until the first parseSource call; parse(String) reads it and falls back to the same OS
     * choice while it is still null.
     */
    private String pythonCommand;
    /**
     * Set by both parse overloads just before the base parse runs; it stays null if parse(Path,
     * boolean) is called first.
     */
    private String pathArgument;

    /**
     * forLanguage passes a null listener and recreate passes the shared output listener; either is
     * handed unchanged to ArgCommand.
     */
    protected PythonParser(Consumer<String> listener) {
        this.workingDir = new File("python");
        this.logConsumer = listener;
        // The "literalType" field selects the Literal subclass, and "node_type" selects the Scope
        // or AstNode subclass. A tag with no registered subtype makes deserialization fail. FILE,
        // CLASS and METHOD appear in both the Scope and AstNode factories and must map to the same
        // classes in each.
        gson = new GsonBuilder()
                .registerTypeAdapterFactory(
                        RuntimeTypeAdapterFactory.of(Literal.class, "literalType")
                                .registerSubtype(LongLiteral.class, "INT")
                                .registerSubtype(StringValue.class, "STR")
                                .registerSubtype(StringLiteral.class, "BYTES")
                                .registerSubtype(BooleanLiteral.class, "BOOL")
                                .registerSubtype(ObjectLiteral.class, "NONE")
                                .registerSubtype(FloatLiteral.class, "FLOAT")
                )
                .registerTypeAdapterFactory(
                        RuntimeTypeAdapterFactory
                                .of(Scope.class, "node_type")
                                .registerSubtype(SourceFile.class, "FILE")
                                .registerSubtype(ClassInfo.class, "CLASS")
                                .registerSubtype(SymbolInfo.class, "METHOD")
                )
                .registerTypeAdapterFactory(
                        RuntimeTypeAdapterFactory
                                .of(AstNode.class, "node_type")
                                .registerSubtype(SourceFile.class, "FILE")
                                .registerSubtype(SymbolInfo.class, "METHOD")
                                .registerSubtype(ClassInfo.class, "CLASS")
                                .registerSubtype(Literal.class, "LITERAL")
                                .registerSubtype(NameNode.class, "IDENTIFIER")
                                .registerSubtype(BinaryNode.class, "ASSIGNMENT")
                                .registerSubtype(AndNode.class, "DEFAULT_ASSIGNMENT")
                                .registerSubtype(ExpressionNode.class, "UNPACK_ARG")
                                .registerSubtype(LazyStringNode.class, "IMPORT")
                                .registerSubtype(DerivedStringNode.class, "IMPORT_ALL")
                                .registerSubtype(MemberAccessNode.class, "MEMBER_EXPRESSION")
                                .registerSubtype(ListNode.class, "COMPOSITE")
                                .registerSubtype(ReturnNode.class, "RETURN")
                                .registerSubtype(CallNode.class, "METHOD_INVOCATION")
                                .registerSubtype(TextNode.class, "TYPE_IDENTIFIER")
                )
                .create();
    }

    @Override
    protected final SourceFile parseSource(Path path) {
        if (pythonCommand == null) {
            //assume the Python path is on the system PATH
            pythonCommand = AnalysisUtils.selectForOs("python", "python3");
        }
        // Must follow the pythonCommand check above, because the shell script takes the
        // interpreter name as a leading base argument.
        if (runner == null) {
            // Canonical path of python/run.bat or python/run.sh, one picked by
            // AnalysisUtils.selectForOs.
            String parserScript = AnalysisUtils.canonicalPath(AnalysisUtils.selectForOs(workingDir + File.separator + RUN_BAT, workingDir + File.separator + RUN_SH));
            ArgCommand runner = new ArgCommand(parserScript, logConsumer);
            // Only the shell-script branch adds the interpreter name to the runner's base
            // arguments.
            if (parserScript.endsWith(RUN_SH)) {
                List<String> interpreterArgs = Collections.singletonList(pythonCommand);
                runner.baseArgs.addAll(interpreterArgs);
            }
            this.runner = runner;
        }
        // The script is given the file path and pathArgument; its standard output is expected to
        // be the JSON tree.
        String result = runner.runWith(path.toString(), pathArgument);
        SourceFile file = gson.fromJson(result, SourceFile.class);
        // Runs before postProcess, so the label pass, which walks sub-scopes, also reaches the
        // parameters of lambda scopes.
        addLambdas(file);
        return file;
    }

    /**
     * A lambda is a value in its scope's statements; it becomes a sub-scope of that scope, as a
     * def is, so its parameters are labels of its own.
     */
    private static void addLambdas(Scope scope) {
        // Each statement's collected scopes are appended to this scope's sub-scopes; the recursion
        // below runs afterwards and so also descends into the scopes just added.
        scope.cfg.forEach(statement -> scope.getSubScopes().addAll(statement.collectScopes()));
        scope.getSubScopes().forEach(PythonParser::addLambdas);
    }

    @Override
    protected final void markFunctions(Scope file) {
        // This relies on ScopeLinker having set each node's scope, which postProcess does before
        // calling markFunctions.
        file.getAllChildren().forEach(node -> {
            if (node instanceof SymbolInfo && node.getScope() instanceof ClassInfo) {
                SymbolInfo func = (SymbolInfo) node;
                if (func.getName().equals("__init__")) {
                    func.isFinal = true;
                }
            }
        });
    }


    /**
     * Uses the caller's classPath instead of exporting imports. A cached result for the same
     * canonical path is returned as is, so classPath then has no effect.
     */
    public final SourceFile parse(String filepath, String classPath) {
        this.pathArgument = classPath;
        return super.parse(filepath);
    }

    @Override
    public final SourceFile parse(String filepath) {
        String parent = new File(filepath).getParent();
        // The flag is static, so setting it here affects every later use of PythonExporter, not
        // only this call.
        PythonExporter.ignoreErrors = true;

        // If parseSource has not run yet, pythonCommand is still null, so the OS-based name is
        // chosen here without being stored.
        this.pathArgument = PythonExporter.exportImports(pythonCommand == null ? AnalysisUtils.selectForOs("python", "python3") : pythonCommand, parent);
        return parse(Paths.get(filepath), false);
    }

    @Override
    protected final boolean isSyntaxError(Exception throwable) {
        // Only a CommandException cause is examined, and its captured output is searched for the
        // marker. On the cached path Guava's Cache.get wraps whatever the loader throws, so that
        // exception appears as the cause.
        if (throwable.getCause() != null && throwable.getCause() instanceof CommandException) {
            return ((CommandException) throwable.getCause()).output.contains(SYNTAX_ERROR);
        }
        return false;
    }


}
