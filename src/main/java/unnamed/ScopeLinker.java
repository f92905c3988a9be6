/*
 * Records on every node the scope that encloses it, with the current scope passed as the visitor
 * argument. Files, methods and classes store the scope they receive and then pass themselves to
 * their statements and sub-scopes. Other nodes hand their received scope on to their children.
 * postProcess starts the walk with null, so a file's own scope is null.
 */
package unnamed;

import java.util.ArrayList;

public final class ScopeLinker extends NodeVisitor {

    private Void linkScope(Scope node, Scope scope) {
        node.setScope(scope);
        // Statements are visited before sub-scopes, and the cfg list is copied before being
        // combined with the sub-scopes.
        AnalysisUtils.concat(new ArrayList<>(node.cfg), node.getSubScopes()).forEach(e -> e.accept(this, node));
        return null;
    }

    @Override
    public final Object visit(SourceFile file, Object o) {
        final Scope fileScope = (Scope) o;
        return linkScope(file, fileScope);
    }

    @Override
    public final Object visit(SymbolInfo node, Object o) {
        final Scope parent = (Scope) o;
        return linkScope(node, parent);
    }

    /**
     * Superclass expressions of a class belong to the surrounding scope, not to the class itself.
     */
    @Override
    public final Object visit(ClassInfo node, Object o) {
        final Scope classScope = (Scope) o;
        // classScope here is the scope that encloses the class, so superclass expressions are
        // linked to it before the class passes itself to its body.
        node.getSuperclassExpressions().forEach(e -> e.accept(this, classScope));
        return linkScope(node, classScope);
    }

    @Override
    public final Object visit(AndNode node, Object o) {
        final Scope containment = (Scope) o;
        // The cast selects the BinaryNode overload; calling with the AndNode type would resolve to
        // this same method and recurse without end.
        return visit((BinaryNode) node, containment);
    }

    @Override
    public final Object visit(AstNode node, Object o) {
        final Scope scope = (Scope) o;
        node.setScope(scope);
        node.getChildren().forEach(child -> {
            child.accept(this, scope);
        });
        return null;
    }

}
