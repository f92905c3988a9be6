// Stand-in for one of the outside analysis library's passes.
package unnamed;

/** The pass that handles references to undefined names. */
public final class UndefinedReferencePass implements AnalysisPass {
}
