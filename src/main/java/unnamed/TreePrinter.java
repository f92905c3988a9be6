/*
 * Renders an AST as indented text into the out buffer, visiting each node type with the current
 * column passed as the visitor argument. A scope is drawn only if it is the root or showAll is
 * set; a drawn scope prints its nested scopes one indent step deeper and its cfg nodes at its own
 * column, each followed by a line break. Callees, arguments, operands and other expression parts
 * are visited at column 0, so they stay on the same line as their parent. Output builds up in out
 * and is read by the caller afterwards.
 */
package unnamed;

import com.google.common.base.Strings;

import java.util.List;

final class TreePrinter extends NodeVisitor {

    /**
     * Columns added per nesting level.
     */
    private final int indent;

    private final boolean showAll;

    /**
     * The one scope always printed, even when showAll is false.
     */
    private final AstNode root;

    TreePrinter(int indent, boolean showAll, AstNode root) {
        this.indent = indent;
        this.showAll = showAll;
        this.root = root;
    }

    /**
     * Never cleared, so repeated visits keep appending.
     */
    final StringBuilder out = new StringBuilder();

    private void appendLine(String s) {
        out.append(s);
        newline();
    }

    private void newline() {
        out.append(System.lineSeparator());
    }

    private void indentBy(int n) {
        // Negative columns print no spaces.
        out.append(Strings.repeat(" ", Math.max(0, n)));
    }

    private boolean shouldPrint(Scope scope) {
        return scope == root || showAll;
    }

    /**
     * With indent 2 and column 0, nested scopes start at column 2 and cfg nodes at column 0.
     */
    private void printScope(Scope n, int column) {
        int arg = column + indent;
        n.getSubScopes().forEach(s -> {
            s.accept(this, arg);
            newline();
        });
        n.cfg.forEach(c -> {
            c.accept(this, column);
            newline();
        });
    }

    /**
     * Prints "left = right" for every BinaryNode, AndNode included.
     */
    private Void printAssign(BinaryNode c, int indent) {
        indentBy(indent);
        c.left.accept(this, 0);
        out.append(" = ");
        c.right.accept(this, 0);
        return null;
    }

    /**
     * Emits "()" for no arguments and "(a, b)" otherwise, each argument inline.
     */
    private void printArgs(List< AstNode> args) {
        out.append("(");
        if (!args.isEmpty()) {
            args.get(0).accept(this, 0);
            for (int i = 1; i < args.size(); i++) {
                out.append(", ");
                args.get(i).accept(this, 0);
            }
        }
        out.append(")");
    }

    @Override
    public final Object visit(ExitNode wrapper, Object column) {
        // The column argument must be an Integer; anything else fails the cast, here and in every
        // other visit.
        int arg = (int) column;
        indentBy(arg);
        out.append("ExitNode of ").append(wrapper.getScope());

        return null;
    }

    @Override
    public final Object visit(MapNode map, Object column) {
        int arg = (int) column;
        indentBy(arg);
        out.append("{").append(System.lineSeparator());

        // Entries go one column deeper than the opening brace; the closing brace gets no indent.
        final int inner = arg + 1;
        map.bindings.forEach((k, v) -> {
            indentBy(inner);
            visit(k, inner);
            out.append(":");
            v.accept(this, inner);
            out.append(System.lineSeparator());
        });
        out.append("}");
        return null;
    }

    @Override
    public final Object visit(TextNode text, Object column) {
        int arg = (int) column;
        indentBy(arg);
        // Prints as [value.]key.
        out.append("[");
        out.append(text.value);
        out.append(".]");
        out.append(text.key);
        return null;
    }

    @Override
    public final Object visit(AstNode n, Object column) {
        int arg = (int) column;
        indentBy(arg);
        // Fallback for node types without their own overload: class name and owning scope.
        out.append(n.getClass().getSimpleName()).append(" of ").append(n.getScope());
        return null;
    }

    @Override
    public final Object visit(ExpressionNode x, Object column) {
        int arg= (int) column;
        indentBy(arg);
        // Marks the wrapped expression with a leading asterisk.
        out.append("*");
        x.expression.accept(this, 0);
        return null;
    }

    @Override
    public final Object visit(DerivedStringNode d, Object column) {
        int arg = (int) column;
        indentBy(arg);
        // Shows the prefix and its resolved form, calling resolve() while printing.
        out.append(String.format("ImportAll(%s)[%s]", d.prefix, d.resolve()));
        return null;
    }

    @Override
    public final Object visit(MemberAccessNode n, Object column) {
        int arg = (int) column;
        indentBy(arg);
        n.target.accept(this, 0);
        out.append(".").append(n.label);
        return null;
    }

    @Override
    public final Object visit(ReturnNode x, Object column) {
        int arg = (int) column;
        indentBy(arg);
        out.append("return ");
        x.child.accept(this, 0);
        return null;
    }

    @Override
    public final Object visit(Literal t, Object column) {
        int arg = (int) column;
        indentBy(arg);
        // Only StringValue literals are quoted.
        if (t instanceof StringValue) {
            out.append("\"").append(t.value).append("\"");
        } else {
            out.append(t.value);
        }
        return null;
    }

    @Override
    public final Object visit(NameNode n, Object column) {
        int arg = (int) column;
        indentBy(arg);
        out.append(n.name);
        return null;
    }

    @Override
    public final Object visit(CallNode x, Object column) {
        int arg= (int) column;
        indentBy(arg);
        x.callee.accept(this, 0);
        printArgs(x.getArguments());
        return null;
    }

    @Override
    public final Object visit(LazyStringNode n, Object column) {
        int arg = (int) column;
        indentBy(arg);
        out.append(String.format("Import(%s)[%s]", n.prefix, n.resolve()));
        return null;
    }

    @Override
    public final  Object visit(AndNode group, Object arg) {
        return this.printAssign(group, (int)arg);
    }

    @Override
    final public Object visit(BinaryNode c, Object arg) {
        return this.printAssign(c, (int)arg);
    }

    @Override
    public final Object visit(ClassInfo n, Object column) {
        int arg = (int) column;
        // Header reads like "Class C extends (B)"; the body follows at the same column, with
        // nested scopes one step in.
        if (this.shouldPrint(n)) {
            indentBy(arg);
            out.append(String.format("Class %s extends ", n.getName()));
            printArgs(n.getSuperclassExpressions());
            newline();
            printScope(n, arg);
        }
        return null;
    }

    @Override
    final public Object visit(SymbolInfo info, Object column) {
        int arg = (int) column;
        if (shouldPrint(info)) {
            indentBy(arg);
            // Parameters are joined with commas, e.g. "function f (a, b)".
            String args = String.join(", ", info.parameters.toArray(new String[0]));
            appendLine(String.format("function %s (%s)", info.getName(), args));
            // The body shifts one step in: cfg at column + indent, nested scopes at column + 2 *
            // indent.
            printScope(info, arg + indent);
        }
        return null;
    }

    @Override
    public final Object visit(SourceFile sourceFile, Object column) {
        int arg = (int) column;
        // File header, then its scope at the same column.
        if (shouldPrint(sourceFile)) {
            indentBy(arg);
            appendLine(String.format("File %s", sourceFile.getFileName()));
            printScope(sourceFile, arg);
        }
        return null;
    }

    @Override
    public final Object visit(StubNode stub, Object column) {
        int arg = (int) column;
        indentBy(arg);
        // Names the scope that owns this stub.
        out.append("StubNode of ").append(stub.getScope());
        return null;
    }
}
