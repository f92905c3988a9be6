/*
 * Checks that FileSetResolver turns locations and their listed paths into a set of file path
 * strings. Also checks that PythonExporter.exportImports gives back the same imports.json path
 * when run twice on one folder.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileSetResolverTest {
    @TempDir
    Path dir;

    @Test
    void collectsExistingFilesOfEachLocation() throws Exception {
        Path module = dir.resolve("single/mod.py");
        Path site = dir.resolve("site");
        Files.createDirectories(site.resolve("pkg"));
        Files.writeString(site.resolve("pkg/a.py"), "x = 1\n");

        // single/mod.py is never written, yet it is returned as given and its listed name is
        // ignored. For the site folder, some/deep/pkg/a.py comes back as site/pkg/a.py, while
        // nowhere/b.py matches no file and is dropped.
        Set<String> files = new FileSetResolver(Map.of(
                new DependencyLocation(module), Set.of("ignored.py"),
                new DependencyLocation(site), Set.of("some/deep/pkg/a.py", "nowhere/b.py"))).collectFiles();

        assertEquals(Set.of(module.toString(), site.resolve("pkg/a.py").toString()), files);
    }

    @Test
    void exportImportsRunsOncePerFolder() throws Exception {
        Files.writeString(dir.resolve("m.py"), "x = 1\n");

        String first = PythonExporter.exportImports("python3", dir.toString());
        String second = PythonExporter.exportImports("python3", dir.toString());

        // Both calls name the same file, under a data folder, and that file exists afterwards.
        assertEquals(first, second);
        assertTrue(first.endsWith(File.separator + "data" + File.separator + "imports.json"), first);
        assertTrue(new File(first).isFile(), first);
    }
}
