/*
 * Base for resolvers that map an import string, seen from a file, to a path under an absolute
 * root.
 */
package unnamed;

import java.nio.file.Path;

public abstract class ModulePathResolver {
    public Path root;

    public ModulePathResolver(Path root) {
        this.root = root.toAbsolutePath();
    }

    public abstract Path resolve(String modulePath, Path from);
}
