// Stand-in for the outside analysis library's pass that enforces the analysis limit.
package unnamed;

/** The pass that stops the analysis at the limit of the options, reporting to the listener. */
public final class LimitedPass implements AnalysisPass {
    public final AnalysisOptions options;
    public final EventListener listener;

    public LimitedPass(AnalysisOptions options, EventListener listener) {
        this.options = options;
        this.listener = listener;
    }
}
