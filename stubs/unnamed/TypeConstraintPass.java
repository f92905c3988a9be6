// Stand-in for one of the outside analysis library's passes.
package unnamed;

/** The pass that applies type constraints. */
public final class TypeConstraintPass implements AnalysisPass {
}
