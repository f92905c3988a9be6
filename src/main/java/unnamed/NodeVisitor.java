/*
 * Double-dispatch base: each node's accept calls the overload matching its own static type, and
 * every overload here forwards by default to the AstNode catch-all, which throws
 * UnsupportedOperationException. Subclasses override only the overloads for the nodes they handle,
 * so any other node fails loudly. The overload is chosen at compile time from the type of this in
 * accept, so a node class that does not override accept reaches its parent's overload.
 */
package unnamed;

/**
 * NodeVisitor is always subclassed.
 */
public abstract class NodeVisitor<T, R> {

    // Special typed nodes
    public T visit(StubNode node, R context) {
        // Each typed overload casts to AstNode so the call binds to the catch-all below. Without the
        // cast it would call itself and recurse until the stack overflows.
        return visit((AstNode)node, context);
    }

    public T visit(SourceFile node, R context) {
        return visit((AstNode)node, context);
    }

    public T visit(SymbolInfo node, R context) {
        return visit((AstNode)node, context);
    }

    public T visit(ClassInfo node, R context) {
        return visit((AstNode)node, context);
    }

    public T visit(BinaryNode node, R context) {
        return visit((AstNode)node, context);
    }

    public T visit(AndNode node, R context) {
        // The default goes straight to the catch-all and not to visit(BinaryNode), so a visitor
        // that handles only BinaryNode still throws for an AndNode.
        return visit((AstNode)node, context);
    }

    public T visit(LazyStringNode node, R context) {
        return visit((AstNode)node, context);
    }

    public T visit(CallNode node, R context) {
        return visit((AstNode)node, context);
    }

    public T visit(NameNode nameNode, R context) {
        return visit((AstNode)nameNode, context);
    }

    // Literal values of any type (Boolean, String, etc.)
    public T visit(Literal<?> node, R context) {
        // Every Literal subclass arrives here, including BooleanLiteral, FloatLiteral,
        // LongLiteral, StringLiteral and ObjectLiteral, because Literal.accept is final.
        return visit((AstNode)node, context);
    }

    public T visit(ReturnNode node, R context) {
        return visit((AstNode)node, context);
    }

    public T visit(MemberAccessNode node, R context) {
        return visit((AstNode)node, context);
    }

    // Special subclasses
    public T visit(DerivedStringNode node, R context) {
        // Like the AndNode case, this skips the LazyStringNode overload, so handling
        // LazyStringNode alone does not cover derived strings.
        return visit((AstNode)node, context);
    }

    public T visit(FileReferenceNode node, R context) {
        return visit((AstNode)node, context);
    }

    public T visit(ReferenceNode node, R context) {
        return visit((AstNode)node, context);
    }

    public T visit(ExpressionNode node, R context) {
        return visit((AstNode)node, context);
    }

    // Catch-all method
    public T visit(AstNode node, R context) {
        // Every overload that is not overridden ends here, so an unhandled node type raises an
        // exception instead of yielding a null result.
        throw new UnsupportedOperationException();
    }

    // Special Block cases
    public T visit(BlockNode blockNode, R context) {
        // EmptyBlock reaches this overload too, because it inherits BlockNode's final accept.
        return visit((AstNode)blockNode, context);
    }

    public T visit(TextNode node, R context) {
        return visit((AstNode)node, context);
    }

    public T visit(MapNode node, R context) {
        return visit((AstNode)node, context);
    }

    public T visit(TemplateNode node, R context) {
        return visit((AstNode)node, context);
    }

    public T visit(ExitNode node, R context) {
        return visit((AstNode)node, context);
    }
}
