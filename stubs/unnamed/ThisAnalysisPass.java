// Stand-in for one of the outside analysis library's passes.
package unnamed;

/** The pass that tracks the receiver (this). */
public final class ThisAnalysisPass implements AnalysisPass {
}
