/*
 * Turns the Closure compiler AST of one transpiled source file into a graph of AstNode values,
 * with one statement chain per scope. convertModule first converts a scope's directly nested
 * functions into sub-scopes, then asks the compiler for that scope's control flow graph. It walks
 * that graph with linkBlocks, which converts each statement with convertNode and links the results
 * by successor and predecessor edges until the scope's exit node. The nodeValues map remembers
 * every converted node, so a statement reached again is linked rather than converted twice.
 * Positions are read from the transpiled text and mapped back through the transpile mapping.
 */
package unnamed;

import com.google.common.collect.Lists;
import com.google.common.io.Files;
import com.google.javascript.jscomp.ControlFlowGraph;
import com.google.javascript.jscomp.graph.LinkedDirectedGraph;
import com.google.javascript.rhino.IR;
import com.google.javascript.rhino.Node;
import com.google.javascript.rhino.Token;
import com.whitesource.transpiler.TranspileMapping;
import com.whitesource.transpiler.Transpiler;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.io.FileUtils;

/** Converts a Closure compiler AST into a symbolic parse graph */
public class AstConverter {

    /**
     * Supplies the control flow graph for each script and function that convertModule walks.
     */
    private final ClosureJsCompiler compiler;
    /**
     * Every Closure node converted so far, mapped to its result. linkBlocks connects to an entry
     * found here instead of recursing, which also ends the walk when a loop leads back to its
     * condition.
     */
    private final Map<Node, AstNode> nodeValues = new HashMap<>();
    /**
     * Names the SourceFile built for a SCRIPT, and its parent directory is the base for relative
     * imports.
     */
    private final Path sourcePath;

    /**
     * Characters of the transpiled file; computeSourceLocation indexes it with a node's source
     * offset to find line breaks inside the node.
     */
    private char[] sourceChars;

    /**
     * May be null, in which case mapSourcePosition returns positions unchanged.
     */
    private final TranspileMapping sourceMapping;

    /**
     * Set on each SCRIPT conversion; EXPORT adds exported functions to it, so a SCRIPT must be
     * converted before any EXPORT.
     */
    private SourceFile currentScript;

    /**
     * Optional; while null, resolveWithRoot gives null and imports not found beside the source
     * stay unresolved.
     */
    public ModulePathResolver moduleResolver;

    /**
     * Library whose files findFileBySuffix searches.
     */
    private JavaScriptLibrary pathConfig;

    public AstConverter(ClosureJsCompiler closureJsCompiler, Path sourcePath, Transpiler.Result result) {
        this.compiler = closureJsCompiler;
        this.sourcePath = sourcePath;
        this.sourceMapping = result.getMapping();
        try {
            // The whole transpiled file is read as UTF-8 up front; an IOException is rethrown
            // unchecked.
            this.sourceChars = FileUtils.readFileToString(result.getTranspiledFile().toFile(), StandardCharsets.UTF_8).toCharArray();
            this.pathConfig = JavaScriptLibrary.INSTANCE;
        } catch (IOException e) {
            // sneakyThrow throws by itself; the throw keyword only tells the compiler the
            // constructor ends here.
            throw sneakyThrow(e);
        }
    }

