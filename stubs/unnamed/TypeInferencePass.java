// Stand-in for one of the outside analysis library's passes.
package unnamed;

/** The type-inference pass. */
public final class TypeInferencePass implements AnalysisPass {
}
