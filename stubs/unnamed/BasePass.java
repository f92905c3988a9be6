// Stand-in for one of the outside analysis library's passes.
package unnamed;

/** The innermost pass of a pipeline. */
public final class BasePass implements AnalysisPass {
}