    /** Converts javascript closure AST node to symbolic parse graph */
    public AstNode convertNode(Node cfgNode) {
        AstNode result;
        // Each case builds the node for one token kind, recursing into children, and any token
        // without a case throws UnsupportedOperationException, so a single unsupported
        // subexpression fails the whole statement.
        switch (cfgNode.getToken()) {
            case ARRAYLIT:
                // Array literals are not converted element by element: each becomes a WSCollection
                // node pointing at the first library file whose path ends with
                // JavaScriptLibrary.fileName, or at null when none does.
                result = new LazyStringNode("WSCollection", findFileBySuffix(JavaScriptLibrary.fileName));
                break;
            case EXPORT: // unwrap exported function
                result = convertNode(cfgNode.getOnlyChild());
                if (result instanceof Scope) // export foo -> function; push function into current scope
                    currentScript.getSubScopes().add((Scope) result);
                break;
            case IMPORT: // bind the imported names to the module
                // Child 2 is read as the module string, child 1 as the specs or star, and child 0
                // as the default-import name when it is a NAME.
                final String module = cfgNode.getChildAtIndex(2).getString();
                LazyStringNode rootModuleNode = importModule(module);
                Node bindingTarget = cfgNode.getFirstChild();
                // False for a bare `import 'm'` or a default-only import, where the module node
                // itself is the value.
                boolean moduleScope = cfgNode.getChildAtIndex(1).getToken() == Token.IMPORT_SPECS
                        || cfgNode.getChildAtIndex(1).getToken() == Token.IMPORT_STAR;
                final AstNode n;
                if (moduleScope) {
                    Node importSpecs = cfgNode.getChildAtIndex(1);
                    if (importSpecs.getToken() == Token.IMPORT_SPECS) {
                        // Convert import specs to a chain of binding expressions
                        BinaryNode first = null;
                        BinaryNode current = null;
                        // For `import {a, b as c} from 'm'` this builds `a = m.a` then `c = m.b`,
                        // linked a to c; the local name is the second child when present, else the
                        // imported one.
                        for (final Node spec : childrenFrom(importSpecs, 0)) {
                            LazyStringNode rootModule = importModule(module);
                            final String defaultName =  spec.getFirstChild().getString();
                            final Node secondChild = spec.getSecondChild();
                            final String name = secondChild != null ? secondChild.getString() : defaultName;
                            final BinaryNode node = new BinaryNode(new NameNode(name), new MemberAccessNode(rootModule, defaultName));
                            if (first == null) first = node;
                            if (current != null) {
                                current.setSuccessors(Lists.newArrayList(node));
                                node.setPredecessors(Lists.newArrayList(current));
                            }
                            current = node;
                        }
                        n = first;
                    } else {
                        // A star import `import * as ns from 'm'` becomes `ns = m`, with the
                        // module as a DerivedStringNode.
                        final String path = resolveModulePath(module);
                        final DerivedStringNode rootModule = new DerivedStringNode(module, path);
                        final String starName =  importSpecs.getString();
                        if (starName != null) {
                            n = new BinaryNode(new NameNode(starName), rootModule);
                        } else {
                            n = rootModule;
                        }
                    }
                } else {
                    n = rootModuleNode;
                }
                if (bindingTarget.isName()) {
                    // Bind spec or star to the root module symbol
                    BinaryNode outerBinding = makeBinding(rootModuleNode, bindingTarget);
                    // Without specs or a star, n is the same module node that the outer binding
                    // already holds, so no edge is added.
                    if (moduleScope) {
                        n.getPredecessors().add(outerBinding);
                        outerBinding.getSuccessors().add(n);
                    }
                    result = outerBinding;
                } else {
                    result = n;
                }
                break;
            case FALSE:
                result = new BooleanLiteral(false);
                break;
            case TRUE:
                result = new BooleanLiteral(true);
                break;
            case STRINGLIT:
                result = new StringValue(cfgNode.getString());
                break;
            case NUMBER:
                // The double is narrowed to float, so integers above 2^24 may shift, e.g. 16777217
                // becomes 16777216.
                result = new FloatLiteral((float) cfgNode.getDouble());
                break;
            case OR:
            case SHEQ:
            case GT:
            case LT:
            case EQ:
                // Every comparison and OR becomes one call named SYNTHETIC composite_expression
                // over all operands, so the operator itself is not kept.
                result = makeSyntheticCall("composite_expression", childrenFrom(cfgNode, 0).toArray(new Node[0]));
                break;
            case NEG: // - x
            case NOT:
                // The call is named after the token, e.g. `!x` becomes SYNTHETIC NOT(x).
                result = makeSyntheticCall(cfgNode.getToken().name(), cfgNode.getOnlyChild());
                break;
            case FUNCTION: {
                String name = cfgNode.getFirstChild().getString();
                // Parameter names are read from each child of the second child, the parameter
                // list.
                List<String> arguments = childrenFrom(cfgNode.getSecondChild(), 0).stream().map(Node::getString).collect(Collectors.toList());
                SymbolInfo symbolInfo = new SymbolInfo(name, arguments);
                // An arrow's expression body is the value it returns, as a return statement's is
                if (cfgNode.isArrowFunction() && !cfgNode.getLastChild().isBlock()) {
                    // The Closure AST is changed in place before convertModule requests the graph,
                    // so `x => x + 1` is walked as `x => { return x + 1; }`.
                    Node body = cfgNode.getLastChild().detach();
                    cfgNode.addChildToBack(IR.block(IR.returnNode(body)).srcrefTreeIfMissing(body));
                }
                // Builds the function's own statement graph inside symbolInfo, which serves as the
                // function's scope.
                convertModule(cfgNode, symbolInfo);
                result = symbolInfo;
                break;
            }
            case NAME:
            case STRING_KEY:
                // A STRING_KEY is an object literal key; OBJECTLIT reads its value from its first
                // child.
                result = new NameNode(cfgNode.getString());
                // `exports` is the module's exports object, which the analysis follows as
                // module.exports
                if (cfgNode.isName() && cfgNode.getString().equals("exports")) {
                    result = new MemberAccessNode(new NameNode("module"), "exports");
                }
                break;
            case ASSIGN:
                AstNode value;
                // `a[k] = v` becomes the call `a.add(v, k)`, value first, mirroring GETELEM's
                // `a.get(k)`.
                if (cfgNode.getFirstChild().getToken().equals(Token.GETELEM)) {
                    AstNode rhs = convertNode(cfgNode.getSecondChild());
                    AstNode lhs = convertNode(cfgNode.getFirstChild().getFirstChild());
                    AstNode nameNode = convertNode(cfgNode.getFirstChild().getSecondChild());
                    MemberAccessNode memberAccessNode = new MemberAccessNode(lhs, "add");
                    ArrayList<AstNode> args = Lists.newArrayList(rhs, nameNode);
                    value = new CallNode(memberAccessNode, args);
                } else {
                    // Any other assignment `t = v` becomes a BinaryNode of target and value.
                    value = convertNode(cfgNode.getSecondChild());
                    AstNode target = convertNode(cfgNode.getFirstChild());
                    value = new BinaryNode(target, value);
                }
                result = value;
                break;
            case GETPROP:
                final String name = cfgNode.getString();
                // `a.b` becomes a member access named b on the converted a.
                final MemberAccessNode memberAccess = new MemberAccessNode(convertNode(cfgNode.getOnlyChild()), name);
                result = memberAccess;
                break;
            case RETURN:
                // `return;` gives undefined, as `return undefined;` does
                final AstNode returnValue = new ReturnNode(cfgNode.hasChildren() ? convertNode(cfgNode.getOnlyChild()) : new NameNode("undefined"));
                result = returnValue;
                break;
            case INC:
            case LET:
            case VAR:
            case CONST:
                // getOnlyChild expects exactly one declared name, so `let a, b;` is not accepted
                // here.
                final Node operand = cfgNode.getOnlyChild();
                if (cfgNode.getToken() == Token.INC) {
                    // `x++` becomes SYNTHETIC inc(x).
                    result = makeSyntheticCall("inc", operand);
                } else if (!operand.hasChildren()) {
                    // `let x;` binds no value, so the name stands alone, as the statement `x;` does
                    result = convertNode(operand);
                } else {
                    final Node definition = operand.getOnlyChild();
                    // `const x = 1` becomes the BinaryNode x = 1.
                    final BinaryNode binding = new BinaryNode(convertNode(operand), convertNode(definition));
                    result = binding;
                }
                break;
            case CALL:
                AstNode callee = convertNode(cfgNode.getFirstChild());
                if (callee instanceof NameNode && ((NameNode) callee).name.equals("require")) { // require('module')
                    // The argument of require is read as a string literal and resolved like an
                    // import path.
                    final String moduleName = cfgNode.getChildAtIndex(1).getString();
                    final LazyStringNode moduleReference = importModule(moduleName);
                    result = moduleReference;
                } else {
                    // Arguments start at child 1 because child 0 is the callee.
                    List<AstNode> args =
                            childrenFrom(cfgNode, 1).stream()
                                    .map(this::convertNode)
                                    .collect(Collectors.toList());
                    result = new CallNode(callee, args);
                }
                break;
            case TEMPLATELIT: // template`a${b}c` -> [a, b, c]
                result = convertTemplate(cfgNode);
                break;
            case TEMPLATELIT_STRING:
                // The raw text is kept, so an escape such as backslash-n stays as two characters.
                result = new StringValue(cfgNode.getRawString());
                break;
            case TEMPLATELIT_SUB:
                result = convertNode(cfgNode.getFirstChild());
                break;
            case EXPR_RESULT:
                result = convertNode(cfgNode.getOnlyChild());
                break;
            case FOR: // convert the loop condition only
                result = convertNode(cfgNode.getChildAtIndex(1));
                break;
            case IF:
            case WHILE:
                // convert the condition only
                result = convertNode(cfgNode.getFirstChild());
                break;
            case OBJECTLIT: { // each key node holds its value as its first child
                final MapNode map = new MapNode();
                for (Node cfgField : childrenFrom(cfgNode, 0)) {
                    AstNode key = convertNode(cfgField);
                    if (!(key instanceof NameNode)) {
                        throw new UnsupportedOperationException(
                                "Object literal key must be of type Identifier, got " + key.getClass());
                    }
                    AstNode fieldValue = convertNode(cfgField.getFirstChild());
                    NameNode fieldName = (NameNode) key;
                    map.bindings.put(fieldName, fieldValue);
                }
                result = map;
                break;
            }
            case SCRIPT: {
                // Starts a new SourceFile, which becomes the target for later EXPORT cases.
                currentScript = new SourceFile(sourcePath.toString());
                result = convertModule(cfgNode, currentScript);
                break;
            }
            case GETELEM: {
                AstNode lhs = convertNode(cfgNode.getFirstChild());
                AstNode rhs = convertNode(cfgNode.getSecondChild());
                // `a[k]` becomes the call `a.get(k)`.
                MemberAccessNode memberAccessNode = new MemberAccessNode(lhs, "get");
                ArrayList<AstNode> args = Lists.newArrayList(rhs);
                result = new CallNode(memberAccessNode, args);
                break;
            }
            case ADD: {
                // Binary operators become a two-operand synthetic call, e.g. `a + b` gives
                // SYNTHETIC ADD(a, b).
                result = makeSyntheticCall(cfgNode.getToken().name(), cfgNode.getFirstChild(), cfgNode.getSecondChild());
                break;
            }
            case SUB:
                result = makeSyntheticCall(cfgNode.getToken().name(), cfgNode.getFirstChild(), cfgNode.getSecondChild());
                break;
            case AND:
                result = makeSyntheticCall(cfgNode.getToken().name(), cfgNode.getFirstChild(), cfgNode.getSecondChild());
                break;
            default:
                throw new UnsupportedOperationException("Unsupported node token " + cfgNode.getToken());
        }
        // Start and end are computed in transpiled coordinates and then mapped back to the source.
        Position start = mapSourcePosition(cfgNode.getLineno(), cfgNode.getCharno());
        result.setStart(start);
        Position end = computeSourceLocation(cfgNode);
        Position mappedEnd = mapSourcePosition(end.line, end.column);
        Position endLoc = null;
        // The end is stored only when it lies strictly after the start, e.g. start 3:5 with end
        // 3:9. An end of 3:5, or an unmapped (-1, -1) end, leaves end untouched.
        if (start.line < mappedEnd.line) {
            endLoc = mappedEnd;
        } else if (start.line <= mappedEnd.line && start.column < mappedEnd.column) {
            endLoc = mappedEnd;
        }
        if (endLoc != null) {
            result.end = endLoc;
        }
        // Recording the result lets linkBlocks recognise this statement if the graph reaches it
        // again.
        nodeValues.put(cfgNode, result);
        return result;
    }

