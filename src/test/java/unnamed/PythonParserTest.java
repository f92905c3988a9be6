/*
 * Checks the Python SourceParser on packages written to a temp folder. It covers the tree string
 * for imports, classes and functions, the parameter details kept on SymbolInfo, the exception
 * raised on bad syntax, and how relative, package and missing imports are resolved.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PythonParserTest {
    @TempDir
    Path dir;

    private Path write(String name, String text) throws Exception {
        return TestFiles.write(dir, name, text);
    }

    private static SourceFile parse(Path file) {
        return SourceParser.forLanguage(Language.Python).parse(file.toString());
    }

    @Test
    void parsesPackageModuleWithClassMethodAndImport() throws Exception {
        write("pkg/__init__.py", "");
        Path util = write("pkg/util.py", "def helper(x):\n    return x\n");
        // shapes.py has a class with a base, a constructor that calls an imported function, and a
        // method with a default, *rest and **named.
        Path shapes = write("pkg/shapes.py", "from pkg.util import helper\n"
                + "\n"
                + "\n"
                + "class Shape(object):\n"
                + "    def __init__(self, size):\n"
                + "        self.size = helper(size)\n"
                + "\n"
                + "    def area(self, scale=2, *rest, **named):\n"
                + "        return self.size\n");

        SourceFile file = parse(shapes);
        String tree = file.toTreeString();

        // from pkg.util import helper becomes an import into a temporary, followed by an attribute
        // read.
        assertTrue(tree.contains("_ws_tmp_1 = Import(pkg.util)[" + util + "]"), tree);
        assertTrue(tree.contains("helper = _ws_tmp_1.helper"), tree);
        assertTrue(tree.contains("Class Shape extends (object)"), tree);
        // Only plain parameters appear in the signature. The default shows as a separate
        // assignment scale = 2, and *rest and **named are kept in varargName and kwargName.
        assertTrue(tree.contains("function area (self, scale)"), tree);
        assertTrue(tree.contains("scale = 2"), tree);
        assertTrue(tree.contains("helper(size)"), tree);
        ClassInfo shape = (ClassInfo) file.findVisible("Shape");
        SymbolInfo init = (SymbolInfo) shape.findVisible("__init__");
        SymbolInfo area = (SymbolInfo) shape.findVisible("area");
        // __init__ is marked final and area is not.
        assertTrue(init.isFinal);
        assertFalse(area.isFinal);
        assertEquals("rest", area.varargName);
        assertEquals("named", area.kwargName);
        assertEquals(8, area.getStart().line);
        assertEquals(9, area.end.line);
    }

    @Test
    void syntaxErrorRaisesFileParseExceptionNamingTheFile() throws Exception {
        Path bad = write("bad.py", "def broken(:\n    pass\n");

        FileParseException e = assertThrows(FileParseException.class, () -> parse(bad));
        // As for JavaScript, the message is just the file path.
        assertEquals(bad.toString(), e.getMessage());
    }

    @Test
    void resolvesRelativeAndPackageImportsAndKeepsUnresolvedOnes() throws Exception {
        Path init = write("pkg/__init__.py", "");
        Path util = write("pkg/util.py", "def helper(x):\n    return x\n");
        // user.py has one relative package import, one relative module import, one package import
        // and one missing module.
        Path user = write("pkg/user.py", "from . import util\nfrom .util import helper\nimport pkg\nimport nothere\n");

        String tree = parse(user).toTreeString();

        // from . import util binds util to pkg/util.py, and from .util import helper goes through
        // the same Import(.util).
        assertTrue(tree.contains("util = Import(.util)[" + util + "]"), tree);
        assertTrue(tree.contains("Import(.util)[" + util + "]"), tree);
        // import pkg resolves to the package's __init__.py, and an unknown module keeps null as
        // its path.
        assertTrue(tree.contains("pkg = Import(pkg)[" + init + "]"), tree);
        assertTrue(tree.contains("nothere = Import(nothere)[null]"), tree);
    }
}
