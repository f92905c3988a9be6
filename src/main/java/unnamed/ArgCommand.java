/*
 * Runs the executable with a copy of the shared baseArgs followed by a data path and an output
 * path, and returns the process's standard output.
 */
package unnamed;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.function.Consumer;

public final class ArgCommand extends Command {
    public List<String> baseArgs = new LinkedList<>();

    public ArgCommand(String path, Consumer<String> logger) {
        super(path, logger);
    }

    /**
     * Copies baseArgs first, so per-call arguments never end up in the shared list.
     */
    public final String runWith(String data, String output) {
        List<String> args = new LinkedList<>(this.baseArgs);
        args.addAll(Arrays.asList(data, output));
        return execute(args);
    }
}