    /**
     * Advances column by column over the node's length from its start offset; a newline moves to
     * the next line at column 0. A node at 3:5 of length 4 with no newline ends at 3:9. Offsets
     * past the end of sourceChars only advance the column.
     */
    private Position computeSourceLocation(Node node) {
        int l = node.getLineno();
        int c = node.getCharno();
        int initialOffset = node.getSourceOffset();
        for (int offset = 0; offset < node.getLength(); ++offset) {
            int i = initialOffset + offset;
            ++c;
            if (i < sourceChars.length) {
                if (sourceChars[i] == '\n') {
                    ++l;
                    c = 0;
                }
            }
        }
        // These three kinds end one column earlier, e.g. 3:9 becomes 3:8.
        final Token token = node.getToken();
        if (token == Token.BLOCK || token == Token.FUNCTION || token == Token.OBJECTLIT)
            --c;
        return new Position(l, c);
    }

    /**
     * The lookup uses one-based columns and the result is turned back into zero-based, e.g. column
     * 4 is looked up as 5 and a mapped 7 returns 6. Any exception from the lookup gives (-1, -1).
     */
    private Position mapSourcePosition(int l, int p) {
        if (sourceMapping != null) {
            try {
                final com.whitesource.transpiler.Position position =
                        sourceMapping.getSourcePosition(
                                // character offset in file starts from zero
                                new com.whitesource.transpiler.Position(l, p + 1)
                        );
                l = position.getLine();
                p = position.getColumn() - 1;
            } catch (Exception ignored) {
                l = p = -1; // mark as unmapped if couldn't map
            }
        }
        return new Position(l, p);
    }

