package unnamed;

/**
 * Base type for expression nodes. It adds nothing to AstNode.
 */
public abstract class Expression extends AstNode {
}
