// Stand-in for the outside analysis logger.
package whitesource.analysis.utils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;

/** One shared logger: lines go to System.err, file logs to files in java.io.tmpdir. */
public final class ViaLogger {
    private static final ViaLogger INSTANCE = new ViaLogger();

    private ViaLogger() {
    }

    public static ViaLogger getInstance() {
        return INSTANCE;
    }

    public void log(String text) {
        System.err.println(text);
    }

    /** Appends text as is to the named file in java.io.tmpdir, creating it if needed. */
    public void log(String text, String fileName) {
        Path file = Paths.get(System.getProperty("java.io.tmpdir"), fileName);
        try {
            Files.writeString(file, text, StandardCharsets.UTF_8,
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (IOException e) {
            System.err.println("Cannot write log file " + file + ": " + e.getMessage());
        }
    }

    public void debug(String text) {
        System.err.println(text);
    }
}
