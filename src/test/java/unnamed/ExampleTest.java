/*
 * Runs Example.main on two JavaScript files and checks that one call edge is printed.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ExampleTest {
    @TempDir
    Path dir;

    @Test
    void printsTheCallEdgeBetweenTwoFiles() throws Exception {
        Files.writeString(dir.resolve("a.js"), "const b = require('./b');\nb.f();\n");
        Files.writeString(dir.resolve("b.js"), "function f() {\n    return 1;\n}\nmodule.exports = { f: f };\n");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream stdout = System.out;
        // System.out is swapped for a buffer and restored in finally, so a failing main still
        // leaves the real stream in place for later tests.
        System.setOut(new PrintStream(out, true));
        try {
            Example.main(new String[]{"javascript", dir.toString()});
        } finally {
            System.setOut(stdout);
        }

        assertTrue(out.toString().contains("a.js (a.js:2) -> f (b.js:1)"), out.toString());
    }
}
