/*
 * Formats a level tag and a message into one string for a consumer, adding the message of a
 * trailing Throwable.
 */
package unnamed;

import java.util.Arrays;
import java.util.function.Consumer;

public final class SolverLogger {
  private final Consumer<String> sink;

  public SolverLogger(Consumer<String> debugStackTrace) {
    this.sink = debugStackTrace;
  }

  final void log(String level, String message, Object... args) {
    Throwable cause = null;
    // A trailing Throwable becomes the cause and is dropped from the format arguments, so
    // log("ERROR", "x %s", "a", e) formats with "a" alone.
    if (args.length > 0 && args[args.length - 1] instanceof Throwable) {
      cause = (Throwable) args[args.length - 1];
      args = Arrays.copyOf(args, args.length - 1);
    }

    StringBuilder ex = new StringBuilder("[" + level + "]");
    ex.append(String.format(" " + message, args));
    if (cause != null) {
      ex.append("\n").append(cause.getLocalizedMessage());
    }

    sink.accept(ex.toString());
  }

  public final void error(String message, Object... args) {
    log("ERROR", message, args);
  }
}
