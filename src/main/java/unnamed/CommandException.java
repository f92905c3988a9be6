/*
 * Unchecked failure for a process that exited nonzero. It keeps the command line, the exit code
 * and the standard-error text passed in as output. Its message leaves out that text.
 */
package unnamed;

public final class CommandException extends RuntimeException {
    private final String commandLine;
    private final int exitCode;
    public final String output;

    public CommandException(String commandLine, int exitCode, String output) {
        this.commandLine = commandLine;
        this.exitCode = exitCode;
        this.output = output;
    }

    @Override // java.lang.Throwable
    public final String getMessage() {
        return String.format("Exit code: %d, Command line: %s", this.exitCode, this.commandLine);
    }
}
