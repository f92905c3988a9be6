/*
 * Checks how ArchiveAnalyzer decides which vulnerable library elements a project reaches. An
 * element text names a module before @@@, a class before &&& where there is one, and ends with
 * %%%. parseVulnerableElement turns one text into an ElementMatcher, and findReachedElements walks
 * calls from the given files over a Python tree written into a temp folder.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.whitesource.agent.api.model.VulnerableEntity;
import whitesource.via.api.vulnerability.mapping.VulnerableElement;

class ArchiveAnalyzerTest {
    @TempDir
    Path dir;

    private Path write(String name, String text) throws Exception {
        return TestFiles.write(dir, name, text);
    }

    private static VulnerableElement element(String text) {
        return new VulnerableElement(new VulnerableEntity(text, "function", 1, 1), "CVE-1");
    }

    /**
     * lib/__init__.py makes lib a package. a.py holds module functions f and g and a class Store
     * with save and load, so matchers can be tried on both kinds.
     */
    private void writeLibrary() throws Exception {
        write("lib/__init__.py", "");
        write("lib/a.py", "def f():\n    return 1\n\n\ndef g():\n    return 2\n\n\n"
                + "class Store:\n    def __init__(self):\n        self.count = 0\n\n    def save(self):\n        return 3\n\n    def load(self):\n        return 4\n");
    }

    @Test
    void tellsWhichVulnerableElementsTheProjectReaches() throws Exception {
        writeLibrary();
        write("lib/tax.py", "def vat(amount):\n    return amount\n\n\ndef levy(amount):\n    return amount\n\n\n"
                + "def stamp(amount):\n    return amount\n");
        write("main.py", "from lib.a import Store\nimport lib.a\n\n\n"
                + "def run():\n    lib.a.f()\n    s = Store()\n    s.save()\n    s.load()\n\n\nrun()\n");
        // Nothing in the project calls quote or charge: they are entry points of their own.
        write("api.py", "from lib.tax import vat\nimport lib.tax\n\n\ndef quote(amount):\n    return vat(amount)\n\n\n"
                + "class Desk:\n    def charge(self, amount):\n        return lib.tax.stamp(amount)\n");
        // g and levy are never called, so they must be the only elements missing from the result.
        List<VulnerableElement> elements = List.of(
                element("lib.a@@@f%%%"), element("lib.a@@@Store&&&save%%%"), element("lib.a@@@Store&&&load%%%"),
                element("lib.a@@@g%%%"), element("lib.tax@@@vat%%%"), element("lib.tax@@@levy%%%"),
                element("lib.tax@@@stamp%%%"));

        // The first two arguments give the project root as text and as a File; main.py and api.py
        // are the files to start from, relative to that root.
        Set<VulnerableElement> reached = new ArchiveAnalyzer().findReachedElements(
                dir.toString(), dir.toFile(), List.of("main.py", "api.py"), elements);

        // f, save and load are reached from run() in main.py through both import forms. vat is
        // reached from quote, and stamp from Desk.charge through the module-qualified call.
        assertEquals(Set.of("lib.a@@@f%%%", "lib.a@@@Store&&&save%%%", "lib.a@@@Store&&&load%%%", "lib.tax@@@vat%%%",
                        "lib.tax@@@stamp%%%"),
                reached.stream().map(VulnerableElement::getElement).collect(Collectors.toSet()));
    }

    @Test
    void matcherNamesModuleFunctionsAndMethodsOfItsModuleOnly() throws Exception {
        writeLibrary();
        write("lib/b.py", "def f():\n    return 4\n\n\ndef save():\n    return 5\n");
        SourceParser parser = SourceParser.forLanguage(Language.Python);
        // The files are parsed through the real path of the temp folder, so symlinks in it are
        // resolved.
        SourceFile a = parser.parse(dir.toRealPath().resolve("lib/a.py").toString());
        SourceFile b = parser.parse(dir.toRealPath().resolve("lib/b.py").toString());
        ArchiveAnalyzer analyzer = new ArchiveAnalyzer();
        ElementMatcher f = analyzer.parseVulnerableElement(element("lib.a@@@f%%%"));
        ElementMatcher save = analyzer.parseVulnerableElement(element("lib.a@@@Store&&&save%%%"));

        // A function matcher holds for its own function in lib.a, but not for a same-named one in
        // lib.b nor for another function of lib.a.
        assertTrue(f.matches(a.findVisible("f")));
        assertFalse(f.matches(b.findVisible("f")));
        // A method matcher needs the method found through its class; a module-level save in lib.b
        // does not match.
        assertTrue(save.matches(a.findVisible("Store").findVisible("save")));
        assertFalse(save.matches(b.findVisible("save")));
        assertFalse(f.matches(a.findVisible("g")));
    }

    @Test
    void elementTextWithoutModuleSeparatorFails() {
        ArchiveAnalyzer analyzer = new ArchiveAnalyzer();

        // Text with no @@@ makes parseVulnerableElement index out of range instead of failing with
        // its own exception.
        assertThrows(StringIndexOutOfBoundsException.class, () -> analyzer.parseVulnerableElement(element("f%%%")));
    }
}
