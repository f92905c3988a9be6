/*
 * Visitor that records label names on scopes. For a file, a class or a symbol it gathers the names
 * assigned in the scope's own statements, plus the names of the scope's segments, and passes them
 * to addLabel. Literals and blocks return at once, and AndNode is routed to the BinaryNode visit.
 * namesOf is a separate helper that lists the names of a scope's nearest nested scopes.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Extends the raw NodeVisitor type, which is why each visit method takes and returns Object.
 */
public class LabelCollector extends NodeVisitor {

    /**
     * Labels come from assignments whose left side is a NameNode, found in the scope's own cfg
     * statements with nested scopes skipped and ListNodes flattened, plus each segment's name. A
     * name assigned twice is passed to addLabel twice.
     */
    protected void collectNames(Scope node) {
        List<AstNode> allStatements = new ArrayList<>();
        node.cfg.stream()
                .filter((statement) -> {
                    if (!(statement instanceof Scope)) {
                        return true;
                    } else {
                        return false;
                    }
                })
                .forEach(statement -> allStatements.addAll(flatten(statement)));
        // For example, a BinaryNode whose left side is the NameNode x adds x, while one whose left
        // side is a member access adds nothing.
        List<String> keys = allStatements
                .stream()
                .filter(step -> (step instanceof BinaryNode))
                .filter(step -> ((BinaryNode) step).left instanceof NameNode)
                .map(step -> ((NameNode) ((BinaryNode) step).left).name)
                .collect(Collectors.toList());
        keys.forEach(node::addLabel);
        // Segment names are added after the assignment names.
        node.segments.forEach(segment -> node.addLabel(segment.getName()));
    }

    protected static Set<String> namesOf(Scope scope) {
        // Only the nearest nested scopes count, as collectScopes returns them, and duplicate names
        // collapse into one entry.
        return scope.collectScopes()
                .stream()
                .map(Scope::getName)
                .collect(Collectors.toSet());
    }

    /**
     * Pre-order, and the list node itself is kept. For example, List[a=1, List[b=2]] gives [outer
     * list, a=1, inner list, b=2].
     */
    private List<AstNode> flatten(AstNode statement) {
        List<AstNode> statements = new ArrayList<>();
        statements.add(statement);
        if (statement instanceof ListNode) {
            for (AstNode child : ((ListNode) statement).children) {
                statements.addAll(flatten(child));
            }
        }
        return statements;
    }

    /**
     * Literals and blocks are not descended into by this pass.
     */
    @Override
    public final Object visit(Literal file, Object o) {
        return null;
    }

    @Override
    public final Object visit(SourceFile file, Object o) {
        // Only the file's own names are collected, because this visit does not go on into nested
        // scopes.
        collectNames(file);
        return null;
    }

    @Override
    public final Object visit(BlockNode node, Object o) {
        return null;
    }

    /**
     * A symbol's parameters, then its varargName and kwargName, are added as labels before its
     * names are collected.
     */
    @Override
    public final Object visit(SymbolInfo node, Object o) {
        node.parameters.forEach(node::addLabel);
        node.addLabel(node.varargName);
        node.addLabel(node.kwargName);
        // Parameter labels go in first, so they come before the assigned names in addLabel's call
        // order.
        collectNames(node);
        return null;
    }

    @Override
    public final Object visit(ClassInfo node, Object ignore) {
        // A class gets no parameter labels, only its assigned names and segment names.
        collectNames(node);
        return null;
    }

    @Override
    public final Object visit(AndNode node, Object ignore) {
        // The cast selects the BinaryNode overload at compile time, so an AndNode gets whatever
        // that overload does.
        return visit((BinaryNode) node, ignore);
    }




}
