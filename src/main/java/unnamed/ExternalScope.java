package unnamed;

/**
 * Marks a scope that lies outside the analyzed sources; calls to it are dropped.
 */
public interface ExternalScope {
}