    private String findFileBySuffix(String suffix) {
        // Returns the first match in the order getFiles gives, or null when none ends with the
        // suffix.
        for (final File file : pathConfig.getFiles()) {
            if (file.getAbsolutePath().endsWith(suffix)) return file.getAbsolutePath();
        }
        return null;
    }

    /** Flattens template string into a list node, template parts converted to individual strings */
    private AstNode convertTemplate(Node cfgNode) {
        final TemplateNode list = new TemplateNode();
        for (final Node item : childrenFrom(cfgNode, 0)) {
            final AstNode converted = convertNode(item);
            list.items.add(converted);
        }
        return list;
    }

    /**
     * Children from index from to the end, in order; empty when from is at least the child count.
     */
    private static List<Node> childrenFrom(Node cfgNode, int from) {
        final List<Node> result = new ArrayList<>();
        int i = from;
        while (i < cfgNode.getChildCount()) {
            result.add(cfgNode.getChildAtIndex(i++));
        }
        return result;
    }

    private AstNode makeSyntheticCall(String name, Node... arguments) {
        List<AstNode> children = Arrays.stream(arguments).map(this::convertNode).collect(Collectors.toList());
        // The callee name is the prefix SYNTHETIC plus the given name, with operands converted
        // left to right.
        return new CallNode(new NameNode("SYNTHETIC " + name), children);
    }

