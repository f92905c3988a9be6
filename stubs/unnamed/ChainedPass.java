// Stand-in for the outside analysis library's pass combinator.
package unnamed;

/** Two passes run as one: first, then second. */
public final class ChainedPass implements AnalysisPass {
    public final AnalysisPass first;
    public final AnalysisPass second;

    public ChainedPass(AnalysisPass first, AnalysisPass second) {
        this.first = first;
        this.second = second;
    }
}
