package unnamed;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class JavaScriptParserTest {
    @TempDir
    Path dir;

    @Test
    void parsesFunctionAndCall() throws Exception {
        Path file = dir.resolve("a.js");
        Files.writeString(file, "function greet(name) {\n    return name;\n}\ngreet(\"x\");\n");

        String tree = SourceParser.forLanguage(Language.JavaScript).parse(file.toString()).toTreeString();

        assertTrue(tree.contains("function greet (name)"), tree);
        assertTrue(tree.contains("return name"), tree);
        assertTrue(tree.contains("greet(\"x\")"), tree);
    }
}
