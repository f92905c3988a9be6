/*
 * A final block with nothing of its own; it inherits BlockNode's visiting and tree string.
 */
package unnamed;

public final class EmptyBlock extends BlockNode {}
