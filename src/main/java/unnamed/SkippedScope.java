package unnamed;

/**
 * Marks a scope that never registered as a call target.
 */
public interface SkippedScope {
}
