/*
 * Runs an external executable as a child process in the system temporary directory and returns its
 * standard output as UTF-8 text. Subclasses build the argument list and call execute. execute puts
 * the executable path first and, on non-Windows systems, adds execute permission for owner, group
 * and others. It reads standard error separately. A nonzero exit becomes a CommandException
 * carrying that error text, and any other exception is wrapped in a RuntimeException that names
 * the command line.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermission;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import org.apache.commons.io.FileUtils;
import org.zeroturnaround.exec.MessageLoggers;
import org.zeroturnaround.exec.ProcessExecutor;
import org.zeroturnaround.exec.ProcessResult;

public abstract class Command {
    private String executable;
    /**
     * The field is private and nothing in this class reassigns it, so every command runs in the
     * temporary directory.
     */
    private File workDir = FileUtils.getTempDirectory();
    private final Consumer<String> logger;

    protected Command(String path, Consumer<String> logger) {
        this.executable = path;
        System.setSecurityManager(new PermissiveSecurityManager());
        this.logger = logger;
    }

    protected final String execute(List<String> args) {
        List<String> commandLine = new LinkedList<>(args);
        commandLine.add(0, this.executable);
        File file = new File(this.executable);
        if (!AnalysisUtils.isWindows()) {
            try {
                Path path = file.toPath();
                Set<PosixFilePermission> permissions = Files.getPosixFilePermissions(path);
                permissions.add(PosixFilePermission.OTHERS_EXECUTE);
                permissions.add(PosixFilePermission.GROUP_EXECUTE);
                permissions.add(PosixFilePermission.OWNER_EXECUTE);
                Files.setPosixFilePermissions(path, permissions);
            } catch (IOException e) {
                this.logger.accept("Failed to change file permissions: " + e.getMessage());
            }
        }
        try {
            ByteArrayOutputStream errorStream = new ByteArrayOutputStream();
            try {
                // Standard output stays in the result, and standard error goes to its own buffer,
                // so only the error text is attached to a CommandException.
                ProcessResult result = new ProcessExecutor().directory(this.workDir).command(commandLine).readOutput(true).setMessageLogger(MessageLoggers.NOP).redirectError(errorStream).execute();
                String output = result.outputUTF8();
                String error = errorStream.toString("UTF-8");
                errorStream.close();
                int exitCode = result.getExitValue();
                // Example: exit code 2 throws a CommandException whose message reads "Exit code:
                // 2, Command line: [exe, a, b]", built from the list's toString.
                if (exitCode != 0) {
                    throw new CommandException(commandLine.toString(), exitCode, error);
                }
                return output;
            } catch (Throwable th) {
                try {
                    errorStream.close();
                } catch (Throwable th2) {
                    th.addSuppressed(th2);
                }
                throw th;
            }
        } catch (CommandException e2) {
            throw e2;
        } catch (Exception ex) {
            throw new RuntimeException(String.format("Executor failed for command %s, message %s", String.join(" ", commandLine), ex.getMessage()), ex);
        }
    }
}
