/*
 * Cache loader that runs the Python exporter on a project root with an empty JSON settings file,
 * writing into a new temporary directory.
 */
package unnamed;

import com.google.common.cache.CacheLoader;
import com.google.common.io.Files;

import java.io.File;
import java.nio.file.Paths;

final class ImportsLoader extends CacheLoader<String, String> {
    ImportsLoader() {
    }

    @Override
    public final String load(String rootPath) {
        File file = Paths.get(Files.createTempDir().getAbsolutePath(), "subdir").toFile();
        file.mkdir();
        // Output is tmp/subdir, so the returned path is tmp/data/imports.json, next to subdir
        // rather than inside it.
        return PythonExporter.INSTANCE.runExporter(rootPath, file.getAbsolutePath(), PythonExporter.createEmptyJsonFile().getAbsolutePath(), str -> {
        });
    }
}
