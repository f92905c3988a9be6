// Stand-in for the outside transpiler the project calls: maps transpiled positions back to the source.
package com.whitesource.transpiler;

import com.google.debugging.sourcemap.SourceMapConsumerV3;
import com.google.debugging.sourcemap.SourceMapParseException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Strict lookup over a v3 source map: the nearest mapping at or before the column on the same
 * generated line. Positions in and out have 1-based lines and 1-based columns.
 */
public final class TranspileMapping {

    /** Generated 0-based line -> mappings on it, sorted by generated column. */
    private final Map<Integer, int[][]> lines;

    /** Parses a v3 source map given as JSON text. */
    public TranspileMapping(String sourceMapJson) {
        SourceMapConsumerV3 consumer = new SourceMapConsumerV3();
        try {
            consumer.parse(sourceMapJson);
        } catch (SourceMapParseException e) {
            throw new IllegalArgumentException("Bad source map: " + e.getMessage(), e);
        }
        Map<Integer, List<int[]>> collected = new HashMap<>();
        consumer.visitMappings((sourceName, symbolName, sourceStart, generatedStart, generatedEnd) -> {
            if (sourceName == null || sourceStart == null) {
                return;
            }
            collected.computeIfAbsent(generatedStart.getLine(), k -> new ArrayList<>())
                    .add(new int[] {generatedStart.getColumn(), sourceStart.getLine(), sourceStart.getColumn()});
        });
        Map<Integer, int[][]> built = new HashMap<>();
        collected.forEach((line, entries) -> {
            int[][] sorted = entries.toArray(new int[0][]);
            Arrays.sort(sorted, (a, b) -> Integer.compare(a[0], b[0]));
            built.put(line, sorted);
        });
        this.lines = built;
    }

    /** Returns the original position of a generated one; throws when nothing maps. */
    public Position getSourcePosition(Position generated) {
        int[][] entries = lines.get(generated.getLine() - 1);
        int column = generated.getColumn() - 1;
        if (entries != null) {
            int low = 0;
            int high = entries.length - 1;
            int found = -1;
            while (low <= high) {
                int mid = (low + high) >>> 1;
                if (entries[mid][0] <= column) {
                    found = mid;
                    low = mid + 1;
                } else {
                    high = mid - 1;
                }
            }
            if (found >= 0) {
                return new Position(entries[found][1] + 1, entries[found][2] + 1);
            }
        }
        throw new IllegalArgumentException("No mapping for generated position " + generated);
    }
}
