// Stand-in for the outside transpiler the project calls: the transpiler contract.
package com.whitesource.transpiler;

import com.whitesource.transpiler.babel.BabelConfiguration;

import java.io.IOException;
import java.nio.file.Path;

/** Turns one source file into plain JavaScript plus a mapping back to the source. */
public interface Transpiler {

    Result transpile(Path source, BabelConfiguration conf) throws IOException;

    /** The transpiled file (which outlives the call) and its mapping back to the source. */
    final class Result {

        private final Path transpiledFile;
        private final TranspileMapping mapping;

        public Result(Path transpiledFile, TranspileMapping mapping) {
            this.transpiledFile = transpiledFile;
            this.mapping = mapping;
        }

        public Path getTranspiledFile() {
            return transpiledFile;
        }

        public TranspileMapping getMapping() {
            return mapping;
        }
    }
}
