/*
 * Parse failure raised for a syntax error; its message is the file path.
 */
package unnamed;

public final class FileParseException extends ParseException {
    public FileParseException(String filePath, Throwable throwable) {
        super(filePath, throwable);
    }
}
