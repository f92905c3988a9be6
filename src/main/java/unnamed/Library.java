/*
 * Maps each relative path string a subclass sets into a File, keeping the order; the files resolve
 * against the working directory whenever they are opened.
 */
package unnamed;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/**
 * A runtime library shipped with the project. Its paths are relative to the working directory,
 * like the python/ scripts.
 */
public abstract class Library implements SourceProvider {
    protected String[] paths;
    protected String name;

    @Override
    public final List<File> getFiles() {
        return Arrays.stream(paths).map(File::new).collect(Collectors.toList());
    }
}