    private static BinaryNode makeBinding(LazyStringNode n, Node outerBinding) {
        // For `import d from 'm'` this gives the binding `d = m`.
        final String outerBindingName = outerBinding.getString();
        return new BinaryNode(new NameNode(outerBindingName), n);
    }

    private LazyStringNode importModule(String s) {
        // Each call builds a new node, so every named import spec gets its own module node; the
        // path is null when unresolved.
        return new LazyStringNode(s, resolveModulePath(s));
    }

    private String resolveModulePath(String s) {
        final Path file = resolvePath(s);
        return file == null ? null : file.toString();
    }

    private Path resolvePath(String s) {
        // An absolute path is returned as given, without an existence check.
        Path m = Paths.get(s);
        if (m.isAbsolute()) {
            return Paths.get(s);
        } else {
            // A relative name is first looked up beside the source file.
            m = Paths.get(sourcePath.getParent().toString(), m.toString());
            if (m.toFile().exists()) return m; // direct map script -> path
            // No such file, let's check neighbours of this file with matching names but with different extensions
            final File parent = m.getParent().toFile();
            final String relName = m.toFile().getName();
            if (parent.exists()) {
                // A sibling whose name without extension matches wins, e.g. `./util` from
                // `src/a.js` can match `src/util.ts`; the first match in listing order is used.
                for (final File file : parent.listFiles()) {
                    String importName = file.toString();
                    String withoutExtension = Files.getNameWithoutExtension(importName);
                    if (withoutExtension.equals(relName)) {
                        return Paths.get(file.getAbsolutePath());
                    }
                }
            }
        }
        return resolveWithRoot(s); // fall back to the module resolver
    }

    private Path resolveWithRoot(String path) {
        // The resolver's result is joined under its root; null from either step means unresolved.
        if (moduleResolver == null) return null;
        final Path mayBe = moduleResolver.resolve(path, sourcePath.toAbsolutePath());
        if (mayBe == null) return null;
        return Paths.get(moduleResolver.root.toString(), mayBe.toString());
    }

    private Scope convertModule(Node cfgModule, Scope moduleNode) {
        // Nested functions are converted first, so they are already in nodeValues and get linked,
        // not converted again, if linkBlocks reaches them.
        attachFunctions(cfgModule, moduleNode);
        ControlFlowGraph graph = compiler.getControlFlowGraph(cfgModule);
        // find out module start
        Node root = (Node) graph.getEntry().getValue();
        assert root.equals(cfgModule);
        List<Node> successors = successorNodes(graph, root);
        assert successors.size() == 1; // program nodes always contain one block of expressions
        linkBlocks(moduleNode.getHead(), graph, successors.get(0));
        return moduleNode;
    }

