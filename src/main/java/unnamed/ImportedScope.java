package unnamed;

/**
 * Marks a scope that stands for an imported module.
 */
public interface ImportedScope {
}
