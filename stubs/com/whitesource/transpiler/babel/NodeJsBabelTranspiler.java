// Stand-in for the outside transpiler the project calls: runs Babel under node on one file.
package com.whitesource.transpiler.babel;

import com.whitesource.transpiler.TranspileMapping;
import com.whitesource.transpiler.Transpiler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Runs {@code node <dir>/transpile.js <input> <output> <map>}, where dir is the system property
 * {@value #DIR_PROPERTY} (default {@value #DEFAULT_DIR}, relative to the working directory).
 * A file Babel rejects raises IllegalStateException with Babel's message; a missing node or
 * script, or other I/O trouble, raises IOException.
 */
public final class NodeJsBabelTranspiler implements Transpiler {

    static final String DIR_PROPERTY = "transpiler.babel.dir";
    static final String DEFAULT_DIR = "stubs/babel";
    private static final String SCRIPT = "transpile.js";
    private static final int EXIT_REJECTED = 1;
    private static final long TIMEOUT_SECONDS = 120;

    public NodeJsBabelTranspiler() {
    }

    @Override
    public Result transpile(Path source, BabelConfiguration conf) throws IOException {
        Path script = Paths.get(System.getProperty(DIR_PROPERTY, DEFAULT_DIR)).toAbsolutePath().resolve(SCRIPT);
        if (!Files.isRegularFile(script)) {
            throw new NoSuchFileException(script.toString(), null, "transpiler script not found (set -D" + DIR_PROPERTY + ")");
        }
        Path output = Files.createTempFile("transpiled-", ".js");
        output.toFile().deleteOnExit();
        Path map = Files.createTempFile("transpiled-", ".js.map");
        try {
            runNode(script, source, output, map);
            String mapJson = Files.readString(map, StandardCharsets.UTF_8);
            return new Result(output, new TranspileMapping(mapJson));
        } catch (IOException | RuntimeException e) {
            Files.deleteIfExists(output);
            throw e;
        } finally {
            Files.deleteIfExists(map);
        }
    }

    private static void runNode(Path script, Path source, Path output, Path map) throws IOException {
        Path log = Files.createTempFile("transpiler-", ".log");
        try {
            ProcessBuilder builder = new ProcessBuilder(List.of(
                    "node", script.toString(), source.toAbsolutePath().toString(), output.toString(), map.toString()));
            builder.redirectOutput(ProcessBuilder.Redirect.DISCARD);
            builder.redirectError(log.toFile());
            Process process = builder.start();
            try {
                if (!process.waitFor(TIMEOUT_SECONDS, TimeUnit.SECONDS)) {
                    process.destroyForcibly();
                    throw new IOException("Babel timed out on " + source);
                }
            } catch (InterruptedException e) {
                process.destroyForcibly();
                Thread.currentThread().interrupt();
                throw new IOException("Interrupted while transpiling " + source, e);
            }
            int exit = process.exitValue();
            if (exit == 0) {
                return;
            }
            String stderr = Files.readString(log, StandardCharsets.UTF_8).trim();
            if (exit == EXIT_REJECTED) {
                throw new IllegalStateException(stderr);
            }
            throw new IOException("Babel failed (exit " + exit + ") on " + source + ": " + stderr);
        } finally {
            Files.deleteIfExists(log);
        }
    }
}
