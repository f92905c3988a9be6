/*
 * Resolves module import strings to file paths by compiling every regular file under a root with a
 * Closure-based compiler and then querying that compiler's module loader. All compiling happens
 * once, in the constructor, and each resolve call only asks the loader.
 */
package unnamed;

import com.google.javascript.jscomp.deps.ModuleLoader;
import lombok.SneakyThrows;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public final class FileModuleResolver extends ModulePathResolver {
    private final ModuleLoader loader;

    /**
     * <p>Constructs a new module resolver over all regular files
     * found under the given path</p>
     *
     * @param path The root directory of the source files
     */
    @SneakyThrows
    public FileModuleResolver(Path path) {
        super(path);

        ClosureJsCompiler compiler = new ClosureJsCompiler();
        // Files.walk holds directory handles open, so try-with-resources closes the stream once
        // the file list is collected; with @SneakyThrows, IO errors escape unchecked.
        try (Stream<Path> stream = Files.walk(path)) {
            compiler.compile(
                    stream.filter(Files::isRegularFile)
                            .collect(Collectors.toList())
                    , path
            );

            this.loader = compiler.compiler.getModuleLoader();
        }
    }

    @Override
    public final Path resolve(String modulePath, Path from) {
        // The importing file's path selects the loader's base, and the import string is resolved
        // relative to it; -1 marks no source position.
        ModuleLoader.ModulePath closureModulePath =
                loader.resolve(from.toString())
                        .resolveJsModule(
                                modulePath,
                                modulePath,
                                /*lineno=*/-1,
                                /*colno=*/-1
                        );

        // A null from the loader means the import could not be resolved, and it is passed on as
        // null.
        if (closureModulePath == null) return null;

        return Paths.get(closureModulePath.toString());
    }
}