    /** Translate expression nodes into graph nodes and connect them in a tree */
    private void linkBlocks(AstNode currentParent, ControlFlowGraph<Node> cfg, Node statement) { // should be visited preorder dfs
        if (statement == null) { // we have reached the end of the control flow graph and can now connect current node to the graph return node
            connect(currentParent, currentParent.getScope().exitNode);
            return;
        }
        if (nodeValues.containsKey(statement)) { // there is already a graph node for this program node, attach it as successor to current node
            connect(currentParent, nodeValues.get(statement));
            return;
        }
        if (statement.getToken() == Token.BLOCK || statement.getToken() == Token.MODULE_BODY) { // for blocks, we continue statement chain, as they only used as containers
            final List<Node> blockChildren = successorNodes(cfg, statement);
            if (blockChildren.size() != 1)
                throw new IllegalStateException("Block nodes cannot have more than one successor " + statement);
            linkBlocks(currentParent, cfg, blockChildren.get(0));
            return;
        }
        // A statement may convert to a chain, such as the bindings of a named import.
        final AstNode node = convertNode(statement);
        // Functions written as expressions in the statement are sub-scopes, as declared ones are.
        // A statement that is itself a function (an exported one) keeps its nested functions.
        if (!(node instanceof Scope))
            currentParent.getScope().getSubScopes().addAll(node.collectScopes());
        // Assign the parent's scope to the node and the rest of its chain
        setModuleOnChain(node, currentParent.getScope());
        // Following statements hang from the chain's last node, e.g. after `import {a, b} from
        // 'm'` the next statement follows `b = m.b`.
        AstNode chainEnd = findChainEnd(node);
        connect(currentParent, node);
        // Each control flow successor, such as both branches of an if, is linked from the same
        // chain end.
        final List<Node> children = successorNodes(cfg, statement);
        for (final Node child : children) {
            linkBlocks(chainEnd, cfg, child);
        }
    }

    /**
     * Chains are linear, so each node has at most one successor and every node on it gets the
     * scope.
     */
    private static void setModuleOnChain(AstNode node, Scope scope) {
        node.setScope(scope);
        AstNode chainNode = node;
        while (!chainNode.getSuccessors().isEmpty()) {
            assert chainNode.getSuccessors().size() == 1;
            chainNode = chainNode.firstSuccessor();
            chainNode.setScope(scope);
        }
    }

    /**
     * Walks single successors to the last node; a node with no successors is its own end.
     */
    private static AstNode findChainEnd(AstNode node) {
        AstNode chainNode = node;
        while (!chainNode.getSuccessors().isEmpty()) {
            assert chainNode.getSuccessors().size() == 1;
            chainNode = chainNode.firstSuccessor();
        }
        return chainNode;
    }

    /**
     * Adds the edge on both sides so walks can go forward and backward.
     */
    private static void connect(AstNode edgeStart, AstNode edgeEnd) {
        edgeStart.getSuccessors().add(edgeEnd);
        edgeEnd.getPredecessors().add(edgeStart);
    }

    /**
     * Maps the graph's direct successors of n to their AST nodes, in the graph's order.
     */
    private static List<Node> successorNodes(ControlFlowGraph<Node> cfg, Node n) {
        return cfg.getDirectedSuccNodes(n).stream()
                        .map(LinkedDirectedGraph.LinkedDiGraphNode::getValue)
                        .collect(Collectors.toList());
    }

    private void attachFunctions(Node cfgNode, Scope parentModule) {
        // Each function converts through the FUNCTION case, which builds its own graph, so the
        // cast to Scope holds; each is then given this scope as parent.
        final List<Scope> functions =
                ClosureJsCompiler.collectFunctions(cfgNode).stream()
                        .map(this::convertNode)
                        .map(x -> (Scope) x)
                        .peek(function -> function.setScope(parentModule))
                        .collect(Collectors.toList());
        parentModule.getSubScopes().addAll(functions);
    }

    /** Rethrows a checked exception without declaring it */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is erased at run time, so the original checked exception propagates unchanged;
        // the return type only lets callers write throw.
        throw (T) thrown;
    }
}
