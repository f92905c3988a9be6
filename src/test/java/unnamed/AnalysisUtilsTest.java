/*
 * Checks AnalysisUtils helpers one at a time: the hash string built from a DependencyInfo, the
 * fallbacks used when a dependency has no AnalysisInputs, replacing an element in a vulnerability
 * record, reading a stream whose reads come back short, and the chain of AnalysisPass objects that
 * buildPipeline nests for each option set. Each test builds its own inputs, so the tests share no
 * state and can run in any order.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.whitesource.agent.api.model.AnalysisInputs;
import org.whitesource.agent.api.model.DependencyInfo;
import org.whitesource.agent.api.model.VulnerableEntity;
import whitesource.via.api.vulnerability.mapping.AnalysisLibVulnerability;
import whitesource.via.api.vulnerability.mapping.VulnerableElement;

class AnalysisUtilsTest {

    @Test
    void computeHashCombinesFieldsInFixedOrderWithNullAsZero() {
        // The expected hash of an all-null DependencyInfo is 133 multiplied by 23 thirteen times,
        // wrapping on int overflow as computeHash must too. It is compared as the decimal string
        // that computeHash returns.
        int allNull = 133;
        for (int field = 0; field < 13; field++) {
            allNull *= 23;
        }
        assertEquals(String.valueOf(allNull), AnalysisUtils.computeHash(new DependencyInfo()));

        DependencyInfo first = new DependencyInfo();
        first.setGroupId("x");
        first.setArtifactId("y");
        DependencyInfo swapped = new DependencyInfo();
        swapped.setGroupId("y");
        swapped.setArtifactId("x");
        // The same two values in swapped fields give different hashes, so each field's place in
        // the sequence counts, not just the set of values.
        assertNotEquals(AnalysisUtils.computeHash(first), AnalysisUtils.computeHash(swapped));
    }

    @Test
    void analysisInputsHelpersFallBackWithoutInputs() {
        DependencyInfo plain = new DependencyInfo();
        plain.setArtifactId("lib");
        // Without AnalysisInputs, the artifact id stands in, modules-to-paths is an empty map and
        // the dependency counts as not empty.
        assertEquals("lib", AnalysisUtils.getEuaOrArtifactId(plain));
        assertTrue(AnalysisUtils.getModulesToPaths(plain).isEmpty());
        assertFalse(AnalysisUtils.isEmptyDependency(plain));

        AnalysisInputs inputs = new AnalysisInputs();
        inputs.setEuaArtifactId("eua");
        inputs.setModulesToPaths(Map.of("pkg.mod", "/pkg/mod.py"));
        inputs.setEmptyDependency(true);
        // Once inputs are attached, all three helpers read from them instead.
        plain.setAnalysisInputs(inputs);
        assertEquals("eua", AnalysisUtils.getEuaOrArtifactId(plain));
        assertEquals(Map.of("pkg.mod", "/pkg/mod.py"), AnalysisUtils.getModulesToPaths(plain));
        assertTrue(AnalysisUtils.isEmptyDependency(plain));
    }

    @Test
    void replaceVulnerableElementSwapsTheNamedElement() {
        AnalysisLibVulnerability audit = new AnalysisLibVulnerability("/lib", "CVE-1");
        audit.addElement(new VulnerableElement(new VulnerableEntity("old", "function", 3, 9), "CVE-1"));

        // A null replacement leaves the element untouched.
        AnalysisUtils.replaceVulnerableElement(audit, "old", null);
        assertEquals("old", audit.getElements().get(0).getElement());

        // A real name replaces the element in place, so the list still holds one, and start and
        // end lines become -1 instead of the old 3 and 9.
        AnalysisUtils.replaceVulnerableElement(audit, "old", "new");
        assertEquals(1, audit.getElements().size());
        VulnerableElement element = audit.getElements().get(0);
        assertEquals(List.of("new", -1, -1), List.of(element.getElement(), element.getStartLine(), element.getEndLine()));
    }

    @Test
    void readAllBytesKeepsOnlyTheBytesEachReadReturns() {
        // Each read returns at most two bytes, fewer than available() reports.
        InputStream in = new FilterInputStream(new ByteArrayInputStream("abcde".getBytes(StandardCharsets.UTF_8))) {
            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                // Capping len at 2 makes the five bytes arrive as 2, 2 and 1, so readAllBytes has
                // to keep reading and use each returned count to get abcde back.
                return super.read(b, off, Math.min(len, 2));
            }
        };

        assertEquals("abcde", new String(AnalysisUtils.readAllBytes(in), StandardCharsets.UTF_8));
    }

    /**
     * Renders a pass tree as text: a ChainedPass becomes (first second), and any other pass
     * becomes its simple class name with every Pass removed, so TransferPass gives Transfer.
     */
    private static String nesting(AnalysisPass pass) {
        if (pass instanceof ChainedPass) {
            return "(" + nesting(((ChainedPass) pass).first) + " " + nesting(((ChainedPass) pass).second) + ")";
        }
        return pass.getClass().getSimpleName().replace("Pass", "");
    }

    @Test
    void buildPipelineNestsPassesForEachOptionSet() {
        AnalysisOptions options = new AnalysisOptions();
        // Default options chain, from the outside in, ThisAnalysis, TypeInference, TypeConstraint
        // and Transfer. These wrap a pair of UndefinedReference and Hierarchy, with Base
        // innermost.
        assertEquals("(ThisAnalysis (TypeInference (TypeConstraint (Transfer ((UndefinedReference Hierarchy) Base)))))",
                nesting(AnalysisUtils.buildPipeline(null, options, null)));

        // A limit of 5 wraps Base in Limited, and typeInferenceOnly keeps only the TypeInference
        // and TypeConstraint layers over it.
        options.analysis.limit = 5;
        options.analysis.typeInferenceOnly = true;
        assertEquals("(TypeInference (TypeConstraint (Limited Base)))",
                nesting(AnalysisUtils.buildPipeline(null, options, null)));

        // A limit of 0 gives no Limited layer. Disabling type inference drops ThisAnalysis,
        // TypeInference and TypeConstraint and keeps Transfer over the
        // UndefinedReference-Hierarchy pair.
        options.analysis.limit = 0;
        options.analysis.typeInferenceOnly = false;
        options.analysis.typeInferenceDisabled = true;
        assertEquals("(Transfer ((UndefinedReference Hierarchy) Base))",
                nesting(AnalysisUtils.buildPipeline(null, options, null)));

        // Null options are rejected with IllegalArgumentException; the other two arguments are
        // null in every call here.
        assertThrows(IllegalArgumentException.class, () -> AnalysisUtils.buildPipeline(null, null, null));
    }
}
