/*
 * Implemented by Library, whose getFiles turns relative path strings into Files.
 */
package unnamed;

import java.io.File;
import java.util.Collection;

/**
 * Supplies source files that are loaded with every analysis.
 */
public interface SourceProvider {
    Collection<File> getFiles();
}
