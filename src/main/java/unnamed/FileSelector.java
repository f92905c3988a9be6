package unnamed;

import java.io.File;
import java.util.function.Predicate;

/**
 * Accepts the files that belong to an analysis.
 */
public interface FileSelector extends Predicate<File> {
}
