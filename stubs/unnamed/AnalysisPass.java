// Stand-in for the outside analysis library's pass type.
package unnamed;

/** One pass of an analysis pipeline. */
public interface AnalysisPass {
}
