/*
 * Holds the scan's import map exactly as passed, without copying; each key maps to the set of
 * names it imports.
 */
package unnamed;

import java.util.Map;
import java.util.Set;

/**
 * What a scan found: the files each file imports.
 */
public final class ScanResult {
    public final Map<String, Set<String>> importData;

    public ScanResult(Map<String, Set<String>> importData) {
        this.importData = importData;
    }
}
