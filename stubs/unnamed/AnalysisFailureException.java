// Stand-in for the outside analysis library's unchecked failure.
package unnamed;

/** An analysis step failed. */
public final class AnalysisFailureException extends RuntimeException {
    public AnalysisFailureException(String message, Throwable cause) {
        super(message, cause);
    }
}
