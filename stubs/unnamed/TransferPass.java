// Stand-in for one of the outside analysis library's passes.
package unnamed;

/** The pass that transfers values along flow edges. */
public final class TransferPass implements AnalysisPass {
}
