/*
 * Unchecked, so it can be thrown from any method without a throws clause.
 */
package unnamed;

/**
 * Thrown when an internal check fails.
 */
public final class AssertionFailureException extends RuntimeException {
    public AssertionFailureException() {
    }

    public AssertionFailureException(String message) {
        super(message);
    }
}
