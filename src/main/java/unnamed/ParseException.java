/*
 * Unchecked parse failure carrying a message and its cause.
 */
package unnamed;

public class ParseException extends RuntimeException {
    public ParseException(String s, Throwable throwable) {
        super(s, throwable);
    }
}
