package unnamed;

/**
 * Base type for expression nodes. It adds nothing to Node2.
 */
public abstract class Expression extends Node2 {
}
