/*
 * Flattens a map from dependency locations to file names into one set of existing paths: a
 * location that is itself a .py file contributes only its own path, otherwise each name is
 * resolved under the location and kept only if it exists.
 */
package unnamed;

import java.io.File;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

/**
 * Resolves the Python files referenced by each dependency location.
 */
public final class FileSetResolver extends AbstractPathMap {
    public FileSetResolver(Map<DependencyLocation, Set<String>> map) {
        super(map);
    }

    @Override
    public final Set<String> collectFiles() {
        Set<String> result = new HashSet<>();
        for (DependencyLocation key : filesByDependency.keySet()) {
            result.addAll(resolveFiles(key, filesByDependency.get(key)));
        }
        return result;
    }

    private static Set<String> resolveFiles(DependencyLocation location, Set<String> set) {
        Set result = new HashSet();
        if (location.path.toString().endsWith(".py")) {
            result.add(location.path.toString());
        } else {
            Path base = location.path;
            for (String str : set) {
                File f = resolveFile(base, str);
                if (f.exists()) {
                    result.add(f.toString());
                }
            }
        }
        return result;
    }

    private static File resolveFile(Path base, String relativePath) {
        File file;
        // A name existing relative to the working directory is used as is; otherwise leading
        // directories are dropped one by one under base, e.g. a/b/c.py tries base/a/b/c.py,
        // base/b/c.py, base/c.py, and if none exists the missing file is returned for the caller
        // to drop.
        if (!(file = new File(relativePath)).exists()) {
            String[] parts;
            // The separator is prefixed with a backslash so split treats it literally, even when
            // it is itself a backslash.
            String separator = new StringBuilder("\\").append(File.separator).toString();
            parts = relativePath.split(separator);

            // Try to resolve by removing directories progressively
            for (int i = 0; i < parts.length; i++) {
                String adjustedPath = StringUtils.join(parts, File.separator, i, parts.length);
                File candidate = new File(base.toString() + File.separator + adjustedPath);
                if (candidate.exists()) {
                    return candidate;
                }
            }
        }
        return file;
    }

}
