/*
 * Runs a command once through ProcessExecutor and stores its whole standard output, decoded as
 * UTF-8, in the public output field.
 */
package unnamed;

import org.zeroturnaround.exec.ProcessExecutor;

/**
 * Runs a command and keeps what it printed. A command that cannot start or exits non-zero throws.
 */
public final class ProcessRunner {
    private final String[] command;
    public String output;

    public ProcessRunner(String[] command) {
        this.command = command;
    }

    public final void run() throws Exception {
        // If execution throws, output keeps its earlier value, which is null before the first
        // successful run.
        output = new ProcessExecutor().command(command).readOutput(true).exitValueNormal().execute().outputUTF8();
    }
}
