/*
 * Unchecked exception that SourceParser.parse throws when given a null path.
 */
package unnamed;

public final class NullPathException extends RuntimeException {
    public NullPathException(String message) {
        super(message);
    }
}
