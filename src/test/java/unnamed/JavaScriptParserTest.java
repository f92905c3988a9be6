/*
 * Checks the JavaScript SourceParser on files written to a temp folder. It covers how imports, JSX
 * and literals are rewritten in the tree string, that scopes keep the line numbers of the file as
 * written, that a syntax error yields FileParseException, and how require names are resolved
 * against a root folder. Expected strings embed resolved real paths, so the files are written with
 * TestFiles.write.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class JavaScriptParserTest {
    @TempDir
    Path dir;

    private Path write(String name, String text) throws Exception {
        return TestFiles.write(dir, name, text);
    }

    @Test
    void parsesJsxModuleWithImportsAtOriginalPositions() throws Exception {
        Path util = write("util.js", "export function format(value) {\n    return `value: ${value}`;\n}\n");
        // Three import forms reach the same util.js: a renamed named import, a namespace import
        // and require. The View body adds a call, an array literal and a JSX element.
        Path app = write("app.jsx", "import { format as fmt } from './util';\n"
                + "import * as helpers from './util';\n"
                + "const lib = require('./util');\n"
                + "\n"
                + "export function View(props) {\n"
                + "    const label = fmt(props.value);\n"
                + "    const items = [label];\n"
                + "    return <div className=\"view\">{label}</div>;\n"
                + "}\n");

        SourceFile file = SourceParser.forLanguage(Language.JavaScript).parse(app.toString());
        String tree = file.toTreeString();

        assertTrue(tree.contains("function View (props)"), tree);
        // The call argument props.value is moved into a temporary, so the call shows plain names.
        assertTrue(tree.contains("label = fmt(_ws_tmp_1)"), tree);
        assertTrue(tree.contains("_jsx(\"div\", _ws_tmp_2)"), tree);
        // A named import becomes an attribute read of the module's temporary, under the local name
        // fmt.
        assertTrue(tree.contains("fmt = _ws_tmp_1.format"), tree);
        assertTrue(tree.contains("helpers = ImportAll(./util)[" + util + "]"), tree);
        assertTrue(tree.contains("lib = Import(./util)[" + util + "]"), tree);
        // Array literals become an import of WSCollection from javascript_core/wscollection.js.
        // toRealPath needs that file under the working directory, or the test fails before this
        // assertion.
        assertTrue(tree.contains("items = Import(WSCollection)["
                + Path.of("javascript_core/wscollection.js").toRealPath() + "]"), tree);
        Scope view = file.getSubScopes().stream().filter(s -> "View".equals(s.getName())).findFirst().get();
        assertEquals(5, view.getStart().line);
        assertEquals(9, view.end.line);
    }

    @Test
    void syntaxErrorRaisesFileParseExceptionNamingTheFile() throws Exception {
        Path bad = write("bad.js", "function (\n");

        FileParseException e = assertThrows(FileParseException.class,
                () -> SourceParser.forLanguage(Language.JavaScript).parse(bad.toString()));
        // The exception message is the file path and nothing else.
        assertEquals(bad.toString(), e.getMessage());
    }

    @Test
    void moduleRootResolvesPackagesAndLeavesUnknownModulesNull() throws Exception {
        Path pad = write("node_modules/leftpad/index.js", "module.exports = function pad(s) {\n    return s;\n};\n");
        write("node_modules/leftpad/package.json", "{\"name\": \"leftpad\", \"main\": \"index.js\"}");
        Path app = write("src/app.js", "const pad = require('leftpad');\nconst none = require('nothing-here');\n");
        // The recreated parser gets its rootPath set to the temp folder, where node_modules is
        // looked up.
        SourceParser parser = SourceParser.recreate(Language.JavaScript);
        parser.rootPath = dir.toRealPath();

        String tree = parser.parse(app.toString()).toTreeString();

        // leftpad resolves through node_modules to its index.js, which package.json names as main.
        // A module with no folder is kept with null as its path.
        assertTrue(tree.contains("pad = Import(leftpad)[" + pad + "]"), tree);
        assertTrue(tree.contains("none = Import(nothing-here)[null]"), tree);
    }
}
